// A rectangle, for GfxUtil.collides.
public final class Bounds {
	int x;
	int y;
	int width;
	int height;

	/**
	 * Stores the four values as given; nothing checks for negative width or height.
	 */
	public Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
