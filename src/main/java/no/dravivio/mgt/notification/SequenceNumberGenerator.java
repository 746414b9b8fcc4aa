package no.dravivio.mgt.notification;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out increasing notification sequence numbers; one per application.
 */
public class SequenceNumberGenerator {
	private static final SequenceNumberGenerator instance = new SequenceNumberGenerator();

	private AtomicLong last = new AtomicLong();

	public static SequenceNumberGenerator getInstance() {
		return instance;
	}

	public long getSequnceNumber() {
		return last.incrementAndGet();
	}
}
