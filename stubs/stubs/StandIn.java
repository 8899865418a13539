/*
 * STAND-IN for the native glnk library and for the cameras and servers behind it, used under
 * Robolectric only. The shadows beside this file take the place of the native methods; this class
 * holds what they share: the table of stand-in devices, the native handles, and the way back into
 * the Java side (each class's own postEventFromNative or private callbacks, as native code calls
 * them).
 *
 * Conventions of the stand-in:
 * - A device is online when it is in the table: status 1 online, 0 offline.
 * - A channel connects in mode 1 (direct, to the device's own address), prefer flag 0.
 * - Results use GlnkCode.ResponseCode: 1 success, else the failure reason.
 * - A recording is named and starts at "yyyyMMddHHmmss"; its length is in seconds.
 * - The stand-in device's stream is H.264, 640x480 at 25 frames a second; its format reply has
 *   GlnkSwitchRespFormat's 24-byte layout, its one I-frame is an IDR NAL unit naming the channel.
 *   A recording plays back as that format and one I-frame naming the recording.
 */
package stubs;

import glnk.io.GlnkService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

public final class StandIn {
	public static final String VERSION = "stand-in 1.0";
	public static final String BUILD_DATE = "2026-12-16";
	public static final int REC_VERSION = 1;

	public static final class Recording {
		public final String name, start;
		public final int seconds;

		Recording(String name, String start, int seconds) {
			this.name = name;
			this.start = start;
			this.seconds = seconds;
		}
	}

	public static final class Device {
		public final String id, password, ip;
		public final int port;
		public final List<Recording> recordings = new ArrayList<Recording>();

		Device(String id, String password, String ip, int port) {
			this.id = id;
			this.password = password;
			this.ip = ip;
			this.port = port;
		}

		Recording recording(String name, String start) {
			for (Recording r : recordings) {
				if (r.name.equals(name) || r.start.equals(start)) {
					return r;
				}
			}
			return null;
		}
	}

	private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private static final Map<Long, Object> handles = new HashMap<Long, Object>();
	private static long nextHandle = 1;

	public static void addDevice(String id, String password, String ip, int port) {
		devices.put(id, new Device(id, password, ip, port));
	}

	public static void addRecording(String id, String name, String start, int seconds) {
		devices.get(id).recordings.add(new Recording(name, start, seconds));
	}

	/** A test's or the example's fresh start: no devices, no handles, no service yet. */
	public static void reset() {
		devices.clear();
		handles.clear();
		ShadowGlnkService.nameserver = "";
		ReflectionHelpers.setStaticField(GlnkService.class, "instance", null);
	}

	static Device device(String id) {
		return devices.get(id);
	}

	static Device deviceAt(String ip, int port) {
		for (Device d : devices.values()) {
			if (d.ip.equals(ip) && d.port == port) {
				return d;
			}
		}
		return null;
	}

	/** A new non-zero native handle for what a native_setup made. */
	static long bind(Object nativeSide) {
		long handle = nextHandle++;
		handles.put(handle, nativeSide);
		return handle;
	}

	/** native_setup: the Java object's mNativeContext becomes the new handle. */
	static long setup(Object real, Object nativeSide) {
		long handle = bind(nativeSide);
		ReflectionHelpers.setField(real, "mNativeContext", handle);
		return handle;
	}

	/** native_release: the handle goes, and mNativeContext is 0 again. */
	static void release(Object real) {
		handles.remove((Long) ReflectionHelpers.getField(real, "mNativeContext"));
		ReflectionHelpers.setField(real, "mNativeContext", 0L);
	}

	static Object at(long handle) {
		return handles.get(handle);
	}

	/** Calls a method of the Java side by name, as native code does: private ones too. */
	static Object call(Object target, String name, Object... args) {
		Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalArgumentException(cls.getName() + "." + name);
	}

	/** What a native event sends: the class's own static postEventFromNative. */
	static void post(Class<?> cls, Object ref, int what, int arg1, int arg2, Object obj) {
		call(cls, "postEventFromNative", ref, what, arg1, arg2, obj);
	}

	/** A LAN search: each table device through onLanSearchResult, then onLanSearchFinish. */
	static void lanSearch(Object searcher) {
		for (Device d : devices.values()) {
			call(searcher, "onLanSearchResult", d.id, d.ip);
		}
		call(searcher, "onLanSearchFinish");
	}
}
