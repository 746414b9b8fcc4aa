/*
 * The two alarm severities, cleared and critical.
 */
package no.dravivio.mgt.notification;

public enum Severity {
	SEVERITY_CLEARED, SEVERITY_CRITICAL
}
