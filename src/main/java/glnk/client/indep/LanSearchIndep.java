/*
 * Wraps a native LAN search that reports devices, as a gid and an IP address, to an
 * OnLanSearchListener. The constructor gives native code a weak reference to this object. Native
 * code then calls the private onLanSearch methods, while start, stop and release forward to the
 * native side. start will not run unless the active network is Wi-Fi.
 */
package glnk.client.indep;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import glnk.client.OnLanSearchListener;

import java.lang.ref.WeakReference;

public final class LanSearchIndep {
	/**
	 * Used by the native methods; the Java code here only sets it to 0.
	 */
	private long mNativeContext = 0;
	
	private Context mContext;
	
	private OnLanSearchListener mListener = null;
	
	
	public LanSearchIndep(Context context, OnLanSearchListener listener) {
		mContext = context;
        mListener = listener;
		
        native_setup(new WeakReference<LanSearchIndep>(this));
	}
	
	public int start() {
		return start(0, 0);
	}
	
	public int start(int searchingTime_ms, int interval_ms) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		// Returns -3 without starting when there is no active network or when it is not Wi-Fi, for
		// example on mobile data only.
		if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
			return -3;
		}
		
		return native_start(searchingTime_ms, interval_ms);
	}
	
	public void stop() {
		native_stop();
	}
	
	public void release() {
		native_release();
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Runs native_release whether or not release was already called.
		release();
		super.finalize();
	}
	
	/**
	 * Called from native code for each device found; the result is dropped when no listener is
	 * set.
	 */
	private void onLanSearchResult(final String gid, final String ip) {
		if (mListener != null) {
			mListener.onSearched(gid, ip);
		}
	}
	
    private void onLanSearchResult2(final String gid, final String ip) {
		if (mListener != null) {
			mListener.onSearched2(gid, ip);
		}
	}
	
	private void onLanSearchFinish() {
		if (mListener != null) {
			mListener.onSearchFinish();
		}
	}
	
	private final native void native_setup(Object clientThis);
	
	private final native void native_release();
	
	private final native int native_start(int searchingTime_ms, int interval_ms);
	
	private final native int native_stop();
}
