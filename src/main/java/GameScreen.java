import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

// The canvas base: font metrics, the current key as a bit mask, the game state and the frame tick.
public abstract class GameScreen extends Canvas {
	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static int fontHeight = font.getHeight();
	// up 1, down 2, left 4, right 8, fire 16, left soft 32, right soft 64; keypad through GfxUtil.keyMask
	static int keyCode = 0;
	static boolean running = true;
	static int gameState = 0;
	static String[] splashImageNames = { "logo.png" };
	static int buttonPadding = 10;
	/**
	 * The width of the sample text in quarters, plus one: 81 pixels gives 21.
	 */
	static int boxUnits = font.stringWidth("S\u1ed1 l\u01b0\u1ee3ng/ 999") / 4 + 1;
	static int boxHeight = fontHeight;
	static int tick = 0;

	int screenWidth;
	int screenHeight;
	// the key pressed since the last frame; each frame takes it as keyCode
	private int queuedKey = 0;

	protected void keyPressed(int code) {
		int mask = GfxUtil.keyMask(code);
		// Soft keys override the keypad mask. Game actions are tried only when the keypad mapping
		// gave nothing.
		if (code == -6) {
			mask = 32;
		} else if (code == -7) {
			mask = 64;
		} else if (mask == 0) {
			switch (getGameAction(code)) {
			case UP: mask = 1; break;
			case DOWN: mask = 2; break;
			case LEFT: mask = 4; break;
			case RIGHT: mask = 8; break;
			case FIRE: mask = 16; break;
			}
		}
		// keyPressed runs on the event thread and takeKey on the loop thread, so both lock the
		// canvas.
		synchronized (this) {
			// Only the last key is kept: of two presses in one frame, the first is lost.
			queuedKey = mask;
		}
	}

	void takeKey() {
		synchronized (this) {
			keyCode = queuedKey;
			queuedKey = 0;
		}
	}

	public void clearKey() {
		keyCode = 0;
	}

	public void refresh() {
		repaint();
		// serviceRepaints waits for paint, so update and paint never overlap.
		serviceRepaints();
	}
}
