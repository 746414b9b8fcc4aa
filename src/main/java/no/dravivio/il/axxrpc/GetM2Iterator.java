/*
 * Pages through the instances of one class with the adapter's 1.3 iterator, which is created on
 * the first hasNext or next_n call. When a page is used up and the NE reports more, next_n
 * replaces the iterator with one starting at the last object id returned. With a
 * ManagedResourceWhere, it first lowers that where's max rows by the number of rows fetched and
 * stops once none remain. Each row returned is a map of attribute values.
 */
package no.dravivio.il.axxrpc;

import java.util.ArrayList;
import java.util.Map;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.RID;

/**
 * Iterator fetching objects in batches through the 1.3 iterator of the adapter.
 */
public class GetM2Iterator extends AbstractAxxIterator {
	private AxxIterator iter = null;
	private XmlRpcAdapter adapter = null;
	private String classId = null;
	private String ptrn = null;
	private String nmbrs = null;
	/**
	 * Object id of the last row returned; the next page starts from it.
	 */
	private String lastOid = null;
	private IWhere where = null;

	private String m_filter = null;
	/**
	 * Rows returned since the last page change; they are subtracted from the where's max rows.
	 */
	private int fetched_rows = 0;
	private int max_batch_size = 25;  //preferred number of rows per batch
    private String fromOid = null;

	public GetM2Iterator(String classId, String ptrn, String nmbrs, IWhere where, RID rid, XmlRpcAdapter adapter) {
		this.classId = classId;
		this.ptrn = ptrn;
		this.nmbrs = nmbrs;
		this.adapter = adapter;
		this.where = where;
	}

	/**
	 * Only a ManagedResourceWhere supplies a starting oid; for any other where type fromOid stays
	 * null, and the filter is also null unless the where is a MOIDFilterWhere.
	 */
	private void initIterator() {
	    //get iterator for class and filter
        if (where instanceof MOIDFilterWhere) {
            m_filter = ((MOIDFilterWhere) where).getIndexFilter();
        } else if (where instanceof ManagedResourceWhere) {
            ManagedResourceWhere efw = (ManagedResourceWhere) where;
            m_filter = efw.getIndexFilter();
            fromOid = efw.getFromOid();
        }

        iter = ((AxxRpcAdapter) adapter).getIterator_1_3(classId, fromOid, m_filter, ptrn, nmbrs, where);
	}

	public void close() {
		if (iter != null) iter.close();
	}

	public boolean hasNext() {
		if (iter == null)
			initIterator();

		return iter.hasNext();
	}

	public Object[] next_n(int n) {
		XmlRpcOID objId = null;
		ArrayList holder = new ArrayList();
		if (iter == null)
			initIterator();

		Object[] next_n = iter.next_n(n);
		fetched_rows += next_n.length;
		// A new page is fetched only after a call returns no rows while the NE reports more, so
		// the caller receives one empty batch at each page boundary.
		if (next_n.length == 0 && iter instanceof GetInstancesIterator) {
			boolean next_batch = ((GetInstancesIterator) iter).hasMore();
			next_batch = next_batch && ((GetInstancesIterator) iter).currentIterEmpty();
			if (next_batch) {
				//first, check if we shall process...
                boolean stop = false;
				if (where instanceof ManagedResourceWhere) {
					ManagedResourceWhere mw = (ManagedResourceWhere) where;
					if (mw.getMaxRows() > -1) {
						// Example: max rows 100 with 25 fetched leaves 75 on the where for the
						// next page, and fetched_rows restarts at 0.
						int remaining = mw.getMaxRows() - fetched_rows;
						mw.setMaxRows(remaining);
						fetched_rows = 0;
						if (remaining <= 0) {
                            //max rows reached
                            stop = true;
						}
					}
				}
                if (stop) {
                    // The empty iterator ends the paging.
                    iter = EmptyIterator.getInstance();
                } else {
                    //fetch more
                    iter = ((AxxRpcAdapter) adapter).getIterator_1_3(classId, lastOid, m_filter, ptrn, nmbrs, where);
                }
            }
		}
		if (next_n.length > 0) {
			//the Id may be attribute with ID "0" or with ID "Id"
			//we do try both, but first use the Id-attribute ...
			for (int i = 0; i < next_n.length; i++) {
				Map next = (Map) next_n[i];
                XmlRpcOID idOid = (XmlRpcOID) next.get("Id");
				XmlRpcOID zeroOid = (XmlRpcOID) next.get("0");
                // Id is preferred over "0"; objId is overwritten per row, so lastOid comes from
                // the last row only when that row has either id.
                objId = idOid != null ? idOid : zeroOid;
                holder.add(next_n[i]);
			}
		}

		if (objId != null)
			lastOid = objId.getObjectId();

		return holder.toArray();
	}

	public int size() {
		if (iter == null) return -2;  // -2 - unknown when iter not yet created
		return iter.size();
	}

	public int getPreferredBatchSize() {
		return max_batch_size;
	}
}
