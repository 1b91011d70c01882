// One item in the bag or an equipment slot: its type (an ItemUtil.defs index), variant and count.
public class Item {
	int typeId;
	int variant;
	/**
	 * Only stacking items go above 1.
	 */
	int count = 1;
	// null: cannot be appraised; attributes[0] == -1: not appraised yet
	int[] attributes = null;

	public Item(int typeId, int variant) {
		this.typeId = typeId;
		this.variant = variant;
	}
}
