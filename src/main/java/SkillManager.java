// Works out what an owned active skill does at its level.
public final class SkillManager {
	static void update(SkillInstance skill) {
		SkillNode node = SkillTree.nodeById(skill.nodeId);
		if (node.activeId != -1) {
			// With params {20, 5, 8} at level 3: damage 20 + 8 * 2 = 36 and cost 5 * 3 = 15.
			// Passive skills are left alone.
			skill.damage = node.params[0] + node.params[2] * (skill.level - 1);
			skill.mpCost = node.params[1] * skill.level;
		}
	}
}
