/*
 * Defines the default behaviour for data sources attached to a GlnkPlayer. Only getStreamingType
 * and release are abstract. Every other hook returns -1, returns false or does nothing, so a
 * subclass overrides just the operations it supports.
 */
package glnk.media;

public abstract class BaseDataSource {

    abstract int getStreamingType();
    
    public int start() {
        return -1;
    }
    
    public void stop() {
    }
    
    public abstract void release();
    
    /**
     * The default of -1 is what a subclass without native player support reports.
     */
    int setPlayerDataSource(long playerCtx) {
        return -1;
    }

    void seekTo(int msec) {
    }
    
    int getDuration() {
        return -1;
    }
    
    int speed(int state, int speedRate) {
        return -1;
    }

    boolean isSpeakerMute() {
        return false;
    }
    int setSpeakerMute(boolean mute) {
        return -1;
    }
    
    boolean isMicrophoneMute() {
        return false;
    }
    int setMicrophoneMute(boolean mute) {
        return -1;
    }

    public boolean getTalkFlag(){return false;};
    public int setTalkFlag(boolean mute){ return -1;};
    public boolean getTrackFlag(){return false;};
    public int setTrackFlag(boolean mute){ return -1;};
    public void setPlayer(GlnkPlayer player){}

}
