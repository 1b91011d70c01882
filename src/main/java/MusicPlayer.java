import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Plays /sound/<track>.mid through MMAPI; track -1 stops. A failure is logged, not thrown.
public final class MusicPlayer {
	private Player player = null;

	void play(byte track, int loopCount) {
		// The previous track is closed first, so only one plays at a time.
		if (player != null) {
			player.close();
			player = null;
		}
		// the sound flag follows the music, so the menu's choice holds when it opens again
		GameCanvas.soundEnabled = track >= 0;
		if (track < 0) {
			return;
		}
		// Only tracks that are actually started are remembered.
		Settings.music = track;
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + track + ".mid"), "audio/midi");
			player.realize();
			// MMAPI treats a loop count of -1 as endless play.
			player.setLoopCount(loopCount);
			// Volume is set before start, so the first notes play at the saved level.
			applyVolume();
			player.start();
		} catch (Exception e) {
			System.out.println("music " + track + " error " + e);
		}
	}

	void applyVolume() {
		if (player != null) {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(Settings.volume);
			}
		}
	}
}
