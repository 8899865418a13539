/*
 * Feeds a player from a DataChannel created over a GlnkClient. A native context is obtained for
 * that channel through DataChannelProvider and handed to native_setup. Each setMetaData variant
 * records the device type, maps it onto the player type through updatePlayType, reports the phone
 * model, and then passes the connection details to the channel. Audio, talk, track, recording and
 * playback operations become native calls selected by small type codes. Native events arrive
 * through postEventFromNative, are queued on a Looper-bound handler, and are translated there into
 * GlnkDataSourceListener callbacks, while the two IO-control callbacks call the listener directly.
 * release shuts down the channel and then the native layer.
 */
package glnk.media;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import glnk.client.DataChannel;
import glnk.client.DataChannelProvider;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;

import java.util.HashMap;

public final class GlnkDataSource extends BaseDataSource {
    /**
     * Type codes for native calls. AUDIO_TRACK and AUDIO_TALK choose between tracking and talking;
     * AUDIO_PLAYOUT and AUDIO_RECORD choose between speaker and microphone.
     */
    private static final int AUDIO_TRACK = 1, AUDIO_TALK = 2;
    private static final int AUDIO_PLAYOUT = 1, AUDIO_RECORD = 2;
    private static final int AUDIO_NORMAL = 0, AUDIO_MUTED = 1;
    /**
     * setTalkFlag and setTrackFlag write these values. The getters compare against ENABLE, so any
     * other native value reads as false.
     */
    private static final int TALK_TRACK_DISABLE = 0, TALK_TRACK_ENABLE = 1;

    public static final int REC_H264 = 1;
    public static final int REC_MP4 = 2;
    public static final int REC_Original = 3;

    private static final String TAG = "GlnkDataSource-Java";

    private long mNativeContext = 0;

    private DataChannel channel =null;
    private GlnkChannel gchannel =null;
    private GlnkPlayer player = null;
    /**
     * Holds the nDevType from the last setMetaData call, or 0 before any call. getStreamingType
     * returns it and updatePlayType maps it.
     */
    private int streamType = 0;
    
    /**
     * The player is still null here, so no player type is applied until setPlayer runs.
     */
    public GlnkDataSource(GlnkClient client) {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        // The number passed with the client is used as it stands.
        channel=new DataChannel(client, 608714);

        native_setup(new MyDataChannelProvider().provideCtx(channel));
    }

    /**
     * Maps stream type 2 to player type 1, and types 0 or 1 to player type 0; any other type
     * leaves the player untouched. Without a player this does nothing, which is why setPlayer
     * calls it again. For example, setMetaData with nDevType 2 and then setPlayer(p) ends with
     * p.setPlayerType(1).
     */
    private void updatePlayType(){
        if(streamType == 2 && player != null)
            player.setPlayerType(1);
        else if((streamType == 1
                  || streamType == 0)
                  && player != null)
            player.setPlayerType(0);
    }
    
    public int setMetaData(String url, String suffix, String passwd,
                           int nChannel, int nDevType, int nAuth)
    {
        // streamType is updated before the channel call, so it changes even when the channel
        // returns an error.
        streamType = nDevType;
        // Null strings become empty so getBytes does not throw. getBytes encodes with the platform
        // default charset, which is UTF-8 on Android.
        if(url==null) url = "";
        if(suffix == null) suffix = "";
        if(passwd == null) passwd = "";
        updatePlayType();
        // The device model is sent to native code on every metadata call, before the channel
        // receives the metadata.
        native_setPhoneModel(android.os.Build.MODEL);
        return channel.setMetaData(url.getBytes(), suffix.getBytes(), passwd.getBytes(), nChannel, nDevType, nAuth);
    }

    /**
     * Same as the String overload, except that the password bytes are passed through unchanged,
     * with no null substitution.
     */
    public int setMetaData(String url, String suffix, byte[] passwd,
                           int nChannel, int nDevType, int nAuth)
    {
        streamType = nDevType;
        if(url==null) url = "";
        if(suffix == null) suffix = "";
        updatePlayType();
        native_setPhoneModel(android.os.Build.MODEL);
        return channel.setMetaData(url.getBytes(), suffix.getBytes(), passwd, nChannel, nDevType, nAuth);
    }

