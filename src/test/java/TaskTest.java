/*
 * Reaches the task tab by wrapping two tabs left from the first, then checks the name list and the
 * message FIRE shows. Row 0 is the header for the current task, and the rows below it are the
 * taken tasks.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The task tab: the current task, the taken ones and their intro texts.
public class TaskTest extends GameHarness {

	private static void openTasks() throws Exception {
		press(SOFT_LEFT);
		press(LEFT, 2);
		press(FIRE);
	}

	@Test
	public void theHeaderShowsTheCurrentTasksIntroWithItsKills() throws Exception {
		openTasks();
		assertArrayEquals(new String[] { "G\u1eedi th\u01b0", "Di\u1ec7t s\u00f3i hoang", "T\u00ecm th\u1ee3 r\u00e8n", "Th\u1ee7 l\u0129nh s\u01a1n t\u1eb7c" }, (String[]) get(canvas.menu, "taskNames"));
		press(FIRE);
		// The intro, an '&' break, then the kill count in '#…/' markup, here 3.
		assertEquals("S\u00f3i hoang qu\u1ea5y ph\u00e1 l\u00e0ng, h\u00e3y di\u1ec7t 10 con.&\u0110\u00e3 gi\u1ebft ch\u1ebft#3/Con", canvas.message);
		frame();
	}

	@Test
	public void theListScrollsAndShowsEachIntro() throws Exception {
		openTasks();
		press(DOWN); // the first taken task
		press(FIRE);
		assertEquals("Mang l\u00e1 th\u01b0 \u0111\u1ebfn tr\u01b0\u1edfng l\u00e0ng \u1edf ph\u00eda \u0111\u00f4ng.", canvas.message);
		press(FIRE);
		// taskRowHeight holds how many rows are shown; reaching row 4 scrolls subIndex to 4 minus
		// that, so 1 when three rows fit.
		int rows = ((Integer) get(canvas.menu, "taskRowHeight")).intValue();
		press(DOWN, 3); // the fourth: past the rows shown
		assertEquals(4 - rows, get(canvas.menu, "subIndex"));
		press(FIRE);
		assertEquals("\u0110\u00e1nh b\u1ea1i th\u1ee7 l\u0129nh s\u01a1n t\u1eb7c.&\u0110\u00e3 gi\u1ebft ch\u1ebft#0/Con", canvas.message);
		frame();
		press(FIRE);
		press(UP, 3);
		// Three UPs from the fourth row scroll the list back to its top.
		assertEquals(0, get(canvas.menu, "subIndex"));
	}

	@Test
	public void noCurrentTask() throws Exception {
		// -1 means no current task, so the header shows the refusal instead.
		canvas.player.currentTask = -1;
		openTasks();
		press(FIRE);
		assertEquals("Kh\u00f4ng nh\u1eadn \u0111\u01b0\u1ee3c nhi\u1ec7m v\u1ee5", canvas.message);
	}
}
