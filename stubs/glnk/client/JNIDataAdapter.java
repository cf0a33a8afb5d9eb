package glnk.client;

/**
 * Stand-in for the P2P SDK's JNI relay: ties the app's listener to the native channel (found
 * through DataChannel.getChannelContext()), which hands it every event; after release() the
 * events are dropped.
 */
public class JNIDataAdapter {
	private volatile IDataSourceForJava source;
	private final long context;

	public JNIDataAdapter(IDataSourceForJava source, DataChannel channel) {
		this.source = source;
		this.context = channel.getChannelContext();
		ShadowDataChannel.attach(context, this);
	}

	IDataSourceForJava source() {
		return source;
	}

	public void release() {
		source = null;
		ShadowDataChannel.detach(context, this);
	}
}