    /**
     * FrontCho and deviceID get the same null-to-empty treatment, but dstAddr is passed as given.
     */
    public int setMetaData2(String dstAddr, int dstPort, String FrontCho, String deviceID,
                            int nChannel, int nDevType, int nAuth)
    {
        streamType = nDevType;
        if(FrontCho==null) FrontCho = "";
        if(deviceID == null) deviceID = "";
        updatePlayType();
        native_setPhoneModel(android.os.Build.MODEL);
        return channel.setMetaData2(dstAddr, dstPort, FrontCho.getBytes(), deviceID.getBytes(), nChannel, nDevType, nAuth);
    }
    /**
     * Has an effect only once a player is attached. Event 68 from native code also arrives here.
     */
    public void setYuyanAuth(int nAuth)
    {
      if(player!=null)
      player.setYuyanAuth(nAuth);
    }
    /**
     * Both byte arrays go to the channel exactly as given.
     */
    public int setMetaData2(String dstAddr, int dstPort, byte[] FrontCho, byte[] deviceID,
                            int nChannel, int nDevType, int nAuth)
    {
        streamType = nDevType;
        updatePlayType();
        native_setPhoneModel(android.os.Build.MODEL);
        return channel.setMetaData2(dstAddr, dstPort, FrontCho, deviceID, nChannel, nDevType, nAuth);
    }

    @Override
    int setPlayerDataSource(long playerCtx) {
        return native_setPlayerDataSource(playerCtx);
    }

    /**
     * Returns success without calling native_start; stop is likewise empty.
     */
    @Override
    public int start() {
        return 0;
    }
    
    @Override
    public void stop() {
    }

    @Override
    int getStreamingType() {
        return streamType;
    }
    
    @Override
    public void setPlayer(GlnkPlayer player)
    {
        // Re-applies the stream-type mapping in case metadata was set before a player existed.
        this.player = player;
        updatePlayType();
    }
    /**
     * Silently dropped when no player is attached; speed relies on this.
     */
    public void setCtrlToJni(RecPlayCtrl ctrlCmd, int nValue){
        if(player!=null)
            player.setCtrlToJni(ctrlCmd,nValue);
    }
     @Override
    boolean isSpeakerMute() {
        // Native mode 0 means muted. The setter writes 0 for mute and 1 otherwise, so
        // setSpeakerMute(true) followed by isSpeakerMute() returns true. The microphone pair below
        // works the same way with AUDIO_RECORD.
        return 0 == native_getAudioMode(AUDIO_PLAYOUT) ? true : false;
    }

    @Override
    int setSpeakerMute(boolean mute) {
        return native_setAudioMode(AUDIO_PLAYOUT, mute ? 0 : 1);
    }

    @Override
    boolean isMicrophoneMute() {
        return 0 == native_getAudioMode(AUDIO_RECORD) ? true : false;
    }

    @Override
    int setMicrophoneMute(boolean mute) {
        return native_setAudioMode(AUDIO_RECORD, mute ? 0 : 1);
    }

    public int startRecordVideo(int conf, String path_name) {
        // The argument order is reversed for the native call: the path comes first, then conf.
        return native_startRecording(path_name, conf);
    }
	
    public boolean isRecordingVideo() {
        // Querying and stopping pass TYPE_VIDEO, but starting passes no type.
        return native_isRecording(TYPE_VIDEO);
    }
	
    public void stopRecordVideo() {
        native_stopRecording(TYPE_VIDEO);
    }

    /**
     * Talking and tracking share the same three native calls and differ only in the type code: 2
     * for talking, 1 for tracking.
     */
    public int startTalking() {
        return native_startTalking(AUDIO_TALK);
    }

    public boolean isTalking() {
    	return native_isTalking(AUDIO_TALK);
    }

    public void stopTalking() {
    	native_stopTalking(AUDIO_TALK);
    }

    public int startTracking() {
        return native_startTalking(AUDIO_TRACK);
    }

    public boolean isTracking() {
        return native_isTalking(AUDIO_TRACK);
    }

    public void stopTracking() {
        native_stopTalking(AUDIO_TRACK);
    }

    public int setTalkFlag(boolean talk) {
        return native_setAudioMode(AUDIO_TALK, talk ? TALK_TRACK_ENABLE : TALK_TRACK_DISABLE);
    }

    public int setTrackFlag(boolean track) {
        return native_setAudioMode(AUDIO_TRACK, track ? TALK_TRACK_ENABLE : TALK_TRACK_DISABLE);
    }

    public boolean getTalkFlag() {
        return (TALK_TRACK_ENABLE == native_getAudioMode(AUDIO_TALK)) ?  true : false;
    }

    public boolean getTrackFlag() {
        return (TALK_TRACK_ENABLE == native_getAudioMode(AUDIO_TRACK)) ?  true : false;
    }
    public int remoteFileRequest(String strFileName) {
        return native_remoteFileRequest(strFileName);
    }

