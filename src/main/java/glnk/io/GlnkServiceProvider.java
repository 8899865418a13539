/*
 * Gives subclasses a GlnkService's native handle, but throws unless the caller passes 608714.
 */
package glnk.io;

public class GlnkServiceProvider {
	
	protected final long provide(int user,GlnkService service) {
		if (608714 != user) {
			throw new RuntimeException("invalid user:" + user);
		}
		
		return service.getGlnkServiceL();
	}
	
}
