import javax.microedition.lcdui.Graphics;

// A screen that the canvas drives: init once, then update and paint each frame.
public interface GameScreen2 {
	void init();

	void update();

	void paint(Graphics g);

	/**
	 * The opposite of init: the canvas calls init again before it reuses the screen.
	 */
	void releaseImages();

	void sizeChanged(int w, int h);
}
