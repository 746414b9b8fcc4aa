package no.dravivio.common.msg;

/**
 * A message: an error code and its text.
 */
public class Msg {
	private int msgId;
	private String msg = null;

	public Msg(int msgId, String msg) {
		this.msgId = msgId;
		this.msg = msg;
	}

	public int getMsgId() {
		return msgId;
	}

	public String getMsg() {
		return msg;
	}
}
