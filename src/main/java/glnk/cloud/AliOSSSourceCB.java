/*
 * Callbacks for a cloud object stream; CloudTest shows the length first, then data pieces, the
 * data rate and onEnds.
 */
package glnk.cloud;

/**
 * What AliOSSSource hands the cloud stream to.
 */
public interface AliOSSSourceCB {
    void onAVStreamFormat(byte[] format);
    void onAudioData(byte[] data, int timestamp);
    void onVideoData(byte[] data, int frameIndex, int timestamp, int isIFrame);
    void onFileLength(int length);
    void onFileData(byte[] data);
    void onDataRate(int rate);
    void onEnds(int reason);
}
