package glnk.media;

import glnk.client.RecPlayCtrl;

/**
 * The player that a data source feeds. Decoding and drawing are native.
 */
public class GlnkPlayer {

    private long mNativeContext = 0; // accessed by native methods
    private BaseDataSource mDataSource = null;

    public GlnkPlayer() {
        native_setup();
    }

    public void setPlayerType(int type) {
        native_setPlayerType(type);
    }

    public void setYuyanAuth(int nAuth) {
        native_setYuyanAuth(nAuth);
    }

    public void setCtrlToJni(RecPlayCtrl ctrlCmd, int nValue) {
        native_setCtrlToJni(ctrlCmd, nValue);
    }

    /**
     * Binds the source that feeds this player: the source gets the player and its native context,
     * and the player type follows the source's streaming type as in GlnkDataSource.
     */
    public int setDataSource(BaseDataSource source) {
        mDataSource = source;
        source.setPlayer(this);
        int type = source.getStreamingType();
        if (type == 2)
            setPlayerType(1);
        else if (type == 1 || type == 0)
            setPlayerType(0);
        return source.setPlayerDataSource(mNativeContext);
    }

    // The calls below go to the bound source; with none they report failure (-1) or false.
    public void seekTo(int msec) {
        if (mDataSource != null)
            mDataSource.seekTo(msec);
    }

    public int getDuration() {
        return mDataSource != null ? mDataSource.getDuration() : -1;
    }

    public int speed(int state, int speedRate) {
        return mDataSource != null ? mDataSource.speed(state, speedRate) : -1;
    }

    public boolean isSpeakerMute() {
        return mDataSource != null && mDataSource.isSpeakerMute();
    }

    public int setSpeakerMute(boolean mute) {
        return mDataSource != null ? mDataSource.setSpeakerMute(mute) : -1;
    }

    public boolean isMicrophoneMute() {
        return mDataSource != null && mDataSource.isMicrophoneMute();
    }

    public int setMicrophoneMute(boolean mute) {
        return mDataSource != null ? mDataSource.setMicrophoneMute(mute) : -1;
    }

    private final native void native_setup();
    private final native void native_setPlayerType(int type);
    private final native void native_setYuyanAuth(int nAuth);
    private final native void native_setCtrlToJni(RecPlayCtrl ctrlCmd, int nValue);
}
