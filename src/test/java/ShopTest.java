import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

// Buying in the item shop and in shop 10, selling from the bag, closing a shop.
public class ShopTest extends GameHarness {
	static final String CLOSE = "";

	private static Item held(int typeId, int variant) {
		return canvas.bag.find(typeId, variant);
	}

	@Test
	public void buyTwoPotionsFromTheItemShop() throws Exception {
		// FIRE on the field at the start opens the item shop, state 3.
		press(FIRE);
		assertEquals(3, GameScreen.gameState);
		assertEquals("C\u1eeda h\u00e0ng v\u1eadt d\u1ee5ng", ItemUtil.names[0]);
		press(FIRE); // the potions group
		press(FIRE); // the small HP potion, 20 Gold
		// UP raises the quantity from 1 to 2.
		press(UP); // quantity 2
		press(FIRE);
		press(LEFT); // "Có"
		press(FIRE);
		// 1000 less 2 x 20.
		assertEquals(960, GameCanvas.gold);
		// The 5 held plus 2.
		assertEquals(7, held(6, 0).count);
		assertTrue(canvas.message.endsWith("Th\u00e0nh c\u00f4ng"));
		Vector consumables = canvas.player.itemsOfCategory(1);
		assertTrue(consumables.contains(held(6, 0)));
	}

	@Test
	public void tooLittleGoldBuysNothing() throws Exception {
		GameCanvas.gold = 10;
		press(FIRE);
		press(FIRE, 2);
		press(FIRE); // quantity 1: the box opens on "Có"
		press(FIRE);
		assertEquals("Kh\u00f4ng \u0111\u1ee7 Gold", canvas.message);
		assertEquals(10, GameCanvas.gold);
		// Still the 5 held at the start.
		assertEquals(5, held(6, 0).count);
	}

	@Test
	public void theTrialCheckRefusesTheSpear() throws Exception {
		press(FIRE);
		press(RIGHT); // weapons
		press(FIRE);
		press(DOWN, 2); // "#Thần Thương/"
		press(FIRE, 3);
		assertEquals("Kh\u00f4ng ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5, trang b\u1ecb kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng", canvas.message);
		assertEquals(1000, GameCanvas.gold);
		// The refusal charges nothing and adds nothing.
		assertNull(held(0, 2));
	}

	@Test
	public void theSkillTabBuysInShopTen() throws Exception {
		press(SOFT_LEFT);
		press(RIGHT, 2); // the skill tab
		press(FIRE);
		press(FIRE); // on skill 0: "Học", "Mua"
		press(DOWN);
		press(FIRE);
		assertEquals(3, GameScreen.gameState);
		// The default quantity is 1, so this buys one.
		press(FIRE, 3); // the large MP potion, 90 Gold
		// 1000 less 90.
		assertEquals(910, GameCanvas.gold);
		assertEquals(1, held(6, 3).count);
		press(FIRE); // dismisses the message
		press(SOFT_RIGHT, 2);
		assertEquals(2, GameScreen.gameState);
	}

	@Test
	public void sellingEquipmentPaysATenthAndRemovesIt() throws Exception {
		press(SOFT_RIGHT);
		press(FIRE, 3); // the iron sword, "Bán ra"
		press(LEFT); // "Có"
		press(FIRE);
		// A tenth of the sword's 300.
		assertEquals(1030, GameCanvas.gold);
		assertNull(held(0, 1));
	}

	@Test
	public void sellingAStackAsksAQuantityUpToTheUnitsHeld() throws Exception {
		press(SOFT_RIGHT);
		press(RIGHT); // the rest of the bag
		press(FIRE, 3); // HP potions x5, "Bán ra"
		// The quantity stops at the 5 held.
		press(UP, 9);
		press(FIRE);
		press(LEFT);
		press(FIRE);
		// 5 potions at 20, a tenth each: 2 x 5 = 10.
		assertEquals(1010, GameCanvas.gold);
		assertNull(held(6, 0));
		press(FIRE); // dismisses the message
		// 35 / 10 rounds down to 3.
		press(FIRE, 3); // now the MP potions, 35 Gold: one sells for 3
		press(FIRE);
		press(LEFT);
		press(FIRE);
		assertEquals(1013, GameCanvas.gold);
		// 3 held, one sold.
		assertEquals(2, held(6, 2).count);
	}

	@Test
	public void aQuestItemOnlyShowsItsDescription() throws Exception {
		press(SOFT_RIGHT);
		press(RIGHT);
		press(FIRE);
		press(RIGHT, 3); // the letter
		press(FIRE, 2);
		assertEquals(ItemUtil.describe(held(7, 0)), canvas.message);
		assertEquals(1000, GameCanvas.gold);
	}

	@Test
	public void backFromTheFirstScreenClosesTheShop() throws Exception {
		press(FIRE);
		press(SOFT_RIGHT);
		assertEquals(1, GameScreen.gameState);
		// Closing frees the shop panel and its item definitions.
		assertNull(Shop.panel);
		assertNull(ItemUtil.defs);
		frame();
	}
}
