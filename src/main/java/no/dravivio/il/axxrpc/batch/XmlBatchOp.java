package no.dravivio.il.axxrpc.batch;

/**
 * One NE call queued in an XmlBatch: the NE method, its arguments, and after the batch is executed
 * its result.
 */
public class XmlBatchOp {
	private String method = null;
	private String clazzId = null;
	private Object[] args = null;
	private Object result = null;

	protected XmlBatchOp(String method, String clazzId, Object[] args) {
		this.method = method;
		this.clazzId = clazzId;
		this.args = args;
	}

	public String getMethod() {
		return method;
	}

	public String getClazzId() {
		return clazzId;
	}

	public Object[] getArgs() {
		return args;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
