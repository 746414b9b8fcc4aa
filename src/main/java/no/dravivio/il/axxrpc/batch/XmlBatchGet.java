package no.dravivio.il.axxrpc.batch;

/**
 * Gets the attributes of one instance; the result is a Map of attribute id to value.
 */
public class XmlBatchGet extends XmlBatchOp {
	public XmlBatchGet(String clazzId, String oid, String ptrn, String nbrs) {
		super("get", clazzId, new Object[] { clazzId, oid, ptrn, nbrs });
	}
}