    public int remoteFileRequest2(int nStartYear,int nStartMonth,int nStartDay,int nStartHour,int nStartMin,int nStartSec) {
        return native_remoteFileRequest2(nStartYear,nStartMonth,nStartDay,nStartHour,nStartMin,nStartSec);
    }

    public int getDevRecVersion() {
      return native_getDevRecVersion();
    }
    public void setSysnEnable(boolean bEnable){
      // The boolean is sent as 1 or 0. isSysnEnable is true only when native code reports exactly
      // 1.
      if(bEnable){
        native_setSynchroSwitch(1);
      }else{
        native_setSynchroSwitch(0);
      }
    }
    public boolean isSysnEnable(){
        int nEnable= native_getSynchroSwitch();
        if(nEnable==1){
          return true;
        }else{
          return false;
        }
    }
    public HashMap<String, Object> getDeviceInfo()
    {
      // Dereferences channel, which release sets to null.
      return channel.getDeviceInfo();
    }
   @Override
    void seekTo(int msec) {
        native_seekTo(msec);
    }

    @Override
    int getDuration() {
        return native_getDuration();
    }

    @Override
    public int speed(int state, int speedRate) {
        // A negative rate sends Play_Ctrl_Minus with its magnitude; zero or a positive rate sends
        // Play_Ctrl_Plus. For example, -2 sends Minus 2, and then native_speed(state, -2) still
        // receives the signed value. The native call happens even when no player is attached.
        if (speedRate < 0) {
            setCtrlToJni(RecPlayCtrl.Play_Ctrl_Minus, speedRate * -1);
        } else {
            setCtrlToJni(RecPlayCtrl.Play_Ctrl_Plus, speedRate);
        }
        Log.e("java setCtrlToJni", "value = " + speedRate);
        return native_speed(state, speedRate);
    }
    public void setTalkVolue(double dVol)
    {
        native_setTalkVolue(dVol);
    }
   public void setTrackVole(double dVol)
    {
        native_setTrackVolue(dVol);
    }

    public GlnkChannel getGlnkChannel()
    {
    	// Created lazily and linked back to this source, so repeated calls return the same
    	// GlnkChannel.
    	if (gchannel == null)
    	{
    		gchannel = new GlnkChannel(channel);
    		gchannel.setGlnkSource(this);
    	}
        return gchannel;
    }
    public long getCamera()
    {
    	return mNativeContext;
    }
    @Override
    public void release() {
        // Guarded by channel, so a second call does nothing. The channel is released before the
        // native layer.
        if(channel != null){
            channel.release();
            native_release();
            channel =null;
        }
    }

    private final static int TYPE_VIDEO = 1;

    private final native void native_setup(long dataChannelProvider);
    private final native void native_release();
    private final native int native_setPlayerDataSource(long playerCtx);
    private final native int native_start();
    private final native void native_stop();

    private final native int native_startTalking(int type);
    private final native boolean native_isTalking(int type);
    private final native int native_stopTalking(int type);
    private final native int native_getAudioMode(int type);
    private final native int native_setAudioMode(int type, int value);

    private final native int native_startRecording(String path_name, int con);
    private final native boolean native_isRecording(int type);
    private final native void native_stopRecording(int type);

    private final native int native_remoteFileRequest(String strFileName);
    private final native int native_remoteFileRequest2(int nStartYear,int nStartMonth,int nStartDay,int nStartHour,int nStartMin,int nStartSec);
    private final native int native_getDevRecVersion();
    private final native int native_seekTo(int msec);
    private final native int  native_getDuration();
    private final native int native_speed(int state, int speedRate);
    private final native void native_setPlayBackVersion(int version);
    private final native void native_setPhoneModel(String phoneModle);
    private final native void native_setSynchroSwitch(int synchroSwitch);
    private final native int native_getSynchroSwitch();

    private final native void native_setTalkVolue(double dTalkVolue);
    private final native void native_setTrackVolue(double dTrackVolue);

    // Called from native code
    private void onDataSIOCtrl(int cmd, byte[] buf){
        if(channelListener != null){
            channelListener.onIOCtrl(cmd, buf);
        }
    }
    // Called from native code
    private void onDataSIOCtrlByManu(byte[] buf){
        if(channelListener != null){
            channelListener.onIOCtrlByManu(buf);
        }
    }

