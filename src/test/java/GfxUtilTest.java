/*
 * Calls GfxUtil statically inside the harness-started MIDlet, so GameScreen.font exists for
 * measuring wrapText widths. Each test checks return values or pixels read back from an off-screen
 * image.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// The GfxUtil rules the screens rest on: wrapping, parsing, key masks and the geometry tests.
public class GfxUtilTest extends GameHarness {

	@Test
	public void wrapTextBreaksAtAmpersandsAndCarriesColours() {
		// '&' forces a break, and '#' and '/' stay inside the line.
		assertArrayEquals(new String[] { "ab", "cd" }, GfxUtil.wrapText("ab&cd", 100));
		assertArrayEquals(new String[] { "#ab/c" }, GfxUtil.wrapText("#ab/c", 100));
		// The width fits "#aaaa" exactly, so the eight a's wrap after four, and the next line
		// starts with '#' again.
		int w = GameScreen.font.stringWidth("#aaaa");
		String[] lines = GfxUtil.wrapText("#aaaaaaaa", w);
		assertEquals("#aaaa", lines[0]);
		assertTrue(lines[1].startsWith("#"));
		// With '^' before '#', the continued line does not get '#'.
		String[] escaped = GfxUtil.wrapText("^#aaaaaaaa", w);
		assertFalse(escaped[1].startsWith("#"));
		// Empty input yields null, not an empty array.
		assertNull(GfxUtil.wrapText("", 100));
	}

	@Test
	public void parsers() {
		assertArrayEquals(new int[] { 7 }, GfxUtil.parseIntArray("7"));
		assertArrayEquals(new int[] { 1, -2, 3 }, GfxUtil.parseIntArray("1&-2&3"));
		// Rows split on ',' and values on '&', giving three rows of two.
		int[][] m = GfxUtil.parseIntMatrix("1&2,3&4,5&6", 2);
		assertEquals(3, m.length);
		assertArrayEquals(new int[] { 5, 6 }, m[2]);
	}

	@Test
	public void keyMasks() {
		// '5' maps to 1<<12, '*' to 1<<17, '#' to 1<<18, and other characters to 0.
		assertEquals(4096, GfxUtil.keyMask('5'));
		assertEquals(131072, GfxUtil.keyMask('*'));
		assertEquals(262144, GfxUtil.keyMask('#'));
		assertEquals(0, GfxUtil.keyMask('a'));
	}

	// A tile whose bottom edge lies on the clip's bottom edge is drawn, whether it starts inside
	// the clip or above it.
	@Test
	public void aTiledFrameEndingOnTheClipsBottomIsDrawn() {
		Image tile = Image.createImage(7, 7);
		Graphics t = tile.getGraphics();
		t.setColor(0xff0000);
		t.fillRect(0, 0, 7, 7);
		Image target = Image.createImage(20, 20);
		Graphics g = target.getGraphics();
		// Unclipped at y 13, the 7-pixel tile ends at y 20, the image's bottom; pixel (4,16) lies
		// inside it.
		GfxUtil.drawTiledFrame(g, tile, 2, 13, 7, 7, 0);
		// The clip covers y 5 to 9; the second tile spans y 3 to 9, starting above the clip and
		// ending on its bottom.
		g.setClip(0, 5, 20, 5);
		GfxUtil.drawTiledFrame(g, tile, 12, 3, 7, 7, 0);
		int[] pixel = new int[1];
		target.getRGB(pixel, 0, 1, 4, 16, 1, 1);
		assertEquals(0xff0000, pixel[0] & 0xffffff);
		target.getRGB(pixel, 0, 1, 14, 7, 1, 1);
		assertEquals(0xff0000, pixel[0] & 0xffffff);
	}

	@Test
	public void geometryEdgesAreStrict() {
		// Boxes that only touch at x 10 don't collide; a one-pixel overlap at (9,9) does.
		assertFalse(GfxUtil.collides(new Bounds(0, 0, 10, 10), new Bounds(10, 0, 10, 10)));
		assertTrue(GfxUtil.collides(new Bounds(0, 0, 10, 10), new Bounds(9, 9, 10, 10)));
		assertFalse(GfxUtil.collides(null, new Bounds(0, 0, 1, 1)));
		// (3,4) lies exactly at distance 5, so it counts as outside; (3,3) is about 4.24 away.
		assertFalse(GfxUtil.isInCircle(3, 4, 0, 0, 5));
		assertTrue(GfxUtil.isInCircle(3, 3, 0, 0, 5));
		assertFalse(GfxUtil.isNearPoint(0, 0, 0, 0, 16, 8));
		assertTrue(GfxUtil.isNearPoint(0, 0, 0, 0, 15, 8));
	}
}
