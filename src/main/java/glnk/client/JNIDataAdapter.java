/*
 * Bridges a native data channel to a Java IDataSourceForJava callback object. The constructor
 * picks a Looper, builds a Handler on it and passes a weak reference to itself plus the channel's
 * context to native_setup. Status events come through the static postEventFromNative, which queues
 * a Message so handleMessage runs the matching data-source callback on the Looper thread. The
 * private forwarding methods have no Java callers here and pass their arguments straight to the
 * data source on whatever thread invokes them. release frees the native side and is also invoked
 * from finalize.
 */
package glnk.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class JNIDataAdapter 
{
    private int tellu= 0;
	private IDataSourceForJava datasource = null;

    public JNIDataAdapter(IDataSourceForJava d, DataChannel channel)
    {
        Looper looper;

    	// Prefers the constructing thread's Looper so queued events are handled on that thread,
    	// then falls back to the main Looper; with neither, postEventFromNative drops every event.
    	if ((looper = Looper.myLooper()) != null) 
    	{
    		mEventHandler = new EventHandler(this, looper);
        } 
    	else if ((looper = Looper.getMainLooper()) != null) 
    	{
            mEventHandler = new EventHandler(this, looper);
        } 
    	else 
    	{
            mEventHandler = null;
        }
    	
    	// Assigned before native_setup, so callbacks the native side makes once set up find a
    	// non-null data source.
    	datasource = d;
        // Only a weak reference crosses to native code, so the adapter can still be collected;
        // postEventFromNative resolves it again on each event.
        native_setup(new WeakReference<JNIDataAdapter>(this), channel.getChannelContext());
    }

    public final void release() 
	{
		native_release();
	}

	@Override
    protected void finalize() throws Throwable
    {
    	// Frees the native side when the adapter is collected without an explicit release call.
    	release();
        super.finalize();
    }
	
	/**
	 * Holds a strong reference to its adapter; each message's what code selects a data-source
	 * callback, with arg1, arg2 and obj carrying its values.
	 */
	private static class EventHandler extends Handler 
	{
		private JNIDataAdapter mDataAdapter;

        public EventHandler(JNIDataAdapter source, Looper looper) 
        {
            super(looper);
            mDataAdapter = source;
        }

        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            
            case 1:
            	mDataAdapter.datasource.onConnecting();
            	break;
            case 2:
            	mDataAdapter.onConnected(msg.arg1, (String)msg.obj, msg.arg2);
            	break;
            case 3:
            	mDataAdapter.onDisconnected(msg.arg1);
            	break;
            case 4:
            	mDataAdapter.onModeChanged(msg.arg1, (String)msg.obj, msg.arg2);
            	break;
            case 5:
            	mDataAdapter.onAuthorized(msg.arg1);
            	// Message 5 carries two results: arg1 is the authorization passed to onAuthorized,
            	// arg2 the permission value.
            	mDataAdapter.datasource.onPermision(msg.arg2);
            	break;
            case 6:
            	mDataAdapter.datasource.onDataRate(msg.arg1);
            	break;
            case 7:
            	mDataAdapter.datasource.onReConnecting();
            	break;
            case 8:
            	mDataAdapter.datasource.onKeepliveResp(msg.arg1);
            	break;    
            
            //remote file
            case 41:
            	mDataAdapter.datasource.onRemoteFileSearchResp(msg.arg1, msg.arg2);
            	break;
            case 42:
            	mDataAdapter.datasource.onRemoteFileSearchResp2(msg.arg1, msg.arg2);
            	break;
            case 51:
            	// arg1 packs the version in the high 16 bits and the result in the low 16 bits
            	int result = (msg.arg1 & 0xFFFF);
            	// Arithmetic shift: arg1 0x00020001 gives version 2 and result 1; if the top bit
            	// of arg1 is set, the version comes out negative.
            	int version= (msg.arg1 >> 16);
            	mDataAdapter.datasource.onRemoteFileResp(version, result, msg.arg2);
            	break;
            case 52:
            	mDataAdapter.datasource.onRemoteFileCtrlResp(msg.arg1, msg.arg2);
            	break;
            case 53:
            	mDataAdapter.datasource.onRemoteFileCtrlResp2(msg.arg1, msg.arg2);
            	break;
            	
            case 54:
            	mDataAdapter.datasource.onEndOfFileCtrl(msg.arg1);
            	break;
            	
            /* 远程文件搜索结束 */
            case 59:
            	mDataAdapter.datasource.onRemoteFileEOF();
            	break;
            case 60:
            	mDataAdapter.datasource.onDevRecVersion(msg.arg1, msg.arg2);
            	break;
            	
            case 64:
            	mDataAdapter.datasource.onDownloadResp(msg.arg1, msg.arg2);
            	break;
            case 66:
            	mDataAdapter.datasource.onDownloadDataInfo(msg.arg1, msg.arg2);
            	break;
            case 67:
            	mDataAdapter.datasource.onDownloadEOF(msg.arg1);
            	break;
            	
            case 69:
            	// Codes 69 to 71 read only arg2; arg1 is ignored.
            	mDataAdapter.datasource.onOpenVideoProcess(msg.arg2);
            	break;
            case 70:
            	mDataAdapter.datasource.onVideoFrameRate(msg.arg2);
            	break;
            case 71:
            	mDataAdapter.datasource.onAppVideoFrameRate(msg.arg2);
            	break;
  
            // Unknown codes are ignored.
            default:
            	break;
            }
        }
    }
	
	private EventHandler mEventHandler = null;
	
    private void onConnected(int mode, String ip, int preferConnectFlag)
    {
    	datasource.onConnected(mode, ip, preferConnectFlag);
    }
    
    private void onModeChanged(int mode, String ip, int preferConnectFlag)
    {
    	datasource.onModeChanged(mode, ip, preferConnectFlag);
    }
    
    private void onDisconnected(int errcode)
    {
    	datasource.onDisconnected(errcode);
    }
    
    private void onAuthorized(int authorize)
    {
    	datasource.onAuthorized(authorize);
    }
    
    /**
     * Unlike the queued events, this and the following forwarders call the data source directly on
     * whichever thread invokes them.
     */
    private void onAVStreamFormat(byte[] data)
    {
    	datasource.onAVStreamFormat(data);
    }
        
    private void onVideoData(byte[] data, int len, int timestamp, boolean isIframe)
    {
    	datasource.onVideoData(data, len, timestamp, isIframe);
    }
    
    private void onAudioData(byte[] data, int len)
    {
    	datasource.onAudioData(data, len);
    }
    
    private void onIOCtrl(int msgType, byte[] data)
    {
    	datasource.onIOCtrl(msgType, data);
    }
    
    private void onTalkingResp(int result,  int audioFmt, int AudioChannels, int sampleRate, int samplePerBits)
    {
    	datasource.onTalkingResp(result,  audioFmt,  AudioChannels,  sampleRate,  samplePerBits);
    }
    
    private void onVideoDataByManu(byte[] data, byte[] pframeinfo, int videoLen, int timestamp, int isIframe)
    {
    	datasource.onVideoDataByManu(data, pframeinfo, videoLen, timestamp, isIframe);
    }
    
    private void onAudioDataByManu(byte[] data, byte[] pframeinfo, int timestamp)
    {
    	datasource.onAudioDataByManu(data, pframeinfo, timestamp);
    }
    
    private void onIOCtrlByManu(byte[] data)
    {
    	datasource.onIOCtrlByManu(data);
    }
    
    private void onRemoteFileSearchItem(String filename, int recType, int bt_year, int bt_month, int bt_day, int bt_hour, int bt_min, int bt_sec, int bt_ms, int et_year, int et_month, int et_day, int et_hour, int et_min, int et_sec, int et_ms)
    {
    	datasource.onRemoteFileSearchItem(filename, recType, bt_year, bt_month, bt_day, bt_hour, bt_min, bt_sec, bt_ms, et_year, et_month, et_day, et_hour, et_min, et_sec, et_ms);
    }
    
    private void onRemoteFileSearchItem2(int recType, int bt_year, int bt_month, int bt_day, int bt_hour, int bt_min, int bt_sec, int bt_ms, int et_year, int et_month, int et_day, int et_hour, int et_min, int et_sec, int et_ms)
    {
    	datasource.onRemoteFileSearchItem2(recType, bt_year, bt_month, bt_day, bt_hour, bt_min, bt_sec, bt_ms, et_year, et_month, et_day, et_hour, et_min, et_sec, et_ms);
    }
    
    private void onDownloadData(byte[] data)
    {
    	datasource.onDownloadData(data);
    }
    
    private void onSwitchStreamResp(byte[] data)
    {
    	datasource.onSwitchStreamResp(data);
    }

	/**
	 * Called from native code when a incoming data packet arrives.
	 */
	private void incomingData(byte[] data) 
	{
		datasource.incomingData(data);
	}

	private long mNativeContext; // accessed by native methods
 
	private native void native_setup(Object datasource_this,long channelContext);
	
	private native void native_release();

	/**
	 * Static, so native code can post with only the weak reference it was given; it returns
	 * silently on a null reference, on an adapter already collected, or when no Looper was found,
	 * and otherwise enqueues the event for handleMessage.
	 */
	private static void postEventFromNative(Object datasource_ref,int what, int arg1, int arg2, Object obj) 
	{
		if (datasource_ref == null)
		{
			return;
		}

		JNIDataAdapter dataAdapter = (JNIDataAdapter) (((WeakReference) datasource_ref).get());
		if (dataAdapter == null) 
		{
			return;
		}

		if (dataAdapter.mEventHandler != null) 
		{
			// obtainMessage takes a Message from the shared pool; sendMessage returns at once and
			// the callback runs later on the handler's thread.
			Message m = dataAdapter.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			dataAdapter.mEventHandler.sendMessage(m);
		}
	}
}
