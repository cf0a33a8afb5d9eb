// Stand-in for the SDK's cloud storage callback (glnk.cloud.AliOSSMgrCb): what GlnkAliOSSMgr
// reports while it lists a device's files in the cloud store.
package glnk.cloud;

/**
 * Receives one onFileListResp for a list request, then one onFileListItem per file.
 */
public abstract class AliOSSMgrCb {
	/** result 200 when the store was listed; listSize is the number of items that follow. */
	public abstract void onFileListResp(int result, int listSize, String msg);

	public abstract void onFileListItem(String fileName, int fileSize);
}
