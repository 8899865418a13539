/*
 * Callbacks for device status changes and push-server addresses reported by the service.
 */
package glnk.io;

public interface OnDeviceStatusChangedListener {
	void onChanged(String gid, int state);
	void onPushSvrInfo(String gid, String ip, int port);
}
