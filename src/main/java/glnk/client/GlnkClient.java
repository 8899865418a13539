package glnk.client;

import glnk.io.GlnkService;

/**
 * What a caller makes first. Searchers, tests and data channels reach the process's service
 * through it.
 */
public class GlnkClient {

	public GlnkService getGlnkService() {
		return GlnkService.getInstance();
	}
}
