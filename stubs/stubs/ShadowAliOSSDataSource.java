/*
 * STAND-IN for the native side of glnk.media.AliOSSDataSource (see StandIn): the store is a
 * folder on this machine, the endpoint; an object is the file bucket/object in it. setMetaData
 * plays the object through: its data rate, then its end, through postEventFromNative; a missing
 * object ends at once with GET_DATA_FAIL. A bound player gets the object.
 */
package stubs;

import glnk.io.GlnkCode.ResponseCode;
import glnk.media.AliOSSDataSource;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AliOSSDataSource.class)
public class ShadowAliOSSDataSource {
	@RealObject
	private AliOSSDataSource real;
	private Object weakThis;
	private byte[] object;
	private ShadowGlnkPlayer player;
	public boolean tracking;
	public int speedRate, seekSeconds;
	public String playDate;

	@Implementation
	protected void native_setup(Object dataSource_this) {
		weakThis = dataSource_this;
		StandIn.setup(real, this);
	}

	@Implementation
	protected void native_release() {
		object = null;
		StandIn.release(real);
	}

	@Implementation
	protected int native_setPlayerDataSource(long playerCtx) {
		player = (ShadowGlnkPlayer) StandIn.at(playerCtx);
		return player != null ? 0 : -1;
	}

	@Implementation
	protected int native_setMetaData(String bucketName, String objectName, String endpoint) {
		object = ShadowAliOSSSource.read(new File(new File(endpoint, bucketName), objectName));
		if (object == null) {
			StandIn.post(AliOSSDataSource.class, weakThis, 0x14, ResponseCode.GET_DATA_FAIL, 0, null);
			return -1;
		}
		if (player != null) {
			player.play(object);
		}
		StandIn.post(AliOSSDataSource.class, weakThis, 0x0a, object.length, 0, null);
		StandIn.post(AliOSSDataSource.class, weakThis, 0x14, ResponseCode.RESPONSECODE_SUCC, 0, null);
		return 0;
	}

	@Implementation
	protected int native_speed(int speedRate) {
		this.speedRate = speedRate;
		return 0;
	}

	@Implementation
	protected int native_startTracking() {
		tracking = object != null;
		return tracking ? 0 : -1;
	}

	@Implementation
	protected void native_stopTracking() {
		tracking = false;
	}

	@Implementation
	protected void native_seekTo(int nHour, int nMin, int nSec) {
		seekSeconds = nHour * 3600 + nMin * 60 + nSec;
	}

	@Implementation
	protected int native_setPlayDate(String strPlayTime) {
		playDate = strPlayTime;
		return 0;
	}
}
