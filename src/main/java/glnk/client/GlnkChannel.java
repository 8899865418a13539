package glnk.client;

import glnk.media.GlnkDataSource;

/**
 * The channel object that GlnkDataSource.getGlnkChannel() hands out, bound to its source.
 */
public class GlnkChannel {

	private DataChannel channel;
	private GlnkDataSource source = null;

	public GlnkChannel(DataChannel channel) {
		this.channel = channel;
	}

	public void setGlnkSource(GlnkDataSource source) {
		this.source = source;
	}
}
