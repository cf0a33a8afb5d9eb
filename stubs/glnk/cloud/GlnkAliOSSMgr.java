// Stand-in for the SDK's cloud storage manager (glnk.cloud.GlnkAliOSSMgr). The cloud store is a
// folder on this machine: system property glnk.cloud.dir (default stubs/cloud) holds one folder
// per device gid, whose files are that device's cloud recordings.
package glnk.cloud;

import java.io.File;
import java.util.Arrays;

public class GlnkAliOSSMgr {
	private final AliOSSMgrCb cb;

	public GlnkAliOSSMgr(AliOSSMgrCb cb) {
		this.cb = cb;
	}

	/**
	 * Lists the files of device gid in name order, at most maxKeys of them, on a worker thread.
	 * Returns 0 when the request was accepted.
	 */
	public int requestFileList(String comid, String gid, String marker, final int maxKeys) {
		if (gid == null || maxKeys <= 0)
			return -1;
		final File dir = new File(System.getProperty("glnk.cloud.dir", "stubs/cloud"), gid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File[] files = dir.listFiles(File::isFile);
				if (files == null) {
					cb.onFileListResp(404, 0, "no cloud store for " + dir.getName());
					return;
				}
				Arrays.sort(files);
				int count = Math.min(files.length, maxKeys);
				cb.onFileListResp(200, count, "OK");
				for (int i = 0; i < count; i++)
					cb.onFileListItem(files[i].getName(), (int) files[i].length());
			}
		}, "cloud-list").start();
		return 0;
	}
}
