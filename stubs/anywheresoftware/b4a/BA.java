// Stand-in for the B4J runtime's BA: raises a module's subs by name.
package anywheresoftware.b4a;

import java.lang.reflect.Method;

public class BA {
	public static String packageName;
	public Class<?> module;
	public Object sender;
	public Exception lastException;

	public BA(String packageName) {
		BA.packageName = packageName;
	}

	public void loadHtSubs(Class<?> module) {
		this.module = module;
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		this.sender = sender;
		return runSub(module, event, params);
	}

	/**
	 * Both flags are ignored here, so a missing sub just gives null, whereas the B4X runtime
	 * throws when throwErrorIfMissingSub is true.
	 */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		return raiseEvent(sender, event, params);
	}

	public static Object runSub(Class<?> module, String sub, Object... params) {
		for (Method m : module.getMethods()) {
			if (m.getName().equalsIgnoreCase("_" + sub)) {
				try {
					return m.invoke(null, params);
				} catch (Exception e) {
					printException(e, true);
				}
			}
		}
		return null;
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public static void printException(Throwable t, boolean notUsed) {
		t.printStackTrace();
	}

	public static double ObjectToNumber(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static String NumberToString(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	public static int switchObjectToInt(Object test, Object... options) {
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(test)) {
				return i;
			}
		}
		return -1;
	}

	public interface IterableList {
		int getSize();

		Object Get(int index);
	}

	public abstract static class ResumableSub {
		public int state;
		public java.util.function.Consumer<Object> waiter;

		public abstract void resume(BA ba, Object[] result) throws Exception;
	}
}
