// An item type: its category (0 equipment, 1 consumable, 2 pet, 3 quest item) and its entries.
public final class ItemDef {
	int category;
	/**
	 * The type's variants in file order. findEntry returns the first one whose variant matches.
	 */
	ShopEntry[] entries;
}
