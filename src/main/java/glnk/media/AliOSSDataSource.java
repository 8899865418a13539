/*
 * Adapts a native streaming component to the BaseDataSource contract. The object to stream is
 * named by a bucket, object name and endpoint. The constructor binds an event handler to a Looper,
 * then registers a weak reference to itself with native code. Native code reports events through
 * postEventFromNative, which queues them on that handler. The handler thread then forwards
 * data-rate and end events to the registered listener. Most calls are one-line pass-throughs whose
 * native result code is returned unchanged.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AliOSSDataSource extends BaseDataSource {

    private long mNativeContext = 0;

    /**
     * The handler uses the calling thread's Looper when it has one, otherwise the main Looper. If
     * the handler is null, postEventFromNative drops every native event.
     */
    public AliOSSDataSource() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // Only a WeakReference reaches native code, so native code holding it does not keep this
        // object reachable. postEventFromNative unwraps it and returns once it has been cleared.
        native_setup(new WeakReference<>(this));
    }

    @Override
    int setPlayerDataSource(long playerCtx) {
        return native_setPlayerDataSource(playerCtx);
    }

    @Override
    int getStreamingType() {
        // The type is fixed and does not depend on setMetaData, unlike GlnkDataSource, which
        // reports the device type it was last given.
        return 2;
    }

    /**
     * Returns success without calling native_start, and stop does nothing, so streaming is driven
     * only by the native calls made elsewhere in this class.
     */
    @Override
    public int start() {
        return 0;
    }
    
    @Override
    public void stop() {
    }
    
    @Override
    public void release() {
        native_release();
    }
    
    /**
     * The state argument is ignored; only the rate reaches native code.
     */
    @Override
    int speed(int state, int speedRate) {
        return native_speed(speedRate);
    }
    
    /**
     * These are the only two event codes handleMessage acts on; any other code is discarded.
     */
    private static final int ALI_OSS_DATASOURCE_ONDATARATE = 0x0a;
    private static final int ALI_OSS_DATASOURCE_ONENDS = 0x14;
    
    private native void native_setup(Object dataSource_this);
    private native void native_release();
    private native int native_setPlayerDataSource(long playerCtx);
    private native int native_setMetaData(String bucketName, String objectName, String endpoint);
    private native int native_start();
    private native void native_stop();
    private native int native_speed(int speedRate);
    private native int native_startTracking();
    private native void native_stopTracking();
    private native void native_seekTo(int nHour,int nMin,int nSec);
    private native int native_setPlayDate( String strPlayTime);

    // Called from native code with a weak reference to the data source
    private static void postEventFromNative(Object dataSource_ref, int what, int arg1, int arg2, Object obj) {
        // The cast assumes native code passes back the WeakReference given to native_setup.
        AliOSSDataSource dataSource = (AliOSSDataSource)((WeakReference)dataSource_ref).get();
        if (dataSource == null) {
            return;
        }
        
        if (dataSource.mEventHandler != null) {
            // Posting moves delivery off the native calling thread and onto the handler's Looper
            // thread, where the listener callbacks run.
            Message msg = dataSource.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            dataSource.mEventHandler.sendMessage(msg);
        }
    }
    private EventHandler mEventHandler = null;
    /**
     * The handler is static but keeps a strong reference to the data source, so queued messages
     * keep it reachable until they are handled.
     */
    private static class EventHandler extends Handler {

        private AliOSSDataSource mDataSource;

        public EventHandler(AliOSSDataSource dataSource, Looper looper) {
            super(looper);
            
            mDataSource = dataSource;
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ALI_OSS_DATASOURCE_ONDATARATE:
                // The listener is read when the message is handled, not when it is posted. A
                // listener set in between receives the event; if none is set, the event is
                // dropped.
                if (mDataSource.mAliOSSDataSourceListener != null) {
                    mDataSource.mAliOSSDataSourceListener.onDataRate(msg.arg1);
                }
                break;
            case ALI_OSS_DATASOURCE_ONENDS:
                if (mDataSource.mAliOSSDataSourceListener != null) {
                    mDataSource.mAliOSSDataSourceListener.onEnds(mDataSource, msg.arg1);
                }
                break;
            default:
                break;
            }
        }
    }

    public int setMetaData(String bucketName, String objectName, String endpoint) {
        return native_setMetaData(bucketName, objectName, endpoint);
    }

    public int startTracking() {
        return native_startTracking();
    }
    public void stopTracking() {
        native_stopTracking();
    }
    public void seekTo(int nHour,int nMin,int nSec){
        native_seekTo(nHour,nMin,nSec);
    }
    public  int setPlayDate( String strPlayTime)
    {
      return native_setPlayDate(strPlayTime);
    }
    public interface AliOSSDataSourceListener {
        void onDataRate(int rate);
        void onEnds(AliOSSDataSource source, int reason);
    }
    /**
     * One listener at most; setting a new one replaces the old, and passing null silences both
     * callbacks.
     */
    private AliOSSDataSourceListener mAliOSSDataSourceListener = null;
    public void setAliOSSDataSourceListener(AliOSSDataSourceListener listener) {
        mAliOSSDataSourceListener = listener;
    }
}
