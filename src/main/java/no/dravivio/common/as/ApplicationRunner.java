package no.dravivio.common.as;

import java.util.Properties;

/**
 * The running application. Its current profile holds the application's settings: the system
 * properties.
 */
public class ApplicationRunner {
	private static Profile currentProfile = new Profile();

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	public static class Profile {
		public Properties getProperties() {
			return System.getProperties();
		}
	}
}
