/*
 * Pulls stream or file data through native code and hands the pieces to an AliOSSSourceCB. Callers
 * set metadata, then call start, then stop, and stop also releases the native side. Format, audio,
 * video and file callbacks run on whatever thread native code calls them from. Data-rate and end
 * events instead come in through postEventFromNative and are replayed on a Handler's looper
 * thread.
 */
package glnk.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AliOSSSource {

    private AliOSSSourceCB callback;

    /**
     * The handler is bound to the constructing thread's looper, or to the main looper when that
     * thread has none, so onDataRate and onEnds run on that thread.
     */
    public AliOSSSource(AliOSSSourceCB cb){
        callback=cb;
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler=new EventHandler(this,looper);
        }
        else
            if((looper=Looper.getMainLooper()) != null){
                mEventHandler=new EventHandler(this,looper);
            }
        else
                mEventHandler = null;
        // Native code keeps only a weak reference, which postEventFromNative unwraps; once this
        // object is collected, posted events are dropped.
        native_setup(new WeakReference<AliOSSSource>(this));
    }

    public int setMetaData(String szPath, String szOSSURL, String accessId, boolean is_playback){
        return  native_setMetaData(szPath,szOSSURL,accessId, is_playback);
    }

    public int start(){
       return native_start();
    }
    /**
     * native_release runs straight after native_stop; there is no separate release method.
     */
    public void stop(){
        native_stop();
        native_release();
    }

    private final native void native_setup(Object weakThis);
    private final native void native_release();
    private final native int native_setMetaData(String szPath,String szOSSURL,String accessId,boolean is_playback);
    private final native int native_start();
    private final native void native_stop();

    private void _onAVStreamFormat_(byte[] format){
        callback.onAVStreamFormat(format);
    }
    private void _onAudioData_(byte[] data,int timestamp){
        callback.onAudioData(data, timestamp);
    }
    private void _onVideoData_(byte[] data,int frameIndex,int timestamp,int isIFrame){
        callback.onVideoData(data, frameIndex, timestamp, isIFrame);
    }
    private void _onFileLength_(int length){
        callback.onFileLength(length);
    }
    private void _onFileData_(byte[] data) {
        callback.onFileData(data);
    }

    /**
     * Static so native code can call it with the weak reference from native_setup. The message is
     * dropped when the object is gone or has no handler.
     */
    private static void postEventFromNative(Object obj_ref,int what, int arg1, int arg2, Object obj){
        AliOSSSource _this = (AliOSSSource)((WeakReference)obj_ref).get();
        if (_this != null && _this.mEventHandler != null) {
			Message m = _this.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			_this.mEventHandler.sendMessage(m);
		}
    }

    private EventHandler  mEventHandler=null;
    private static class EventHandler extends Handler {
        private AliOSSSource mSource;

        public EventHandler(AliOSSSource source,Looper looper) {
            super(looper);
            mSource=source;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only codes 10 and 20 are handled, with arg1 carrying the value for onDataRate or
            // onEnds; a null callback or any other code is ignored.
            switch(msg.what) {
                case ALI_OSS_SOURCE_ONDATARATE:
                    if(mSource.callback!=null){
                        mSource.callback.onDataRate(msg.arg1);
                    }
                    break;
                case ALI_OSS_SOURCE_ONENDS:
                    if(mSource.callback!=null){
                        mSource.callback.onEnds(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private long mNativeContext = 0;

    /**
     * Message codes that native code sends through postEventFromNative.
     */
    private static final int ALI_OSS_SOURCE_ONDATARATE       = 10;
    private static final int ALI_OSS_SOURCE_ONENDS           = 20;

}
