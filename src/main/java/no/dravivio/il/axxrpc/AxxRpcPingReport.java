package no.dravivio.il.axxrpc;

import no.dravivio.common.netw.PingReport;

/**
 * Ping report of an XML-RPC NE; the internal time is when a reconnect began.
 */
public class AxxRpcPingReport extends PingReport {
	private long internalTime = 0;

	public long getInternalTime() {
		return internalTime;
	}

	public void setInternalTime(long internalTime) {
		this.internalTime = internalTime;
	}
}
