/*
 * STAND-IN for the native side of glnk.client.indep.LanSearchIndep (see StandIn): a search finds
 * the table's devices.
 */
package stubs;

import glnk.client.indep.LanSearchIndep;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(LanSearchIndep.class)
public class ShadowLanSearchIndep {
	@RealObject
	private LanSearchIndep real;
	private WeakReference<?> weakThis;

	@Implementation
	protected void native_setup(Object clientThis) {
		weakThis = (WeakReference<?>) clientThis;
		StandIn.setup(real, this);
	}

	@Implementation
	protected void native_release() {
		StandIn.release(real);
	}

	@Implementation
	protected int native_start(int searchingTime_ms, int interval_ms) {
		if (weakThis.get() == null) {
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
