// A skill of the tree. row is its place across (0-3), column its place down (0-3); id is
// row + 4 * column. activeId -1 marks a passive skill; params are, for an active skill, its base
// damage, MP cost per level and damage per level, for a passive one its effect and the effect's
// frames when trained and when levelled.
public final class SkillNode {
	/**
	 * id 6 is row 2, column 1.
	 */
	int id;
	int column;
	int row;
	int typeId;
	int activeId;
	int category;
	int[] params;
	String name;
	String description;
}
