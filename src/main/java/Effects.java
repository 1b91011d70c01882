import javax.microedition.lcdui.Graphics;

// A skill's visual effect: a ring that grows over the screen for a number of frames.
public final class Effects {
	private static final int[] COLORS = { 0xffff00, 0x00ffff, 0xff00ff, 0xffffff };
	int id = -1;
	int frames = 0;
	private int shown = 0;

	void apply(int id, int frames) {
		this.id = id;
		this.frames = frames;
		shown = 0;
	}

	void paint(Graphics g, int w, int h) {
		// Once all frames are drawn nothing paints until apply restarts it. The default frames of
		// 0 keep the id of -1 away from COLORS.
		if (shown >= frames) {
			return;
		}
		// The radius grows 8 pixels a frame: 10, 18, 26 and so on.
		int r = 10 + shown * 8;
		g.setColor(COLORS[id % COLORS.length]);
		g.drawArc(w / 2 - r, h / 2 - r, r * 2, r * 2, 0, 360);
		shown++;
	}
}
