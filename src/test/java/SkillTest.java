import static org.junit.Assert.*;

import org.junit.Test;

// The skill tab: browsing the tree, training, levelling, the shop and the story lock.
public class SkillTest extends GameHarness {

	// Moves and waits for the cursor's slide to end: keys count only once it has landed.
	private static void move(int key) throws Exception {
		press(key);
		int[] at = (int[]) get(canvas.menu, "cursorPos");
		int[] rest = (int[]) get(canvas.menu, "targetPos");
		// Gives up after 200 x 20 ms, 4 seconds.
		for (int i = 0; i < 200 && (at[0] != rest[0] || at[1] != rest[1]); i++) {
			Thread.sleep(20);
		}
	}

	private static void openSkills() throws Exception {
		press(SOFT_LEFT);
		press(RIGHT, 2);
		move(FIRE);
	}

	@Test
	public void browsingStopsAtTheTreesEdges() throws Exception {
		openSkills();
		move(UP); // nothing above skill 0
		move(LEFT); // nothing left of it
		move(DOWN); // skill 4
		move(DOWN); // skill 8
		move(RIGHT);
		move(RIGHT);
		move(RIGHT); // skill 11
		move(RIGHT); // nothing right of it
		move(DOWN); // nothing below it
		// Every blocked move left the cursor where it was.
		assertEquals(11, get(canvas.menu, "cursor"));
		frame();
	}

	@Test
	public void trainingAPassiveSkillSpendsAPointAndAddsItsBonus() throws Exception {
		Player p = canvas.player;
		int maxHp = p.maxHp;
		openSkills();
		move(RIGHT);
		move(RIGHT); // skill 2: HP +50 a level
		press(FIRE); // "Tu luyện", "Mua"
		press(FIRE);
		assertEquals(1, p.skills[2].level);
		// One of the 3 points spent.
		assertEquals(2, p.skillPoints);
		assertEquals(maxHp + 50, p.maxHp);
		// The training effect runs 8 frames.
		assertEquals(8, canvas.effects.frames);
		assertEquals("\u300aC\u01b0\u1eddng th\u00e2n\u300bTu luy\u1ec7n th\u00e0nh c\u00f4ng", canvas.message);
		press(FIRE); // dismisses it
		// Level 2 gives 2 x 50 = 100, not another 50 on top of the old bonus.
		press(FIRE, 2); // "Học": level 2, the bonus worked out again from the level
		assertEquals(2, p.skills[2].level);
		assertEquals(100, p.hpBonus);
		assertEquals(maxHp + 100, p.maxHp);
	}

	@Test
	public void noPointsNoTraining() throws Exception {
		canvas.player.skillPoints = 0;
		openSkills();
		move(DOWN); // skill 4, whose chain starts at the owned skill 0
		press(FIRE, 2);
		assertEquals("Kh\u00f4ng c\u00f3 \u0111i\u1ec3m k\u0129 n\u0103ng", canvas.message);
		assertNull(canvas.player.skills[4]);
	}

	@Test
	public void levellingStopsAtNine() throws Exception {
		Player p = canvas.player;
		openSkills();
		press(FIRE, 2); // "Học" on skill 0
		assertEquals(2, p.skills[0].level);
		assertEquals(2, p.skillPoints);
		// Level 2: base 20 plus 5.
		assertEquals(20 + 5, p.skills[0].damage);
		press(FIRE);
		// Forced to the top; learning now is refused and keeps the points.
		p.skills[0].level = 9;
		press(FIRE, 2);
		assertEquals(9, p.skills[0].level);
		assertEquals(2, p.skillPoints);
		assertEquals("\u300aCh\u00e9m\u300b\u0110\u1ea1t c\u1ea5p cao nh\u1ea5t", canvas.message);
	}

	@Test
	public void theStoryLocksFiveSkills() throws Exception {
		openSkills();
		move(RIGHT); // skill 1
		press(FIRE);
		// The story lock refuses before any point is spent.
		assertEquals("Nhi\u1ec7m v\u1ee5 kh\u00f4ng ho\u00e0n th\u00e0nh kh\u00f4ng nh\u1eadn \u0111\u01b0\u1ee3c k\u0129 n\u0103ng", canvas.message);
		press(FIRE); // dismisses it
		press(FIRE);
		assertNull(canvas.player.skills[1]);
	}
}
