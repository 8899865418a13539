/*
 * Receives everything a data channel reports: the inherited connection events, then keep-alive,
 * remote file search and playback, downloads, frame rates, stream data and control messages.
 */
package glnk.client;

/**
 * What JNIDataAdapter hands a channel's events and data to.
 */
public interface IDataSourceForJava extends GlnkDataChannelListener {
	void onKeepliveResp(int result);

	void onRemoteFileSearchResp(int result, int count);
	void onRemoteFileSearchResp2(int result, int count);
	void onRemoteFileSearchItem(String filename, int recType, int bt_year, int bt_month, int bt_day, int bt_hour, int bt_min, int bt_sec, int bt_ms, int et_year, int et_month, int et_day, int et_hour, int et_min, int et_sec, int et_ms);
	void onRemoteFileSearchItem2(int recType, int bt_year, int bt_month, int bt_day, int bt_hour, int bt_min, int bt_sec, int bt_ms, int et_year, int et_month, int et_day, int et_hour, int et_min, int et_sec, int et_ms);
	/**
	 * DataChannelTest shows version and result arriving already split: a packed value of
	 * 0x00020001 reaches here as version 2 and result 1.
	 */
	void onRemoteFileResp(int version, int result, int totalTime);
	void onRemoteFileCtrlResp(int result, int value);
	void onRemoteFileCtrlResp2(int result, int value);
	void onEndOfFileCtrl(int value);
	void onRemoteFileEOF();
	void onDevRecVersion(int result, int version);

	void onDownloadResp(int result, int length);
	void onDownloadDataInfo(int offset, int length);
	void onDownloadData(byte[] data);
	void onDownloadEOF(int result);

	void onOpenVideoProcess(int value);
	void onVideoFrameRate(int value);
	void onAppVideoFrameRate(int value);

	/**
	 * In DataChannelTest this comes before the first onVideoData, as a 24-byte block.
	 */
	void onAVStreamFormat(byte[] data);
	/**
	 * In DataChannelTest len equals the array's length: 23 bytes for the first key frame, with
	 * timestamp 0 and isIframe true.
	 */
	void onVideoData(byte[] data, int len, int timestamp, boolean isIframe);
	void onAudioData(byte[] data, int len);
	void onIOCtrl(int msgType, byte[] data);
	void onTalkingResp(int result, int audioFmt, int audioChannels, int sampleRate, int samplePerBits);
	void onVideoDataByManu(byte[] data, byte[] pframeinfo, int videoLen, int timestamp, int isIframe);
	void onAudioDataByManu(byte[] data, byte[] pframeinfo, int timestamp);
	void onIOCtrlByManu(byte[] data);
	void onSwitchStreamResp(byte[] data);
	void incomingData(byte[] data);
}
