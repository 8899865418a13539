/*
 * STAND-IN for the native side of glnk.io.GlnkTest (see StandIn): a network test reaches a table
 * device at its address; an unknown one is not reached.
 */
package stubs;

import glnk.io.GlnkTest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GlnkTest.class)
public class ShadowGlnkTest {
	@RealObject
	private GlnkTest real;
	private long service;
	private StandIn.Device device;

	@Implementation
	protected void native_setup(long nserviceobj) {
		service = nserviceobj;
		StandIn.setup(real, this);
	}

	@Implementation
	protected int native_start(String gid) {
		device = StandIn.at(service) == null ? null : StandIn.device(gid);
		return device == null ? -1 : 0;
	}

	@Implementation
	protected void native_stop() {
		device = null;
	}

	@Implementation
	protected void native_release() {
		device = null;
		service = 0;
		StandIn.release(real);
	}

	/** Where the test's flow arrived: the device's address, "" where it was not reached. */
	@Implementation
	protected String native_arriveAt(int flow) {
		return device == null ? "" : device.ip + ":" + device.port;
	}
}
