/*
 * Wraps one native channel to a device: the constructor binds it to the service's native context,
 * setMetaData and setMetaData2 pass connection parameters to native code, and getChannelContext
 * exposes the resulting native pointer to data channel providers.
 */
package glnk.client;

import glnk.io.GlnkServiceProvider;

import java.util.HashMap;

/**
 * A native channel to one device. Adapters and data sources bind to it through its context.
 */
public class DataChannel extends GlnkServiceProvider {

	/**
	 * Starts at zero and no Java code writes it after the initializer; getChannelContext reads it
	 * back.
	 */
	private long mNativeContext = 0; // accessed by native methods

	/**
	 * DataChannelTest expects a RuntimeException when user differs from the value it passes, so
	 * construction can fail.
	 */
	public DataChannel(GlnkClient client, int user)
	{
		native_setup(provide(user, client.getGlnkService()));
	}

	public int setMetaData(byte[] url, byte[] suffix, byte[] passwd, int channel, int devType, int auth)
	{
		return native_setMetaData(url, suffix, passwd, channel, devType, auth);
	}

	public int setMetaData2(String dstAddr, int dstPort, byte[] frontCho, byte[] deviceId, int channel, int devType, int auth)
	{
		return native_setMetaData2(dstAddr, dstPort, frontCho, deviceId, channel, devType, auth);
	}

	public HashMap<String, Object> getDeviceInfo()
	{
		return native_getDeviceInfo();
	}

	public void release()
	{
		native_release();
	}

	/**
	 * Package-private so that DataChannelProvider, in this package, can hand the context to data
	 * sources.
	 */
	final long getChannelContext()
	{
		return mNativeContext;
	}

	private final native void native_setup(long serviceContext);

	private final native void native_release();

	private final native int native_setMetaData(byte[] url, byte[] suffix, byte[] passwd, int channel, int devType, int auth);

	private final native int native_setMetaData2(String dstAddr, int dstPort, byte[] frontCho, byte[] deviceId, int channel, int devType, int auth);

	private final native HashMap<String, Object> native_getDeviceInfo();
}
