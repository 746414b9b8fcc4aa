package no.dravivio.il.axxrpc.batch;

import java.util.ArrayList;
import java.util.List;

/**
 * NE calls queued to be executed together by XmlRpcAdapter.executeBatch.
 */
public class XmlBatch {
	private List<XmlBatchOp> batchList = new ArrayList<XmlBatchOp>();

	public void getAttributes(String clazzId, String oid, String ptrn, String nbrs) {
		batchList.add(new XmlBatchGet(clazzId, oid, ptrn, nbrs));
	}

	public List<XmlBatchOp> getBatchList() {
		return batchList;
	}
}
