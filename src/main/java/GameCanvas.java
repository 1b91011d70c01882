import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The one canvas: it runs the loop, holds the game and draws the current screen with any message
// over it. States: 0 splash and "Sound ?", 1 the field, 2 the game menu, 3 a shop.
public final class GameCanvas extends GameScreen implements Runnable {
	static GameCanvas instance = null;
	static int gold = 0;
	static Image arrowImage = null;
	static Image pointerImage = null;
	static Image digitImage = null;
	static Image cornerImage = null;
	static MusicPlayer musicPlayer = new MusicPlayer();
	static boolean soundEnabled = false;

	Player player;
	Bag bag;
	DataTable itemData;
	MapObject[] mapObjects;
	int charWidth;
	int lineHeight;
	int optionWidth;
	Image opImage = null;
	// non-modal texts drawn at the bottom until the panels clear them
	String tooltip = null;
	String itemInfo = null;
	String pendingText = null;
	// a modal message: the next key dismisses it
	String message = null;
	String[] saveNames = new String[3];
	AvatarCache avatarCache = new AvatarCache();
	int[] reputation;
	int[][] killCounts;
	Effects effects = new Effects();
	GameMenuPanel menu;
	private boolean promptReady = false;

	public GameCanvas() {
		// Set first: newGame, Player and ItemUtil.load all reach the canvas through instance.
		instance = this;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		charWidth = fontHeight; // a full-width glyph is as wide as the font is high
		lineHeight = font.getHeight();
		// The width of this one word, measured once in the current font.
		optionWidth = font.stringWidth("Kh\u00f4ng");
		arrowImage = GfxUtil.loadImageIfMissing(arrowImage, "/ui/arrow.png");
		pointerImage = GfxUtil.loadImageIfMissing(pointerImage, "/ui/pointer.png");
		digitImage = GfxUtil.loadImageIfMissing(digitImage, "/ui/digit.png");
		cornerImage = GfxUtil.loadImageIfMissing(cornerImage, "/ui/corner.png");
		itemData = new DataTable(readText("/map/itemdata.txt"), 7);
		int[][] map = GfxUtil.parseIntMatrix(readText("/map/map0.txt").trim(), 4);
		mapObjects = new MapObject[map.length];
		for (int i = 0; i < map.length; i++) {
			// Each map row holds four values, passed in order to MapObject.
			mapObjects[i] = new MapObject(this, map[i][0], map[i][1], map[i][2], map[i][3]);
		}
		for (int i = 0; i < 3; i++) {
			saveNames[i] = SubMenu.label(i);
		}
		menu = new GameMenuPanel(this);
		// Last, once the tables, images and menu exist.
		newGame();
	}

	// A new game's player, bag, gold and progress, from /data/newgame.txt.
	void newGame() {
		String[] data = lines(readText("/data/newgame.txt"));
		player = new Player(data);
		// The bag must exist before the items and equip calls below, which reach it through
		// instance.
		bag = new Bag();
		gold = Integer.parseInt(field(data, "gold"));
		reputation = GfxUtil.parseIntArray(field(data, "reputation"));
		killCounts = GfxUtil.parseIntMatrix(field(data, "kills"), 2);
		int[][] items = GfxUtil.parseIntMatrix(field(data, "items"), 4);
		for (int i = 0; i < items.length; i++) {
			// Item rows are typeId, variant, quantity and an appraised flag.
			Item item = bag.add(new Item(items[i][0], items[i][1]), items[i][2]);
			// a last column of 1 gives an appraised item
			for (int k = 0; items[i][3] == 1 && k < item.attributes.length; k++) {
				// Each attribute takes the lowest value. Attribute 2 becomes 201, one point of
				// stat 2.
				item.attributes[k] = ItemUtil.valuesForAttribute(k)[0];
			}
		}
		// Pairs of typeId and variant. Each piece goes into the bag first; equip then moves it to
		// its slot.
		int[] worn = GfxUtil.parseIntArray(field(data, "equip"));
		for (int i = 0; i < worn.length; i += 2) {
			player.equip(bag.add(new Item(worn[i], worn[i + 1]), 1));
		}
		// maxHp and maxMp must be current before HP and MP are filled, since recalcStats clamps
		// both.
		player.recalcStats();
		player.hp = player.maxHp;
		player.mp = player.maxMp;
	}

