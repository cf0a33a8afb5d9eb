package glnk.media;

import glnk.client.GlnkClient;

/**
 * Stand-in for the P2P SDK's media data source: holds the device and stream a player would
 * read (setMetaData as GlnkChannel has it).
 */
public class GlnkDataSource {
	private final GlnkClient client;
	private String gid, user, pwd;
	private int channelNo, streamType, dataType;

	public GlnkDataSource(GlnkClient client) {
		this.client = client;
	}

	public void setMetaData(String gid, String user, String pwd, int channelNo, int streamType, int dataType) {
		this.gid = gid;
		this.user = user;
		this.pwd = pwd;
		this.channelNo = channelNo;
		this.streamType = streamType;
		this.dataType = dataType;
	}
}
