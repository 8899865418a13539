/*
 * STAND-IN for the native side of glnk.client.DataChannel (see StandIn): connecting to a table
 * device, authorizing with its password, and receiving its stream. What binds to the channel's
 * context (a JNIDataAdapter, a GlnkDataSource) gets the channel's events and data.
 */
package stubs;

import android.os.Handler;
import android.os.Looper;

import glnk.client.DataChannel;
import glnk.io.GlnkCode.ResponseCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(DataChannel.class)
public class ShadowDataChannel {
	/** What is bound to a channel: it gets the channel's events and what the device sends. */
	interface Sink {
		void event(int what, int arg1, int arg2, Object obj);

		void data(byte[] format, byte[] frame);
	}

	@RealObject
	private DataChannel real;
	private final List<Sink> sinks = new ArrayList<Sink>();

	StandIn.Device device;
	boolean authorized;
	/** What the channel received last: the stream format and the I-frame. */
	byte[] format, frame;
	private String gid = "", user = "";
	private int channel, devType;

	/** Binds a sink to the channel of that context: null where there is none. */
	static ShadowDataChannel bind(long channelContext, Sink sink) {
		ShadowDataChannel channel = (ShadowDataChannel) StandIn.at(channelContext);
		if (channel != null) {
			channel.sinks.add(sink);
		}
		return channel;
	}

	void unbind(Sink sink) {
		sinks.remove(sink);
	}

	void emit(int what, int arg1, int arg2, Object obj) {
		for (Sink s : new ArrayList<Sink>(sinks)) {
			s.event(what, arg1, arg2, obj);
		}
	}

	@Implementation
	protected void native_setup(long serviceContext) {
		StandIn.setup(real, this);
	}

	@Implementation
	protected void native_release() {
		sinks.clear();
		device = null;
		authorized = false;
		StandIn.release(real);
	}

	@Implementation
	protected int native_setMetaData(byte[] url, byte[] suffix, byte[] passwd, int channel, int devType, int auth) {
		user = new String(suffix);
		return connect(new String(url), StandIn.device(new String(url)), passwd, channel, devType, auth);
	}

	@Implementation
	protected int native_setMetaData2(String dstAddr, int dstPort, byte[] frontCho, byte[] deviceId, int channel, int devType, int auth) {
		return connect(new String(deviceId), StandIn.deviceAt(dstAddr, dstPort), frontCho, channel, devType, auth);
	}

	private int connect(String gid, StandIn.Device d, byte[] passwd, int channel, int devType, int auth) {
		this.gid = gid;
		this.channel = channel;
		this.devType = devType;
		emit(1, 0, 0, null);
		if (d == null || !(gid.isEmpty() || gid.equals(d.id))) {
			emit(3, ResponseCode.DEVICE_OFFLINE, 0, null);
			return 0;
		}
		device = d;
		emit(2, 1, 0, d.ip);
		authorized = d.password.equals(new String(passwd));
		emit(5, authorized ? ResponseCode.RESPONSECODE_SUCC : ResponseCode.USER_PWD_ERROR, authorized ? auth : 0, null);
		if (!authorized) {
			return 0;
		}
		format = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putShort((short) channel).putShort((short) 0)
				.putInt(0x34363248).putInt(0).putShort((short) 640).putShort((short) 480).put((byte) 25).put((byte) 24)
				.put((byte) 25).put((byte) 0).array();
		frame = idr("IDR " + d.id + " channel " + channel);
		emit(6, format.length + frame.length, 0, null);
		// the device's stream comes after the events that announce it
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Sink s : new ArrayList<Sink>(sinks)) {
					s.data(format, frame);
				}
			}
		});
		return 0;
	}

	/** An I-frame: an IDR NAL unit that carries the text. */
	static byte[] idr(String text) {
		byte[] bytes = text.getBytes();
		return ByteBuffer.allocate(5 + bytes.length).put(new byte[] { 0, 0, 0, 1, 0x65 }).put(bytes).array();
	}

	@Implementation
	protected HashMap<String, Object> native_getDeviceInfo() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("gid", device != null ? device.id : gid);
		info.put("user", user);
		info.put("channel", channel);
		info.put("devType", devType);
		info.put("online", device != null);
		if (device != null) {
			info.put("ip", device.ip);
			info.put("port", device.port);
		}
		return info;
	}
}
