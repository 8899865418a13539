/*
 * Callbacks for a LAN device search: each device found, then the finish.
 */
package glnk.client;

public interface OnLanSearchListener {
	void onSearched(String gid, String ip);
	void onSearched2(String gid, String ip);
	void onSearchFinish();
}
