/*
 * Runs a LAN search two ways, through the service with LanSearcher and alone with LanSearchIndep,
 * against two devices registered with StandIn. Both expect each device once through onSearched,
 * then onSearchFinish; onSearched2 calls would show up with a "2:" prefix and none are expected.
 */
package glnk.client;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import glnk.client.indep.LanSearchIndep;
import glnk.io.GlnkServiceTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {
	private final List<String> found = new ArrayList<String>();
	private final OnLanSearchListener listener = new OnLanSearchListener() {
		@Override
		public void onSearched(String gid, String ip) {
			found.add(gid + "@" + ip);
		}

		@Override
		public void onSearched2(String gid, String ip) {
			found.add("2:" + gid);
		}

		@Override
		public void onSearchFinish() {
			found.add("done");
		}
	};

	@Before
	public void setUp() {
		StandIn.reset();
		StandIn.addDevice("cam1", "pw1", "127.0.0.21", 6001);
		StandIn.addDevice("cam2", "pw2", "127.0.0.22", 6002);
	}

	@Test
	public void searchesThroughTheService() {
		GlnkClient client = new GlnkClient();
		LanSearcher searcher = new LanSearcher(client, listener);
		assertEquals(0, searcher.start());
		searcher.stop();
		searcher.release();
		// Checked after release with no looper idle, so the results arrive within start, stop or
		// release.
		assertEquals("[cam1@127.0.0.21, cam2@127.0.0.22, done]", found.toString());
		client.getGlnkService().release();
	}

	@Test
	public void searchesAloneOnWifiOnly() throws Exception {
		LanSearchIndep searcher = new LanSearchIndep(RuntimeEnvironment.getApplication(), listener);
		// Mobile data with no Wi-Fi: start returns -3 and reports nothing, not even
		// onSearchFinish.
		GlnkServiceTest.onNetwork(ConnectivityManager.TYPE_MOBILE, 0);
		assertEquals(-3, searcher.start());
		assertEquals(0, found.size());

		GlnkServiceTest.onWifi("\"home\"", "127.0.0.7");
		assertEquals(0, searcher.start());
		searcher.stop();
		searcher.release();
		assertEquals("[cam1@127.0.0.21, cam2@127.0.0.22, done]", found.toString());
	}
}
