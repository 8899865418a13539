/*
 * Requests a device's file list through native code and passes the replies to an AliOSSMgrCb: one
 * response callback, then one callback per item. nextList asks for more items and stopFileListReq
 * ends the request. release frees the native state and then drops the callback.
 */
package glnk.cloud;

import java.lang.ref.WeakReference;

public class GlnkAliOSSMgr {
    private long mNativeContext;
    private AliOSSMgrCb mgrCb;

    public GlnkAliOSSMgr(AliOSSMgrCb cb){
        mgrCb = cb;
        native_setup(new WeakReference<GlnkAliOSSMgr>(this));
    }
    /**
     * A null device id or date becomes an empty string before the native call; sessionId is passed
     * through as given, even when null.
     */
    public int requestFileList(String devid, String sessionId, String szDate, int nWidth){
        if (devid == null){
            devid = "";
        }
        if (szDate == null){
            szDate = "";
        }
        return native_requestFileList(devid,sessionId,szDate,nWidth);
    }

    public int nextList(){
        return native_nextList();
    }

    public int stopFileListReq(){
        return native_stopFileListReq();
    }
    public void release() {
        native_release();
        mgrCb = null;
    }


    private void _onFileListResp_(int result, int url, String filelist) {
        mgrCb.onFileListResp(result,url,filelist);
    }
    private void _onFileListItem_(String item, int len) {
        mgrCb.onFileListItem(item,len);
    }


    private final native void native_setup(Object weakThis);
    private final native void native_release();
    private final native int native_requestFileList(String szDeviceId, String szSessionId, String szDate, int listsize);
    private final native int native_nextList();
    private final native int native_stopFileListReq();
}
