package glnk.media;

import glnk.client.GlnkClient;

/**
 * Stand-in for the P2P SDK's media data source: the app hands it the device and stream
 * (setMetaData as GlnkChannel has it); the channel stand-in does the streaming.
 */
public class GlnkDataSource {
	public GlnkDataSource(GlnkClient client) {
	}

	public void setMetaData(String gid, String user, String pwd, int channelNo, int streamType, int dataType) {
	}
}