	public void run() {
		while (running) {
			// One tick per frame. The 50 ms sleep caps the loop at about 20 frames a second.
			tick++;
			update();
			refresh();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	private void update() {
		takeKey();
		// Dismissing a message uses up the key, so the screen below never sees it.
		if (keyCode != 0 && message != null) {
			message = null;
			clearKey();
			return;
		}
		switch (gameState) {
		case 0:
			SoundPrompt prompt = SoundPrompt.getInstance(this);
			// The prompt loads its images once per visit to state 0 and frees them on leaving, so
			// a later return to the title loads them again.
			if (!promptReady) {
				prompt.init();
				promptReady = true;
			}
			prompt.update();
			if (gameState != 0) {
				prompt.releaseImages();
				promptReady = false;
			}
			break;
		case 1:
			// In the field, left soft opens the game menu, fire opens shop 0 and right soft opens
			// the sell view.
			if (keyCode == 32) {
				menu.open();
				gameState = 2;
			} else if (keyCode == 16) {
				Shop.open(0); // shop 0 is "C\u1eeda h\u00e0ng v\u1eadt d\u1ee5ng"
			} else if (keyCode == 64) {
				Shop.open(-1);
			}
			break;
		case 2:
			if (keyCode != 0) {
				menu.handleKey();
			}
			break;
		case 3:
			if (keyCode != 0) {
				Shop.panel.handleKey();
			}
			break;
		}
		clearKey();
	}

	protected void paint(Graphics g) {
		// The clip is reset before the screen and again after it, because a panel may leave it
		// narrowed for the notes.
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (gameState) {
		case 0:
			if (promptReady) { // its images are loaded
				SoundPrompt.getInstance(this).paint(g);
			}
			break;
		case 1:
			g.setColor(0x3a7d2c);
			g.fillRect(0, 0, screenWidth, screenHeight);
			for (int i = 0; i < mapObjects.length; i++) {
				mapObjects[i].paint(g, mapObjects[i].frame);
			}
			break;
		case 2:
			menu.paint(g);
			break;
		case 3:
			Shop.panel.paint(g);
			break;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		effects.paint(g, screenWidth, screenHeight);
		// Only one note shows: the tooltip, else the item info, else the pending text.
		String note = tooltip != null ? tooltip : itemInfo != null ? itemInfo : pendingText;
		if (note != null) {
			drawText(g, note, false);
		}
		if (message != null) {
			drawText(g, message, true);
		}
	}

	// A box of wrapped, coloured text: centred for a message, along the bottom for a note.
	private void drawText(Graphics g, String text, boolean centred) {
		String[] lines = GfxUtil.wrapText(text, screenWidth - 20);
		// No lines from wrapText means no box at all.
		if (lines == null) {
			return;
		}
		// 3 lines at a lineHeight of 14 give a box 3 * 16 + 10 = 58 high.
		int h = lines.length * (lineHeight + 2) + 10;
		// A message is centred; a note sits 2 pixels above the bottom edge.
		int y = centred ? (screenHeight - h) / 2 : screenHeight - h - 2;
		g.setColor(0);
		g.fillRoundRect(2, y, screenWidth - 4, h, 10, 10);
		g.setColor(0xffff00);
		g.drawRoundRect(2, y, screenWidth - 4, h, 10, 10);
		g.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++) {
			GfxUtil.drawColoredText(g, lines[i], 10, y + 5 + i * (lineHeight + 2), 0);
		}
	}

	protected void sizeChanged(int w, int h) {
		screenWidth = w;
		screenHeight = h;
		// This also creates the prompt if it does not exist yet, whatever the state.
		SoundPrompt.getInstance(this).sizeChanged(w, h);
	}

	void showMessage(String text) {
		message = text;
	}

	/**
	 * Each note has its own slot: showMessage the tooltip, showInfo the item info, showDialog the
	 * pending text. Without the flag, all three set the modal message.
	 */
	void showMessage(String text, boolean note) {
		if (note) {
			tooltip = text;
		} else {
			message = text;
		}
	}

	void showInfo(String text) {
		message = text;
	}

	void showInfo(String text, boolean note) {
		if (note) {
			itemInfo = text;
		} else {
			message = text;
		}
	}

	void showDialog(String text, boolean note) {
		if (note) {
			pendingText = text;
		} else {
			message = text;
		}
	}

	/**
	 * Leaving the menu clears all three notes.
	 */
	static void exitMenu() {
		gameState = 1;
		instance.tooltip = null;
		instance.itemInfo = null;
		instance.pendingText = null;
	}

	// Called once a shop has closed and released its images: the game goes back to where the
	// shop was opened.
	static void releaseResources() {
		Shop.panel = null;
		gameState = Shop.returnState;
		// Only the tooltip is cleared here; item info and pending text stay.
		instance.tooltip = null;
		System.gc();
	}

	void returnToTitle() {
		// The notes are cleared first. promptReady was reset when state 0 was left, so the prompt
		// loads again.
		exitMenu();
		gameState = 0;
	}

	// A UTF-8 resource as text, its byte-order mark kept.
	String readText(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int n;
			// Reading stops when read returns 0 or -1.
			while ((n = in.read(chunk)) > 0) {
				out.write(chunk, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			System.out.println("readText " + path + " error");
			// Any failure, a missing resource included, gives "", which lines turns into an empty
			// array.
			return "";
		}
	}

	// The text's non-empty lines.
	static String[] lines(String text) {
		Vector v = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			// trim removes '\r', so CRLF files work. It does not remove a byte-order mark, which
			// stays at the start of the first line.
			String line = text.substring(start, end).trim();
			if (line.length() > 0) {
				v.addElement(line);
			}
			start = end + 1;
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	// The value of the line "key=value", or null.
	static String field(String[] lines, String key) {
		for (int i = 0; i < lines.length; i++) {
			// The '=' is part of the match, so "gold" never matches "golden=". The first matching
			// line wins.
			if (lines[i].startsWith(key + "=")) {
				return lines[i].substring(key.length() + 1);
			}
		}
		return null;
	}

	// The parts of a line between separators.
	static String[] split(String line, char separator) {
		Vector v = new Vector();
		int start = 0;
		int end;
		while ((end = line.indexOf(separator, start)) != -1) {
			// Empty parts are kept: "a||b" gives "a", "" and "b". A line with no separator gives
			// one part.
			v.addElement(line.substring(start, end));
			start = end + 1;
		}
		v.addElement(line.substring(start));
		String[] parts = new String[v.size()];
		v.copyInto(parts);
		return parts;
	}
}
