/*
 * Exercises a DataChannel through JNIDataAdapter against a device registered with StandIn,
 * recording every IDataSourceForJava call as a string through Calls.recorder. It checks the
 * callback order of a good connection, refusals for a wrong password or unknown device, that
 * another user value cannot build a channel, and how a packed remote-file reply is split. tearDown
 * releases the shared service after each case.
 */
package glnk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import glnk.Calls;
import glnk.io.GlnkCode.ResponseCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DataChannelTest {
	private final GlnkClient client = new GlnkClient();
	private final List<String> heard = new ArrayList<String>();
	private final IDataSourceForJava source = Calls.recorder(IDataSourceForJava.class, heard);

	@Before
	public void setUp() {
		StandIn.reset();
		StandIn.addDevice("cam1", "pw1", "127.0.0.21", 6001);
	}

	@After
	public void tearDown() {
		client.getGlnkService().release();
	}

	private DataChannel connect(String gid, String passwd) {
		DataChannel channel = new DataChannel(client, 608714);
		// The adapter links the recorder to this channel and is built before setMetaData, so the
		// connection events reach heard.
		new JNIDataAdapter(source, channel);
		channel.setMetaData(gid.getBytes(), "admin".getBytes(), passwd.getBytes(), 2, 0, 7);
		// Connection callbacks are posted to the main looper; idling here makes them land in heard
		// before connect returns.
		shadowOf(Looper.getMainLooper()).idle();
		return channel;
	}

	@Test
	public void connectsAuthorizesAndReceivesTheStream() {
		DataChannel channel = connect("cam1", "pw1");
		// Rate is 24 + 5 + 18 = 47: the 24-byte format block plus a 23-byte first video frame, as
		// the expected video entry shows.
		int rate = 24 + 5 + "IDR cam1 channel 2".length();
		assertEquals(Arrays.asList("onConnecting", "onConnected 1 127.0.0.21 0", "onAuthorized 1", "onPermision 7",
				"onDataRate " + rate, "onAVStreamFormat bytes24", "onVideoData bytes" + (rate - 24) + " " + (rate - 24) + " 0 true"),
				heard);
		HashMap<String, Object> info = channel.getDeviceInfo();
		assertEquals("cam1", info.get("gid"));
		assertEquals(2, info.get("channel"));
		assertEquals("127.0.0.21", info.get("ip"));
		channel.release();
	}

	@Test
	public void refusesAWrongPasswordAndAnUnknownDevice() {
		connect("cam1", "nope");
		// With a wrong password the sequence stops after four calls: connecting, connected, the
		// error code as authorization, and permission 0.
		assertEquals("onAuthorized " + ResponseCode.USER_PWD_ERROR, heard.get(2));
		assertEquals("onPermision 0", heard.get(3));
		assertEquals(4, heard.size());

		heard.clear();
		connect("ghost", "pw1");
		assertEquals(Arrays.asList("onConnecting", "onDisconnected " + ResponseCode.DEVICE_OFFLINE), heard);
	}

	@Test(expected = RuntimeException.class)
	public void refusesAnotherUser() {
		new DataChannel(client, 1);
	}

	@Test
	public void splitsRemoteFileVersionFromResult() {
		JNIDataAdapter adapter = new JNIDataAdapter(source, new DataChannel(client, 608714));
		// Calls the static native-event entry point directly with a weak reference to the adapter;
		// 0x00020001 carries version 2 in the high half and result 1 in the low half.
		ReflectionHelpers.callStaticMethod(JNIDataAdapter.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<JNIDataAdapter>(adapter)), ClassParameter.from(int.class, 51),
				ClassParameter.from(int.class, 0x00020001), ClassParameter.from(int.class, 300), ClassParameter.from(Object.class, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onRemoteFileResp 2 1 300"), heard);
	}
}
