package glnk.utils;

/**
 * 类名称：CrashCatcher <br>
 * 描述：崩溃捕获入口，当前 enable 不做任何处理 <br>
 */
public class CrashCatcher {

	// 当前实现不做任何处理，始终返回 0
	public static int enable(boolean enable) {
		return 0;
	}

	/**
	 * Native method; calling it needs the native library loaded first.
	 */
	private final static native int native_setup();

	// called from native code; only prints the signal number.
	private static void postEventFromNative(int sig) {
		System.out.println("postEventFromNative: " + sig);
	}
}
