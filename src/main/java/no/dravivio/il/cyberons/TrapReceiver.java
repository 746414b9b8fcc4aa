package no.dravivio.il.cyberons;

import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The application's trap receiver. Keeps the NEs whose traps are disabled, by resource id.
 */
public class TrapReceiver {
	private static TrapReceiver instance = null;

	private Set<Integer> trapDisabledNes = Collections.synchronizedSet(new HashSet<Integer>());

	/**
	 * One per application.
	 */
	public static synchronized TrapReceiver getInstance(Properties props) {
		if (instance == null)
			instance = new TrapReceiver();
		return instance;
	}

	public boolean checkTrapDisabledNe(int neId) {
		return trapDisabledNes.contains(neId);
	}

	public void addTrapDisabledNe(int neId) {
		trapDisabledNes.add(neId);
	}

	public void removeTrapDisabledNe(int neId) {
		trapDisabledNes.remove(neId);
	}
}
