/*
 * Connects an XML-RPC adapter to the NE named by the arguments, then, when a class id is given,
 * prints that class's objects through both iterator kinds. It then starts an AxxRpcPinger for
 * resource id 1 whose two listeners print every notification and ping report. The adapter must be
 * connected before either the iterators or the pinger use it, since the login gives the session id
 * that every later call carries.
 */
import java.util.Arrays;

import no.dravivio.common.AxxIterator;
import no.dravivio.il.axxrpc.AxxRpcAdapter;
import no.dravivio.il.axxrpc.AxxRpcPinger;
import no.dravivio.il.axxrpc.GetM2Iterator;
import no.dravivio.il.axxrpc.MultiGetIterator_1_2;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.NeMgtNotification;

/**
 * Pings an NE and prints the notifications and ping reports, until stopped; given a class id, also
 * lists that class's objects once through both iterators.
 * Args: ip port user password [polling interval in seconds] [class id]
 */
public class PingExample {
	public static void main(String[] args) throws Exception {
		// The last constructor argument is the role, fixed here, while the other four come from
		// the command line.
		AxxRpcAdapter adapter = new AxxRpcAdapter(args[0], Integer.parseInt(args[1]), args[2], args[3], "admin");
		adapter.connect();
		// A sixth argument, the class id, is what turns the listing on; the polling interval at
		// index 4 must then be given too.
		if (args.length > 5) {
			AxxIterator[] iterators = { new MultiGetIterator_1_2(args[5], null, null, null, null, adapter),
					new GetM2Iterator(args[5], null, null, null, null, adapter) };
			for (AxxIterator iter : iterators) {
				System.out.println(iter.getClass().getSimpleName() + ":");
				// Batches of 3 are drawn until hasNext is false, so the last batch may hold fewer
				// rows.
				while (iter.hasNext())
					for (Object row : iter.next_n(3))
						System.out.println("  " + row);
				iter.close();
			}
		}
		AxxRpcPinger pinger = new AxxRpcPinger(adapter, new RID(1), "ne");
		pinger.addNotificationListener((n, handback) -> {
			// Any notification that is not an NeMgtNotification is taken to be an
			// AlarmNotification.
			if (n instanceof NeMgtNotification) {
				NeMgtNotification ne = (NeMgtNotification) n;
				// Type 2 prints as ok and every other type as lost.
				System.out.println(n.getMeMoid() + ": connection " + (ne.getType() == 2 ? "ok" : "lost") + ", init="
						+ ne.isInit() + ", reboot=" + ne.isRebootRelated() + ", logs cleared=" + ne.isNotificationLogsCleared());
			} else {
				AlarmNotification an = (AlarmNotification) n;
				System.out.println(n.getMeMoid() + ": alarm " + an.getAlarmId() + " " + an.getSeverity() + " #"
						+ an.getSequenceNumber() + " " + an.getProbCauseQual() + " " + an.getAdditionalText());
			}
		});
		pinger.addPingReportListener(r -> System.out.println(
				"ping report: " + r.getIp() + " connected=" + r.isConnected() + " response time=" + r.getResponseTime()));
		// The interval argument is in seconds and is turned into milliseconds, so 5 gives 5000 and
		// no argument gives 10000.
		pinger.setPollingInterval(1000 * (args.length > 4 ? Integer.parseInt(args[4]) : 10));
		pinger.start();
	}
}
