/*
 * A callback for notifications about managed elements, taking each notification together with a
 * handback object.
 */
package no.dravivio.mgt.notification;

public interface NotificationListener {
	public void handleNotification(Notification notification, Object handback);
}
