import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: creates the canvas, shows it full screen and runs its loop.
public final class GameMIDlet extends MIDlet {
	private GameCanvas canvas = null;

	protected void startApp() {
		// startApp can run again after a pause; the null check keeps to one canvas and one loop
		// thread.
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// The loop ends after the frame it is in.
		GameScreen.running = false;
	}
}
