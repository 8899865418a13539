package glnk.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import glnk.Calls;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.io.GlnkCode.ResponseCode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ShadowAliOSSDataSource;
import stubs.ShadowGlnkDataSource;
import stubs.ShadowGlnkPlayer;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GlnkDataSourceTest {
	/**
	 * Holds the recording outputs and the fake cloud bucket for one test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GlnkClient client = new GlnkClient();
	/**
	 * Each listener call is recorded as its method name and arguments, in order; tests clear it to
	 * assert only on later calls.
	 */
	private final List<String> heard = new ArrayList<String>();
	private GlnkDataSource source;

	@Before
	public void setUp() {
		StandIn.reset();
		// Authorization compares against pw1, and setMetaData2 looks the device up by this address
		// and port.
		StandIn.addDevice("cam1", "pw1", "127.0.0.21", 6001);
		// The start stamp is the one remoteFileRequest2's six fields format to; the length is 600
		// seconds.
		StandIn.addRecording("cam1", "rec1", "20261216083000", 600);
		source = new GlnkDataSource(client);
		source.setGlnkDataSourceListener(Calls.recorder(GlnkDataSourceListener.class, heard));
	}

	@After
	public void tearDown() {
		// Releasing twice must be harmless, since showsLiveView already releases the source
		// itself.
		source.release();
		client.getGlnkService().release();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Channel 1, device type 0 and auth 7 come back as the onConnected, onAuthorized and
	 * onPermision arguments.
	 */
	private void connect(String passwd) {
		source.setMetaData("cam1", "admin", passwd, 1, 0, 7);
		idle();
	}

	@Test
	public void showsLiveView() {
		GlnkPlayer player = new GlnkPlayer();
		source.setPlayer(player);
		connect("pw1");
		// The data rate is the 24-byte stream format, plus the 5-byte NAL start and header, plus
		// the 18-byte text: 47.
		assertEquals(Arrays.asList("onConnecting", "onConnected 1 127.0.0.21 0", "onAuthorized 1", "onPermision 7",
				"onDataRate " + (24 + 5 + "IDR cam1 channel 1".length())), heard);
		// Device type 0 gives player type 0.
		assertEquals(0, ((ShadowGlnkPlayer) Shadow.extract(player)).playerType);
		assertEquals("cam1", source.getDeviceInfo().get("gid"));
		assertSame(source.getGlnkChannel(), source.getGlnkChannel());
		source.release();
		source.release();
	}

	@Test
	public void connectsByBytesAndByAddress() {
		// With the wrong password, the third event carries USER_PWD_ERROR instead of success.
		source.setMetaData("cam1", "admin", "pw9".getBytes(), 1, 0, 7);
		idle();
		assertEquals("onAuthorized " + ResponseCode.USER_PWD_ERROR, heard.get(2));

		heard.clear();
		source.setMetaData2("127.0.0.21", 6001, "pw1", "cam1", 1, 0, 7);
		idle();
		assertEquals("onAuthorized 1", heard.get(2));

		heard.clear();
		// No device listens on 6002, so only connecting and DEVICE_OFFLINE arrive, with no
		// authorization.
		source.setMetaData2("127.0.0.21", 6002, "pw1".getBytes(), "cam1".getBytes(), 1, 0, 7);
		idle();
		assertEquals(Arrays.asList("onConnecting", "onDisconnected " + ResponseCode.DEVICE_OFFLINE), heard);
	}

	@Test
	public void setsThePlayerTypeFromTheDeviceTypeWhicheverComesFirst() {
		GlnkPlayer player = new GlnkPlayer();
		ShadowGlnkPlayer nativePlayer = Shadow.extract(player);
		// The metadata comes before the player, so the type of device type 2, player type 1, is
		// applied when the player is bound.
		source.setMetaData("cam1", "admin", "pw1", 1, 2, 7);
		source.setPlayer(player);
		assertEquals(1, nativePlayer.playerType);
		// Once a player is bound, a new device type applies at once: type 1 gives player type 0.
		source.setMetaData("cam1", "admin", "pw1", 1, 1, 7);
		assertEquals(0, nativePlayer.playerType);
		source.setMetaData("cam1", "admin", "pw1", 1, 5, 7);
		assertEquals("other types leave it", 0, nativePlayer.playerType);
	}

	@Test
	public void talksAndTracks() {
		connect("pw1");
		heard.clear();
		// Talking answers with onTalkingResp, success for an authorized channel, but only once the
		// looper idles.
		assertEquals(0, source.startTalking());
		assertTrue(source.isTalking());
		assertFalse(source.isTracking());
		source.stopTalking();
		assertFalse(source.isTalking());
		source.startTracking();
		assertTrue(source.isTracking());
		source.stopTracking();
		assertFalse(source.isTracking());
		idle();
		assertEquals(Arrays.asList("onTalkingResp 1"), heard);

		// The talk and track flags are independent, and the track flag starts true.
		source.setTalkFlag(false);
		assertFalse(source.getTalkFlag());
		assertTrue(source.getTrackFlag());
		source.setTrackFlag(false);
		assertFalse(source.getTrackFlag());
		source.setTalkVolue(0.5);
		source.setTrackVole(0.25);
		ShadowGlnkDataSource nativeSide = Shadow.extract(source);
		assertEquals(0.5, nativeSide.talkVolume, 0);
		assertEquals(0.25, nativeSide.trackVolume, 0);
	}

	@Test
	public void keepsMuteByPathWithZeroForMuted() {
		assertFalse(source.isSpeakerMute());
		source.setSpeakerMute(true);
		assertTrue(source.isSpeakerMute());
		assertFalse(source.isMicrophoneMute());
		assertFalse("the speaker shares the track path", source.getTrackFlag());
		source.setMicrophoneMute(true);
		source.setSpeakerMute(false);
		assertTrue(source.isMicrophoneMute());
		assertFalse(source.isSpeakerMute());
	}

	@Test
	public void recordsWhatTheChannelReceives() throws Exception {
		connect("pw1");
		File file = new File(folder.getRoot(), "live.h264");
		// Recording starts with the I-frame the channel already holds, so the file has content
		// before any new stream arrives.
		assertEquals(0, source.startRecordVideo(GlnkDataSource.REC_H264, file.getPath()));
		assertTrue(source.isRecordingVideo());
		source.stopRecordVideo();
		assertFalse(source.isRecordingVideo());
		byte[] frame = Files.readAllBytes(file.toPath());
		// The first 5 bytes are the NAL start code and the IDR header byte.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x65 }, Arrays.copyOf(frame, 5));
		assertEquals("IDR cam1 channel 1", new String(frame, 5, frame.length - 5));

		// A path under a regular file cannot be opened, so the start fails and no recording is
		// left open.
		assertTrue(source.startRecordVideo(GlnkDataSource.REC_H264, new File(file, "no/such/dir").getPath()) < 0);
		assertFalse(source.isRecordingVideo());
	}

	@Test
	public void bindsEitherSourceToThePlayerAndMutesThroughIt() throws Exception {
		GlnkPlayer player = new GlnkPlayer();
		ShadowGlnkPlayer nativePlayer = Shadow.extract(player);
		// The player is bound before connecting, so the stream delivered on idle reaches it.
		assertEquals(0, player.setDataSource(source));
		source.setMetaData("cam1", "admin", "pw1", 1, 2, 7);
		idle();
		assertEquals(1, nativePlayer.playerType);
		assertEquals(2, nativePlayer.played.size());
		// The second played buffer is the I-frame; its 18-byte text follows the 5 header bytes.
		assertEquals("IDR cam1 channel 1", new String(nativePlayer.played.get(1), 5, 18));
		// Muting through the player must reach the source's own paths.
		player.setSpeakerMute(true);
		assertTrue(player.isSpeakerMute() && source.isSpeakerMute());
		assertFalse(player.isMicrophoneMute());
		player.setMicrophoneMute(true);
		assertTrue(source.isMicrophoneMute());

		File bucket = folder.newFolder("bucket");
		Files.write(new File(bucket, "clip").toPath(), new byte[2500]);
		AliOSSDataSource cloud = new AliOSSDataSource();
		GlnkPlayer cloudPlayer = new GlnkPlayer();
		ShadowGlnkPlayer nativeCloudPlayer = Shadow.extract(cloudPlayer);
		assertEquals(0, cloudPlayer.setDataSource(cloud));
		assertEquals(1, nativeCloudPlayer.playerType);
		cloud.setMetaData("bucket", "clip", folder.getRoot().getPath());
		assertEquals(2500, nativeCloudPlayer.played.get(0).length);
		// The second argument is the rate handed to the cloud source.
		cloudPlayer.speed(1, 4);
		assertEquals(4, ((ShadowAliOSSDataSource) Shadow.extract(cloud)).speedRate);
		cloud.release();
	}

	@Test
	public void playsTheDevicesRecordingsToThePlayerToTheirEnd() {
		GlnkPlayer player = new GlnkPlayer();
		player.setDataSource(source);
		connect("pw1");
		heard.clear();
		// There is no duration until a recording has been found.
		assertEquals(-1, player.getDuration());
		assertEquals(0, source.remoteFileRequest("rec1"));
		// An unknown name answers OPEN_RECORD_FAILED and clears the playing recording, so the
		// duration returns to -1.
		source.remoteFileRequest("rec9");
		assertEquals(-1, player.getDuration());
		assertEquals(0, source.remoteFileRequest2(2026, 12, 16, 8, 30, 0));
		idle();
		// Each found request queues its EOF behind the responses, so both EOFs come last.
		assertEquals(Arrays.asList("onRemoteFileResp 1 1 600", "onRemoteFileResp 1 " + ResponseCode.OPEN_RECORD_FAILED + " 0",
				"onRemoteFileResp 1 1 600", "onRemoteFileEOF", "onRemoteFileEOF"), heard);
		assertEquals(StandIn.REC_VERSION, source.getDevRecVersion());

		ShadowGlnkPlayer nativePlayer = Shadow.extract(player);
		ShadowGlnkDataSource nativeSide = Shadow.extract(source);
		byte[] last = nativePlayer.played.get(nativePlayer.played.size() - 1);
		assertEquals("IDR cam1 recording rec1", new String(last, 5, last.length - 5));
		// 600 seconds is reported in milliseconds: 600000.
		assertEquals(600000, player.getDuration());
		// 90000 lies within 0..600000, so it is stored unchanged.
		player.seekTo(90000);
		assertEquals(90000, nativeSide.position);
		// A negative rate becomes the Minus control with magnitude 2, while the source gets the
		// signed -2.
		player.speed(1, -2);
		assertEquals(RecPlayCtrl.Play_Ctrl_Minus, nativePlayer.ctrl);
		assertEquals(2, nativePlayer.ctrlValue);
		assertEquals(-2, nativeSide.speedRate);
		// A rate of zero is sent as Plus with 0.
		player.speed(1, 0);
		assertEquals(RecPlayCtrl.Play_Ctrl_Plus, nativePlayer.ctrl);
		assertEquals(0, nativePlayer.ctrlValue);

		source.setSysnEnable(true);
		assertTrue(source.isSysnEnable());
		source.setSysnEnable(false);
		assertFalse(source.isSysnEnable());
	}

	@Test
	public void handsNativeEventsToTheListener() {
		GlnkPlayer player = new GlnkPlayer();
		source.setPlayer(player);
		// Each native code is posted with arg1 = code + 100 and arg2 = code + 200. Code 68 goes to
		// the player's yuyanAuth instead of the listener, and code 8 produces no listener call.
		for (int what : new int[] { 54, 59, 61, 62, 63, 68, 69, 70, 71, 8 }) {
			ReflectionHelpers.callStaticMethod(GlnkDataSource.class, "postEventFromNative", ClassParameter.from(Object.class, source),
					ClassParameter.from(int.class, what), ClassParameter.from(int.class, what + 100),
					ClassParameter.from(int.class, what + 200), ClassParameter.from(Object.class, null));
		}
		// These callbacks reach the listener directly, so they come before the posted events,
		// which wait for idle.
		ReflectionHelpers.callInstanceMethod(source, "onDataSIOCtrl", ClassParameter.from(int.class, 3),
				ClassParameter.from(byte[].class, new byte[2]));
		ReflectionHelpers.callInstanceMethod(source, "onDataSIOCtrlByManu", ClassParameter.from(byte[].class, new byte[4]));
		idle();
		assertEquals(Arrays.asList("onIOCtrl 3 bytes2", "onIOCtrlByManu bytes4", "onEndOfFileCtrl 154", "onRemoteFileEOF",
				"onLocalFileOpenResp 161 261", "onLocalFilePlayingStamp 162", "onLocalFileEOF", "onOpenVideoProcess 169",
				"onVideoFrameRate 170", "onAppVideoFrameRate 171"), heard);
		assertEquals(168, ((ShadowGlnkPlayer) Shadow.extract(player)).yuyanAuth);
	}
}
