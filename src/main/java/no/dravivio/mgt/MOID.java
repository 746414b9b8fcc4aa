package no.dravivio.mgt;

/**
 * Id of a managed object: its class and instance on the NE with the given resource id.
 */
public class MOID {
	private String className = null;
	private String instance = null;
	private RID rid = null;

	public MOID(String className, String instance, RID rid) {
		this.className = className;
		this.instance = instance;
		this.rid = rid;
	}

	public String toString() {
		return className + "." + instance + "@" + rid;
	}
}
