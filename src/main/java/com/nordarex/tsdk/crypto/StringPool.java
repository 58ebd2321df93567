/*
 * Looks up string settings by key and offers int and boolean readings of them. getSystemProperty
 * tries the java.security Security properties, then a map in the cache ThreadLocal for the current
 * thread, then the system properties, running each JDK lookup as a privileged action. The typed
 * readers all route through it, and the boolean ones compare values letter by letter against true
 * or false.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Security;
import java.util.Map;

public final class StringPool {

	private static long LONG;
	// Counters driving the parity checks below.
	private static int phase = 1;
	private static int state = 0;

	// Per-thread property overrides, consulted when no security property is set.
	private static final ThreadLocal cache = new ThreadLocal();

	/**
	 * phase starts at 1, so step is 106, which is even; state becomes 106 and the initializer
	 * completes.
	 */
	static
	{
		init();
		Color.blue(0);
		int step = phase + 105;
		state = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
	}

	static void init() {
		LONG = 8194775195830912387L;
	}

	/**
	 * Only args[0] is read; the result is TRUE just for a five-character string spelling false in
	 * any mix of cases, such as FaLsE.
	 */
	public static Object matchesFalse(Object[] args, int key1, int key2, int seed) {
		String str = (String) args[0];
		int step = state + 83;
		phase = step % 128;
		if (str != null) {
			step = phase + 115;
			state = step % 128;
			if (str.length() == 5 && (str.charAt(0) == 'f' || str.charAt(0) == 'F')
					&& (str.charAt(1) == 'a' || str.charAt(1) == 'A')) {
				// The third letter passes as l or L; anything else returns FALSE.
				if (str.charAt(2) != 'l') {
					step = phase + 103;
					state = step % 128;
					if (str.charAt(2) != 'L') {
						return Boolean.FALSE;
					}
				}
				if ((str.charAt(3) == 's' || str.charAt(3) == 'S')
						&& (str.charAt(4) == 'e' || str.charAt(4) == 'E')) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Null, a length other than four, or a mismatch in the first three letters returns false.
	 */
	private static boolean isTrue(String str) {
		if (str != null) {
			int step = phase + 45;
			state = step % 128;
			if (str.length() == 4 && (str.charAt(0) == 't' || str.charAt(0) == 'T')
					&& (str.charAt(1) == 'r' || str.charAt(1) == 'R')
					&& (str.charAt(2) == 'u' || str.charAt(2) == 'U')) {
				if (str.charAt(3) != 'e') {
					step = state + 1;
					phase = step % 128;
					if (step % 2 == 0 ? str.charAt(2) != '\u001d' : str.charAt(3) != 'E') {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	private static boolean isFalse(String str) {
		return (Boolean) matchesFalse(new Object[]{str}, 1672328138, -1672328138, (int) System.currentTimeMillis());
	}

	public static String getSystemProperty(final String key) {
		String result = (String) AccessController.doPrivileged(new SecurityPropertyAction(key));
		if (result != null) {
			int step = phase + 3;
			state = step % 128;
			if (step % 2 != 0) {
				int unused = 56 / 0;
			}
			return result;
		}
		// Reached only when no Security property exists; a thread without a map, or a map without
		// the key, falls through to the system properties.
		Map map = (Map) cache.get();
		if (map != null) {
			int step = phase + 49;
			state = step % 128;
			String value = (String) map.get(key);
			if (step % 2 != 0) {
				throw null;
			}
			if (value != null) {
				return value;
			}
		}
		return (String) AccessController.doPrivileged(new SystemPropertyAction(key));
	}

	/**
	 * Returns def only for an absent key; a non-numeric value such as abc makes Integer.parseInt
	 * throw instead.
	 */
	public static int getIntProperty(String key, int def) {
		int step = phase + 49;
		state = step % 128;
		String value = getSystemProperty(key);
		if (value == null) {
			return def;
		}
		step = phase + 57;
		state = step % 128;
		if (step % 2 != 0) {
			Integer.parseInt(value);
			throw null;
		}
		return Integer.parseInt(value);
	}

	// With def set the value must read "true", otherwise it must read "false" (case-insensitive).
	public static boolean getBooleanProperty(String key, boolean def) {
		try {
			int step = state + 85;
			phase = step % 128;
			String value = getSystemProperty(key);
			// An absent key reads as null, which neither matcher accepts, so with def true a
			// missing property returns false, not def.
			if (!def) {
				return (Boolean) matchesFalse(new Object[]{value}, 1672328138, -1672328138, (int) System.currentTimeMillis());
			}
			step = phase + 103;
			state = step % 128;
			boolean ret = isTrue(value);
			step = state + 63;
			phase = step % 128;
			if (step % 2 == 0) {
				int unused = 59 / 0;
			}
			return ret;
		} catch (AccessControlException e) {
			return false;
		}
	}

	/**
	 * True only for a value spelling true; an absent key or a refused lookup gives false.
	 */
	public static boolean isTrueProperty(String key) {
		boolean ret;
		try {
			int step = phase + 87;
			state = step % 128;
			String value = getSystemProperty(key);
			ret = isTrue(value);
		} catch (AccessControlException e) {
			return false;
		}
		int step = state + 103;
		phase = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
		return ret;
	}

	/**
	 * Reads its key from the Security properties; run wraps itself in a one-element array for
	 * readResult, whose int arguments are ignored.
	 */
	static final class SecurityPropertyAction implements PrivilegedAction {

		private static int phase = 1;
		private static int state = 0;

		private String key;

		SecurityPropertyAction(String key) {
			this.key = key;
		}

		public static Object readResult(Object[] outer, int key1, int key2, int seed) {
			return readResult(outer);
		}

		private static Object readResult(Object[] outer) {
			SecurityPropertyAction action = (SecurityPropertyAction) outer[0];
			int step = state + 0x73;
			phase = step % 128;
			String ret = Security.getProperty(action.key);
			// state is never written in this class, so step is 123, odd, and the value is
			// returned.
			step = state + 0x7b;
			phase = step % 128;
			if (step % 2 == 0) {
				throw null;
			}
			return ret;
		}

		@Override
		public final Object run() {
			return readResult(new Object[]{this}, -252389123, 252389123, System.identityHashCode(this));
		}
	}

	/**
	 * Reads its key from the System properties, the last source tried; run calls readResult the
	 * same way as SecurityPropertyAction.
	 */
	static final class SystemPropertyAction implements PrivilegedAction {

		private static int phase = 1;
		private static int state = 0;

		private String key;

		SystemPropertyAction(String key) {
			this.key = key;
		}

		public static Object readResult(Object[] outer, int key1, int key2, int seed) {
			return readResult(outer);
		}

		private static Object readResult(Object[] outer) {
			SystemPropertyAction action = (SystemPropertyAction) outer[0];
			// With state still 0, step is 117, odd, so the System property value is returned.
			int step = state + 0x75;
			phase = step % 128;
			if (step % 2 != 0) {
				return System.getProperty(action.key);
			}
			System.getProperty(action.key);
			throw null;
		}

		@Override
		public final Object run() {
			return readResult(new Object[]{this}, 1220050288, -1220050288, System.identityHashCode(this));
		}
	}
}
