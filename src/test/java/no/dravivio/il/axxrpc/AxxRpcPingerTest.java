/*
 * Exercises AxxRpcPinger against a NeStandIn server that reads its model from a temp copy of
 * stubs/ne.properties. Each test changes that copy or stops the server, calls ping directly, and
 * then checks the ordered NeMgtNotification and AlarmNotification list and the ping reports. setUp
 * counts logins through an overridden connect and waits for the first automatic ping. tearDown
 * stops the pinger before the server, so no ping meets a closed port after the test.
 */
package no.dravivio.il.axxrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.dravivio.common.netw.PingReport;
import no.dravivio.il.cyberons.TrapReceiver;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.stubs.NeStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AxxRpcPingerTest {
	/**
	 * JUnit makes a new instance for every test, so each test gets its own RID; TrapReceiver is a
	 * single shared object, so the ids keep one test's disabled NE apart from another's.
	 */
	private static int nextRid = 1;

	private Path data = null;
	private NeStandIn ne = null;
	private RID rid = new RID(nextRid++);
	private AxxRpcPinger pinger = null;
	private int connects = 0;
	private List<Notification> notifs = Collections.synchronizedList(new ArrayList<Notification>());
	private List<PingReport> reports = Collections.synchronizedList(new ArrayList<PingReport>());

	/**
	 * Starts the stand-in on a copy of its data file and a pinger on it, and waits for the pinger's
	 * first ping.
	 */
	@Before
	public void setUp() throws Exception {
		// A copy is used so that the lines setOnNe appends never reach the shared data file.
		data = Files.createTempFile("ne", ".properties");
		Files.copy(Paths.get("stubs/ne.properties"), data, StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets the system choose a free port, which getPort then gives back; the page size
		// is 2.
		ne = new NeStandIn(0, data, 2);
		// Only the login in setUp should raise connects to 1, so any later rise shows a reconnect.
		AxxRpcAdapter adapter = new AxxRpcAdapter("127.0.0.1", ne.getPort(), "admin", "secret", "admin") {
			public void connect() {
				connects++;
				super.connect();
			}
		};
		adapter.connect();
		pinger = new AxxRpcPinger(adapter, rid, "ne");
		pinger.addNotificationListener((n, handback) -> notifs.add(n));
		pinger.addPingReportListener(r -> reports.add(r));
		pinger.start();
		// Waiting here means every test starts after the first ping's notification and report have
		// arrived.
		awaitReports(1);
	}

	@After
	public void tearDown() throws Exception {
		pinger.shutdown();
		ne.shutdown();
		Files.delete(data);
	}

	private void awaitReports(int n) throws InterruptedException {
		// Polls every 50 ms for at most 100 rounds, about 5 seconds, before the assertion fails.
		for (int i = 0; i < 100 && reports.size() < n; i++)
			Thread.sleep(50);
		assertTrue(reports.size() >= n);
	}

	/**
	 * Changes the stand-in's model: a later line of a properties file wins.
	 */
	private void setOnNe(String key, String value) throws Exception {
		// NeStandIn reads the file again on every call, and Properties.load keeps the last value
		// of a key, so the appended line takes effect at the next ping.
		Files.writeString(data, key + "=" + value + "\n", StandardOpenOption.APPEND);
	}

	private void assertNeNotif(int index, int type, boolean init, boolean reboot) {
		NeMgtNotification n = (NeMgtNotification) notifs.get(index);
		assertEquals(type, n.getType());
		assertEquals(init, n.isInit());
		assertEquals(reboot, n.isRebootRelated());
	}

	private AlarmNotification assertAlarm(int index, Severity severity) {
		AlarmNotification an = (AlarmNotification) notifs.get(index);
		assertEquals("1.5.1", an.getAlarmId());
		assertEquals(severity, an.getSeverity());
		return an;
	}

	@Test
	public void reportsConnectionLostThenRegainedWithReboot() throws Exception {
		assertEquals(1, notifs.size());
		// The first ping after start gives connection ok with both init and reboot set.
		assertNeNotif(0, 2, true, true);
		assertTrue(reports.get(0).isConnected());

		int port = ne.getPort();
		ne.shutdown();
		assertFalse(pinger.ping());
		assertNeNotif(1, 1, false, false);
		assertAlarm(2, Severity.SEVERITY_CRITICAL);
		assertFalse(reports.get(1).isConnected());

		// NeStandIn keeps its start time in whole seconds, so a restart within the same second
		// would show an unchanged start time.
		Thread.sleep(1000); // the new start time must be a later second
		// Reusing the old port lets the pinger reach the new server, which hands out a new session
		// id.
		ne = new NeStandIn(port, data, 2);
		assertTrue(pinger.ping());
		assertNeNotif(3, 2, false, true);
		assertTrue(((NeMgtNotification) notifs.get(3)).isNotificationLogsCleared());
		assertAlarm(4, Severity.SEVERITY_CLEARED);
		assertEquals(5, notifs.size());
		assertTrue(reports.get(2).isConnected());
	}

	@Test
	public void wrongPasswordDisablesTrapsWithoutReconnecting() throws Exception {
		TrapReceiver traps = TrapReceiver.getInstance(System.getProperties());
		setOnNe("password", "changed");
		assertFalse(pinger.ping());
		assertNeNotif(1, 1, false, false);
		// The alarm text is the fault message NeStandIn throws for a login it rejects.
		assertEquals("wrong password", assertAlarm(2, Severity.SEVERITY_CRITICAL).getAdditionalText());
		assertTrue(traps.checkTrapDisabledNe(rid.getId()));

		// The same failure again: no reconnect and no second connection lost.
		pinger.ping();
		// A repeated login failure must not trigger a reconnect, so connects stays at the single
		// login from setUp.
		assertEquals(1, connects);
		assertEquals(3, notifs.size());
		assertFalse(reports.get(2).isConnected());

		setOnNe("password", "secret");
		// The session id is still valid after the password is restored, so the ping succeeds
		// without a new login and traps are enabled again.
		assertTrue(pinger.ping());
		assertFalse(traps.checkTrapDisabledNe(rid.getId()));
		assertEquals(1, connects);
	}

	@Test
	public void higherSwitchOverTimeIsRebootOnlyForImVersion1_0() throws Exception {
		setOnNe("173.redundancystatistics.1", "5");
		pinger.ping();
		// Raising attribute 1 of class 173's redundancystatistics object gives a connection-ok
		// notification marked as reboot.
		assertNeNotif(1, 2, false, true);

		setOnNe("246.neinfo.5", "2.1");
		pinger.ping();
		setOnNe("173.redundancystatistics.1", "9");
		pinger.ping();
		// Once attribute 5 of class 246's neinfo object reads 2.1, a further rise no longer counts
		// as reboot; index 3 is the last ping's notification.
		assertNeNotif(3, 2, false, false);
	}

	@Test
	public void pollsEveryIntervalUntilShutdown() throws Exception {
		pinger.setPollingInterval(50);
		awaitReports(4);
		pinger.shutdown();
		// The pause lets a ping already under way finish before the count is taken.
		Thread.sleep(200);
		int n = reports.size();
		Thread.sleep(300);
		assertEquals(n, reports.size());
	}
}
