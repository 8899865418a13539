/*
 * Runs a LAN search through native code and reports each found uid and ip, and the end of the
 * search, to an optional listener. The constructor hands native_setup a weak reference to itself
 * and a provider context from provide(608714, ...). start and stop drive the search, and release,
 * also called from finalize, frees the native state.
 */
package glnk.client;

import glnk.io.GlnkServiceProvider;

import java.lang.ref.WeakReference;

public final class LanSearcher extends GlnkServiceProvider {

	private long mNativeContext = 0; // accessed by native methods
	private OnLanSearchListener mListener = null;

	public LanSearcher(GlnkClient client, OnLanSearchListener l) 
	{
		mListener = l;
		native_setup(new WeakReference<LanSearcher>(this), provide(608714, client.getGlnkService()));
	}

	public int start() 
	{
		return native_start();
	}

	public void stop() 
	{
		native_stop();
	}

	public void release() 
	{
		native_release();
	}

	@Override
	protected void finalize() throws Throwable 
	{
		release();
		super.finalize();
	}

	/**
	 * Has no Java callers here; with a null listener, results and the finish notice are discarded.
	 */
	@SuppressWarnings("unused")
	private void onLanSearchResult(String uid, String ip) 
    {
        if(mListener != null) 
        	mListener.onSearched(uid, ip);
    }
	
	@SuppressWarnings("unused")
	private void onLanSearchResult2(String uid, String ip)
	{
		if (mListener != null)
			mListener.onSearched2(uid, ip);
	}

	@SuppressWarnings("unused")
	private void onLanSearchFinish()
    {
        if(mListener != null)
        	mListener.onSearchFinish();
    }
	
	private final native void native_setup(Object obj, long providerContext);

	private final native void native_release();

	private final native int native_start();

	private final native int native_stop();
}
