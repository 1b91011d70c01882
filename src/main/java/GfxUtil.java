/*
 * Static drawing, text and parsing helpers shared by the game screens. Frame drawing narrows the
 * Graphics clip to one cell of a sprite sheet and shifts the sheet so the wanted frame lands under
 * it. It then resets the clip to the full screen from GameCanvas.instance, so a clip set before
 * the call does not survive it. Text uses one-character color tags: wrapText splits tagged text
 * into lines that fit a pixel width, and drawColoredText renders such lines, changing color at
 * each tag. The parsers turn '&'-separated integers and ','-separated rows into arrays.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil
{

	/**
	 * Grows the table by one row into a new array; the existing row arrays are shared rather than
	 * copied. rows needs at least one row, because its first row's length sizes the placeholder
	 * rows that arraycopy and the last assignment then replace.
	 */
	public static int[][] appendRow(int[][] rows, int[] extra)
	{
		int[][] newRows = new int[rows.length + 1][rows[0].length];
		System.arraycopy(rows, 0, newRows, 0, rows.length);
		newRows[rows.length] = extra;
		return newRows;
	}

	/**
	 * Linear scan of a Vector of int pairs; every element must be an int[] with at least two
	 * entries or the cast or indexing fails, and an empty list returns false.
	 */
	public static boolean containsPair(int first, int second, Vector list)
	{
		boolean found = false;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			int[] xy = (int[]) list.elementAt(i);
			if (xy[0] == first && xy[1] == second) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Shared generator for randomBelow, which returns -1 instead of failing if this is null.
	 */
	private static Random random = new Random();

	private static int counter = 0;

	// set by a '^' in colored text: the next character is drawn literally
	private static boolean inColorTag = false;

	private static int[] sineTable = {0, 178, 350, 512, 658, 784, 887, 962, 1008,
			1024};

	// maps the key codes of '0'-'9', '*' and '#' to a bit mask
	public static int keyMask(int key)
	{
		// Each digit key from 48 to 57 gets its own bit, 128 shifted left by the digit, so '5'
		// (53) gives 128 << 5 = 4096; '*' (42) and '#' (35) take bits 17 and 18, and any other
		// code yields 0, which adds nothing when ORed into a mask.
		switch (key) {
			default:
				return 0;
			case 35:
				return 262144;
			case 42:
				return 131072;
			case 48:
				return 128;
			case 49:
				return 256;
			case 50:
				return 512;
			case 51:
				return 1024;
			case 52:
				return 2048;
			case 53:
				return 4096;
			case 54:
				return 8192;
			case 55:
				return 16384;
			case 56:
				return 32768;
			case 57:
				return 65536;
		}
	}

	/**
	 * Draws the width by height region at (imageX, imageY) of the image at (drawX, drawY): the
	 * clip confines output to the target box, and the image is shifted back by the source offset
	 * so that region lands in it, e.g. source (40, 0) at screen (10, 10) draws the image at (-30,
	 * 10).
	 */
	public static void drawClippedImage(Graphics graphics, Image image, int drawX, int drawY, int imageX, int imageY, int width, int height)
	{
		graphics.setClip(drawX, drawY, width, height);
		graphics.drawImage(image, drawX - imageX, drawY - imageY, 0);
		graphics.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
	}

	/**
	 * Walks backwards one character at a time until it meets a '/', then returns everything before
	 * it: "a/b/c.png" stops at index 3 and gives "a/b". A path with no slash, or whose only slash
	 * is at index 0, gives "", and an empty path throws on the first substring(-1, 0).
	 */
	static String getParentPath(String path)
	{
		int start = path.length() - 1;
		int end = path.length();
		String token = path.substring(start, end);
		while (!token.equals("/") && --start >= 0) {
			end--;
			token = path.substring(start, end);
		}
		String parent = "";
		if (start > 0) {
			parent = path.substring(0, start);
		}
		return parent;
	}

	/**
	 * An image already loaded is returned unchanged; a load failure is only printed, so the caller
	 * gets null back and can try again on a later call.
	 */
	public static Image loadImageIfMissing(Image image, String resource)
	{
		if (image == null) {
			try {
				image = Image.createImage(resource);
			} catch (Exception e) {
				System.out.println(new StringBuffer("createImage ")
						.append(resource).append(" error").toString());
			}
		}
		return image;
	}

	/**
	 * Works like drawFrame but intersects the cell box with the caller's current clip instead of
	 * replacing it, so a frame partly outside that clip is cut at the clip edge.
	 */
	public static void drawTiledFrame(Graphics graphics, Image image, int x, int y, int tileW, int tileH, int frame)
	{
		int columns = image.getWidth() / tileW;
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipW = graphics.getClipWidth();
		int clipH = graphics.getClipHeight();
		int dx = 0;
		int dy = 0;
		int w = 0;
		int h = 0;
		// If the cell starts right of the clip's left edge it keeps its own left edge and is cut
		// at the clip's right edge; otherwise it starts at the clip's left edge. Example: clip 0
		// to 100, x 90, tileW 20 gives dx 90 and w 10.
		if (x > clipX) {
			dx = x;
			if (x + tileW <= clipX + clipW) {
				w = tileW;
			} else if (x + tileW > clipX + clipW) {
				w = clipX + clipW - x;
			}
		} else {
			dx = clipX;
			if (x + tileW >= clipX + clipW) {
				w = clipW;
			} else if (x + tileW < clipX + clipW) {
				w = x + tileW - clipX;
			}
		}
		// Same rule on the vertical axis.
		if (y > clipY) {
			dy = y;
			if (y + tileH <= clipY + clipH) {
				h = tileH;
			} else if (y + tileH > clipY + clipH) {
				h = clipY + clipH - y;
			}
		} else {
			dy = clipY;
			if (y + tileH >= clipY + clipH) {
				h = clipH;
			} else if (y + tileH < clipY + clipH) {
				h = y + tileH - clipY;
			}
		}
		graphics.setClip(dx, dy, w, h);
		// rx and ry are how far the cell's own origin lies before the clip edge; the sheet is
		// shifted by that much more so the frame stays aligned with (x, y) rather than with the
		// clip.
		int rx = 0;
		if (x < clipX) {
			rx = clipX - x;
		}
		int ry = 0;
		if (y < clipY) {
			ry = clipY - y;
		}
		// Frames are numbered row by row across the sheet: with 4 columns, frame 6 is column 2 of
		// row 1, so the sheet is drawn 2 * tileW left of and tileH above the cell.
		graphics.drawImage(image, dx - frame % columns * tileW - rx, dy
				- frame / columns * tileH - ry, 0);
		graphics.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
	}

	/**
	 * Draws one tileW by tileH cell of a sheet whose column count comes from the image width, so
	 * an image narrower than tileW gives 0 columns and the frame arithmetic divides by zero.
	 */
	public static void drawFrame(Graphics graphics, Image image, int x, int y, int tileW, int tileH, int frame)
	{
		int columns = image.getWidth() / tileW;
		graphics.setClip(x, y, tileW, tileH);
		graphics.drawImage(image, x - frame % columns * tileW, y - frame
				/ columns * tileH, 0);
		graphics.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
	}

	/**
	 * Masking off the sign bit makes nextInt non-negative before the remainder, so a positive
	 * bound gives 0 to bound - 1; bound 0 returns 0 instead of dividing by zero, and a negative
	 * bound -n gives 0 to n - 1.
	 */
	public static int randomBelow(int bound)
	{
		if (bound == 0) {
			return 0;
		} else if (random != null) {
			return (random.nextInt() & 0x7fffffff) % bound;
		} else {
			return -1;
		}
	}

	/**
	 * Only steps of 0 or +1 per axis are mapped: (1, 0) gives 2, (0, 1) gives 1, (1, 1) gives 3,
	 * and every other input, negative steps included, gives 0, the same code as no movement.
	 */
	public static byte toDirection(int dx, int dy)
	{
		int dir = 0;
		if (dx == 0 && dy == 0) {
			dir = 0;
		} else if (dx == 1 && dy == 0) {
			dir = 2;
		} else if (dx == 0 && dy == 1) {
			dir = 1;
		} else if (dx == 1 && dy == 1) {
			dir = 3;
		}
		return (byte) dir;
	}

	/**
	 * Skips drawing while the image is not yet loaded, so callers can pass a lazily loaded image
	 * without checking it.
	 */
	public static void drawRegionIfPresent(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor)
	{
		if (image == null) {
			return;
		}
		graphics.drawRegion(image, srcX, srcY, srcW, srcH, transform, x, y,
				anchor);
	}

	// '#', '$', '*', '@' start a color, '/' ends it, '^' escapes the next tag, '&' breaks the line
	static String[] wrapText(String text, int maxWidth)
	{
		// Finished lines collect here; the method returns null rather than an empty array when no
		// line results, and drawMessageBox reads the length of the result without a null check.
		Vector words = new Vector();
		String colorTag = null;
		String lastColor = null;
		// A color tag that opens the text is remembered so the first line does not also get
		// colorTag prepended, since the tag character itself is copied into that line.
		if (text.length() > 0) {
			String head = text.substring(0, 1);
			if (head.equals("#") || head.equals("$") || head.equals("*")
					|| head.equals("@")) {
				lastColor = head;
			}
		}
		boolean skipTag = false;
		// The loop also stops when GameScreen.running turns false, and any text not yet consumed
		// is then dropped.
		while (GameScreen.running) {
			String line = "";
			String activeColor = null;
			int width = 0;
			// Repeats the open color tag at the start of each following line, because
			// drawColoredText starts every line in the base color; without it the wrapped part of
			// a colored phrase would lose its color.
			if (colorTag != null && lastColor == null) {
				line = new StringBuffer(String.valueOf(colorTag)).append(line)
						.toString();
			}
			String previous;
			while (text.length() > 0) {
				previous = line;
				String ch = text.substring(0, 1);
				// Tag characters and '^' only update state here and are then appended like
				// ordinary characters, so they stay in the line for drawColoredText and count
				// toward the measured width. After '^', skipTag stays set until the next tag
				// character, which is then not applied, even when ordinary characters come
				// between.
				if (ch.equals("^")) {
					skipTag = true;
				} else if (ch.equals("#")) {
					if (!skipTag) {
						colorTag = ch;
					} else {
						skipTag = false;
					}
				} else if (ch.equals("$")) {
					if (!skipTag) {
						colorTag = ch;
					} else {
						skipTag = false;
					}
				} else if (ch.equals("*")) {
					if (!skipTag) {
						colorTag = ch;
					} else {
						skipTag = false;
					}
				} else if (ch.equals("@")) {
					if (!skipTag) {
						colorTag = ch;
					} else {
						skipTag = false;
					}
				} else if (ch.equals("/")) {
					if (!skipTag) {
						colorTag = null;
					} else {
						skipTag = false;
					}
				} else if (ch.equals("&")) {
					text = text.substring(1, text.length());
					if (!line.equals("")) {
						words.addElement(line);
						line = "";
						width = 0;
					}
					continue;
				}
				String piece = text.substring(0, 1);
				line = new StringBuffer(String.valueOf(line)).append(piece)
						.toString();
				width += GameScreen.font.stringWidth(piece);
				// When a character overflows, the line rolls back to its state before that
				// character, and the character stays in text to start the next line: with maxWidth
				// 30 and 6-pixel characters, five fit and the sixth begins a new line.
				if (width > maxWidth) {
					line = previous;
					break;
				}
				text = text.substring(1, text.length());
				lastColor = null;
			}
			if (!line.equals("")) {
				words.addElement(line);
			}
			if (text.length() <= 0) {
				break;
			}
		}
		int count = words.size();
		String[] wrapped = null;
		if (count > 0) {
			wrapped = new String[count];
			words.copyInto(wrapped);
		}
		return wrapped;
	}

	/**
	 * Draws the window of items starting at scrollOffset, clamped to the list, and returns the
	 * clamped offset for the caller to keep. A null or empty list draws nothing and returns 0.
	 */
	public static int drawScrollableList(GameScreen screen, Graphics graphics, String[] items, int scrollOffset, int x, int y, int width, int height, boolean active)
	{
		int savedColor = graphics.getColor();
		if (items == null || items.length == 0) {
			return 0;
		}
		// Rows are fontHeight + 2 pixels apart; height 150 with fontHeight 13 fits 10 rows, or
		// fewer when the list is shorter.
		int visible = height / (GameScreen.fontHeight + 2);
		if (visible > items.length) {
			visible = items.length;
		}
		// The scrollbar track, height minus 30, is split evenly among all items and extra / 2
		// centres it; height 150 with 25 items gives itemHeight 4 and extra 20, so the thumb spans
		// visible * 4 pixels.
		int itemHeight = (height - 30) / items.length;
		int extra = (height - 30) % items.length;
		int offset = scrollOffset;
		// visible never exceeds the item count, so this upper bound is never negative; the next
		// check only catches a negative scrollOffset.
		if (offset > items.length - visible) {
			offset = items.length - visible;
		}
		if (offset < 0) {
			offset = 0;
		}
		graphics.setColor(savedColor);
		for (int i = offset; i < offset + visible; i++) {
			drawColoredText(graphics, items[i], x + 5, y + (i - offset)
					* (GameScreen.fontHeight + 2) + 5, 0);
		}
		// Only the 140x150 layout uses arrow icons placed relative to the centred menu panel.
		// Every other size gets a drawn scrollbar.
		if (width == 140 && height == 150) {
			ButtonIcons.drawScrollArrow(graphics, (GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2 + GameMenuPanel.panelWidth
					- 20, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + 50, 0);
			ButtonIcons.drawScrollArrow(graphics, (GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2 + GameMenuPanel.panelWidth
					- 20, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + GameMenuPanel.panelHeight
					- 50, 1);
		} else {
			// The scrollbar is drawn 20 pixels right of the given width, with ticks 3 pixels
			// inside each end of the track and the thumb moved down by offset * itemHeight.
			graphics.setColor(5925747);
			graphics.drawRect(x + 20 + width - 4, y + 10 + extra / 2, 4, height
					- 21 - extra);
			graphics.drawLine(x + 20 + width, y + 13 + extra / 2, x + 20
					+ width - 4, y + 13 + extra / 2);
			graphics.drawLine(x + 20 + width, y + height - 14 - extra / 2, x
					+ 20 + width - 4, y + height - 14 - extra / 2);
			graphics.setColor(11119019);
			graphics.fillRect(x + 20 + width - 3, y + 15 + extra / 2 + offset
					* itemHeight, 3, visible * itemHeight);
		}
		return offset;
	}

	/**
	 * Spaces the buttons evenly: the height left after all buttons is split into buttons.length +
	 * 1 gaps, so totalHeight 200 with three 30-pixel buttons gives 110 / 4 = 27. Returns {x, y}
	 * for a cursor, where y is set only for the button at index and stays 0 when index is out of
	 * range.
	 */
	public static int[] drawButtonColumn(GameScreen screen, String[] buttons, Graphics graphics, int index, int x, int y, int width, int totalHeight, boolean drawArrows)
	{
		int[] result = new int[2];
		int buttonHeight = GameScreen.fontHeight << 1;
		int padding = width / 2;
		int spacing = (totalHeight - buttons.length * buttonHeight)
				/ (buttons.length + 1);
		int cursorY = y + spacing;
		for (int i = 0; i < buttons.length; i++) {
			// Each button is half the width plus buttonPadding wide and centred in the given
			// width.
			int drawX = x + (width - padding - GameScreen.buttonPadding) / 2;
			graphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
			graphics.setColor(0);
			graphics.fillRoundRect(drawX, cursorY, padding + GameScreen.buttonPadding,
					buttonHeight, 20, 20);
			graphics.setColor(16776960);
			graphics.drawRoundRect(drawX, cursorY, padding + GameScreen.buttonPadding,
					buttonHeight, 20, 20);
			if (index == i && drawArrows) {
				// The selected button gets arrow frames 3 and 2 on its two sides, each shifted by
				// 5 pixels as tick / 5 alternates between even and odd, so they move back and
				// forth.
				drawFrame(graphics, GameCanvas.arrowImage, drawX - 17 - 10
						- (screen.tick / 5 % 2 == 0 ? 0 : -5), cursorY
						+ buttonHeight / 2 - 7 - 5, 22, 22, 3);
				drawFrame(graphics, GameCanvas.arrowImage, drawX + padding + 7 + 6
						+ (screen.tick / 5 % 2 == 0 ? 5 : 0), cursorY
						+ buttonHeight / 2 - 7 - 5, 22, 22, 2);
			}
			// The inner fill leaves a 4-pixel ring of the outline visible around the label area.
			graphics.setColor(0);
			graphics.fillRect(drawX + 4, cursorY + 4, padding + GameScreen.buttonPadding
					- 8, buttonHeight - 8);
			String label = buttons[i];
			// The label is centred on the full width, independent of the button's own width.
			int textX = x + (width - GameScreen.font.stringWidth(buttons[i])) / 2;
			int textY = cursorY + GameScreen.fontHeight / 2;
			// outline drawn around the label, then the label itself on top
			graphics.setColor(14327808);
			graphics.drawString(label, textX - 1, textY, 0);
			graphics.drawString(label, textX, textY + 1, 0);
			graphics.drawString(label, textX + 1, textY, 0);
			graphics.drawString(label, textX, textY - 1, 0);
			graphics.setColor(3154432);
			graphics.drawString(label, textX, textY, 0);
			if (index == i) {
				result[1] = cursorY + (GameScreen.fontHeight / 3 << 1)
						+ 5;
			}
			cursorY += spacing + buttonHeight;
		}
		result[0] = x + (width / 5) * 3;
		return result;
	}

	/**
	 * Draws a centred box of wrapped message lines with the two option labels beneath, and returns
	 * {x, y} for the selection cursor: y is half a line below the label row, and x sits just right
	 * of the left label when type is 1, otherwise near the right edge.
	 */
	public static int[] drawMessageBox(GameCanvas canvas, String message, Graphics graphics, int type)
	{
		int[] result = new int[2];
		// message must wrap to at least one line, since lines.length is used without a null check;
		// the box is then three line heights taller than the text.
		String[] lines    = wrapText(message, GameCanvas.instance.screenWidth - 30);
		graphics.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
		graphics.setColor(0);
		graphics.fillRoundRect(0, (GameCanvas.instance.screenHeight - (3 + lines.length)
				* canvas.lineHeight) / 2, GameCanvas.instance.screenWidth - 2, (3 + lines.length)
				* canvas.lineHeight, 20, 20);
		graphics.setColor(16776960);
		graphics.drawRoundRect(0, (GameCanvas.instance.screenHeight - (3 + lines.length)
				* canvas.lineHeight) / 2, GameCanvas.instance.screenWidth - 2, (3 + lines.length)
				* canvas.lineHeight, 20, 20);
		graphics.setColor(16777215);
		for (int i = 0; i < lines.length; i++) {
			// Lines start 6 pixels below the box top, lineHeight + 3 apart, at x 0 in the current
			// color.
			drawColoredText(graphics, lines[i], 0, (GameCanvas.instance.screenHeight - (3 + lines.length)
					* canvas.lineHeight) / 2 + 6 + (canvas.lineHeight + 3) * i, 0);
		}
		graphics.drawString("Có", 30, GameCanvas.instance.screenHeight / 2 + lines.length
				* (canvas.lineHeight + 3) / 2, 0);
		graphics.drawString("Không", GameCanvas.instance.screenWidth - 30 - canvas.optionWidth, GameCanvas.instance.screenHeight / 2
				+ lines.length * (canvas.lineHeight + 3) / 2, 0);
		result[1] = GameCanvas.instance.screenHeight / 2 + lines.length * (canvas.lineHeight + 3) / 2
				+ canvas.lineHeight / 2;
		if (type == 1) {
			result[0] = 32 + canvas.optionWidth;
		} else {
			result[0] = GameCanvas.instance.screenWidth - 28;
		}
		return result;
	}

	/**
	 * Each character selects a 7x7 cell of GameCanvas.digitImage, where every set takes 13 cells:
	 * digits 0 to 9, then '/', '+' and '-'. For example '+' in set 2 is frame 11 + 26 = 37. Any
	 * other character makes parseInt throw, and a negative set counts as 0. When stretched is
	 * true, drawTiledFrame keeps the caller's clip.
	 */
	public static void drawSmallDigits(Graphics graphics, int x, int y, String value, int set, boolean stretched)
	{
		if (set < 0) {
			set = 0;
		}
		int length = value.length();
		for (int i = 0; i < length; i++) {
			int frame = 0;
			if (value.substring(i, i + 1).equals("/")) {
				frame = 10 + set * 13;
			} else if (value.substring(i, i + 1).equals("+")) {
				frame = 11 + set * 13;
			} else if (value.substring(i, i + 1).equals("-")) {
				frame = 12 + set * 13;
			} else {
				frame = Integer.parseInt(value.substring(i, i + 1)) + set * 13;
			}
			if (stretched) {
				drawTiledFrame(graphics, GameCanvas.digitImage, x + 7 * i, y, 7, 7,
						frame);
			} else {
				drawFrame(graphics, GameCanvas.digitImage, x + 7 * i, y, 7, 7, frame);
			}
		}
	}

	/**
	 * Uses 5x8 cells; digits move by 11 frames per colorIndex, while '/', '+' and '-' use frames
	 * 21, 32 and 10 whatever the colorIndex.
	 */
	public static void drawImageDigits(Graphics graphics, Image image, int x, int y, String value, int colorIndex, boolean ignored)
	{
		if (colorIndex < 0) {
			colorIndex = 0;
		}
		int length = value.length();
		for (int i = 0; i < length; i++) {
			int frame = 0;
			if (value.substring(i, i + 1).equals("/")) {
				frame = 21;
			} else if (value.substring(i, i + 1).equals("+")) {
				frame = 32;
			} else if (value.substring(i, i + 1).equals("-")) {
				frame = 10;
			} else {
				frame = Integer.parseInt(value.substring(i, i + 1))
						+ colorIndex * 11;
			}
			drawFrame(graphics, image, x + i * 5, y, 5, 8, frame);
		}
	}

	/**
	 * Starts half the string's width left of x, so three 8-pixel digits at x 100 begin at 88; each
	 * digit is frame digit + colorIndex * 10, and a non-digit makes parseInt throw.
	 */
	public static void drawCenteredDigits(Graphics graphics, Image image, int x, int y, String value, int colorIndex, int tileW, int tileH)
	{
		int length = value.length();
		for (int i = 0; i < length; i++) {
			int digit = Integer.parseInt(value.substring(i, i + 1))
					+ colorIndex * 10;
			drawFrame(graphics, image, x + (i * tileW) - length * tileW / 2, y,
					tileW, tileH, digit);
		}
	}

	/**
	 * Text with none of the color characters is drawn in one call; otherwise each character is
	 * drawn on its own, advancing by its font width. The caller's color is restored at the end
	 * whatever tags the text left open.
	 */
	static void drawColoredText(Graphics graphics, String text, int x, int y, int style)
	{
		int savedColor = graphics.getColor();
		if (text.indexOf("#") != -1 || text.indexOf("$") != -1
				|| text.indexOf("*") != -1 || text.indexOf("/") != -1
				|| text.indexOf("@") != -1 || text.indexOf("&") != -1) {
			int cursorX = x;
			int length = text.length();
			for (int i = 0; i < length; i++) {
				String ch = text.substring(i, i + 1);
				// '^' is not drawn and makes the next character, tag or not, print literally; the
				// flag is static, so a trailing '^' carries over to the first character of the
				// next call.
				if (ch.equals("^")) {
					inColorTag = true;
				} else if (inColorTag) {
					inColorTag = false;
					graphics.drawString(ch, cursorX, y, 0);
					cursorX += GameScreen.font.stringWidth(ch);
				} else if (ch.equals("&")) {
					graphics.drawString("  ", cursorX, y, 0);
					cursorX += GameScreen.font.stringWidth(ch);
				} else {
					boolean handled = false;
					if (ch.equals("#")) {
						handled = true;
						graphics.setColor(16711680);
					} else if (ch.equals("$")) {
						handled = true;
						graphics.setColor(29853);
					} else if (ch.equals("*")) {
						handled = true;
						graphics.setColor(255);
					} else if (ch.equals("@")) {
						handled = true;
						graphics.setColor(16711935);
					} else if (ch.equals("/")) {
						handled = true;
						graphics.setColor(savedColor);
					}
					if (!handled) {
						graphics.drawString(ch, cursorX, y, 0);
						cursorX += GameScreen.font.stringWidth(ch);
					}
				}
			}
		} else {
			graphics.drawString(text, x, y, 0);
		}
		graphics.setColor(savedColor);
	}

	/**
	 * Changes the caller's buffer and returns its whole contents, not just the appended text.
	 */
	static String appendString(StringBuffer buffer, String text)
	{
		buffer.append(text);
		return buffer.toString();
	}

	/**
	 * Stacks 13x10 frames into a vertical border: frame 1 on top, frame 2 repeated bodyRows times,
	 * frame 3 below, and frame 0 last at y + 8 + titleOffset so it overlays the others. With
	 * bodyRows 3 at y 0 the bottom piece lands at y 40.
	 */
	static void drawBorderFrame(Graphics graphics, Image image, int x, int y, int bodyRows, int titleOffset)
	{
		drawFrame(graphics, image, x, y, 13, 10, 1);
		int top = y + 10;
		int bottom = y + 10 + bodyRows * 10;
		for (int i = 0; i < bodyRows; i++) {
			drawFrame(graphics, image, x, top + i * 10, 13, 10, 2);
		}
		drawFrame(graphics, image, x, bottom, 13, 10, 3);
		drawFrame(graphics, image, x, y + 8 + titleOffset, 13, 10, 0);
	}

	// the panel is always drawn from the left screen edge
	static void drawPanelFrame(Graphics graphics, int x, int y, int width, int height, boolean stripes, int size)
	{
		int dx = 0;
		int dw = 0;
		int dh = 0;
		// The panel outline is width - 1 wide, and dh is the striped area, the height less a
		// 2-pixel ring at top and bottom.
		dw = width - 1;
		dh = height - 4;
		Image image = GameCanvas.cornerImage;
		// alternating 9-pixel stripes as the background
		int rem = dh % 9;
		int stripeCount = dh / 9 + (rem == 0 ? 0 : 1);
		for (int i = 0; i < stripeCount; i++) {
			if (i % 2 == 1) {
				graphics.setColor(16114369);
			} else {
				graphics.setColor(13746341);
			}
			if (i == stripeCount - 1 && rem != 0) {
				graphics.fillRect(dx + 2, y + 2 + i * 9, dw - 4, rem);
			} else {
				graphics.fillRect(dx + 2, y + 2 + i * 9, dw - 4, 9);
			}
		}
		// Four nested outlines, three black and one in a fixed color, are drawn over the stripe
		// edges.
		graphics.setColor(0);
		graphics.drawRect(dx, y, dw, height);
		graphics.drawRect(dx + 1, y + 1, dw - 2, height - 2);
		graphics.setColor(8866074);
		graphics.drawRect(dx + 2, y + 2, dw - 4, height - 4);
		graphics.setColor(0);
		graphics.drawRect(dx + 3, y + 3, dw - 6, height - 6);
		// One corner image serves all four corners through Sprite transforms 0, 2, 1 and 3: as is,
		// mirrored, flipped vertically, and turned 180 degrees.
		if (image != null) {
			int iw = image.getWidth();
			int ih = image.getHeight();
			drawRegionIfPresent(graphics, image, 0, 0, iw, ih, 0, dx, y, 0);
			drawRegionIfPresent(graphics, image, 0, 0, iw, ih, 2, dx + dw - iw
					+ 1, y, 0);
			drawRegionIfPresent(graphics, image, 0, 0, iw, ih, 1, dx, y + height
					- ih + 1, 0);
			drawRegionIfPresent(graphics, image, 0, 0, iw, ih, 3, dx + dw - iw
					+ 1, y + height - ih + 1, 0);
		}
	}

	/**
	 * Counts '&' separators to size the result, then leaves the parsing to parseIntList: "3&-1&7"
	 * gives {3, -1, 7}, and a string without '&' is parsed as one value.
	 */
	public static int[] parseIntArray(String data)
	{
		int count = 1;
		int index = 0;
		while (GameScreen.running) {
			index = data.indexOf("&", index);
			if (index != -1) {
				count++;
				index++;
				continue;
			}
			if (count == 1) {
				return new int[]{Integer.parseInt(data)};
			}
			break;
		}
		return parseIntList(data, count);
	}

	/**
	 * Counts ',' first so the matrix can be allocated, then parses each row as exactly columns
	 * '&'-separated values: "1&2,3&4" with columns 2 gives {{1, 2}, {3, 4}}. Each allocated row is
	 * replaced by the array parseIntList returns.
	 */
	public static int[][] parseIntMatrix(String data, int columns)
	{
		int i = 0;
		int rows    = 1;
		int offset = 0;
		int index = 0;
		while (GameScreen.running) {
			index = data.indexOf(",", index);
			if (index == -1) {
				break;
			}
			rows++;
			index++;
		}
		int[][] matrix    = new int[rows][columns];
		for (i = 0; i < rows; i++) {
			index = data.indexOf(",", offset);
			if (index == -1) {
				index = data.length();
			}
			matrix[i] = parseIntList(data.substring(offset, index), columns);
			offset = index + 1;
		}
		return matrix;
	}

	/**
	 * Reads exactly count values: the first count - 1 end at the next '&' and the last takes the
	 * rest of the string. Surplus separators end up inside the last piece and make parseInt throw;
	 * too few make indexOf return -1 and substring throw.
	 */
	public static int[] parseIntList(String data, int count)
	{
		int start = 0;
		int end = 0;
		int i = 0;
		int[] values = new int[count];
		while (GameScreen.running) {
			if (i == count - 1) {
				end = data.length();
			} else {
				end = data.indexOf("&", start);
			}
			values[i] = Integer.parseInt(data.substring(start, end));
			if (i == count - 1) {
				break;
			}
			start = end + 1;
			i++;
		}
		return values;
	}

	/**
	 * Inside means strictly closer than radius, so a point exactly on the circle gives false;
	 * squared distances overflow int for offsets beyond about 46340.
	 */
	static boolean isInCircle(int x, int y, int centerX, int centerY, int radius)
	{
		if ((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) < radius
				* radius) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when (px, py) lies strictly inside the 16x16 square whose top-left corner is (x,
	 * y).
	 */
	static boolean isNearPoint(int x, int y, int direction, int size, int px, int py)
	{
		if (px < x + 16 && px > x && py < y + 16 && py > y) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * All bounds are exclusive, and the left and top edges are moved out by dx and dy: x 10, w 20,
	 * dx 5 accepts px from 6 to 29.
	 */
	static boolean isInsideRect(int x, int y, int w, int h, int px, int py, int dx, int dy)
	{
		if (px > x - dx && px < x + w && py > y - dy && py < y + h) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The boxes overlap when b's origin lies inside a's box extended left and up by b's size;
	 * boxes that only touch do not count, and a null box never collides.
	 */
	static boolean collides(Bounds a, Bounds b)
	{
		if (a == null || b == null) {
			return false;
		}
		if (b.x > a.x - b.width && b.x < a.x + a.width && b.y > a.y - b.height
				&& b.y < a.y + a.height) {
			return true;
		}
		return false;
	}

	/**
	 * Pairs consecutive indices: 0 and 1 swap, 4 gives 5, 7 gives 6; since Java's remainder of a
	 * negative odd number is -1, -1 gives -2.
	 */
	public static int pairedIndex(int i)
	{
		if (i % 2 == 0) {
			return i + 1;
		}
		return i - 1;
	}
}
