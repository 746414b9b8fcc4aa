package no.dravivio.il.axxrpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.RID;

import org.apache.commons.collections.Predicate;

/**
 * Iterator fetching instances in batches, then their attributes with a multiple get.
 */
public class MultiGetIterator_1_2 extends AbstractAxxIterator {
	/**
	 * Instances come from the adapter's iterator, and their attributes from one
	 * multipleGetAttributes call per batch.
	 */
	private AxxIterator iter = null;
	private XmlRpcAdapter adapter = null;
	private String classId = null;
	private String ptrn = null;
	private String nbrs = null;
	private String lastOid = null;
	private IWhere where = null;

	private String m_filter = null;
	private Predicate avl_filter = null;
	private int max_batch_size = 25;  //preferred number of rows per batch

	public MultiGetIterator_1_2(String classId, String ptrn, String nbrs, IWhere where, RID rid, XmlRpcAdapter adapter) {
		this.classId = classId;
		this.ptrn = ptrn;
		this.nbrs = nbrs;
		this.adapter = adapter;
		this.where = where;
	}

	/**
	 * With no index filter, every instance of the class is fetched. Only a ManagedResourceWhere
	 * supplies the attribute predicate.
	 */
	private void initIterator() {
        //get iterator for class and filter
        if (where instanceof MOIDFilterWhere) {
			m_filter = ((MOIDFilterWhere) where).getIndexFilter();
		} else if (where instanceof ManagedResourceWhere) {
			ManagedResourceWhere efw = (ManagedResourceWhere) where;

			m_filter = efw.getIndexFilter();
			avl_filter = efw.createAVFLPredicate();
		}

        if (m_filter == null) {
            //get all objects of given class.
            iter = adapter.getInstances(classId);
        } else {
            //if filter given, use it to limit the size...
            iter = adapter.getInstances(classId, m_filter, ptrn, nbrs);
        }
	}

	public void close() {
		if (iter != null) iter.close();
	}

	/**
	 * Unlike GetM2Iterator, this does not query the NE here. An empty class therefore reports one
	 * more element, and next_n returns an empty array for it.
	 */
	public boolean hasNext() {
        //not yet initialized: the first next_n request creates the iterator
        if (iter == null)
            return true;

        return iter.hasNext();
	}

	public Object[] next_n(int n) {
		XmlRpcOID objId = null;
		ArrayList holder = new ArrayList();
		if (iter == null)
			initIterator();

		Object[] next_n = iter.next_n(n);

		//Ne could return emtpy lists...
		if (next_n.length == 0 && iter instanceof GetInstancesIterator) {
			boolean next_batch = ((GetInstancesIterator) iter).hasMore();
			next_batch = next_batch && ((GetInstancesIterator) iter).currentIterEmpty();
			if (next_batch)
                //fetch more
				iter = adapter.getInstances(classId, lastOid, m_filter, ptrn, nbrs);
		}
		if (next_n.length > 0) {
            //make list of oids to send to adapter
            String oids[] = new String[next_n.length];
			for (int i = 0; i < next_n.length; i++) {
                oids[i] = ((XmlRpcOID) next_n[i]).getObjectId();
			}
			Map allAtts = adapter.multipleGetAttributes(classId, oids, ptrn, nbrs);

            // A null result drops the whole batch and leaves lastOid unchanged.
            if (allAtts != null) {
                for (int i = 0; i < next_n.length; i++) {
                    objId = (XmlRpcOID) next_n[i];
                    Map res = new HashMap();
                    //return also the object id, to use for later queries.
                    res.put("Id", objId);
                    Map objAtts = (Map) allAtts.get(objId.getObjectId());
                    res.putAll(objAtts);
					//check avl filter against each 'result' (use predicate)
					if (avl_filter == null || avl_filter.evaluate(res)) {
						holder.add(res);
					}
                }
            }
		}

		if (objId != null)
			lastOid = objId.getObjectId();

		return holder.toArray();
	}

	public int size() {
        if (iter == null)
            return -2;  //-2 means, unknown when iter not yet created

		return iter.size();
	}

	public int getPreferredBatchSize() {
		return max_batch_size;
	}
}
