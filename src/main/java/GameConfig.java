// Build settings. Nothing sets trialMode: it stays 0.
public final class GameConfig {
	/**
	 * Static but not final, so readers get the value at run time instead of having it folded in at
	 * compile time.
	 */
	static int trialMode = 0;
}
