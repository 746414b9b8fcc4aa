package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

/**
 * A notification about a managed element.
 */
public class Notification {
	private MOID meMoid = null;

	public MOID getMeMoid() {
		return meMoid;
	}

	public void setMeMoid(MOID meMoid) {
		this.meMoid = meMoid;
	}
}