    private GlnkDataSourceListener channelListener;
    public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
        channelListener = listener;
    }

    /**
     * Exposes DataChannelProvider.provide as the long context that native_setup receives.
     */
    private class MyDataChannelProvider extends DataChannelProvider {
        public long provideCtx(DataChannel channel) {
            return super.provide(channel);
        }
    }

    private static void postEventFromNative(Object glnkDataSource_ref, int what, int arg1, int arg2, Object obj) {
        // Unlike AliOSSDataSource, the object from native code is cast straight to the data source
        // rather than unwrapped from a WeakReference.
        GlnkDataSource glnkDataSource = (GlnkDataSource)glnkDataSource_ref;
        if (glnkDataSource == null) {
            return;
        }
        
        if (glnkDataSource.mEventHandler != null) {
            Message msg = glnkDataSource.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            glnkDataSource.mEventHandler.sendMessage(msg);
        }
    }
    private EventHandler mEventHandler = null;
    private static class EventHandler extends Handler {

        private GlnkDataSource mDataSource;

        public EventHandler(GlnkDataSource datasource, Looper looper) {
            super(looper);
            mDataSource = datasource;
        }
        @Override
        public void handleMessage(Message msg) {
            // Each case null-checks the listener at handling time. Codes not listed, and code 60,
            // are consumed without effect.
            switch (msg.what) {
            // onIOCtrl() will deal separately
            case 1:
                if(mDataSource.channelListener != null){
                    mDataSource.channelListener.onConnecting();
                }
                break;
            case 2:
                if(mDataSource.channelListener != null){
                    // Here arg1, a String in obj and arg2 are forwarded in that order; code 4 has
                    // the same layout.
                    mDataSource.channelListener.onConnected(msg.arg1, (String)msg.obj, msg.arg2);
                }
                break;
            case 3:
                if(mDataSource.channelListener != null){
                    mDataSource.channelListener.onDisconnected(msg.arg1);
                }
                break;
            case 4:
                if(mDataSource.channelListener != null){
                    mDataSource.channelListener.onModeChanged(msg.arg1, (String)msg.obj, msg.arg2);
                }
                break;
            case 5:
                if(mDataSource.channelListener != null){
                    // One message carries two results: arg1 goes to onAuthorized, then arg2 goes
                    // to onPermision.
                    mDataSource.channelListener.onAuthorized(msg.arg1);
                    mDataSource.channelListener.onPermision(msg.arg2);
                }
                break;
            case 6:
                if(mDataSource.channelListener != null){
                    mDataSource.channelListener.onDataRate(msg.arg1);
                }
                break;
            case 7:
                if(mDataSource.channelListener != null){
                    mDataSource.channelListener.onReConnecting();
                }
                break;
            case 9:
                if(mDataSource.channelListener != null){
                    mDataSource.channelListener.onTalkingResp(msg.arg1);
                }
                break;
            case 51:// RemoteFileRequest
                if(mDataSource.channelListener != null){
                    // high 16 bits carry the version, low 16 bits the result
                    int nVersion = msg.arg1;
                    // For example, arg1 0x00030001 gives version 3 and result 1. The shift is
                    // arithmetic, so an arg1 with the top bit set yields a negative version. arg2
                    // is forwarded as the total time.
                    int nResult = nVersion&0xffff;
                    nVersion =  nVersion >> 16;
                    mDataSource.channelListener.onRemoteFileResp(nVersion, nResult, msg.arg2);
                }
                break;
            case 54:
                if(mDataSource.channelListener != null){
                        mDataSource.channelListener.onEndOfFileCtrl(msg.arg1);
                }
                break;
            case 61:
                if(mDataSource.channelListener != null){
                        mDataSource.channelListener.onLocalFileOpenResp(msg.arg1,msg.arg2);
                }
                break;
            case 62:
                if(mDataSource.channelListener != null)
                        mDataSource.channelListener.onLocalFilePlayingStamp(msg.arg1);
                break;
            case 63:
                if(mDataSource.channelListener != null)
                        mDataSource.channelListener.onLocalFileEOF();
                break;
            case 59:
                if(mDataSource.channelListener!=null){
                        mDataSource.channelListener.onRemoteFileEOF();
                }
                break;
            case 60:
                break;
            case 69:
                 if(mDataSource.channelListener != null)
                        mDataSource.channelListener.onOpenVideoProcess(msg.arg1);
                 break;
            case 70:
                 if(mDataSource.channelListener != null)
                        mDataSource.channelListener.onVideoFrameRate(msg.arg1);
                 break;
            case 71:
                 if(mDataSource.channelListener != null)
                        mDataSource.channelListener.onAppVideoFrameRate(msg.arg1);
                 break;
            case 68:
                 // This case needs no listener. It passes arg1 to setYuyanAuth, which reaches the
                 // player only when one is attached.
                 if(mDataSource != null)
                   mDataSource.setYuyanAuth(msg.arg1);
                 break;
            }
        }
    }
}
