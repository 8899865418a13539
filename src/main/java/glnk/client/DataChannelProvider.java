package glnk.client;

/**
 * Hands a data source the native context of its channel, as GlnkServiceProvider does for the
 * service.
 */
public class DataChannelProvider {

	protected final long provide(DataChannel channel) {
		return channel.getChannelContext();
	}
}
