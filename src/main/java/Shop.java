// Opens a ShopPanel on the canvas; GameCanvas.releaseResources goes back to returnState.
public final class Shop {
	static int saveSlot = 0;
	static ShopPanel panel = null;
	static int returnState = 1;

	// type is a shop id of ItemUtil, or -1 for the bag's sell view
	static void open(int type) {
		ItemUtil.load();
		// Saved before the state changes to 3, so closing returns to the field or the menu,
		// whichever opened the shop.
		returnState = GameScreen.gameState;
		panel = new ShopPanel(GameCanvas.instance, type);
		GameScreen.gameState = 3;
	}
}
