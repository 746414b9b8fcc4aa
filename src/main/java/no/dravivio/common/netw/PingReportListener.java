/*
 * A callback for ping outcomes that gets one PingReport per call.
 */
package no.dravivio.common.netw;

public interface PingReportListener {
	public void handlePingReport(PingReport pingReport);
}
