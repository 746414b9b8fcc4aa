package no.dravivio.il.xmlrpc;

/**
 * The id of one object on the NE.
 */
public class XmlRpcOID {
	private String objectId = null;

	public XmlRpcOID(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectId() {
		return objectId;
	}

	public String toString() {
		return objectId;
	}
}
