// A task: its name and, for a hunt, the kill target {monster, count}.
public final class Task {
	String name;
	/**
	 * Stays null unless the line has a third part.
	 */
	int[] killTarget = null;
}
