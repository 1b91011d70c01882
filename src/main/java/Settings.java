// The sound settings: the volume (0-100) and the music track last started.
public final class Settings {
	static int volume = 0;
	static byte music = 3;

	static void setVolume(int v) {
		volume = v;
		GameCanvas.musicPlayer.applyVolume();
	}
}
