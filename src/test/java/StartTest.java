/*
 * Returns to the title with returnToTitle and replays the opening keys, checking the sound
 * settings each answer leaves. It then checks the map objects on the field of the harness's new
 * game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The start: the splash, the "Sound ?" prompt and the field.
public class StartTest extends GameHarness {

	@Test
	public void yesAfterTheSplashTurnsTheMusicOn() throws Exception {
		canvas.returnToTitle();
		press(SOFT_LEFT); // skips the splash
		assertEquals(0, GameScreen.gameState);
		frame();
		press(SOFT_LEFT); // "Yes"
		assertEquals(1, GameScreen.gameState);
		// "Yes" sets the volume to 20 and the music to 3.
		assertEquals(20, Settings.volume);
		assertEquals(3, Settings.music);
		assertTrue(GameCanvas.soundEnabled);
	}

	@Test
	public void noLeavesTheSoundOff() throws Exception {
		canvas.returnToTitle();
		// FIRE here skips the splash in place of SOFT_LEFT.
		press(FIRE);
		press(SOFT_RIGHT);
		assertEquals(1, GameScreen.gameState);
		assertFalse(GameCanvas.soundEnabled);
	}

	@Test
	public void theFieldHoldsTheMapsObjectsOnTheGrid() throws Exception {
		// Object 1 is a non-solid kind 3 at grid (100,80); object 0 is solid with 10 health.
		MapObject[] objects = canvas.mapObjects;
		assertEquals(4, objects.length);
		assertEquals(100, objects[1].gridX);
		assertEquals(80, objects[1].gridY);
		assertEquals(3, objects[1].kind);
		assertFalse(objects[1].solid);
		assertTrue(objects[0].solid);
		assertEquals(10, objects[0].health);
		assertEquals(2, objects[2].frame);
		frame();
	}
}
