package glnk.utils;

import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 类名称：NetState <br>
 * 描述：本机网络信息：地址、移动网络制式、DNS <br>
 */
public class NetState {

	/**
	 * WifiInfo.getIpAddress() gives the lowest byte first: 0x0100A8C0 is 192.168.0.1.
	 */
	public static String intToInetAddress(int hostAddress) {
		return (hostAddress & 0xFF) + "." + ((hostAddress >> 8) & 0xFF) + "."
				+ ((hostAddress >> 16) & 0xFF) + "." + ((hostAddress >> 24) & 0xFF);
	}

	/**
	 * The first IPv4 address of this machine's interfaces that is not loopback, or null.
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 1 for 2G, 2 for 3G, 3 for 4G, 0 otherwise.
	 */
	public static int getNetworkClass(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return 1;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return 3;
		default:
			return 0;
		}
	}

	/**
	 * The DNS server as the platform reports it, "" where it reports none.
	 */
	public static String getDNS() {
		return SystemProperties.get("net.dns1", "");
	}
}
