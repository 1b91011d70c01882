import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The item and shop tables of /data/items.txt, loaded on first use and dropped by reset().
public final class ItemUtil {
	static ItemDef[] defs = null;
	// per shop id: the item types it sells, one per group picker row
	static int[][] typeItems = null;
	// per shop id: the entry groups it sells
	static int[][] groups = null;
	static String[] names = null;
	private static Image icons = null;

	static void load() {
		// Loaded once; reset makes the next call read the file again.
		if (defs != null) {
			return;
		}
		String[] lines = GameCanvas.lines(GameCanvas.instance.readText("/data/items.txt"));
		// One category per type; the count of values sets how many types there are.
		int[] categories = GfxUtil.parseIntArray(GameCanvas.field(lines, "defs"));
		defs = new ItemDef[categories.length];
		Vector[] entries = new Vector[categories.length];
		for (int i = 0; i < defs.length; i++) {
			defs[i] = new ItemDef();
			defs[i].category = categories[i];
			entries[i] = new Vector();
		}
		// Shop ids must lie in 0 to shops - 1.
		int shopCount = Integer.parseInt(GameCanvas.field(lines, "shops"));
		typeItems = new int[shopCount][];
		groups = new int[shopCount][];
		names = new String[shopCount];
		// Lines other than item and shop lines, such as "defs=" and "shops=", match neither branch
		// and are skipped.
		for (int i = 0; i < lines.length; i++) {
			String[] parts = GameCanvas.split(lines[i], '|');
			if (parts[0].equals("item")) {
				// typeId&variant&group&price&attributeCount&stat&amount|name|description
				int[] v = GfxUtil.parseIntArray(parts[1]);
				ShopEntry e = new ShopEntry(v[0], v[1]);
				e.group = v[2];
				e.price = v[3];
				e.attributeCount = v[4];
				e.stat = v[5];
				e.amount = v[6];
				e.name = parts[2];
				e.description = parts[3];
				// Entries are grouped by typeId, which must be below the number of defs.
				entries[v[0]].addElement(e);
			} else if (parts[0].equals("shop")) {
				// id|name|types|groups
				int id = Integer.parseInt(parts[1]);
				names[id] = parts[2];
				typeItems[id] = GfxUtil.parseIntArray(parts[3]);
				groups[id] = GfxUtil.parseIntArray(parts[4]);
			}
		}
		// Copied only after every line is read, so item lines may come in any order.
		for (int i = 0; i < defs.length; i++) {
			defs[i].entries = new ShopEntry[entries[i].size()];
			entries[i].copyInto(defs[i].entries);
		}
	}

	/**
	 * The icon image is kept.
	 */
	static void reset() {
		defs = null;
		typeItems = null;
		groups = null;
		names = null;
	}

	static ShopEntry findEntry(Item item) {
		return findEntry(item.typeId, item.variant);
	}

	static ShopEntry findEntry(int typeId, int variant) {
		load();
		ShopEntry[] entries = defs[typeId].entries;
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].variant == variant) {
				return entries[i];
			}
		}
		// null when the type has no such variant.
		return null;
	}

	static String describe(Item item) {
		ShopEntry e = findEntry(item);
		return e.name + "&" + e.description;
	}

	// The item's icon (frame typeId of /itempng/items.png) and, with showCount, a count above 1.
	static void drawItem(Item item, Graphics g, int x, int y, boolean showCount) {
		icons = GfxUtil.loadImageIfMissing(icons, "/itempng/items.png");
		GfxUtil.drawFrame(g, icons, x, y, 16, 16, item.typeId);
		if (showCount && item.count > 1) {
			String n = String.valueOf(item.count);
			// The count is right-aligned at 7 pixels a digit: "12" starts at x + 2.
			GfxUtil.drawSmallDigits(g, x + 16 - 7 * n.length(), y + 9, n, 0, false);
		}
	}

	// What the item adds to a stat: its entry's bonus and its appraised attributes for that stat.
	static int attributeOf(Item item, int stat) {
		ShopEntry e = findEntry(item);
		// An entry's own bonus counts only for equipment.
		int total = (defs[item.typeId].category == 0 && e.stat == stat) ? e.amount : 0;
		for (int k = 0; item.attributes != null && k < item.attributes.length; k++) {
			// Attributes are stat * 100 + amount: 305 adds 5 to stat 3. -1, not yet appraised,
			// adds nothing.
			if (item.attributes[k] != -1 && item.attributes[k] / 100 == stat) {
				total += item.attributes[k] % 100;
			}
		}
		return total;
	}

	// Attribute n (0-14) adds 1 to 5 to stat n; 10 to 14 are stats no panel shows.
	static int[] valuesForAttribute(int n) {
		int[] values = new int[5];
		for (int i = 0; i < values.length; i++) {
			// n 4 gives 401 to 405.
			values[i] = n * 100 + i + 1;
		}
		return values;
	}
}
