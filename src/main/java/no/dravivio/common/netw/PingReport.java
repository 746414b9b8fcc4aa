package no.dravivio.common.netw;

/**
 * The outcome of one ping: whether the host answered, and how long it took in milliseconds.
 */
public class PingReport {
	private boolean connected = false;
	private String ip = null;
	private long responseTime = 0;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}
}
