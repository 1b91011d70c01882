import java.util.Vector;

// The player's one inventory: the shops and the game menu's bag tab both list it.
public final class Bag {
	Vector items = new Vector();

	// The sell view's lists: 0 equipment, 1 everything else.
	Vector listFor(int c) {
		// c 0 takes category 0 alone; c 1 takes 1 to 3, so pets and quest items sell beside
		// consumables.
		return between(c, c == 0 ? 0 : 3);
	}

	// The items whose category lies in from..to, in bag order.
	Vector between(int from, int to) {
		ItemUtil.load();
		Vector list = new Vector();
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			int category = ItemUtil.defs[item.typeId].category;
			if (category >= from && category <= to) {
				list.addElement(item);
			}
		}
		return list;
	}

	// Consumables and quest items stack; equipment and pets come one item a unit, each with its
	// attributes still to appraise. Returns the item last added to.
	Item add(Item item, int qty) {
		ShopEntry entry = ItemUtil.findEntry(item);
		int category = ItemUtil.defs[item.typeId].category;
		Item added = null;
		// Stacking types keep one Item per type and variant; qty only raises its count.
		if (category == 1 || category == 3) {
			added = find(item.typeId, item.variant);
			if (added == null) {
				added = new Item(item.typeId, item.variant);
				// Item starts at count 1, so a new stack is zeroed before qty is added.
				added.count = 0;
				items.addElement(added);
			}
			added.count += qty;
			return added;
		}
		// For qty 0 nothing is added and null comes back.
		for (int i = 0; i < qty; i++) {
			added = new Item(item.typeId, item.variant);
			if (entry.attributeCount > 0) {
				added.attributes = new int[entry.attributeCount];
				for (int k = 0; k < added.attributes.length; k++) {
					// -1 marks each attribute as not yet appraised.
					added.attributes[k] = -1;
				}
			}
			items.addElement(added);
		}
		return added;
	}

	Item find(int typeId, int variant) {
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			if (item.typeId == typeId && item.variant == variant) {
				return item;
			}
		}
		return null;
	}

	// Takes qty units off a stack; the stack goes at 0.
	void removeStack(int typeId, int variant, int qty) {
		// The stack must exist; find returns null otherwise.
		Item item = find(typeId, variant);
		item.count -= qty;
		// A count that drops below zero removes the stack as well.
		if (item.count <= 0) {
			items.removeElement(item);
		}
	}

	void discard(Item item) {
		items.removeElement(item);
	}
}
