package no.dravivio.common.msg;

/**
 * Unchecked exception carrying a Msg; its text is the exception's message.
 */
public class AxxRuntimeException extends RuntimeException {
	private Msg msg = null;

	public AxxRuntimeException(Msg msg, Throwable cause) {
		super(msg.getMsg(), cause);
		this.msg = msg;
	}

	public Msg getMsg() {
		return msg;
	}
}
