import static org.junit.Assert.*;

import org.junit.Test;

// The game menu's tabs, the status tab and the bag tab.
public class MenuTest extends GameHarness {

	@Test
	public void tabsWrapAndBackClosesTheMenu() throws Exception {
		press(SOFT_LEFT);
		// State 2 is the open menu.
		assertEquals(2, GameScreen.gameState);
		press(FIRE); // the status tab
		press(SOFT_RIGHT); // back to the tab row
		assertEquals(2, GameScreen.gameState);
		press(SOFT_RIGHT);
		assertEquals(1, GameScreen.gameState);
		press(SOFT_LEFT);
		// LEFT from the first tab wraps to the last.
		press(LEFT); // wraps to the options tab
		press(FIRE);
		press(FIRE); // its row 0: back to the game
		assertEquals(1, GameScreen.gameState);
	}

	@Test
	public void pendingPointsApplyOrRevert() throws Exception {
		Player p = canvas.player;
		int attack = p.values[4];
		press(SOFT_LEFT);
		press(FIRE);
		press(RIGHT); // +1 strength
		press(DOWN);
		// Of the 5 points one went to strength, so only 4 can go to agility; the extra presses do
		// nothing.
		press(RIGHT, 9); // agility takes the other four unspent points
		assertEquals(4, p.pending[1]);
		press(LEFT); // one back
		press(FIRE); // "Đồng ý học ?"
		press(LEFT); // "Có"
		press(FIRE);
		// Strength went up by 1 and agility by 3 after the step back, spending 4 of 5 points.
		assertEquals(6, p.base[0]);
		assertEquals(8, p.base[1]);
		assertEquals(1, p.statPoints);
		assertEquals(attack + 2, p.values[4]);
		press(RIGHT);
		press(SOFT_RIGHT); // back with a pending point asks too
		press(FIRE); // "Không"
		// "Không" drops the pending point and keeps statPoints at 1.
		assertFalse(p.hasPendingStats());
		assertEquals(1, p.statPoints);
		assertEquals(5, p.base[2]);
	}

	private void openBag() throws Exception {
		press(SOFT_LEFT);
		press(RIGHT);
		press(FIRE);
	}

	@Test
	public void equipSwapsAndUnequipReturnsToTheBag() throws Exception {
		Player p = canvas.player;
		int attack = p.values[4];
		openBag();
		press(DOWN); // the iron sword
		press(FIRE, 2); // "Trang bị"
		assertEquals(0, p.equipment[0].typeId);
		assertEquals(1, p.equipment[0].variant);
		// The sword it replaced goes back to the bag.
		assertNotNull(canvas.bag.find(0, 0));
		// The starting sword gave 5 attack and the iron sword gives 12.
		assertEquals(attack - 5 + 12, p.values[4]);
		// Runs paint with the new equipment.
		frame();
		press(UP, 2); // the slots
		press(FIRE, 2); // "Tháo ra"
		assertNull(p.equipment[0]);
		assertEquals(attack - 5, p.values[4]);
	}

	@Test
	public void usingRestoresAndTheLastUnitGoes() throws Exception {
		Player p = canvas.player;
		p.hp = 10;
		// A count of 1 makes using it remove the stack.
		canvas.bag.find(6, 0).count = 1;
		openBag();
		press(RIGHT); // consumables
		press(DOWN);
		press(FIRE, 2); // "Sử dụng"
		// 10 plus the potion's 50.
		assertEquals(60, p.hp);
		assertNull(canvas.bag.find(6, 0));
		press(DOWN); // the MP potions
		press(FIRE);
		press(DOWN); // "Hotkey"
		press(FIRE);
		press(DOWN); // "Phím#"
		press(FIRE);
		// Hotkey 1 now holds typeId 6, variant 2.
		assertEquals(6, p.itemHotkeys[1][0]);
		assertEquals(2, p.itemHotkeys[1][1]);
	}

	@Test
	public void aPetIsReleasedIntoItsSlot() throws Exception {
		openBag();
		press(RIGHT, 2); // pets and quest items
		press(DOWN);
		press(FIRE, 2); // "Thả nuôi"
		assertEquals(5, canvas.player.equipment[5].typeId);
	}

	@Test
	public void sortOrdersTheBag() throws Exception {
		// Moves item 7 to the front so the bag starts unsorted.
		canvas.bag.items.insertElementAt(canvas.bag.items.elementAt(7), 0);
		openBag();
		press(DOWN);
		press(FIRE);
		press(DOWN, 2); // "Sắp xếp"
		press(FIRE);
		for (int i = 1; i < canvas.bag.items.size(); i++) {
			assertTrue(((Item) canvas.bag.items.elementAt(i - 1)).typeId <= ((Item) canvas.bag.items.elementAt(i)).typeId);
		}
	}

	private void appraise(int down) throws Exception {
		openBag();
		press(DOWN);
		press(RIGHT, down);
		press(FIRE);
		press(DOWN); // "G.định"
		press(FIRE);
	}

	@Test
	public void appraisalRefusesWhatCannotOrNeedNotBeAppraised() throws Exception {
		appraise(2); // the cloth cap
		assertEquals("Trang b\u1ecb n\u00e0y kh\u00f4ng th\u1ec3 gi\u00e1m \u0111\u1ecbnh", canvas.message);
		press(FIRE);
		press(SOFT_RIGHT, 2);
		appraise(1); // the iron armour, appraised
		assertEquals("Trang b\u1ecb n\u00e0y \u0111\u00e3 gi\u00e1m \u0111\u1ecbnh", canvas.message);
	}

	@Test
	public void appraisalChargesAndRollsDistinctAttributes() throws Exception {
		Item sword = canvas.bag.find(0, 1);
		appraise(0);
		press(LEFT); // "Có"
		press(FIRE);
		assertEquals("Gi\u00e1m \u0111\u1ecbnh trang b\u1ecb th\u00e0nh c\u00f4ng", canvas.message);
		// 1000 less 300 for the sword's three attributes.
		assertEquals(700, GameCanvas.gold);
		for (int k = 0; k < 3; k++) {
			int attribute = sword.attributes[k] / 100;
			// Each attribute is id * 100 + value: id 0 to 14, value 1 to 5, no id twice.
			assertTrue(attribute >= 0 && attribute < 15 && sword.attributes[k] % 100 >= 1 && sword.attributes[k] % 100 <= 5);
			for (int j = 0; j < k; j++) {
				assertTrue(attribute != sword.attributes[j] / 100);
			}
		}
	}

	@Test
	public void appraisalWithTooLittleGoldChangesNothing() throws Exception {
		GameCanvas.gold = 250;
		Item ring = canvas.bag.find(3, 0);
		appraise(3); // the silver ring: 2 attributes, 200 Gold
		press(LEFT);
		press(FIRE);
		// 250 less the ring's 200.
		assertEquals(50, GameCanvas.gold);
		press(FIRE);
		press(UP); // back on the category row
		press(DOWN);
		press(FIRE);
		press(DOWN);
		press(FIRE); // the iron sword now asks 300; the box keeps "Có"
		press(FIRE);
		assertEquals("Gold kh\u00f4ng \u0111\u1ee7", canvas.message);
		assertEquals(50, GameCanvas.gold);
		// -1 in the first attribute means not appraised.
		assertEquals(-1, canvas.bag.find(0, 1).attributes[0]);
		assertTrue(ring.attributes[0] != -1);
	}
}
