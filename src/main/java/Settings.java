// The sound settings: the volume (0-100) and the music track last started.
public final class Settings {
	static int volume = 0;
	static byte music = 3;

	static void setVolume(int v) {
		// 150 becomes 100 and -5 becomes 0; a playing track takes the new level at once.
		volume = Math.max(0, Math.min(100, v));
		GameCanvas.musicPlayer.applyVolume();
	}
}
