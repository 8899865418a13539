/*
 * Receives GlnkDataSource events on top of the inherited channel callbacks. onIOCtrl and
 * onIOCtrlByManu run on the native calling thread; the other callbacks run on the data source's
 * handler thread.
 */
package glnk.media;

import glnk.client.GlnkDataChannelListener;

public interface GlnkDataSourceListener extends GlnkDataChannelListener {
    void onTalkingResp(int result);
    void onIOCtrl(int cmd, byte[] buf);
    void onIOCtrlByManu(byte[] buf);
    void onRemoteFileResp(int ver, int result, int totlaTime);
    void onRemoteFileEOF();
    void onEndOfFileCtrl(int value);
    void onLocalFileOpenResp(int result, int totlaTime);
    void onLocalFilePlayingStamp(int playtime);
    void onLocalFileEOF();
    void onOpenVideoProcess(int value);
    void onVideoFrameRate(int value);
    void onAppVideoFrameRate(int value);
}
