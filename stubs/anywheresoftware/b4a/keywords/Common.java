// Stand-in for the B4J runtime's Common keywords: logging, maps, senders, resumable subs.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;

public class Common {
	private static double density = 96;

	public static void Log(String text) {
		System.out.println(text);
	}

	public static void LogDebug(String text) {
		System.out.println(text);
	}

	public static void setDensity(double dpi) {
		density = dpi;
	}

	public static int DipToCurrent(int length) {
		return (int) Math.round(length * density / 96);
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static Object Sender(BA ba) {
		return ba.sender;
	}

	public static Exception LastException(BA ba) {
		return ba.lastException;
	}

	public static Map createMap(Object[] keysAndValues) {
		Map m = new Map();
		m.Initialize();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.Put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/**
	 * Casts module to Class, so only a static module works here, whereas B4X's CallSubDelayed2
	 * also accepts a class instance.
	 */
	public static void CallSubDelayed2(BA ba, Object module, String sub, Object arg) {
		Platform.runLater(() -> BA.runSub((Class<?>) module, sub, arg));
	}

	public static void Sleep(BA ba, BA.ResumableSub sub, int milliseconds) {
		CompletableFuture.delayedExecutor(milliseconds, TimeUnit.MILLISECONDS, Platform::runLater).execute(() -> resume(ba, sub, null));
	}

	public static void WaitFor(String event, BA ba, BA.ResumableSub sub, ResumableSubWrapper awaited) {
		awaited.getObject().waiter = value -> resume(ba, sub, new Object[] {value});
	}

	public static void ReturnFromResumableSub(BA.ResumableSub sub, Object value) {
		sub.waiter.accept(value);
	}

	private static void resume(BA ba, BA.ResumableSub sub, Object[] result) {
		try {
			sub.resume(ba, result);
		} catch (Exception e) {
			BA.printException(e, true);
		}
	}

	public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
	}
}
