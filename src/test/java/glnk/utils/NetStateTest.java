/*
 * Checks NetState's pure helpers: a packed IPv4 int to dotted text, and telephony network types to
 * classes.
 */
package glnk.utils;

import static org.junit.Assert.assertEquals;

import android.telephony.TelephonyManager;

import org.junit.Test;

public class NetStateTest {

	@Test
	public void turnsWifiAddressIntoText() {
		// The lowest byte is the first octet: C0 is 192.
		assertEquals("192.168.0.1", NetState.intToInetAddress(0x0100A8C0));
		assertEquals("10.0.0.254", NetState.intToInetAddress(0xFE00000A));
	}

	@Test
	public void sortsMobileNetworksIntoClasses() {
		// EDGE is class 1, HSPA 2 and LTE 3; an unknown type gives 0.
		assertEquals(1, NetState.getNetworkClass(TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals(2, NetState.getNetworkClass(TelephonyManager.NETWORK_TYPE_HSPA));
		assertEquals(3, NetState.getNetworkClass(TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals(0, NetState.getNetworkClass(TelephonyManager.NETWORK_TYPE_UNKNOWN));
	}
}
