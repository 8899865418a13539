/*
 * STAND-IN for the native side of glnk.client.LanSearcher (see StandIn): a search through a live
 * service finds the table's devices.
 */
package stubs;

import glnk.client.LanSearcher;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(LanSearcher.class)
public class ShadowLanSearcher {
	@RealObject
	private LanSearcher real;
	private WeakReference<?> weakThis;
	private long service;

	@Implementation
	protected void native_setup(Object obj, long providerContext) {
		weakThis = (WeakReference<?>) obj;
		service = providerContext;
		StandIn.setup(real, this);
	}

	@Implementation
	protected void native_release() {
		StandIn.release(real);
	}

	@Implementation
	protected int native_start() {
		if (StandIn.at(service) == null || weakThis.get() == null) {
			return -1;
		}
		StandIn.lanSearch(weakThis.get());
		return 0;
	}

	@Implementation
	protected int native_stop() {
		return 0;
	}
}
