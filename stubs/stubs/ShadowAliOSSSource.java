/*
 * STAND-IN for the native side of glnk.cloud.AliOSSSource (see StandIn): a file on this machine
 * stands for the cloud object that the url names ("file://" or a plain path), and start() streams
 * it to the private _on*_ callbacks, then data rate and end through postEventFromNative.
 */
package stubs;

import glnk.cloud.AliOSSSource;
import glnk.io.GlnkCode.ResponseCode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AliOSSSource.class)
public class ShadowAliOSSSource {
	static final int PIECE = 1024;

	@RealObject
	private AliOSSSource real;
	private Object weakThis;
	public String path, url, accessId;
	public boolean playback;

	@Implementation
	protected void native_setup(Object weakThis) {
		this.weakThis = weakThis;
		StandIn.setup(real, this);
	}

	@Implementation
	protected void native_release() {
		StandIn.release(real);
	}

	@Implementation
	protected int native_setMetaData(String szPath, String szOSSURL, String accessId, boolean is_playback) {
		path = szPath;
		url = szOSSURL;
		this.accessId = accessId;
		playback = is_playback;
		return 0;
	}

	@Implementation
	protected int native_start() {
		byte[] object = read(new File(url.replaceFirst("^file://", "")));
		if (object == null) {
			StandIn.post(AliOSSSource.class, weakThis, 20, ResponseCode.GET_DATA_FAIL, 0, null);
			return -1;
		}
		StandIn.call(real, "_onFileLength_", object.length);
		for (int at = 0; at < object.length; at += PIECE) {
			StandIn.call(real, "_onFileData_", Arrays.copyOfRange(object, at, Math.min(object.length, at + PIECE)));
		}
		StandIn.post(AliOSSSource.class, weakThis, 10, object.length, 0, null);
		StandIn.post(AliOSSSource.class, weakThis, 20, ResponseCode.RESPONSECODE_SUCC, 0, null);
		return 0;
	}

	@Implementation
	protected void native_stop() {
	}

	/** The object's bytes, or null where the store has no such object. */
	static byte[] read(File object) {
		try {
			return object.isFile() ? Files.readAllBytes(object.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
