/*
 * Process-wide singleton around the native service. Callers call init with a Context, then start.
 * start snapshots the network through a new GlnkNetStateReceiver, sends the type and local IP to
 * native code, and registers the receiver for connectivity broadcasts; later changes reach native
 * code through networkChangeTo. Native events arrive through postEventFromNative and are replayed
 * on a Handler looper as device-state and push-server callbacks to a single listener. release
 * tears this down and clears the singleton, so getInstance then builds a fresh object.
 */
package glnk.io;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import glnk.utils.NetState;

import java.lang.ref.WeakReference;

public class GlnkService {
	private static final String TAG = "GlnkService-Java";
	
	/**
	 * Lock for the singleton reference and for replacing the listener.
	 */
	private static byte []slock = new byte[0];
	private static GlnkService instance = null;
	/**
	 * After release, the next call builds a new service, which calls native_setup again.
	 */
	public static GlnkService getInstance() {
		synchronized (slock) {
			if (instance == null) {
				instance = new GlnkService();
			}
		}
		
		return instance;
	}

	private long mNativeContext;
	private GlnkNetStateReceiver netReceiver = null;
	private Context mContext = null;
	private EventHandler mEventHandler = null;
	/**
	 * 1 once init has begun and not failed, 0 before that or after native_init fails; start
	 * requires a value above 0.
	 */
	private int init = 0;

	private static final int DEV_STATE_CHG = 1;
    private static final int DEV_PUSHSERVER_INFO = 2;
	
