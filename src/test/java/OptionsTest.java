/*
 * Drives the options tab by keys alone on the new game the harness sets up before each test.
 * openRow opens the menu, wraps left to the options tab, and enters one row.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The options tab: saving, sound, help and the main menu.
public class OptionsTest extends GameHarness {

	/**
	 * Rows used here: 1 saving, 2 sound, 3 help, 4 main menu.
	 */
	private static void openRow(int row) throws Exception {
		press(SOFT_LEFT);
		press(LEFT);
		press(FIRE);
		press(DOWN, row);
		press(FIRE);
	}

	@Test
	public void savingTakes500GoldAndRelabelsTheSlot() throws Exception {
		openRow(1);
		press(FIRE); // slot 1: "Lưu trữ cần#500/Gold"
		press(LEFT); // "Có"
		press(FIRE);
		// A new game holds 1000 gold, so the 500 fee leaves 500.
		assertEquals(500, GameCanvas.gold);
		assertEquals("C\u1ea5p 1", canvas.saveNames[0]);
		// The label shows up in three places: saveNames, the menu's slot list, and the stored
		// record.
		assertEquals("C\u1ea5p 1", ((String[]) get(canvas.menu, "taskNames"))[0]);
		assertEquals("C\u1ea5p 1", SubMenu.label(0)); // as the game reads it when it starts
	}

	@Test
	public void tooLittleGoldSavesNothing() throws Exception {
		// One gold short of the 500 fee; slot 3, index 2, stays clear of the slot written by the
		// test above.
		GameCanvas.gold = 499;
		openRow(1);
		press(DOWN, 2); // slot 3
		press(FIRE);
		press(LEFT);
		press(FIRE);
		assertEquals("Gold kh\u00f4ng \u0111\u1ee7", canvas.message);
		assertEquals(499, GameCanvas.gold);
		assertEquals("Tr\u1ed1ng", SubMenu.label(2));
	}

	@Test
	public void soundSwitchesAndTheVolumeStaysWithinItsBars() throws Exception {
		openRow(2);
		press(RIGHT); // off at the start, so on
		assertTrue(GameCanvas.soundEnabled);
		assertEquals(3, Settings.music);
		press(DOWN); // the volume row
		// Twelve presses stop at 100, and three back give 70, so each bar is 10.
		press(RIGHT, 12);
		assertEquals(100, Settings.volume);
		press(LEFT, 3);
		assertEquals(70, Settings.volume);
		// Reopening checks that the menu reloads soundOn and volume from the current settings.
		press(SOFT_RIGHT, 3); // closes the menu
		press(SOFT_LEFT);
		assertEquals(Boolean.TRUE, get(canvas.menu, "soundOn"));
		assertEquals(70, get(canvas.menu, "volume"));
		press(LEFT);
		press(FIRE);
		press(DOWN, 2);
		press(FIRE);
		press(LEFT); // off
		assertFalse(GameCanvas.soundEnabled);
		press(DOWN);
		press(LEFT, 12);
		assertEquals(0, Settings.volume);
	}

	@Test
	public void helpScrollsItsText() throws Exception {
		openRow(3);
		String[] lines = (String[]) get(canvas.menu, "taskNames");
		assertTrue(lines[0].startsWith("Ph\u00edm m\u1ec1m tr\u00e1i"));
		press(DOWN, 2);
		assertEquals(2, get(canvas.menu, "cursor"));
		press(DOWN, 40);
		press(UP);
		// Rows shown are 150 pixels over (font height + 2). Over-scrolling stops the cursor at
		// lines.length - visible, and one UP takes it one below that.
		int visible = 150 / (GameScreen.fontHeight + 2);
		assertEquals(lines.length - visible - 1, get(canvas.menu, "cursor"));
	}

	@Test
	public void theMainMenuRowAsksThenGoesToTheStartScreen() throws Exception {
		openRow(4);
		press(FIRE); // "Không"
		assertEquals(2, GameScreen.gameState);
		press(DOWN, 4);
		press(FIRE);
		press(LEFT); // "Có"
		press(FIRE);
		// "Không" kept the menu open (state 2); "Có" goes to state 0.
		assertEquals(0, GameScreen.gameState);
	}
}
