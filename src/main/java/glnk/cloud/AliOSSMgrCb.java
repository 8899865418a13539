package glnk.cloud;

/**
 * What GlnkAliOSSMgr hands a file list to.
 */
public interface AliOSSMgrCb {
    void onFileListResp(int result, int url, String filelist);
    void onFileListItem(String item, int len);
}