    /**
     * The handler is bound to the constructing thread's looper, else to the main looper. Because
     * getInstance builds the object, the first caller's thread decides where listener callbacks
     * run.
     */
    private GlnkService() {
    	Looper looper;
        if((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

    	native_setup(new WeakReference<GlnkService>(this));
    	
    	Log.e(TAG, "++++++++++++++++++++++++++++ native_setup");
    }
    
    public Context getContext() {
    	return mContext;
    }
    
	public static final String getGlnkIOVersion() {
		return native_getGlnkIOVersion();
	}
	
	public static final String getGlnkBuildDate() {
		return native_getGlnkBuildDate();
	}
	
	public static int setNameserver(String nameserver) {
		return native_setNameserver(nameserver);
	}
	
	public static String getNameserver() {
		return native_getNameserver();
	}
	
    public static String getLBSAddr() {
    	return native_getLBSAddr();
    }

    /**
     * glnk service初始化
     * @param firstStartTime 客户端首次启动时间
     * @param clientUDID 客户端标识
     * @return 已初始化时返回1。
     */
    public int init(Context context,String cliname,String firstStartTime,String clientUDID,int maxip,int romsize) {
    	// init is set to 1 before native_init runs, and back to 0 when native_init fails, so that
    	// a later call tries again.
    	if (init > 0)
    		return 1;
    	
    	// Must be set before setPackName, which reads the package name from mContext.
    	mContext = context;
    	
    	setPackName();
    	
    	init = 1;
    	
    	// Only a negative result counts as failure and resets init.
    	int rs = native_init(context,cliname,firstStartTime,clientUDID,maxip,romsize);
    	if (rs < 0) {
    		init = 0;
    	}
		return rs;
	}
    
    /**
     * 服务启动
     * @return -1表示init未调用。
     */
    public int start() {
    	if (init <= 0) {
    		return -1;
    	}
    	
    	// A new receiver is made on each start, in place of the last start's. Its constructor
    	// snapshot reaches native code before native_start.
    	if (netReceiver != null && mContext != null) {
    		mContext.unregisterReceiver(netReceiver);
    	}
    	netReceiver = new GlnkNetStateReceiver(this);
    	// setNetworkType reads netReceiver, so it must come after the assignment above.
    	setNetworkType(netReceiver.getNetType(),netReceiver.getNetworkClass());
    	
		int rs = native_start();

		// Registration needs a context; without one the receiver exists but gets no broadcasts.
		if (mContext != null) {
			IntentFilter filter=new IntentFilter();                        
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(netReceiver, filter);
		}
		
		return rs;
	}
    
    public void setPackName(){
    	String packageName = mContext.getPackageName();
    	native_setPackageName(packageName);
    }
    
    public int addGID(String gid, String sip, short monitid, short streamId) {
		return native_addGID(gid, sip, monitid, streamId);
	}
    
    public String GetPushSvrInfo(String sDevId){
		return native_getDevPushServerInfo(sDevId);
    }
    
    public void release() {
    	_release();
    	
    	synchronized (slock) {
    		instance = null;
		}
    }

    /**
     * Shared by release and finalize. The listener is dropped first, so handled events no longer
     * reach it.
     */
    private void _release() {
    	mOnDeviceStatusChangedListener = null;
    	
    	if (netReceiver != null && mContext != null) {
    		mContext.unregisterReceiver(netReceiver);
    		netReceiver = null;
    	}
    	
    	native_release();
    }
    
    /**
     * nettype is compared with ConnectivityManager.TYPE_MOBILE, which is 0, the same as the
     * receiver's mobile code. For example, (0, 1) gives maypunch false, while (1, 0) gives true.
     */
    public void networkChangeTo(GlnkNetStateReceiver netrecv,int nettype,int netclass) {
		boolean maypunch = true;

		if (nettype == ConnectivityManager.TYPE_MOBILE && netclass == 1) {
			maypunch = false;
		}
		
		// The calling receiver becomes the current one, so getLocalIP, getNetType and
		// getNetworkClass read from it.
		netReceiver = netrecv;
		
		String localIP = netReceiver.getLocalIP();
		if (localIP == null) {
			localIP = "";
		}

		// Sets the local IP, then the DNS from NetState, then the network change itself.
		native_setLocalIP(localIP);
		native_setNameserver(NetState.getDNS());
		native_networkChangeTo(nettype, maypunch);
    }
    
    /**
     * Same steps as networkChangeTo but ends in native_setNetworkType; start uses it for the first
     * snapshot.
     */
    private void setNetworkType(int nettype,int netclass) {
		boolean maypunch = true;
		
		if (nettype == ConnectivityManager.TYPE_MOBILE && netclass == 1) {
			maypunch = false;
		}

		String localIP = netReceiver.getLocalIP();
		if (localIP == null) {
			localIP = "";
		}
		
		native_setLocalIP(localIP);
		native_setNameserver(NetState.getDNS());
		native_setNetworkType(nettype, maypunch);
	}
    
    public GlnkNetStateReceiver getGlnkNetState() {
    	return netReceiver;
    }

	public int setStatusAutoUpdate(boolean sau,int interval_ms) {
		return native_setStatusAutoUpdate(sau, interval_ms);
	}
	
	public int setNeedKeepHole(boolean keep) {
		return native_setNeedKeepHole(keep);
	}

	/**
	 * Returns an empty string while there is no receiver; otherwise returns the receiver's value,
	 * which can be null.
	 */
	public String getLocalIP() {
		if (netReceiver == null) {
			return "";
		}
		
		return netReceiver.getLocalIP();
	}

    private final native void native_setup(Object weakThis);
    private final native void native_release();
    private final native int native_init(Context context, String cliname,String firstStartTime,String clientUDID,int maxip,int flags);
    private final native int native_start();
    private final native int native_addGID(String gid, String sip, short monitid, short streamId);
    private final native int native_lookUpState();
    private final native void native_setNetworkType(int nettype,boolean maypunch);
    private final native void native_networkChangeTo(int nettype,boolean maypunch);
    private final native int native_setLocalIP(String localIP);
    private final native int native_setStatusAutoUpdate(boolean sau,int interval_ms);
    private final native int native_setNeedKeepHole(boolean keep);
    private final native void native_setPackageName(String packageName);
    private static final native String native_getGlnkIOVersion();
    private static final native String native_getGlnkBuildDate();
    private static final native int native_setNameserver(String nameserver);
    private static final native String native_getNameserver();
    private static final native String native_getLBSAddr();
    private final native String native_getDevPushServerInfo(String sDevId);
    private final native void native_setAppKey(String sAppKey);
    private final native void native_addVasId(int nVas);

    /**
     * Package-level access to the native handle, read by GlnkServiceProvider.provide.
     */
    final long getGlnkServiceL() {
    	return this.mNativeContext;
    }
    
    @Override
    protected void finalize() throws Throwable { 
    	_release();
    	super.finalize();
    }
    
    /**
     * Static entry point for native code, called with the weak reference from native_setup. Events
     * are dropped once the service is collected or has no handler.
     */
    private static void postEventFromNative(Object obj_ref,int what, int arg1, int arg2, Object obj) {
        GlnkService gservice = (GlnkService)((WeakReference)obj_ref).get();
        if (gservice == null) {
            return;
        }

        if (gservice.mEventHandler != null) {
            Message m = gservice.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            gservice.mEventHandler.sendMessage(m);
        }
    }
    
	public int getNetType() {
		if (netReceiver == null) {
			return -1;
		}
		
		return netReceiver.getNetType();
	}
	
	public int getNetworkClass() {
		if (netReceiver == null) {
			return 0;
		}
		
		return netReceiver.getNetworkClass();
	}

	private static class EventHandler extends Handler {
        private GlnkService service;

		public EventHandler(GlnkService service, Looper looper) {
			super(looper);
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			// Events are dropped while mNativeContext is 0.
			if (this.service.mNativeContext == 0) {
				Log.w(TAG, "GlnkService went away with unhandled events");
				return;
			}

			switch(msg.what) {
			case DEV_STATE_CHG:
				// The text of obj and arg1 go to onChanged; an event with a null obj is dropped.
				if (this.service.mOnDeviceStatusChangedListener != null && msg.obj != null) {
					this.service.mOnDeviceStatusChangedListener.onChanged(msg.obj.toString(),msg.arg1);
				}
				break;

			case DEV_PUSHSERVER_INFO:
				// format: "devId:ip:port"
				String sPushInfo = msg.obj.toString();
                String arrPushInfo[] = sPushInfo.split(":");
                if (arrPushInfo.length == 3){
					String sDevId = arrPushInfo[0];
                    String sPushSvrIp = arrPushInfo[1];
                    int nPushSvrPort = Integer.parseInt(arrPushInfo[2]);
                    if (this.service.mOnDeviceStatusChangedListener != null){
                        this.service.mOnDeviceStatusChangedListener.onPushSvrInfo(sDevId, sPushSvrIp, nPushSvrPort);
                    }
                }
	            break;
	            
			default:
				break;
			}
		}
	}
	
	/**
	 * Only a switch from no listener to a non-null listener calls native_lookUpState; replacing
	 * one listener with another does not.
	 */
	public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener l) {
		synchronized (slock) {
			boolean lookup = false;
			
			if (mOnDeviceStatusChangedListener == null) {
				lookup = true;
			} else {
				Log.d(TAG, "Listener not null");
			}
			
			mOnDeviceStatusChangedListener = l;
			
			if (lookup && l != null) {
				native_lookUpState();
			}
		}
	}

	private OnDeviceStatusChangedListener mOnDeviceStatusChangedListener = null;

	public void setAppKey(String sAppKey){
		native_setAppKey(sAppKey);
	}

	public void addVasId(int nVas){
		native_addVasId(nVas);
	}
}
