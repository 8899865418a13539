package glnk.media;

import glnk.client.RecPlayCtrl;

/**
 * The player that a data source feeds. Decoding and drawing are native.
 */
public class GlnkPlayer {

    private long mNativeContext = 0; // accessed by native methods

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

    private final native void native_setup();
    private final native void native_setPlayerType(int type);
    private final native void native_setYuyanAuth(int nAuth);
    private final native void native_setCtrlToJni(RecPlayCtrl ctrlCmd, int nValue);
}
