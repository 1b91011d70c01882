import javax.microedition.lcdui.Graphics;

// The 14 skills of /data/skills.txt, laid out as GameMenuPanel.gridLayout: four across, the
// right two rows three deep. Going down a row follows a chain: a skill needs the one above it.
public final class SkillTree {
	/**
	 * The x offsets of the four rows, in pixels.
	 */
	private static final int[] ACROSS = { 0, 40, 85, 120 };
	private static SkillNode[] nodes = null;

	private static void load() {
		if (nodes != null) {
			return;
		}
		// id&typeId&activeId&category&param0&param1&param2|name|description
		String[] lines = GameCanvas.lines(GameCanvas.instance.readText("/data/skills.txt"));
		// Sized by line count, so ids must run from 0 to one less than the number of lines.
		nodes = new SkillNode[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String[] parts = GameCanvas.split(lines[i], '|');
			int[] v = GfxUtil.parseIntArray(parts[0]);
			SkillNode node = new SkillNode();
			node.id = v[0];
			node.row = v[0] % 4;
			node.column = v[0] / 4;
			node.typeId = v[1];
			node.activeId = v[2];
			node.category = v[3];
			node.params = new int[] { v[4], v[5], v[6] };
			node.name = parts[1];
			node.description = parts[2];
			nodes[node.id] = node;
		}
	}

	static SkillNode nodeById(int id) {
		load();
		return nodes[id];
	}

	static SkillNode nodeAt(int column, int row) {
		load();
		// Outside the grid, or past the last skill, there is no node.
		if (row < 0 || row > 3 || column < 0 || row + 4 * column >= nodes.length) {
			return null;
		}
		return nodes[row + 4 * column];
	}

	static SkillNode previousNode(SkillNode node) {
		// A skill in column 0 has none above it, so canLearn allows it.
		return nodeAt(node.column - 1, node.row);
	}

	static SkillNode nextNode(SkillNode node) {
		return nodeAt(node.column + 1, node.row);
	}

	// The pixels from one skill's box to another's.
	static int[] offsetBetween(int from, int to) {
		SkillNode a = nodeById(from);
		SkillNode b = nodeById(to);
		// From 1 to 6: 85 - 40 = 45 across and one column, 22, down.
		return new int[] { ACROSS[b.row] - ACROSS[a.row], (b.column - a.column) * 22 };
	}

	static boolean canLearn(Player player, int id) {
		SkillNode above = previousNode(nodeById(id));
		return above == null || player.skills[above.id] != null;
	}

	static String describe(Player player, SkillNode node) {
		SkillInstance skill = player.skills[node.id];
		StringBuffer text = new StringBuffer(node.name);
		// Fields are separated by '&', as in ItemUtil.describe.
		text.append("&C\u1ea5p ").append(skill == null ? 0 : skill.level);
		if (skill != null && node.activeId != -1) {
			text.append("&S\u00e1t th\u01b0\u01a1ng ").append(skill.damage).append("&MP ").append(skill.mpCost);
		}
		return text.append("&").append(node.description).toString();
	}

	// Each skill's box: lit when owned (with its level), grey when it can be learned, dark when
	// not. The cursor frame sits on the skill under the cursor, less how far cursorPos still is
	// from its rest at (x + 48, y + 31), so it slides from the skill it left.
	static void drawTree(Player player, int cursor, Graphics g, int x, int y, int w, int h, int[] cursorPos) {
		load();
		for (int i = 0; i < nodes.length; i++) {
			SkillNode node = nodes[i];
			int bx = x - 3 + ACROSS[node.row];
			// Boxes are 22 pixels apart down each row.
			int by = y + 21 + node.column * 22;
			g.setColor(player.skills[i] != null ? 0xe59c0d : canLearn(player, i) ? 0x808080 : 0x303030);
			g.fillRect(bx + 2, by + 2, 17, 17);
			if (player.skills[i] != null) {
				GfxUtil.drawSmallDigits(g, bx + 12, by + 12, String.valueOf(player.skills[i].level), 0, false);
			}
		}
		SkillNode at = nodeById(cursor);
		g.setColor(0xffffff);
		// With cursorPos at (x + 58, y + 31), the frame is drawn 10 pixels to the left of the
		// skill.
		g.drawRect(x - 3 + ACROSS[at.row] - (cursorPos[0] - x - 48), y + 21 + at.column * 22 - (cursorPos[1] - y - 31), 20, 20);
	}
}
