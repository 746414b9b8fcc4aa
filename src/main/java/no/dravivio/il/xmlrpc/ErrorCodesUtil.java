package no.dravivio.il.xmlrpc;

/**
 * The NE's error codes.
 */
public class ErrorCodesUtil {
	/**
	 * The NE rejected the login: wrong user or password.
	 */
	public static final int USER_VIOLATION = 1001;

	public static boolean isUserViolation(int errorCode) {
		return errorCode == USER_VIOLATION;
	}
}
