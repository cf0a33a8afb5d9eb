package glnk.client;

/**
 * Stand-in for the P2P SDK's LAN search callback (glnk.client): one onSearched per device found,
 * then onSearchFinish.
 */
public interface OnLanSearchListener {
	void onSearched(String gid, String ip);

	void onSearchFinish();
}
