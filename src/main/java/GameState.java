// The story's progress. Nothing advances it yet, so storyFlag stays 0.
public final class GameState {
	/**
	 * Static but not final, so readers get the value at run time instead of having it folded in at
	 * compile time.
	 */
	static int storyFlag = 0;
}
