/*
 * Builds an AlarmNotification and attaches the MOID of its managed element, which the
 * package-private constructor alone leaves null.
 */
package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

public class AlarmNotificationFactory {
	public static AlarmNotification createNotification(MOID meMoid, long sequenceNumber, Severity severity,
			String probableCause, boolean serviceAffecting) {
		AlarmNotification an = new AlarmNotification(sequenceNumber, severity, probableCause, serviceAffecting);
		an.setMeMoid(meMoid);
		return an;
	}
}
