import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Something drawn on the field: a 16x16 frame of the image /map/obj<image>.png at its grid position.
public class Sprite {
	/**
	 * One image per image number, shared by every sprite with that number; image must lie in 0..7
	 * or the array index fails.
	 */
	private static Image[] images = new Image[8];

	byte image;
	int key;
	int x;
	int y;
	int gridX;
	int gridY;

	public Sprite(GameCanvas canvas, byte image, int key, int x, int y, int direction, int action) {
		this.image = image;
		this.key = key;
		this.x = x;
		this.y = y;
		// Loads the file only while the shared slot is still empty.
		images[image] = GfxUtil.loadImageIfMissing(images[image], "/map/obj" + image + ".png");
	}

	void paint(Graphics g, int frame) {
		GfxUtil.drawFrame(g, images[image], gridX, gridY, 16, 16, frame);
	}
}
