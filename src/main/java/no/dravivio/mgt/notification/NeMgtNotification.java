/*
 * A notification about an NE's connection, whose MOID is set at construction. The reboot and
 * logs-cleared flags start false and are raised by setters only when they apply.
 */
package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

/**
 * Tells of an NE's connection: type 1 connection lost, 2 connection ok. init marks an NE newly
 * enabled.
 */
public class NeMgtNotification extends Notification {
	private int type;
	private boolean init = false;
	private boolean rebootRelated = false;
	private boolean notificationLogsCleared = false;

	public NeMgtNotification(int type, boolean init, MOID ne) {
		this.type = type;
		this.init = init;
		setMeMoid(ne);
	}

	public int getType() {
		return type;
	}

	public boolean isInit() {
		return init;
	}

	public boolean isRebootRelated() {
		return rebootRelated;
	}

	/**
	 * AxxRpcPingerTest expects this flag on the first connection-ok notification and again after
	 * the NE comes back with a new start time.
	 */
	public void setRebootRelated(boolean rebootRelated) {
		this.rebootRelated = rebootRelated;
	}

	public boolean isNotificationLogsCleared() {
		return notificationLogsCleared;
	}

	public void setNotificationLogsCleared(boolean notificationLogsCleared) {
		this.notificationLogsCleared = notificationLogsCleared;
	}
}
