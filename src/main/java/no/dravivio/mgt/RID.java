package no.dravivio.mgt;

/**
 * Resource id of a managed NE.
 */
public class RID {
	private int id;

	public RID(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String toString() {
		return "RID:" + id;
	}
}
