/*
 * Connection lifecycle callbacks for a data channel; IDataSourceForJava extends them with stream,
 * file and control events.
 */
package glnk.client;

public interface GlnkDataChannelListener {
    void onConnecting();
    void onConnected(int mode, String ip, int preferConnectFlag);
    void onDisconnected(int errcode);
    void onModeChanged(int mode, String ip, int preferConnectFlag);
    void onAuthorized(int authorize);
    void onPermision(int permision);
    void onDataRate(int rate);
    void onReConnecting();
}
