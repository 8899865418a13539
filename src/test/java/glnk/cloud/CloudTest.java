/*
 * Exercises the cloud classes against a temporary folder holding one 2500-byte object at
 * bucket/clip and four cam1 recordings, three of them on 20261216. It covers paged file listing
 * through GlnkAliOSSMgr, streaming an object in pieces through AliOSSSource and playback through
 * AliOSSDataSource, each with an unknown-device or missing-object failure.
 */
package glnk.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import glnk.Calls;
import glnk.io.GlnkCode.ResponseCode;
import glnk.media.AliOSSDataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	@Rule
	public TemporaryFolder store = new TemporaryFolder();

	private final List<String> heard = new ArrayList<String>();
	private File object;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		StandIn.addDevice("cam1", "pw1", "127.0.0.21", 6001);
		// Recording a belongs to the day before, so listing 20261216 yields only b, c and d; the
		// last argument shows up as each item's length.
		StandIn.addRecording("cam1", "a", "20261215230000", 60);
		StandIn.addRecording("cam1", "b", "20261216080000", 61);
		StandIn.addRecording("cam1", "c", "20261216090000", 62);
		StandIn.addRecording("cam1", "d", "20261216100000", 63);
		object = new File(store.newFolder("bucket"), "clip");
		Files.write(object.toPath(), new byte[2500]);
	}

	@Test
	public void listsADevicesRecordingsOfADateInPages() {
		GlnkAliOSSMgr mgr = new GlnkAliOSSMgr(Calls.recorder(AliOSSMgrCb.class, heard));
		// Page size 2 over three recordings: the request delivers the header with b and c, the
		// first nextList delivers d and returns 0, and the second has nothing left and returns -1.
		mgr.requestFileList("cam1", "session", "20261216", 2);
		assertEquals(0, mgr.nextList());
		assertEquals(-1, mgr.nextList());
		mgr.requestFileList("ghost", "session", "20261216", 2);
		mgr.stopFileListReq();
		mgr.release();
		// The header carries result 1, the count 3 and "gid/date"; an unknown device gets
		// INVALID_DEVICE with count 0.
		assertEquals(Arrays.asList("onFileListResp 1 3 cam1/20261216", "onFileListItem b 61", "onFileListItem c 62",
				"onFileListItem d 63", "onFileListResp " + ResponseCode.INVALID_DEVICE + " 0 ghost/20261216"), heard);
	}

	@Test
	public void streamsAnObjectInPieces() {
		AliOSSSource source = new AliOSSSource(Calls.recorder(AliOSSSourceCB.class, heard));
		source.setMetaData(store.getRoot().getPath(), "file://" + object.getPath(), "id", true);
		assertEquals(0, source.start());
		shadowOf(Looper.getMainLooper()).idle();
		source.stop();
		// 2500 bytes arrive as 1024 + 1024 + 452, followed by a data rate equal to the byte total
		// here and onEnds 1.
		assertEquals(Arrays.asList("onFileLength 2500", "onFileData bytes1024", "onFileData bytes1024", "onFileData bytes452",
				"onDataRate 2500", "onEnds 1"), heard);

		heard.clear();
		source = new AliOSSSource(Calls.recorder(AliOSSSourceCB.class, heard));
		source.setMetaData(store.getRoot().getPath(), object.getPath() + ".gone", "id", true);
		// A missing object fails start with -1 and, once the looper runs, ends with GET_DATA_FAIL.
		assertEquals(-1, source.start());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onEnds " + ResponseCode.GET_DATA_FAIL), heard);
	}

	@Test
	public void playsAnObjectBackOrEndsWithAReason() {
		AliOSSDataSource source = new AliOSSDataSource();
		source.setAliOSSDataSourceListener(new AliOSSDataSource.AliOSSDataSourceListener() {
			@Override
			public void onDataRate(int rate) {
				heard.add("rate " + rate);
			}

			@Override
			public void onEnds(AliOSSDataSource s, int reason) {
				heard.add("ends " + reason);
			}
		});
		assertEquals(0, source.setMetaData("bucket", "clip", store.getRoot().getPath()));
		assertEquals(0, source.startTracking());
		source.seekTo(0, 0, 10);
		assertEquals(0, source.setPlayDate("20261216"));
		source.stopTracking();
		assertEquals(-1, source.setMetaData("bucket", "gone", store.getRoot().getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		source.release();
		// Only the present object reports a rate and reason 1; the missing one returns -1 from
		// setMetaData and later ends with GET_DATA_FAIL.
		assertEquals(Arrays.asList("rate 2500", "ends 1", "ends " + ResponseCode.GET_DATA_FAIL), heard);
	}
}
