package no.dravivio.il.axxrpc;

import java.util.Arrays;
import java.util.Map;

import no.dravivio.common.expr.IWhere;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.XmlRpcOID;
import no.dravivio.mgt.ManagedResourceWhere;

/**
 * Adapter for the NE's 1.3 interface, which hands out whole rows.
 */
public class AxxRpcAdapter extends XmlRpcAdapter {
	public AxxRpcAdapter(String ip, int port, String user, String password, String role) {
		super(ip, port, user, password, role);
	}

	/**
	 * One page of rows, each a Map of attribute id to value with the object's XmlRpcOID under "Id",
	 * after fromOid when it is given, and no more than the where's max rows.
	 */
	public GetInstancesIterator getIterator_1_3(String classId, String fromOid, String filter, String ptrn, String nbrs, IWhere where) {
		int maxRows = -1;
		if (where instanceof ManagedResourceWhere)
			maxRows = ((ManagedResourceWhere) where).getMaxRows();
		Map page = (Map) call("getRows", classId, fromOid, filter, ptrn, nbrs, maxRows);
		Object[] rows = (Object[]) page.get("rows");
		for (int i = 0; i < rows.length; i++) {
			Map row = (Map) rows[i];
			row.put("Id", new XmlRpcOID((String) row.get("Id")));
		}
		return new GetInstancesIterator(Arrays.asList(rows), ((Boolean) page.get("more")).booleanValue());
	}
}
