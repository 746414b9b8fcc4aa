package no.dravivio.il.xmlrpc;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.Msg;
import no.dravivio.il.axxrpc.GetInstancesIterator;
import no.dravivio.il.axxrpc.batch.XmlBatch;
import no.dravivio.il.axxrpc.batch.XmlBatchOp;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Talks XML-RPC to one NE. Every call carries the user and password, and after connect() the
 * session id that the NE handed out. Every failure is thrown as AxxRuntimeException carrying the
 * NE's fault code and text.
 */
public class XmlRpcAdapter {
	private XmlRpcClient client = new XmlRpcClient();
	private String ip = null;
	private String user = null;
	private String password = null;
	private String role = null;
	private String sessionId = null;

	public XmlRpcAdapter(String ip, int port, String user, String password, String role) {
		this.ip = ip;
		this.user = user;
		this.password = password;
		this.role = role;
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			config.setServerURL(new URL("http", ip, port, "/"));
		} catch (java.net.MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		client.setConfig(config);
	}

	public String getIp() {
		return ip;
	}

	public String getUser() {
		return user;
	}

	public String getRole() {
		return role;
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Logs in, keeping the session id that the NE hands out.
	 */
	public void connect() {
		sessionId = (String) call("login");
	}

	/**
	 * Calls the NE. XML-RPC carries no null, so a null argument is sent as an empty string.
	 */
	protected Object call(String method, Object... args) {
		Object[] params = new Object[args.length + 3];
		params[0] = user;
		params[1] = password;
		params[2] = sessionId;
		System.arraycopy(args, 0, params, 3, args.length);
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null)
				params[i] = "";
		}
		try {
			return client.execute(method, params);
		} catch (XmlRpcException e) {
			throw new AxxRuntimeException(new Msg(e.code, e.getMessage()), e);
		}
	}

	/**
	 * Fills each op's result from the NE.
	 */
	public void executeBatch(XmlBatch batch) {
		Iterator<XmlBatchOp> iter = batch.getBatchList().iterator();
		while (iter.hasNext()) {
			XmlBatchOp op = iter.next();
			op.setResult(call(op.getMethod(), op.getArgs()));
		}
	}

	public GetInstancesIterator getInstances(String classId) {
		return getInstances(classId, null, null, null, null);
	}

	public GetInstancesIterator getInstances(String classId, String filter, String ptrn, String nbrs) {
		return getInstances(classId, null, filter, ptrn, nbrs);
	}

	/**
	 * One page of the class's object ids, as XmlRpcOIDs, after fromOid when it is given.
	 */
	public GetInstancesIterator getInstances(String classId, String fromOid, String filter, String ptrn, String nbrs) {
		Map page = (Map) call("getInstances", classId, fromOid, filter, ptrn, nbrs);
		List oids = new ArrayList();
		for (Object oid : (Object[]) page.get("rows"))
			oids.add(new XmlRpcOID((String) oid));
		return new GetInstancesIterator(oids, ((Boolean) page.get("more")).booleanValue());
	}

	/**
	 * Returns a Map from each object id to its Map of attribute id to value.
	 */
	public Map multipleGetAttributes(String classId, String[] oids, String ptrn, String nbrs) {
		return (Map) call("multiGet", classId, oids, ptrn, nbrs);
	}
}
