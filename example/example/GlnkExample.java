/*
 * What an app does with glnk, run on Robolectric with the stand-in of stubs/ in place of the native
 * library and the cameras: run it with `mvn -B -q test -Dtest=GlnkExample`. It prints each callback
 * as it arrives.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;
import glnk.io.GlnkService;
import glnk.io.OnDeviceStatusChangedListener;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIn;

/**
 * Robolectric supplies the Android context and the main looper, so callbacks that the library
 * posts wait in the queue until deliver() runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class GlnkExample {

	/**
	 * All output goes to standard out, one line per callback, in the order the callbacks arrive.
	 */
	private static void print(String line) {
		System.out.println(line);
	}

	/** Lets the main looper deliver what has been posted to it. */
	private static void deliver() {
		// Runs every message already queued on the main looper; without it the status, push-server
		// and connection callbacks stay queued and never print.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		// Clears devices and recordings left from any earlier run, so the results depend only on
		// what is registered below.
		StandIn.reset();
		StandIn.addDevice("cam1", "secret1", "127.0.0.21", 6001);
		StandIn.addDevice("cam2", "secret2", "127.0.0.22", 6002);
		// Gives cam1 one recording named rec1, which remoteFileRequest asks for near the end.
		StandIn.addRecording("cam1", "rec1", "20261216083000", 600);

		Context context = RuntimeEnvironment.getApplication();
		GlnkClient client = new GlnkClient();
		GlnkService service = client.getGlnkService();
		// init has to come before start: GlnkServiceTest shows start returning -1 on a service not
		// yet initialized, and a second init returning 1.
		service.init(context, "example", "20261216", "example-udid", 4, 0);
		print("service start: " + service.start() + ", glnk " + GlnkService.getGlnkIOVersion());

		// Only added devices get a status callback once a listener is set; GlnkServiceTest shows
		// an added device that StandIn does not know reported with state 0.
		service.addGID("cam1", "", (short) 0, (short) 0);
		service.addGID("cam2", "", (short) 0, (short) 0);
		service.setOnDeviceStatusChangedListener(new OnDeviceStatusChangedListener() {
			@Override
			public void onChanged(String gid, int state) {
				// State 1 is the only value printed as online; any other value, including 0 for an
				// unknown device, prints offline.
				print("status: " + gid + " " + (state == 1 ? "online" : "offline"));
			}

			@Override
			public void onPushSvrInfo(String gid, String ip, int port) {
				print("push server of " + gid + ": " + ip + ":" + port);
			}
		});
		// The returned string is ignored here; the same address reaches onPushSvrInfo once
		// deliver() runs.
		service.GetPushSvrInfo("cam1");
		deliver();

		LanSearcher searcher = new LanSearcher(client, new OnLanSearchListener() {
			@Override
			public void onSearched(String gid, String ip) {
				print("found on the LAN: " + gid + " at " + ip);
			}

			@Override
			public void onSearched2(String gid, String ip) {
				print("found on the LAN (2): " + gid + " at " + ip);
			}

			@Override
			public void onSearchFinish() {
				print("LAN search finished");
			}
		});
		// LanSearchTest shows a searcher reporting each device and the finish by the time release
		// returns, with no looper idle, so no deliver() follows.
		searcher.start();
		searcher.stop();
		searcher.release();

		GlnkDataSource source = new GlnkDataSource(client);
		// Final because the listener below reads the player's duration inside onRemoteFileResp.
		final GlnkPlayer player = new GlnkPlayer();
		// Binding hands the source this player and picks the player type from the source's
		// streaming type.
		player.setDataSource(source);
		source.setGlnkDataSourceListener(new GlnkDataSourceListener() {
			public void onConnecting() { print("connecting"); }
			public void onConnected(int mode, String ip, int flag) { print("connected: mode " + mode + ", " + ip); }
			public void onDisconnected(int errcode) { print("disconnected: " + errcode); }
			public void onModeChanged(int mode, String ip, int flag) { print("mode changed: " + mode + ", " + ip); }
			public void onAuthorized(int authorize) { print("authorized: " + authorize); }
			public void onPermision(int permision) { print("permission: " + permision); }
			public void onDataRate(int rate) { print("data rate: " + rate); }
			public void onReConnecting() { print("reconnecting"); }
			public void onTalkingResp(int result) { print("talking: " + result); }
			public void onIOCtrl(int cmd, byte[] buf) { print("io control: " + cmd); }
			public void onIOCtrlByManu(byte[] buf) { print("io control by manufacturer"); }
			// getDuration goes to the bound source; it would return -1 only if no source were
			// bound.
			public void onRemoteFileResp(int ver, int result, int totalTime) {
				print("recording: version " + ver + ", result " + result + ", " + totalTime + " s, duration "
						+ player.getDuration() + " ms");
			}
			public void onRemoteFileEOF() { print("recording ended"); }
			public void onEndOfFileCtrl(int value) { print("end of file control: " + value); }
			public void onLocalFileOpenResp(int result, int totalTime) { print("local file: " + result); }
			public void onLocalFilePlayingStamp(int playtime) { print("local file at " + playtime); }
			public void onLocalFileEOF() { print("local file ended"); }
			public void onOpenVideoProcess(int value) { print("video process: " + value); }
			public void onVideoFrameRate(int value) { print("video frame rate: " + value); }
			public void onAppVideoFrameRate(int value) { print("app video frame rate: " + value); }
		});
		// Starts the connection to cam1 with its password; the connecting, connected and
		// authorization callbacks print once deliver() runs.
		source.setMetaData("cam1", "admin", "secret1", 0, 0, 1);
		deliver();

		source.startTalking();
		deliver();
		source.stopTalking();

		// A temporary file receives the H.264 recording and is deleted once its size has been
		// printed.
		File file = File.createTempFile("cam1-", ".h264");
		print("record to " + file + ": " + source.startRecordVideo(GlnkDataSource.REC_H264, file.getPath()));
		source.stopRecordVideo();
		print("recorded " + file.length() + " bytes");
		file.delete();

		source.remoteFileRequest("rec1");
		deliver();

		// Releases the data source before the service it was built on.
		source.release();
		service.release();
		print("released");
	}
}
