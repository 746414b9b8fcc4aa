package no.dravivio.common;

import java.util.logging.Level;

/**
 * Logger of one class, handing on to java.util.logging: debug is FINE, warn WARNING, error SEVERE.
 */
public class Logger {
	private java.util.logging.Logger log = null;

	private Logger(String name) {
		log = java.util.logging.Logger.getLogger(name);
	}

	/**
	 * Returns the logger of the calling class.
	 */
	public static Logger getLogger() {
		return new Logger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName());
	}

	public boolean isDebugEnabled() {
		return log.isLoggable(Level.FINE);
	}

	public void debug(String msg) {
		log.fine(msg);
	}

	public void info(String msg) {
		log.info(msg);
	}

	public void warn(String msg) {
		log.warning(msg);
	}

	public void warn(String msg, Throwable t) {
		log.log(Level.WARNING, msg, t);
	}

	public void error(String msg) {
		log.severe(msg);
	}

	public void error(String msg, Throwable t) {
		log.log(Level.SEVERE, msg, t);
	}
}
