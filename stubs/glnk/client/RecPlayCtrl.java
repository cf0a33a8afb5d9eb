package glnk.client;

/**
 * Stand-in for the P2P SDK's playback control codes of a remote recording
 * (GlnkChannel.remoteFileCtrlRequest): PAUSE and RESUME stop and go on, SEEK jumps to cmdValue
 * seconds, STOP ends the playback.
 */
public enum RecPlayCtrl {
	START(0), PAUSE(1), RESUME(2), SEEK(3), STOP(4);

	private final int value;

	RecPlayCtrl(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	static RecPlayCtrl of(int value) {
		for (RecPlayCtrl c : values())
			if (c.value == value)
				return c;
		return null;
	}
}
