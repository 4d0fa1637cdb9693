/**
 * Background thread that steps the sms record state
 */
final class MessageThread extends Thread {
	private final GameConfig owner;

	MessageThread(GameConfig _owner) {
		this.owner = _owner;
	}

	public final synchronized void run() {
		try {
			// Each pass adds one to smsState and writes the new value to the "sms" record, so a
			// start of -3 makes three writes and ends at 0.
			while (this.owner.smsState < 0) {
				this.owner.smsState++;
				GameConfig.accessRecord(false,
						new byte[] { this.owner.smsState }, "sms");
			}
		} catch (Exception ex) {
		}

		// Still negative here only if a write threw, which marks the config loaded; zero clears
		// the data and resets the timers.
		if (this.owner.smsState >= 0) {
			this.owner.clearData();
			this.owner.loaded = false;
			this.owner.canvas.resetTimers();
		} else {
			this.owner.loaded = true;
			this.owner.baseY = 85;
		}
	}
}
