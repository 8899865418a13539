/*
 * Drives the GlnkService singleton through its lifecycle with Robolectric's network, Wi-Fi,
 * telephony and system-property shadows, and reads what reached native code through
 * ShadowGlnkService. Cases cover init and start order, the settings handed down, the receiver
 * registered and removed, status and push-server callbacks, how connectivity broadcasts become
 * network-change notices, and GlnkTest's route check. The static onWifi and onNetwork helpers are
 * shared with LanSearchTest.
 */
package glnk.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import glnk.client.GlnkClient;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.ShadowGlnkService;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GlnkServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> heard = new ArrayList<String>();
	private final OnDeviceStatusChangedListener listener = new OnDeviceStatusChangedListener() {
		@Override
		public void onChanged(String gid, int state) {
			heard.add(gid + "=" + state);
		}

		@Override
		public void onPushSvrInfo(String gid, String ip, int port) {
			heard.add(gid + "@" + ip + ":" + port);
		}
	};

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		StandIn.addDevice("cam1", "pw1", "127.0.0.21", 6001);
		// cam6 has an IPv6 loopback address, whose colons matter in the push-server case below.
		StandIn.addDevice("cam6", "pw6", "::1", 6006);
		// Sets the value that getNameserver is expected to report in the first case.
		ShadowSystemProperties.override("net.dns1", "127.0.0.53");
		onWifi("\"home\"", "127.0.0.7");
	}

	public static void onWifi(String ssid, String ip) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// This address is what the native side is expected to see as localIP.
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		onNetwork(ConnectivityManager.TYPE_WIFI, 0);
	}

	public static void onNetwork(int type, int mobileType) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(mobileType);
		// A negative type means no active network at all, which the offline step relies on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private GlnkService started() {
		GlnkService service = new GlnkClient().getGlnkService();
		assertEquals(0, service.init(app, "client", "20261216", "udid", 4, 0));
		assertEquals(0, service.start());
		return service;
	}

	private ShadowGlnkService nativeSide(GlnkService service) {
		return (ShadowGlnkService) Shadow.extract(service);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsAfterInitWithTheNetworkSnapshot() {
		GlnkService service = new GlnkClient().getGlnkService();
		assertEquals(-1, service.start());
		assertEquals(0, service.init(app, "client", "20261216", "udid", 4, 0));
		// A second init returns 1 and leaves the first client name in place, as the cliname check
		// shows.
		assertEquals(1, service.init(app, "other", "20261216", "udid", 4, 0));
		assertEquals(0, service.start());

		ShadowGlnkService nativeSide = nativeSide(service);
		assertEquals("client", nativeSide.cliname);
		// On Wi-Fi the native side sees net type 1, punching allowed, and the Wi-Fi address as
		// local IP.
		assertEquals(1, nativeSide.netType);
		assertTrue(nativeSide.mayPunch);
		assertEquals("127.0.0.7", nativeSide.localIP);
		assertEquals("127.0.0.53", GlnkService.getNameserver());
		// start registers exactly one broadcast receiver; release removes it again.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().size());

		assertEquals(StandIn.VERSION, GlnkService.getGlnkIOVersion());
		assertEquals(StandIn.BUILD_DATE, GlnkService.getGlnkBuildDate());
		GlnkService.setNameserver("127.0.0.54");
		assertEquals("127.0.0.54", GlnkService.getLBSAddr());
		service.setStatusAutoUpdate(true, 3000);
		service.setNeedKeepHole(true);
		service.setAppKey("key");
		service.addVasId(7);
		assertEquals(3000, nativeSide.statusInterval);
		assertTrue(nativeSide.keepHole);
		assertEquals("key", nativeSide.appKey);
		assertTrue(nativeSide.vasIds.contains(7));

		service.release();
		assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
		// After release the client yields a new service object, so each case starts from scratch.
		assertNotSame(service, new GlnkClient().getGlnkService());
	}

	@Test
	public void reportsDeviceStatusOnceForTheFirstListener() {
		GlnkService service = started();
		service.addGID("cam1", "", (short) 0, (short) 0);
		service.addGID("ghost", "", (short) 0, (short) 0);
		// Once the looper runs the listener gets each added GID's status, 1 for cam1 and 0 for the
		// unknown ghost; setting it again reports nothing more.
		service.setOnDeviceStatusChangedListener(listener);
		idle();
		assertEquals("[cam1=1, ghost=0]", heard.toString());

		service.setOnDeviceStatusChangedListener(listener);
		idle();
		assertEquals(2, heard.size());
		service.release();
	}

	@Test
	public void reportsPushServersOfThreeParts() {
		GlnkService service = started();
		service.setOnDeviceStatusChangedListener(listener);
		assertEquals("cam1:127.0.0.21:6001", service.GetPushSvrInfo("cam1"));
		// Both calls return gid:ip:port, but only cam1 reaches the listener, since cam6's IPv6
		// address splits its string into more than three colon-separated parts.
		assertEquals("cam6:::1:6006", service.GetPushSvrInfo("cam6"));
		idle();
		assertEquals("[cam1@127.0.0.21:6001]", heard.toString());

		service.release();
		// After release the request does not throw, and nothing new reaches the listener.
		service.GetPushSvrInfo("cam1");
		idle();
		assertEquals(1, heard.size());
	}

	@Test
	public void tellsNetworkChanges() throws Exception {
		GlnkService service = started();
		ShadowGlnkService nativeSide = nativeSide(service);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// A broadcast for the same Wi-Fi right after start is not passed on; the same broadcast
		// after the clock moves 11 s is.
		assertEquals("the same Wi-Fi within 10 s", 0, nativeSide.networkChanges);

		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1, nativeSide.networkChanges);

		onNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(2, nativeSide.networkChanges);
		// On LTE the native side gets net type 0 with punching still allowed; EDGE then switches
		// punching off and is told without waiting.
		assertEquals(0, nativeSide.netType);
		assertTrue(nativeSide.mayPunch);

		onNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("a class change is told at once", 3, nativeSide.networkChanges);
		assertFalse(nativeSide.mayPunch);

		onNetwork(-1, 0);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Losing the network tells native code nothing, while getNetType now returns -1.
		assertEquals("offline tells nothing", 3, nativeSide.networkChanges);
		assertEquals(-1, service.getNetType());
		service.release();
	}

	@Test
	public void testsTheWayToADevice() {
		GlnkClient client = new GlnkClient();
		// The started service is the process-wide one the client returns, so GlnkTest below runs
		// on it.
		started();
		GlnkTest test = new GlnkTest(client);
		// GlnkTest finds cam1 at its registered address and port; for an unknown device start
		// returns -1 and arriveAt gives an empty string.
		assertEquals(0, test.start("cam1"));
		assertEquals("127.0.0.21:6001", test.arriveAt(1));
		test.stop();
		assertEquals(-1, test.start("ghost"));
		assertEquals("", test.arriveAt(1));
		test.release();
		client.getGlnkService().release();
	}
}
