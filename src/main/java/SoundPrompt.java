/*
 * Shows up to two splash images and then a sound yes/no prompt. A state byte ties it together:
 * update() advances it from a shared static frame counter or from key presses, and paint() reads
 * it to choose what to draw. getInstance() must supply the canvas before init() loads images and
 * font metrics. With no splash names, state starts at 2 and the prompt shows at once.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundPrompt implements GameScreen2 {
	private GameScreen canvas = null;

	private static int frameCount = 0; // number of frames the prompt has been shown for

	private Image[] frames = null;
	private Image soundIcon = null;

	/**
	 * -1 until init or update sets it; 0 and 1 show splash frames, 2 shows the prompt.
	 */
	private byte state = -1;

	private int lineHeight;
	private int cjkWidth;

	private String promptText;
	private int promptWidth;

	private static SoundPrompt instance = null;

	public SoundPrompt() {
	}

	public final void init() {
		canvas.screenHeight = canvas.getHeight();
		canvas.screenWidth = canvas.getWidth();

		if (GameScreen.splashImageNames == null || GameScreen.splashImageNames.length == 0) {
			state = 2;
		} else {
			frames = new Image[GameScreen.splashImageNames.length];

			for (int i = 0; i < GameScreen.splashImageNames.length; ++i) {
				frames[i] = GfxUtil.loadImageIfMissing(frames[i], "/" + GameScreen.splashImageNames[i]);
			}

			// Two images start at state 0 and one image at state 1, so the splash timing below
			// still ends at 100 frames.
			state = (byte) (2 - frames.length);
			if (frames.length == 1) {
				// Starting the shared counter at 50 lets a single image stay up for about 51
				// updates before the prompt appears.
				frameCount = 50;
			}
		}

		soundIcon = GfxUtil.loadImageIfMissing(soundIcon, "/music.png");

		promptText = "Sound ?";
		promptWidth = GameScreen.font.stringWidth(promptText);

		lineHeight = GameScreen.font.getHeight();
		cjkWidth = GameScreen.font.stringWidth("\u4e00");
	}

	public static SoundPrompt getInstance(GameScreen gameScreen) {
		if (instance == null) {
			instance = new SoundPrompt(gameScreen);
		}
		return instance;
	}

	private SoundPrompt(GameScreen gameScreen) {
		canvas = gameScreen;
	}

	public final void releaseImages() {
		if (GameScreen.splashImageNames != null) {
			for (int i = 0; i < GameScreen.splashImageNames.length; ++i) {
				frames[i] = null;
			}
		}
		soundIcon = null;
	}

	public final void update() {
		// The counter rises once per call and state moves at most one step per call. With two
		// images, state becomes 1 on frame 51 and 2 on frame 101.
		if (++frameCount > 0 && state < 0) {
			state = 0;
		} else if (frameCount > 50 && state <= 0) {
			state = 1;
		} else if (frameCount > 100 && state < 2) {
			state = 2;
		}

		// Before the prompt, keys 16, 32 or 4096 skip one stage; at the prompt only 32 or 64
		// answer. Any key is cleared after it is handled.
		if (GameScreen.keyCode != 0) {
			if (state == 2) {
				switch (GameScreen.keyCode) {
				case 32: { // yes
					Settings.setVolume(20);
					GameCanvas.musicPlayer.play((byte) 3, -1);
					GameScreen.gameState = 1;
					GameCanvas.soundEnabled = true;
					break;
				}
				case 64: { // no
					GameCanvas.musicPlayer.play((byte) -1, 0);
					GameScreen.gameState = 1;
					GameCanvas.soundEnabled = false;
					break;
				}
				}
			} else {
				switch (GameScreen.keyCode) {
				case 16:
				case 32:
				case 4096: {
					state++;
					break;
				}
				}
			}

			// clear key
			canvas.clearKey();
		}
	}

	public final void paint(Graphics g) {
		switch (state) {
		case 0:
		case 1: {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			// A single image is drawn in both splash states; otherwise state picks the frame.
			g.drawImage(frames[(frames.length == 1) ? 0 : state],
					(canvas.screenWidth - frames[(frames.length == 1) ? 0 : state].getWidth()) / 2,
					(canvas.screenHeight - frames[(frames.length == 1) ? 0 : state].getHeight()) / 2, 0);
			break;
		}
		case 2: {
			g.setColor(0xffffff);
			g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);

			g.drawImage(soundIcon, canvas.screenWidth / 2 - 15, canvas.screenHeight / 2 - 30, 0);

			g.setColor(0);
			g.drawString(promptText, (canvas.screenWidth - promptWidth) / 2, canvas.screenHeight / 2, 0);
			g.drawString("Yes", 0, canvas.screenHeight - lineHeight, 0);
			// "No" is placed one CJK glyph width from the right edge.
			g.drawString("No", canvas.screenWidth - cjkWidth, canvas.screenHeight - lineHeight, 0);
			break;
		}
		}
	}

	public final void sizeChanged(int w, int h) {
	}
}
