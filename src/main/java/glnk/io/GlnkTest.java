/*
 * Builds a native object on the GlnkService handle of a GlnkClient, obtained through provide with
 * the value it requires. start takes a gid, arriveAt returns a native string for a flow value, and
 * stop and release end the run. finalize calls native_release again whether or not release was
 * called.
 */
package glnk.io;

import glnk.client.GlnkClient;

public class GlnkTest extends GlnkServiceProvider
{
	
    private long mNativeContext;
    
    public GlnkTest(GlnkClient client) {
    	native_setup(provide(608714,client.getGlnkService()));
    }
    
    public int start(String gid) {
    	return native_start(gid);
    }
    
    public void stop() {
    	native_stop();
    }
    
    public void release() {
    	native_release();
    }
    
    public String arriveAt(int flow) {
    	return native_arriveAt(flow);
    }
    
    private final native void native_setup(long nserviceobj);
    private final native int native_start(String gid);
    private final native void native_stop();
    private final native void native_release();
    private final native String native_arriveAt(int flow);
    
    @Override
	protected void finalize() throws Throwable {
    	native_release();
		super.finalize();
	}
}
