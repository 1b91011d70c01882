/*
 * Turns the player's state, gold, bag, equipment and skill levels into one byte array with
 * DataOutputStream, then stores it as a save slot. For slot listings, only the leading label is
 * read back. The write order is the record's format: label, gold, length-prefixed int arrays, bag
 * count with its items, the equipment slots, then one int per skill slot. label() depends on the
 * label staying first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

// Saving: slot n is record 1 of the RecordStore "save<n>", its label first, then the game.
public final class SubMenu {
	private GameCanvas game;

	public SubMenu(GameCanvas game, GameScreen screen) {
		this.game = game;
	}

	void save(int slot) {
		Player p = game.player;
		// The same string is written as the record's label and cached in saveNames; at level 1 it
		// reads "Cấp 1".
		String label = "C\u1ea5p " + p.level;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(label);
			out.writeInt(GameCanvas.gold);
			// These 18 values go out as one array, so the record holds 18 and then the values in
			// exactly this order.
			int[] fields = { p.level, p.hp, p.mp, p.exp, p.maxExp, p.skillPoints, p.statPoints,
					p.roleType, p.roleVariant, p.currentTask, p.base[0], p.base[1], p.base[2], p.base[3],
					p.itemHotkeys[0][0], p.itemHotkeys[0][1], p.itemHotkeys[1][0], p.itemHotkeys[1][1] };
			writeInts(out, fields);
			writeInts(out, p.skillHotkeys);
			writeInts(out, p.taskStates);
			// The count goes first because the bag varies in size; equipment is written with no
			// count, one entry per array slot.
			out.writeInt(game.bag.items.size());
			for (int i = 0; i < game.bag.items.size(); i++) {
				writeItem(out, (Item) game.bag.items.elementAt(i));
			}
			for (int i = 0; i < p.equipment.length; i++) {
				writeItem(out, p.equipment[i]);
			}
			for (int i = 0; i < p.skills.length; i++) {
				// A missing skill is stored as level 0, so every skill slot takes exactly one int.
				out.writeInt(p.skills[i] == null ? 0 : p.skills[i].level);
			}
			// Closing flushes the DataOutputStream, so toByteArray sees every byte.
			out.close();
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("save" + slot, true);
			// A fresh store is empty, and addRecord creates record 1; every later save overwrites
			// that record.
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
			// This runs only after the store closed without an exception; any failure skips it and
			// just prints.
			game.saveNames[slot] = label;
		} catch (Exception e) {
			System.out.println("save " + slot + " error " + e);
		}
	}

	/**
	 * Writes the length and then each value; {3, 0, 5} becomes 3, 3, 0, 5.
	 */
	private static void writeInts(DataOutputStream out, int[] values) throws IOException {
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	// an item as typeId, variant, count and attributes; -1 for none
	private static void writeItem(DataOutputStream out, Item item) throws IOException {
		// -1 stands where a present item's first length, always 3, would be.
		if (item == null) {
			out.writeInt(-1);
			return;
		}
		writeInts(out, new int[] { item.typeId, item.variant, item.count });
		// Null attributes are written as an empty array, which is a single 0.
		writeInts(out, item.attributes == null ? new int[0] : item.attributes);
	}

	// The label of a saved slot, or "Trống" (empty).
	static String label(int slot) {
		try {
			// Opened with create set to false, a slot never saved throws here and falls to
			// "Trống".
			RecordStore store = RecordStore.openRecordStore("save" + slot, false);
			byte[] record = store.getRecord(1);
			store.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(record)).readUTF();
		} catch (Exception e) {
			return "Tr\u1ed1ng";
		}
	}
}
