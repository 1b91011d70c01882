import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The hero: level, HP/MP/EXP, stats 0-3 (strength, agility, vitality, intellect) that take points,
// stats 4-9 (attack, defence, hit, dodge, critical, speed) derived from them, equipment, skills
// and tasks. A new game's player comes from /data/newgame.txt.
public final class Player {
	int level;
	int hp;
	int maxHp;
	int mp;
	int maxMp;
	int exp;
	int maxExp;
	int skillPoints;
	int statPoints;
	int roleType;
	int roleVariant;
	int currentTask;
	int[] base;
	/**
	 * Points placed but not yet applied; applyStatChanges moves them into base.
	 */
	int[] pending = new int[4];
	int[] values = new int[10];
	Item[] equipment = new Item[6];
	SkillInstance[] skills = new SkillInstance[14];
	int[][] itemHotkeys = new int[2][2];
	int[] skillHotkeys = new int[4];
	int[] taskStates;
	int hpBonus;
	int hpRegenBonus;
	int mpBonus;
	int mpRegenBonus;
	int attackBonus;
	int defenseBonus;
	int critBonus;
	int dodgeBonus;
	int speedBonus;

	public Player(String[] data) {
		// In order: level, exp, maxExp, skill points, stat points, role type, role variant,
		// current task.
		int[] v = GfxUtil.parseIntArray(GameCanvas.field(data, "player"));
		level = v[0];
		exp = v[1];
		maxExp = v[2];
		skillPoints = v[3];
		statPoints = v[4];
		roleType = v[5];
		roleVariant = v[6];
		currentTask = v[7];
		base = GfxUtil.parseIntArray(GameCanvas.field(data, "stats"));
		taskStates = GfxUtil.parseIntArray(GameCanvas.field(data, "tasks"));
		int[] known = GfxUtil.parseIntArray(GameCanvas.field(data, "skills"));
		// Pairs of skill id and level. update fills in damage and cost straight away.
		for (int i = 0; i < known.length; i += 2) {
			SkillNode node = SkillTree.nodeById(known[i]);
			skills[node.id] = new SkillInstance(GameCanvas.instance, node.typeId, node.id, known[i + 1]);
			SkillManager.update(skills[node.id]);
		}
	}

	// The bag tab's lists: 0 equipment, 1 consumables, 3 the rest (pets and quest items).
	Vector itemsOfCategory(int c) {
		// 3 takes categories 2 and 3; any other c takes that category alone.
		return GameCanvas.instance.bag.between(c == 3 ? 2 : c, c);
	}

	// A pending point for stat i (0-3): +1 takes one of the unspent points, -1 gives one back.
	void addStatPoint(int i, int delta) {
		int used = 0;
		for (int k = 0; k < 4; k++) {
			used += pending[k];
		}
		// With 2 stat points and pending {1, 1, 0, 0}, a further +1 is refused.
		if ((delta > 0 && used < statPoints) || (delta < 0 && pending[i] > 0)) {
			pending[i] += delta;
		}
	}

	boolean hasPendingStats() {
		return pending[0] + pending[1] + pending[2] + pending[3] > 0;
	}

	void applyStatChanges() {
		for (int k = 0; k < 4; k++) {
			base[k] += pending[k];
			// Unspent points fall by the total that was applied.
			statPoints -= pending[k];
		}
		revertStatChanges();
		recalcStats();
	}

	void revertStatChanges() {
		pending = new int[4];
	}

	// The pending points of stat i, as "+n".
	void drawStatPoints(Graphics g, Image digits, int i, int x, int y) {
		if (pending[i] > 0) {
			GfxUtil.drawImageDigits(g, digits, x, y, "+" + pending[i], 2, false);
		}
	}

	void drawStatValue(Graphics g, Image digits, int stat, int x, int y, int color) {
		// Stats 0 to 3 show the pending points as a preview.
		int value = values[stat] + (stat < 4 ? pending[stat] : 0);
		GfxUtil.drawImageDigits(g, digits, x, y, String.valueOf(value), color, false);
	}

	// Orders the bag by type, then variant.
	void sortItems() {
		Vector items = GameCanvas.instance.bag.items;
		for (int i = 1; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			int j = i;
			// Strictly greater, so equal items keep their bag order.
			while (j > 0 && order((Item) items.elementAt(j - 1)) > order(item)) {
				j--;
			}
			items.removeElementAt(i);
			items.insertElementAt(item, j);
		}
	}

	private static int order(Item item) {
		// Type 2 variant 5 sorts as 2005. Variants must stay below 1000 to keep the types apart.
		return item.typeId * 1000 + item.variant;
	}

	// Puts the item in slot typeId; what was there goes back to the bag.
	void equip(Item item) {
		Bag bag = GameCanvas.instance.bag;
		// The item leaves the bag first so it is never listed twice. typeId is the slot, so it
		// must be below 6.
		bag.discard(item);
		if (equipment[item.typeId] != null) {
			bag.items.addElement(equipment[item.typeId]);
		}
		equipment[item.typeId] = item;
		recalcStats();
	}

	void unequip(Item item) {
		equipment[item.typeId] = null;
		GameCanvas.instance.bag.items.addElement(item);
		recalcStats();
	}

	// A consumable restores HP (its entry's stat 0) or MP (stat 1); one unit is used up.
	void useItem(Item item, boolean fromHotkey) {
		ShopEntry e = ItemUtil.findEntry(item);
		// Stat 0 restores HP; any other stat restores MP. Neither goes past its maximum.
		if (e.stat == 0) {
			hp = Math.min(maxHp, hp + e.amount);
		} else {
			mp = Math.min(maxMp, mp + e.amount);
		}
		// Removed by type and variant, from the first matching stack.
		GameCanvas.instance.bag.removeStack(item.typeId, item.variant, 1);
	}

	void recalcStats() {
		int[] gear = new int[10];
		for (int slot = 0; slot < equipment.length; slot++) {
			for (int s = 0; equipment[slot] != null && s < 10; s++) {
				gear[s] += ItemUtil.attributeOf(equipment[slot], s);
			}
		}
		for (int s = 0; s < 4; s++) {
			values[s] = base[s] + gear[s];
		}
		// Strength 10 gives attack 20 before bonuses and gear.
		values[4] = values[0] * 2 + attackBonus + gear[4];
		values[5] = values[2] + defenseBonus + gear[5];
		values[6] = values[1] + gear[6];
		values[7] = values[1] / 2 + dodgeBonus + gear[7];
		values[8] = 1 + critBonus + gear[8];
		values[9] = 10 + speedBonus + gear[9];
		// Level 3 with vitality 5 gives 80 + 60 + 50 = 190, plus hpBonus.
		maxHp = 80 + level * 20 + values[2] * 10 + hpBonus;
		maxMp = 30 + level * 10 + values[3] * 5 + mpBonus;
		// Lowering a maximum lowers the current value with it.
		hp = Math.min(hp, maxHp);
		mp = Math.min(mp, maxMp);
	}
}
