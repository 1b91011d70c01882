import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.app.Headless;

// Starts the real MIDlet once in MicroEmulator's headless host and drives it by its keys.
public abstract class GameHarness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static GameCanvas canvas;
	private static boolean started = false;

	@Before
	public void startAtTheField() throws Exception {
		// The MIDlet starts once per JVM, so every test shares its static state and must reset it
		// below.
		if (!started) {
			started = true;
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "GameMIDlet" });
			// Waits until the canvas exists and the loop has run a few ticks.
			while (GameCanvas.instance == null || GameScreen.tick < 3) {
				Thread.sleep(20);
			}
		}
		canvas = GameCanvas.instance;
		// State 0 is the start screen; SOFT_RIGHT leaves it.
		if (GameScreen.gameState == 0) {
			while (GameScreen.gameState == 0) {
				press(SOFT_RIGHT);
			}
		}
		// Closes whatever is open until the field (state 1) shows.
		while (GameScreen.gameState != 1) {
			press(SOFT_RIGHT);
		}
		// A fresh game, menu and shop data for each test, whatever the last one left.
		canvas.message = null;
		canvas.newGame();
		canvas.menu = new GameMenuPanel(canvas);
		ItemUtil.reset();
	}

	// Presses a key and waits until the loop has handled it and painted.
	static void press(int code) throws InterruptedException {
		int t = GameScreen.tick;
		canvas.keyPressed(code);
		while (GameScreen.tick < t + 2) {
			Thread.sleep(5);
		}
	}

	static void press(int code, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			press(code);
		}
	}

	// A private field of a panel.
	static Object get(Object panel, String name) throws Exception {
		java.lang.reflect.Field f = panel.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(panel);
	}

	// A frame drawn off screen, for what paint sets.
	static Image frame() {
		// Runs paint on an off-screen image, so painting code executes without reading the
		// display.
		Image image = Image.createImage(canvas.screenWidth, canvas.screenHeight);
		Graphics g = image.getGraphics();
		canvas.paint(g);
		return image;
	}
}
