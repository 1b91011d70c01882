// An item's definition as the shops list it. stat and amount are what it gives: a bonus to that
// stat for equipment, HP (stat 0) or MP (stat 1) restored for a consumable.
public final class ShopEntry extends Item {
	String name;
	String description;
	int price;
	int group;
	int attributeCount;
	int stat;
	int amount;

	public ShopEntry(int typeId, int variant) {
		// A shop entry is an Item, so it carries the typeId and variant that findEntry matches.
		super(typeId, variant);
	}
}
