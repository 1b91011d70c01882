import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// An .ani file: its first line names the image beside it, each further line is an action whose
// frames, separated by ',', are "srcX&srcY&width&height&offsetX&offsetY".
public final class Animation {
	private Image image = null;
	private int[][][] actions;

	public Animation(String path) {
		String[] lines = GameCanvas.lines(GameCanvas.instance.readText(path));
		// lines[0] names the image, joined with '/' to the parent path of the .ani file, so the
		// image sits in the same folder.
		image = GfxUtil.loadImageIfMissing(image, GfxUtil.getParentPath(path) + "/" + lines[0]);
		actions = new int[lines.length - 1][][];
		for (int i = 1; i < lines.length; i++) {
			actions[i - 1] = GfxUtil.parseIntMatrix(lines[i], 6);
		}
	}

	static int frameCount(Animation anim, int action) {
		return anim.actions[action].length;
	}

	// Frame numbers past the last frame wrap around.
	static void draw(Animation anim, Graphics g, int x, int y, int action, int frame, boolean flip) {
		// frame must not be negative: a negative remainder would index outside the action.
		int[] f = anim.actions[action][frame % anim.actions[action].length];
		if (flip) {
			// Mirrored frames measure offsetX leftward from x. With x 100, offsetX 4 and width 20
			// the region covers 76 to 96, the mirror of 104 to 124.
			g.drawRegion(anim.image, f[0], f[1], f[2], f[3], Sprite.TRANS_MIRROR, x - f[4] - f[2], y + f[5], 0);
		} else {
			g.drawRegion(anim.image, f[0], f[1], f[2], f[3], Sprite.TRANS_NONE, x + f[4], y + f[5], 0);
		}
	}
}
