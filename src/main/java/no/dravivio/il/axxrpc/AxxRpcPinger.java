/*
 * Runs a background thread that periodically asks a network element, over XML-RPC, for its
 * redundancy statistics and NE info, and turns changes in that status into notifications and
 * alarms for registered listeners. run calls ping, then waits on this object's monitor for
 * pollingInterval. ping reconnects if needed and calls getNeStatus, which also enables or disables
 * traps for the NE in the TrapReceiver. processNeStatus then compares the result with the stored
 * last status and session ids, and ping sends the OK or lost notifications and a ping report. The
 * connection flags, error text, last statuses and session ids are shared across these calls from
 * one ping to the next.
 */
package no.dravivio.il.axxrpc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.netw.PingReport;
import no.dravivio.common.netw.PingReportListener;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.axxrpc.batch.XmlBatchGet;
import no.dravivio.il.axxrpc.batch.XmlBatchOp;
import no.dravivio.il.cyberons.TrapReceiver;
import no.dravivio.il.xmlrpc.ErrorCodesUtil;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.NeMgtNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.notification.Severity;

/**
 * Pings a NE for health, using XMLRPC.
 */
public class AxxRpcPinger implements Runnable {
	private static Logger log = Logger.getLogger();

	private XmlRpcAdapter adapter = null;

	/**
	 * Set by start and cleared by shutdown, both under the monitor; run loops while it is true,
	 * and ping sends notifications only while it is true.
	 */
	private boolean running = false;

	/**
	 * Starts true, so the first successful ping sends no cleared alarm. sendConnectionLost sets it
	 * false and sendConnectionOk sets it true; while it is false, ping tries adapter.connect
	 * before querying.
	 */
	private boolean isConnected = true;

	/**
	 * Set by getNeStatus from the last error's message id. While it is true, ping skips
	 * adapter.connect and goes straight to getNeStatus, which resets it.
	 */
	private boolean userValidationFailed = false;
    /**
     * Message text of the last failed status call, attached to the connection-lost alarm; it is
     * reset at each getNeStatus.
     */
    private String errorText = null;

	/**
	 * Used as the wait timeout in run: 30 * 60 * 1000 = 1,800,000 ms.
	 */
	private long pollingInterval = 30 * 60 * 1000;  // 30 minutes.
	/**
	 * Cleared after the first ping, and only used to keep an OK notification sent while already
	 * connected from being logged on that first ping.
	 */
	private boolean firstPing = true;

	/**
	 * Class and attribute ids requested from the NE; replies are matched by these string keys.
	 */
	private static final String CLASS_ID_NEINFO = "246";

	private static final String CLASS_ID_REDSTAT = "173";

	private static final String ATT_ID_NEINFO_IMVER = "5";

	private static final String ATT_ID_REDSTAT_SWTIME = "1";

	private static final String ATT_ID_REDSTAT_START = "3";


	/**
	 * Last status whose valid flag was true; processStatusChanged compares its times and version
	 * against the new status.
	 */
	private NeStatus last_good_ne_status = null;
	/**
	 * Status from the previous ping, valid or not; it stays null until the first processNeStatus
	 * call, which makes that call always report.
	 */
	private NeStatus last_ne_status = null;
	/**
	 * Only a session id that is not null, "0" or "123456" is stored here. processStatusChanged
	 * compares it with current_session_id to tell a start-time change within the same session from
	 * a reboot.
	 */
	private String last_good_session_id = null;
	private String current_session_id = null;

    /**
     * Receives NE-management notifications and alarms; an exception from one listener is logged,
     * and the others still receive the notification.
     */
    protected List<NotificationListener> notifHandlers = new ArrayList<NotificationListener>();
	protected RID rid = null;
	protected MOID neId = null;
	protected SequenceNumberGenerator seqNrGenerator = null;

	private Collection<PingReportListener> pingReportListeners = new ArrayList<PingReportListener>();
	
	public AxxRpcPinger(XmlRpcAdapter adapter, RID rid, String rootClass) {
		this.adapter = adapter;
		this.rid = rid;
		// The MOID built from the root class, the instance name "eqroot" and the rid is the
		// managed object in every notification sent.
		this.neId = new MOID(rootClass, "eqroot", rid);
		this.seqNrGenerator = SequenceNumberGenerator.getInstance();
	}

