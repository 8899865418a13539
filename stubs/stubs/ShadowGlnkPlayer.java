/*
 * STAND-IN for the native side of glnk.media.GlnkPlayer (see StandIn): decodes and draws nothing,
 * and keeps what the data source sets and what a bound source hands it.
 */
package stubs;

import glnk.client.RecPlayCtrl;
import glnk.media.GlnkPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GlnkPlayer.class)
public class ShadowGlnkPlayer {
	@RealObject
	private GlnkPlayer real;

	public int playerType = -1, yuyanAuth, ctrlValue;
	public RecPlayCtrl ctrl;
	/** What a bound source handed in: stream format, frames, or a cloud object. */
	public final List<byte[]> played = new ArrayList<byte[]>();

	@Implementation
	protected void native_setup() {
		StandIn.setup(real, this);
	}

	void play(byte[]... data) {
		for (byte[] d : data) {
			played.add(d);
		}
	}

	@Implementation
	protected void native_setPlayerType(int type) {
		playerType = type;
	}

	@Implementation
	protected void native_setYuyanAuth(int nAuth) {
		yuyanAuth = nAuth;
	}

	@Implementation
	protected void native_setCtrlToJni(RecPlayCtrl ctrlCmd, int nValue) {
		ctrl = ctrlCmd;
		ctrlValue = nValue;
	}
}
