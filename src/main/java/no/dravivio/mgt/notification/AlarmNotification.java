/*
 * An alarm on a managed element. The sequence number, severity, probable cause and
 * service-affecting flag are fixed at construction. The alarm id, qualifier and additional text
 * are filled in later through setters, so they stay null until set.
 */
package no.dravivio.mgt.notification;

/**
 * An alarm raised, or cleared, on a managed element.
 */
public class AlarmNotification extends Notification {
	/**
	 * This is the number the example prints after "#" to tell alarms apart.
	 */
	private long sequenceNumber;
	private Severity severity = null;
	private String probableCause = null;
	private boolean serviceAffecting = false;
	private String alarmId = null;
	private String probCauseQual = null;
	private String additionalText = null;

	/**
	 * The constructor is package-private, so code outside this package goes through
	 * AlarmNotificationFactory, which also sets the managed element's MOID.
	 */
	AlarmNotification(long sequenceNumber, Severity severity, String probableCause, boolean serviceAffecting) {
		this.sequenceNumber = sequenceNumber;
		this.severity = severity;
		this.probableCause = probableCause;
		this.serviceAffecting = serviceAffecting;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getProbableCause() {
		return probableCause;
	}

	public boolean isServiceAffecting() {
		return serviceAffecting;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}

	public String getProbCauseQual() {
		return probCauseQual;
	}

	public void setProbCauseQual(String probCauseQual) {
		this.probCauseQual = probCauseQual;
	}

	public String getAdditionalText() {
		return additionalText;
	}

	public void setAdditionalText(String additionalText) {
		this.additionalText = additionalText;
	}
}
