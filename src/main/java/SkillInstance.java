// A skill the player owns, at a level from 1 to 9; SkillManager.update sets its damage and cost.
public final class SkillInstance {
	int typeId;
	int nodeId;
	int level;
	int damage;
	int mpCost;

	public SkillInstance(GameCanvas canvas, int typeId, int nodeId, int level) {
		this.typeId = typeId;
		this.nodeId = nodeId;
		// damage and mpCost stay 0 until SkillManager.update runs.
		this.level = level;
	}
}
