/*
 * Tracks which network the device is on and reports changes to its GlnkService. The constructor
 * takes a first snapshot of the active network without notifying the service. Once registered,
 * onReceive handles connectivity broadcasts: it records the local IP, then passes the network to a
 * using method. That method calls GlnkService.networkChangeTo unless the same network is reported
 * again within 10 seconds. Net type codes are -1 for none, 0 for mobile, 1 for Wi-Fi and 2 for
 * Ethernet.
 */
package glnk.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import glnk.utils.NetState;

final public class GlnkNetStateReceiver extends BroadcastReceiver {
		
	/**
	 * These codes belong to this class. 0 and 1 match ConnectivityManager's TYPE_MOBILE and
	 * TYPE_WIFI, but Ethernet is 2 here.
	 */
	private int netType = -1;
	/**
	 * Mobile network class from NetState.getNetworkClass; it is reset to 0 for Wi-Fi and Ethernet.
	 */
	private int networkClass = 0;
	/**
	 * Time in milliseconds of the last accepted change; the 10-second repeat filter measures from
	 * it.
	 */
	private long lastChangedTime = 0;
	private String lastSSID = "";
	private String localIP = null;
	private GlnkService mGlnkService = null;
	
	protected GlnkNetStateReceiver(GlnkService service) {
		mGlnkService = service;
		ConnectivityManager cm = (ConnectivityManager) service.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		// With no active network the snapshot type is -1 and lastChangedTime stays 0, so the first
		// connected broadcast always reaches the service.
		if (info == null) {
			setNetType(-1);
			return;
		}
		
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wifiManager = (WifiManager)service.getContext().getSystemService(Context.WIFI_SERVICE);  
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	        lastSSID = wifiInfo.getSSID();
	        setNetType(1);
	        localIP = NetState.intToInetAddress(wifiInfo.getIpAddress());
	        System.out.println("IpAddress: " + wifiInfo.getIpAddress() + ", local ip: " + localIP);
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			TelephonyManager tm = (TelephonyManager) service.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			 
			setNetType(0);
			setNetworkClass(NetState.getNetworkClass(tm.getNetworkType()));
			localIP = NetState.getLocalIpAddress();
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
        	setNetType(2);
        	localIP = NetState.getLocalIpAddress();
        }
		
		// Setting the time here means a broadcast that only repeats this snapshot within 10
		// seconds is ignored.
		lastChangedTime = System.currentTimeMillis();
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 

			NetworkInfo info = connManager.getActiveNetworkInfo();
			
			if (info == null) {
				setNonNetwork();
				return;
			}

			// A Wi-Fi, Ethernet or mobile broadcast whose state is not CONNECTED changes nothing;
			// only an unknown type or no active network clears the state.
			if (info.getType() == ConnectivityManager.TYPE_WIFI)   {
				if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
	           
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	           
					System.out.println("SSID:" + wifiInfo.getSSID());
					localIP = NetState.intToInetAddress(wifiInfo.getIpAddress());
					usingWifiNetWork(wifiInfo.getSSID());
				}
			} else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
				if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					localIP = NetState.getLocalIpAddress();
					usingEthernet("ethernet");
				}
	       	} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) { 
	       		if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
	       			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	       			localIP = NetState.getLocalIpAddress();
	       			usingMobileNetWork(NetState.getNetworkClass(tm.getNetworkType()));
	       		}
	       	} else {
				setNonNetwork();
			}
		}
	}

	private void usingWifiNetWork(String ssid) {
		if (ssid == null) {
			return;
		}
		
		long nowTime = System.currentTimeMillis();
		
		// Only the same SSID, compared without case, within 10 seconds is dropped. For example,
		// the same SSID 4000 ms after the last change returns early and leaves lastChangedTime
		// alone, so the window keeps counting from the last accepted change. networkChanged runs
		// before the fields are updated, so during the callback getNetType still returns the old
		// type, while getLocalIP already returns the new address.
		if (getNetType() == 1 && ssid.equalsIgnoreCase(lastSSID)) {
			// same network again within 10 seconds: ignore
			if (nowTime - lastChangedTime < 10000) {
				return;
			}
			
			networkChanged(1, 0);
		} else {
			networkChanged(1, 0);
		}
		
		setNetType(1);
		setNetworkClass(0);
		lastSSID = ssid;
		lastChangedTime = nowTime;
	}
	
	private void usingEthernet(String eth) {
		if (eth == null) {
			return;
		}
		
		long nowTime = System.currentTimeMillis();
		
		// Ethernet has no SSID, so any second Ethernet event within 10 seconds is dropped.
		if (getNetType() == 2) {
			if (nowTime - lastChangedTime < 10000) {
				return;
			}
			
			networkChanged(2, 0);
		} else {
			networkChanged(2, 0);
		}
		
		setNetType(2);
		setNetworkClass(0);
		lastSSID = "";
		lastChangedTime = nowTime;
	}
	
	private void usingMobileNetWork(int networkClass) {
		long nowTime = System.currentTimeMillis();
		
		// A change of mobile network class counts as a new network even within 10 seconds.
		if (getNetType() == 0 && networkClass == getNetworkClass()) {
			if (nowTime - lastChangedTime < 10000) {
				return;
			}
			
			networkChanged(0, networkClass);
		} else {
			networkChanged(0, networkClass);
		}
		
		setNetType(0);
		setNetworkClass(networkClass);
		lastSSID = "";
		lastChangedTime = nowTime;
	}
	
	/**
	 * Clears only the local state; the service is not told that the network was lost.
	 */
	private void setNonNetwork() {
		if (getNetType() == -1) {
			return;
		}
		
		setNetType(-1);
		lastSSID = "";
		localIP = null;
	}
	
	/**
	 * Passes this receiver, so the service adopts it as its current receiver.
	 */
	private void networkChanged(int nettype,int netclass) {
		mGlnkService.networkChangeTo(this, nettype, netclass);
	}
	
    public String getLocalIP() {
    	return localIP;
    }

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public int getNetworkClass() {
		return networkClass;
	}

	public void setNetworkClass(int networkClass) {
		this.networkClass = networkClass;
	}
    
	public String getSSID() {
		return lastSSID;
	}
}
