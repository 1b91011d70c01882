import javax.microedition.lcdui.Graphics;

// The drawn boxes and arrows that the panels share.
public final class ButtonIcons {
	// the quantity box: black with a yellow rim
	static void draw(Graphics g, int x, int y, int w, int h) {
		g.setColor(0);
		g.fillRoundRect(x, y, w, h, 20, 20);
		g.setColor(16776960);
		g.drawRoundRect(x, y, w, h, 20, 20);
	}

	// a scroll arrow: dir 0 points up, 1 down
	static void drawScrollArrow(Graphics g, int x, int y, int dir) {
		// The caller's colour is put back afterwards, so an arrow does not recolour later drawing.
		int color = g.getColor();
		g.setColor(16776960);
		if (dir == 0) {
			// The triangle is 12 wide and 6 high, its tip at the top.
			g.fillTriangle(x, y + 6, x + 12, y + 6, x + 6, y);
		} else {
			g.fillTriangle(x, y, x + 12, y, x + 6, y + 6);
		}
		g.setColor(color);
	}
}