	/**
	 * Wakes a run loop waiting on this monitor, so a ping happens at once and the new interval
	 * applies to the wait after it.
	 */
	public synchronized void setPollingInterval(int pollingInterval) {
		this.pollingInterval = pollingInterval;
		notify();
	}
	public long getPollingInterval() {
		return pollingInterval;
	}
    public void addNotificationListener(NotificationListener handler) {
        notifHandlers.add(handler);
    }
    public void removeNotificationListener(NotificationListener handler) {
        notifHandlers.remove(handler);
    }
	public void start() {
		start(Thread.currentThread().getThreadGroup());
	}
	/**
	 * Starts at most one polling thread. running is set before thread.start, so the run loop sees
	 * it true.
	 */
	public synchronized void start(ThreadGroup tGroup) {
		if (!running) {
			Thread thread = new Thread(tGroup, this, "AxxRpcPinger:" + adapter.getIp());
            running = true;
            thread.start();
        }
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Wakes the waiting thread, so run exits without a full wait; a ping already in progress
	 * finishes without sending notifications.
	 */
	public synchronized void shutdown() {
		if (running) {
			running = false;
			notify();
		}
	}

	/**
	 * Reads both classes in one batch. valid ends false if the call throws, or if the switch-over
	 * time, the start time or the IM version is missing or of the wrong type.
	 */
	public NeStatus getNeStatus() {
		NeStatus rc = new NeStatus();

		// Reset first, so these fields describe only this attempt.
		userValidationFailed = false;
		errorText = null;

		try {
            boolean valid_result = true;
            XmlBatch batch = new XmlBatch();
            batch.getAttributes(CLASS_ID_REDSTAT, "redundancystatistics", null, null);
            batch.getAttributes(CLASS_ID_NEINFO, "neinfo", null, null);
            adapter.executeBatch(batch);

            current_session_id = adapter.getSessionId();
            // The first acceptable session id becomes the good one here; processNeStatus then
            // updates it after each comparison.
            if (last_good_session_id == null && current_session_id != null &&
            		!current_session_id.equals("0") && !current_session_id.equals("123456"))
                last_good_session_id = current_session_id;

            // Each op is a get whose result maps attribute ids to values; ops are matched by class
            // id, not by position.
            List<XmlBatchOp> result = batch.getBatchList();
            for (int i = 0; i < result.size(); i++) {
                XmlBatchGet get = (XmlBatchGet) result.get(i);
                if (get.getClazzId().equals(CLASS_ID_REDSTAT)) {
                    Map attMap = (Map) get.getResult();

                    //get the swOverTime...
                    Object sw_obj = attMap.get(ATT_ID_REDSTAT_SWTIME);
                    // Times may arrive as Integer or Long, and both are widened to long; a missing
                    // value is null and fails both instanceof checks.
                    if (sw_obj instanceof Integer) {
                        rc.switchOverTime = ((Integer) sw_obj).longValue();
                    } else if (sw_obj instanceof Long) {
                        rc.switchOverTime = ((Long) sw_obj).longValue();
                    } else {
                        valid_result = false;
                    }

                    //get the starting time
                    Object st_obj = attMap.get(ATT_ID_REDSTAT_START);
                    if (st_obj instanceof Integer) {
                        rc.sysStartTime = ((Integer) st_obj).longValue();
                    } else if (st_obj instanceof Long) {
                        rc.sysStartTime = ((Long) st_obj).longValue();
                    } else {
                        valid_result = false;
                    }
                } else if (get.getClazzId().equals(CLASS_ID_NEINFO)) {
                    Map attMap = (Map) get.getResult();
                    Object im_ver_obj = attMap.get(ATT_ID_NEINFO_IMVER);
                    if (im_ver_obj instanceof String) {
                        rc.imVersion = (String) im_ver_obj;
                    } else {
                        valid_result = false;
                    }
                }
            }
            rc.valid = valid_result;
            //autoenable trapdisabled ne
            Properties props = ApplicationRunner.getCurrentProfile().getProperties();
            TrapReceiver trapReceiver = TrapReceiver.getInstance(props);
            if (trapReceiver.checkTrapDisabledNe(rid.getId())) {
                trapReceiver.removeTrapDisabledNe(rid.getId());
            }
		} catch (AxxRuntimeException axe) {

        	Msg msg = axe.getMsg();
        	if (msg != null) {
        		int errorCode = msg.getMsgId();
        		// The message id decides whether this is a user violation; the text is kept for
        		// the lost-connection alarm.
        		userValidationFailed = ErrorCodesUtil.isUserViolation(errorCode);
                errorText = msg.getMsg();
        	}

            // Traps are disabled on a user violation, or when the exception text contains "wrong
            // password" in any case.
            if (userValidationFailed || axe.toString().toLowerCase().indexOf("wrong password") >= 0) {
                log.error("login error with wrong password, happens on ip [" + adapter.getIp() + "]", axe);
                //disable traps if wrong password
                Properties props = ApplicationRunner.getCurrentProfile().getProperties();
                TrapReceiver trapReceiver = TrapReceiver.getInstance(props);
                if (!trapReceiver.checkTrapDisabledNe(rid.getId())) {
                    trapReceiver.addTrapDisabledNe(rid.getId());
                }
            }

            log.error("Get NE status error", axe);
        } catch (Exception e) {
            // Other failures leave rc invalid without touching the trap receiver or the error
            // fields.
            log.error("Failed getting connection status", e);
        }

		// On failure rc keeps its defaults with valid false; processNeStatus treats that as a lost
		// connection when it differs from the last status.
		return rc;
	}

	/**
	 * One health check. It returns false if the reconnect fails or any Throwable is caught, and
	 * otherwise returns isConnected as left by any notification sent.
	 */
	public synchronized boolean ping() {
		try {
			AxxRpcPingReport pingReport = new AxxRpcPingReport();
			pingReport.setConnected(true);
			pingReport.setIp(adapter.getIp());
			if (log.isDebugEnabled()) {
				String msg = "Ping called for " + adapter.getIp() + "(" + adapter.getUser() + "/" + adapter.getRole() + ")\n";
				msg += "Current state : \n";
				msg += "NE: " + neId + "\n";
				msg += "isConnected: " + isConnected + "\n";
				msg += "userValidationFailed: " + userValidationFailed + "\n";
				if (last_ne_status != null && last_ne_status.valid) {
					msg += "lastSysStartTime: " + last_ne_status.sysStartTime + "\n";
					msg += "lastSwitchoverTime: " + last_ne_status.switchOverTime + "\n";
				} else {
					msg += "lastSysStartTime: -1\n";
					msg += "lastSwitchoverTime: -1\n";
				}
				msg += "notification hanlders:\n ";
                for (int i = 0; i < notifHandlers.size(); i++) {
                    NotificationListener lsnr = notifHandlers.get(i);
                    msg += ("  * " + lsnr.getClass().getName() + ", " + lsnr);
                }
				log.debug(msg);
			}

			// Reconnects only after a lost connection not caused by a user violation. If that
			// fails, a report with response time -1 is sent, and no status query or notification
			// follows.
			if (!isConnected && !userValidationFailed) {
				log.warn("Need to reconnect...(isConnected=" + isConnected +
                        ",userValidationFailed" + userValidationFailed + ")");

				try {
					// The response time is the duration of the connect, measured from this
					// timestamp.
					pingReport.setInternalTime(System.currentTimeMillis());
					adapter.connect();
					pingReport.setConnected(true);
					pingReport.setResponseTime(System.currentTimeMillis() - pingReport.getInternalTime());
					log.debug("Connected successfully");
				} catch (Exception e) {
					log.error("Failed to connect..." + e.getMessage());
					pingReport.setResponseTime(-1);
					pingReport.setConnected(false);
					sendPingReport(pingReport);
					return false;
				}
			}
			if (log.isDebugEnabled()) {
				long lsot = -1;
				if (last_ne_status != null && last_ne_status.valid)
					lsot = last_ne_status.switchOverTime;
                log.debug("Get sys-up time for " + adapter.getIp() + ". Current value:" + lsot);
            }

            NeStatus new_status = getNeStatus();
            // The report's connected flag follows the status validity, unless a notification below
            // overrides it.
            pingReport.setConnected(new_status.valid);
            NeStatusResult result = processNeStatus(new_status);

            // Nothing is sent after shutdown, even if the status changed.
            if (result.sendMessage && running) {
            	if (!result.connected) {
                	if (!isConnected)
                		log.warn("Sending connection lost even if not connected! [" + adapter.getIp() +"]");
					// A lost notification with a CRITICAL alarm is sent every time the status
					// changes to a different invalid one, even while already disconnected.
					sendConnectionLost(result.init);
					pingReport.setConnected(false);
            	} else {
                	if (isConnected && !firstPing)
                		log.info("Sending connection OK even if connected! [" + adapter.getIp() +"]");
					sendConnectionOk(result.ne_booted, result.ne_logs_cleared, result.init);
					pingReport.setConnected(true);
            	}
            }
            if (firstPing) {
            	firstPing = false;
            }
            sendPingReport(pingReport);
		} catch (Throwable t) {
			//bad practice to catch Throwable, but may avoid the thread to die...
			log.error("Unhandled exception in ping [" + rid + "]", t);
			return false;
		}
		return isConnected;
	}

	/**
	 * Listener exceptions are not caught here; they end ping with false through its Throwable
	 * handler, and later listeners are skipped.
	 */
	protected void sendPingReport(PingReport pr) {
		Iterator<PingReportListener> iter = pingReportListeners.iterator();
		while (iter.hasNext()) {
			PingReportListener element = iter.next();
			element.handlePingReport(pr);
		}
	}

    private void sendNotif(Notification notif) {
	    Iterator<NotificationListener> iter = notifHandlers.iterator();
		while (iter.hasNext()) {
			NotificationListener element = iter.next();
			try {
				element.handleNotification(notif, null);
			} catch (Exception e) {
				log.warn("Failed distributing notification (" + notif + ")", e);
			}
		}
    }    

	/**
	 * Always sends the NE-management notification with the reboot and logs-cleared flags, then
	 * marks the NE connected.
	 */
	private void sendConnectionOk(boolean rebooted, boolean logs_cleared, boolean init) {
		log.warn("sendConnectionOk rebooted=" + rebooted + ", logs cleared=" + logs_cleared +
                "  for: " + neId);

		NeMgtNotification notif = new NeMgtNotification(2, init, neId);
		notif.setMeMoid(neId);
        notif.setRebootRelated(rebooted);
        notif.setNotificationLogsCleared(logs_cleared);        
        sendNotif(notif);

		// Checked before isConnected is set, so the CLEARED alarm is sent only after an earlier
		// lost notification.
		if (!isConnected) {
			long seq = seqNrGenerator.getSequnceNumber();
			AlarmNotification an = AlarmNotificationFactory.createNotification(notif.getMeMoid(),
					seq, Severity.SEVERITY_CLEARED, "unknown", true);
			an.setMeMoid(notif.getMeMoid());
			an.setAlarmId("1.5.1");
			an.setProbCauseQual("connection regained");
			sendNotif(an);
		}
		isConnected = true;
	}

	private void sendConnectionLost(boolean init) {
		log.warn("sendConnectionLost for: " + neId);
		// Cleared first, so ping returns false for this check.
		isConnected = false;
		NeMgtNotification notif = new NeMgtNotification(1, init, neId);
		notif.setMeMoid(neId);
		sendNotif(notif);

		long seq = seqNrGenerator.getSequnceNumber();
		AlarmNotification an = AlarmNotificationFactory.createNotification(notif.getMeMoid(),
				seq, Severity.SEVERITY_CRITICAL, "unknown", true);
		an.setMeMoid(notif.getMeMoid());
		an.setAlarmId("1.5.1");
		an.setProbCauseQual("connection lost");
        // Carries the error text of the last failed status call, if it had a message.
        if (errorText != null)
            an.setAdditionalText(errorText);
		sendNotif(an);
	}

	/**
	 * Pings every polling interval until shutdown. The wait is on this object's monitor, so
	 * setPollingInterval and shutdown wake it.
	 */
	public void run() {
		log.debug("start run");
		try {
			while (running) {
				ping();
				synchronized (this) {
					// Rechecked under the lock, so a shutdown between the ping and the wait does
					// not cost a full interval.
					if (running)
						wait(pollingInterval);
				}
			}
		} catch (InterruptedException e) {
			log.warn("Pinger interrupted [" + rid + "]", e);
		}
		log.debug("stop run");
	}

	public void addPingReportListener(PingReportListener pingReportListener) {
		pingReportListeners.add(pingReportListener);
	}


	/**
	 * Decision from processNeStatus: whether to notify and whether the NE is connected, plus the
	 * reboot, logs-cleared and init flags passed to the notification.
	 */
	class NeStatusResult {
		public boolean init;


		private boolean sendMessage = false;
		private boolean connected = true;
		private boolean ne_booted = false;
		private boolean ne_logs_cleared = false;

	}

	/**
	 * Snapshot of one status query; the defaults (empty version, times of -1, invalid) remain when
	 * the query fails.
	 */
	class NeStatus {
		private String imVersion = "";
		private long switchOverTime = -1;
		private long sysStartTime = -1;
		private boolean valid = false;

		/**
		 * Two failed queries compare equal, since both keep the defaults, so repeated failures
		 * send only one lost notification.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof NeStatus) {
				NeStatus to_compare = (NeStatus) obj;

				boolean t1 = switchOverTime == to_compare.switchOverTime;
				boolean t2 = sysStartTime == to_compare.sysStartTime;
				boolean t3 = valid == to_compare.valid;
				boolean t4 = false;
				if (imVersion == null) {
					t4 = (to_compare.imVersion == null);
				} else {
					t4 = imVersion.equals(to_compare.imVersion);
				}
				return t1 && t2 && t3 && t4;
			}
			return false;
		}

	}

	/**
	 * The first call always reports, with connected taken from validity and booted and init set
	 * true. Later calls report only when the status differs from the previous one: an invalid
	 * status means lost, and a valid one is checked for a reboot. For example, a valid status with
	 * start time 1000 followed by the same status sends nothing.
	 */
	protected NeStatusResult processNeStatus(NeStatus new_status) {
		//must detect if connection is invalid, and if NE is rebooted (start time is changed)

		NeStatusResult rc = new NeStatusResult();

		if (last_ne_status == null) {
			//always send a message when 'current' status has not been retrieved (first time)
			rc.sendMessage = true;
			rc.connected = new_status.valid;
			rc.ne_booted = true;
			rc.ne_logs_cleared = false;
			rc.init=true;   // indicate that NE is newly enabled
		} else {
			//if status has changed, need to send messages
			if (!last_ne_status.equals(new_status)) {
				rc.sendMessage = true;
				if (!new_status.valid) {
					rc.connected = false;
				} else {
					rc.connected = true;
					processStatusChanged(rc, new_status);
				}
			}
		}
		// Updated after the comparison, so the next ping compares against this status;
		// last_good_ne_status moves only on a valid status.
		last_ne_status = new_status;
		if (new_status.valid)
			last_good_ne_status = new_status;
        // The good session id moves to the current one only after processStatusChanged has
        // compared them.
        if (current_session_id != null &&
        		!current_session_id.equals("0") && !current_session_id.equals("123456"))
            last_good_session_id = current_session_id;

		return rc;
	}

	/**
	 * With no earlier valid status, both flags are set. A later start time counts as a reboot
	 * unless the current session id is acceptable and equal to the good one: start 1000 then 2000
	 * with sessions A then B sets both flags, while A then A sets neither. Otherwise, a later
	 * switch-over time sets both flags only when the last good version starts with "1.0". Other
	 * changes, such as a version change alone, leave both flags false.
	 */
	private void processStatusChanged(NeStatusResult rc, NeStatus new_status) {
		if (last_good_ne_status ==  null) {
            rc.ne_booted = true;
            rc.ne_logs_cleared = true;
        } else if (new_status.sysStartTime > last_good_ne_status.sysStartTime) {
        	//same valid session as before: not treated as a reboot
        	if (last_good_session_id != null && current_session_id != null &&
        			!current_session_id.equals("0") && !current_session_id.equals("123456")) {
        		if (last_good_session_id.equals(current_session_id)) {
        			rc.ne_booted = false;
        			rc.ne_logs_cleared = false;
        		} else {
        			rc.ne_booted = true;
        			rc.ne_logs_cleared = true;
        		}
        	} else {
        		rc.ne_booted = true;
        		rc.ne_logs_cleared = true;
        	}

        } else if (new_status.switchOverTime > last_good_ne_status.switchOverTime) {
        	if (last_good_ne_status.imVersion != null && last_good_ne_status.imVersion.startsWith("1.0")) {
        		//always clear logs for 1.0 ..
        		rc.ne_booted = true;
	    		rc.ne_logs_cleared = true;
	    	} else {
	    		rc.ne_booted = false;
	    		rc.ne_logs_cleared = false;
	    	}
        }
	}
}
