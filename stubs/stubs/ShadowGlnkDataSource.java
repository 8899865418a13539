/*
 * STAND-IN for the native side of glnk.media.GlnkDataSource (see StandIn): binds the source to its
 * channel, whose events come through GlnkDataSource.postEventFromNative (with the source itself),
 * and keeps talk, audio modes, recording and the device's recordings for remote playback. A bound
 * player gets the channel's stream, and a requested recording played to its end.
 */
package stubs;

import android.os.Handler;
import android.os.Looper;

import glnk.io.GlnkCode.ResponseCode;
import glnk.media.GlnkDataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GlnkDataSource.class)
public class ShadowGlnkDataSource implements ShadowDataChannel.Sink {
	private static final int AUDIO_TALK = 2, REC_H264 = 1, REC_Original = 3;

	@RealObject
	private GlnkDataSource real;
	private ShadowDataChannel channel;
	private final Set<Integer> talking = new HashSet<Integer>();
	private final Map<Integer, Integer> audioModes = new HashMap<Integer, Integer>();
	private OutputStream recording;
	private ShadowGlnkPlayer player;
	private StandIn.Recording playing;

	/** Where playback of the requested recording was sought to, in milliseconds. */
	public int position;

	public String phoneModel;
	public int speedState, speedRate, synchroSwitch;
	public double talkVolume, trackVolume;

	@Implementation
	protected void native_setup(long dataChannelProvider) {
		channel = ShadowDataChannel.bind(dataChannelProvider, this);
		StandIn.setup(real, this);
	}

	@Implementation
	protected void native_release() {
		if (channel != null) {
			channel.unbind(this);
			channel = null;
		}
		native_stopRecording(1);
		StandIn.release(real);
	}

	@Override
	public void event(int what, int arg1, int arg2, Object obj) {
		StandIn.post(GlnkDataSource.class, real, what, arg1, arg2, obj);
	}

	@Override
	public void data(byte[] format, byte[] frame) {
		write(frame);
		if (player != null) {
			player.play(format, frame);
		}
	}

	@Implementation
	protected int native_setPlayerDataSource(long playerCtx) {
		player = (ShadowGlnkPlayer) StandIn.at(playerCtx);
		return player != null ? 0 : -1;
	}

	private void write(byte[] bytes) {
		try {
			if (recording != null) {
				recording.write(bytes);
			}
		} catch (IOException e) {
			native_stopRecording(1);
		}
	}

	@Implementation
	protected void native_setPhoneModel(String phoneModle) {
		phoneModel = phoneModle;
	}

	@Implementation
	protected int native_startTalking(int type) {
		talking.add(type);
		if (type == AUDIO_TALK) {
			boolean authorized = channel != null && channel.authorized;
			event(9, authorized ? ResponseCode.RESPONSECODE_SUCC : ResponseCode.RIGHT_ERROR, 0, null);
		}
		return 0;
	}

	@Implementation
	protected boolean native_isTalking(int type) {
		return talking.contains(type);
	}

	@Implementation
	protected int native_stopTalking(int type) {
		talking.remove(type);
		return 0;
	}

	/** A path's mode is 1 until it is set: enabled, not muted. */
	@Implementation
	protected int native_getAudioMode(int type) {
		Integer mode = audioModes.get(type);
		return mode == null ? 1 : mode;
	}

	@Implementation
	protected int native_setAudioMode(int type, int value) {
		audioModes.put(type, value);
		return 0;
	}

	/**
	 * Records what the channel receives from its last I-frame on: the elementary stream, and for
	 * REC_Original the stream format before it. The stand-in muxes no MP4.
	 */
	@Implementation
	protected int native_startRecording(String path_name, int con) {
		if (con != REC_H264 && con != REC_Original) {
			return -1;
		}
		try {
			recording = new FileOutputStream(path_name);
		} catch (IOException e) {
			return -1;
		}
		if (channel != null && channel.frame != null) {
			if (con == REC_Original) {
				write(channel.format);
			}
			write(channel.frame);
		}
		return 0;
	}

	@Implementation
	protected boolean native_isRecording(int type) {
		return recording != null;
	}

	@Implementation
	protected void native_stopRecording(int type) {
		try {
			if (recording != null) {
				recording.close();
			}
		} catch (IOException e) {
			// the file keeps what was written
		}
		recording = null;
	}

	@Implementation
	protected int native_remoteFileRequest(String strFileName) {
		return remoteFile(strFileName, null);
	}

	@Implementation
	protected int native_remoteFileRequest2(int nStartYear, int nStartMonth, int nStartDay, int nStartHour, int nStartMin, int nStartSec) {
		return remoteFile(null, String.format("%04d%02d%02d%02d%02d%02d", nStartYear, nStartMonth, nStartDay, nStartHour, nStartMin, nStartSec));
	}

	/**
	 * Answers through code 51: the version in the high 16 bits, the result in the low ones. A found
	 * recording then plays to the player, if one is bound, and ends with code 59.
	 */
	private int remoteFile(String name, String start) {
		final StandIn.Recording r = channel != null && channel.authorized ? channel.device.recording(name, start) : null;
		int result = r != null ? ResponseCode.RESPONSECODE_SUCC : ResponseCode.OPEN_RECORD_FAILED;
		event(51, (StandIn.REC_VERSION << 16) | result, r != null ? r.seconds : 0, null);
		playing = r;
		position = 0;
		if (r == null) {
			return -1;
		}
		final byte[] format = channel.format, frame = ShadowDataChannel.idr("IDR " + channel.device.id + " recording " + r.name);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (player != null) {
					player.play(format, frame);
				}
				event(59, 0, 0, null);
			}
		});
		return 0;
	}

	@Implementation
	protected int native_getDuration() {
		return playing != null ? playing.seconds * 1000 : -1;
	}

	@Implementation
	protected int native_seekTo(int msec) {
		if (playing == null) {
			return -1;
		}
		position = Math.max(0, Math.min(msec, playing.seconds * 1000));
		return 0;
	}

	@Implementation
	protected int native_getDevRecVersion() {
		return channel != null && channel.authorized ? StandIn.REC_VERSION : -1;
	}

	@Implementation
	protected int native_speed(int state, int speedRate) {
		speedState = state;
		this.speedRate = speedRate;
		return 0;
	}

	@Implementation
	protected void native_setSynchroSwitch(int synchroSwitch) {
		this.synchroSwitch = synchroSwitch;
	}

	@Implementation
	protected int native_getSynchroSwitch() {
		return synchroSwitch;
	}

	@Implementation
	protected void native_setTalkVolue(double dTalkVolue) {
		talkVolume = dTalkVolue;
	}

	@Implementation
	protected void native_setTrackVolue(double dTrackVolue) {
		trackVolume = dTrackVolue;
	}
}
