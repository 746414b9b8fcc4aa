package no.dravivio.stubs;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import no.dravivio.il.xmlrpc.ErrorCodesUtil;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Stand-in for a network element (NE), which can't be had here: a small XML-RPC server on
 * 127.0.0.1. Its user, password and objects come from a data file (see ne.properties) that it
 * reads again on every call. Every call begins with user, password and session id; login answers
 * the session id, which is new at every start. Attribute 3 of class 173, the start time, is the
 * stand-in's own start time. Instance lists come in pages sorted by object id.
 */
public class NeStandIn extends WebServer implements XmlRpcHandler {
	private Path dataFile = null;
	private int pageSize;
	private int startTime = (int) (System.currentTimeMillis() / 1000);
	private String sessionId = Long.toString(System.nanoTime());

	public NeStandIn(int port, Path dataFile, int pageSize) throws IOException {
		super(port, InetAddress.getByName("127.0.0.1"));
		this.dataFile = dataFile;
		this.pageSize = pageSize;
		getXmlRpcServer().setHandlerMapping(handlerName -> this);
		start();
	}

	/**
	 * Args: port, data file, page size (default 10).
	 */
	public static void main(String[] args) throws IOException {
		new NeStandIn(Integer.parseInt(args[0]), Paths.get(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 10);
	}

	/**
	 * Closes the port at once, so a client sees the NE gone and a new stand-in can take the port.
	 */
	public synchronized void shutdown() {
		super.shutdown();
		try {
			serverSocket.close();
		} catch (IOException e) {
			log(e);
		}
	}

	public Object execute(XmlRpcRequest req) throws XmlRpcException {
		Properties model = new Properties();
		try (Reader in = Files.newBufferedReader(dataFile)) {
			model.load(in);
		} catch (IOException e) {
			throw new XmlRpcException("Can't read " + dataFile, e);
		}
		Object[] p = new Object[req.getParameterCount()];
		for (int i = 0; i < p.length; i++)
			p[i] = req.getParameter(i);
		if (!p[0].equals(model.getProperty("user")) || !p[1].equals(model.getProperty("password")))
			throw new XmlRpcException(ErrorCodesUtil.USER_VIOLATION, "wrong password");
		String method = req.getMethodName();
		if (method.equals("login"))
			return sessionId;
		if (!p[2].equals(sessionId))
			throw new XmlRpcException(1002, "unknown session");

		// The class's objects: object id -> (attribute id -> value).
		String classId = (String) p[3];
		TreeMap<String, Map> objects = new TreeMap<String, Map>();
		for (String key : model.stringPropertyNames()) {
			int a = key.indexOf('.'), b = key.lastIndexOf('.');
			if (a < b && key.substring(0, a).equals(classId)) {
				String v = model.getProperty(key);
				objects.computeIfAbsent(key.substring(a + 1, b), k -> new HashMap())
						.put(key.substring(b + 1), v.matches("-?\\d+") ? (Object) Integer.valueOf(v) : v);
			}
		}
		if (classId.equals("173"))
			objects.computeIfAbsent("redundancystatistics", k -> new HashMap()).put("3", startTime);

		switch (method) {
		case "get": // class, oid, ptrn, nbrs
			return objects.getOrDefault(p[4], new HashMap());
		case "multiGet": // class, oids, ptrn, nbrs
			Map res = new HashMap();
			for (Object oid : (Object[]) p[4])
				res.put(oid, objects.getOrDefault(oid, new HashMap()));
			return res;
		case "getInstances": // class, from oid, filter, ptrn, nbrs: a page of ids
		case "getRows": // the same and max rows: a page of rows with the id under "Id"
			boolean rowsWanted = method.equals("getRows");
			int limit = pageSize;
			if (rowsWanted && (Integer) p[8] > -1)
				limit = Math.min(limit, (Integer) p[8]);
			List rows = new ArrayList();
			boolean more = false;
			for (Map.Entry<String, Map> e : objects.tailMap((String) p[4], p[4].equals("")).entrySet()) {
				if (!e.getKey().startsWith((String) p[5]))
					continue;
				if (rows.size() == limit) {
					more = true;
					break;
				}
				e.getValue().put("Id", e.getKey());
				rows.add(rowsWanted ? e.getValue() : e.getKey());
			}
			Map page = new HashMap();
			page.put("rows", rows.toArray());
			page.put("more", more);
			return page;
		}
		throw new XmlRpcException(1003, "unknown method " + method);
	}
}
