/*
 * STAND-IN for the native side of glnk.client.JNIDataAdapter (see StandIn): binds the adapter to
 * its channel, whose events come through JNIDataAdapter.postEventFromNative and whose stream
 * through the adapter's private onAVStreamFormat and onVideoData.
 */
package stubs;

import glnk.client.JNIDataAdapter;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(JNIDataAdapter.class)
public class ShadowJNIDataAdapter implements ShadowDataChannel.Sink {
	@RealObject
	private JNIDataAdapter real;
	private WeakReference<?> weakThis;
	private ShadowDataChannel channel;

	@Implementation
	protected void native_setup(Object datasource_this, long channelContext) {
		weakThis = (WeakReference<?>) datasource_this;
		channel = ShadowDataChannel.bind(channelContext, this);
		StandIn.setup(real, this);
	}

	@Implementation
	protected void native_release() {
		if (channel != null) {
			channel.unbind(this);
			channel = null;
		}
		StandIn.release(real);
	}

	@Override
	public void event(int what, int arg1, int arg2, Object obj) {
		StandIn.post(JNIDataAdapter.class, weakThis, what, arg1, arg2, obj);
	}

	@Override
	public void data(byte[] format, byte[] frame) {
		Object adapter = weakThis.get();
		if (adapter != null) {
			StandIn.call(adapter, "onAVStreamFormat", format);
			StandIn.call(adapter, "onVideoData", frame, frame.length, 0, true);
		}
	}
}
