package glnk.rt;

import glnk.client.ShadowDataChannel;

/**
 * Stand-in for the P2P SDK's runtime check and shutdown (native library): the JVM host always
 * runs it; exit() closes every open channel.
 */
public class MyRuntime {
	public static boolean supported() {
		return true;
	}

	public static void exit() {
		ShadowDataChannel.releaseAll();
	}
}
