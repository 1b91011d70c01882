/*
 * Drives a full-screen item panel that either buys from a fixed shop category (category 0 or more)
 * or browses and sells from the player's bag (category -1). handleKey reads GameScreen.keyCode and
 * moves cursor or steps screenState through changeState. It then clamps the cursor for the
 * resulting state and requests a repaint. paint draws the view for that state from the same
 * fields, and in shop mode it also picks selectedItem, which buyItem later charges for. Purchases
 * and sales change GameCanvas.gold and the parent screen's bag directly, and stepping back from
 * state 0 reaches state -1, which releases the loaded images.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopPanel 
{
	/**
	 * -1 selects bag mode; any other value indexes ItemUtil.typeItems, ItemUtil.groups and
	 * ItemUtil.names for shop mode.
	 */
	private int category;
	/**
	 * Units for the pending buy or sell; in the quantity state handleKey copies cursor into it
	 * after every key.
	 */
	private int quantity = 0;
	/**
	 * Left and top of a 189 by 225 layout centred on screen; a 240 by 320 screen gives panelX 25
	 * and panelY 47.
	 */
	private int panelX = 0;
	private int panelY = 0;
	private Image background = null;
	private Image priceIcon = null;
	private Image cashIcon = null;
	private Image scrollBar = null;
	private Image numberImage = null;
	private Image selectorImage = null;
	private Animation animation = null;
	/**
	 * Animation frame index and the tick within it; paint advances the tick on each call.
	 */
	private int animFrame = 0;
	private int animTick = 0;
	private boolean confirmed = false;
	/**
	 * Index of the first visible entry: kept a multiple of 5 for the bag grid, and any value for
	 * the three-row shop list.
	 */
	private int scrollOffset = 0;
	/**
	 * Holds Item objects in bag mode and ShopEntry objects in shop mode, so every cast on it
	 * depends on category.
	 */
	private Vector items = null;
	/**
	 * Recomputed by each shop-mode paint; buyItem reads it, so a paint must have run since the
	 * cursor last moved.
	 */
	private ShopEntry selectedItem = null;
	/**
	 * Pixels the shop description has scrolled upward; reset to 0 by any key in shop state 1.
	 */
	private int descScrollOffset = 0;
	/**
	 * Bag: 0 category row, 1 item grid, 2 option menu, 3 quantity, 4 confirm box. Shop: 0 sub-list
	 * row, 1 item list, 2 quantity, 3 purchase confirm. -1 means closing.
	 */
	private int screenState;
	/**
	 * Its meaning follows screenState: a category value, a list index, an option index, a
	 * quantity, or a 0/1 choice in a confirm box.
	 */
	private int cursor;
	private int categoryIndex = 0;
	/**
	 * The only values cursor takes in bag state 0; the chosen value is passed to bag.listFor and
	 * picks animation frame 6 or 7.
	 */
	private int[] categoryCursors = {0, 1};
	/**
	 * Sub-list chosen in state 0, restored whenever the panel returns to that row.
	 */
	private int savedCursor;
	private int itemIndex;
	/**
	 * Labels built by changeState for bag state 2; the last one is always the description option.
	 */
	private String[] options;
	private String confirmText = null;
	/**
	 * Set by selectOption and carried out by applyOption once the bag confirm box is accepted.
	 */
	private String chosenOption = null;
	private GameCanvas parentScreen;

	/**
	 * Starts in state 0, or in state 1 when the shop category has a single sub-list, so the row
	 * with nothing to choose is skipped.
	 */
	public ShopPanel(GameCanvas gameScreen, int itemType) 
	{
		this.parentScreen = gameScreen;
		this.category = itemType;
		this.screenState = 0;
		// The -1 test comes first so bag mode never indexes typeItems with -1.
		if (this.category != -1 && ItemUtil.typeItems[this.category].length == 1) 
		{
			this.screenState = 1;
		}

		this.cursor = 0;
		this.savedCursor = 0;
		this.itemIndex = 0;
		this.selectorImage = GfxUtil.loadImageIfMissing(this.selectorImage, "/ui/xuanzekuang.png");
		this.scrollBar = GfxUtil.loadImageIfMissing(this.scrollBar, "/ui/gunzhou.png");
		this.animation = new Animation("/itempng/shopone.ani");
		this.background = GfxUtil.loadImageIfMissing(this.background, "/ui/bg3.png");
		// These GameMenuPanel images are shared statics loaded only when absent; nothing in this
		// class clears them, including the closing state.
		if (GameMenuPanel.background == null) 
		{
			GameMenuPanel.background = GfxUtil.loadImageIfMissing(GameMenuPanel.background, "/ui/bg.png");
		}

		if (GameMenuPanel.buttonImage == null) 
		{
			GameMenuPanel.buttonImage = GfxUtil.loadImageIfMissing(GameMenuPanel.buttonImage, "/ui/gamebutton.png");
		}

		// 189 and 225 are the fixed layout size that the panelX and panelY offsets in paint are
		// measured against.
		this.panelX = (GameCanvas.instance.screenWidth - 189) / 2;
		this.panelY = (GameCanvas.instance.screenHeight - 225) / 2;
		this.priceIcon = GfxUtil.loadImageIfMissing(this.priceIcon, "/ui/price.png");
		this.cashIcon = GfxUtil.loadImageIfMissing(this.cashIcon, "/ui/cash.png");
		this.numberImage = GfxUtil.loadImageIfMissing(this.numberImage, "/ui/num.png");
		// The initial list is the bag list for savedCursor 0, or the first sub-list of the shop
		// category.
		if (this.category == -1) 
		{
			this.items = this.parentScreen.bag.listFor(this.savedCursor);
		} 
		else 
		{
			this.items = filterItemsByCategory(ItemUtil.typeItems[this.category][0], this.category);
		}
	}

	/**
	 * Keeps, in order, each entry of defs[typeIndex] whose group appears in groups[type]. The
	 * inner loop stops at the first matching group, so an entry is added at most once, and the
	 * result is empty when nothing matches.
	 */
	private static Vector filterItemsByCategory(int typeIndex, int type)
	{
		Vector result = new Vector(5, 5);
		for (int i = 0; i < ItemUtil.defs[typeIndex].entries.length; ++i) 
		{
			boolean matches = false;
			for (int j = 0; j < ItemUtil.groups[type].length; ++j) 
			{
				if (ItemUtil.groups[type][j] != ItemUtil.defs[typeIndex].entries[i].group) continue;
				matches = true;
				break;
			}

			if (!matches) continue;
			result.addElement(ItemUtil.defs[typeIndex].entries[i]);
		}

		return result;
	}

	/**
	 * Central state switch. screenState -1 means the panel is closing, and in that case every
	 * image, the animation and the item list are released. With shopMode true, only the
	 * cursor, scroll and quantity are reset. With shopMode false (the bag), each state also
	 * rebuilds its own data: the option list, the confirm text, or a fall-back when the list is
	 * empty.
	 */
	private void changeState(int newState, boolean shopMode) 
	{
		this.screenState = newState;
		if (shopMode) 
		{
			// The shop list restarts from the top each time state 1 is entered, whether from the
			// row above or back from the quantity box.
			if (this.screenState == 1) 
			{
				this.scrollOffset = 0;
				this.cursor = 0;
			} 
			else if (this.screenState == 0) 
			{
				this.itemIndex = 0;
				this.cursor = this.savedCursor;
				this.scrollOffset = 0;
			} 
			else if (this.screenState == 2) 
			{
				// Quantity and cursor both start at 1 because handleKey then copies cursor into
				// quantity.
				this.cursor = 1;
				this.quantity = 1;
			}
		} 
		else 
		{
			// The option list is cleared on every bag transition so the menu is only drawn after
			// state 2 has rebuilt it.
			this.options = null;
			if (this.screenState == 1) 
			{
				if (this.items.size() == 0)
				{
					// If the bag list is empty there is nothing to select, so this stays in the
					// category row (state 0), on the same category.
					--this.screenState;
				}

				this.confirmText = null;
				// Returning to the grid restores the highlighted cell from itemIndex; after the
				// empty-list fall-back it restores the category value instead.
				this.cursor = this.screenState == 1 ? this.itemIndex : this.savedCursor;
			}	
			else if (this.screenState == 0) 
			{
				this.itemIndex = 0;
				this.cursor = this.savedCursor;
				this.screenState = 0;
			} 
			else if (this.screenState == 2) 
			{
				Item item = (Item) this.items.elementAt(this.itemIndex);
				this.options = null;
				// Category 3 items get only the description option; every other item gets the sell
				// option first and the description second.
				if (ItemUtil.defs[item.typeId].category != 3) 
				{
					this.options = new String[2];
					this.options[0] = "B\u00e1n ra";
				}
				else 
				{
					this.options = new String[1];
				}

				this.options[this.options.length - 1] = "Gi\u1edbi thi\u1ec7u";
				this.cursor = 0;
				this.quantity = 0;
			} 
			else if (this.screenState != 3) 
			{
				if (this.screenState == 4) 
				{
					// The confirm text prices one unit when quantity is 1, otherwise shows
					// quantity and total; an entry price of 250 sells at 25, so 3 units show 75.
					Item item = (Item) this.items.elementAt(this.itemIndex);
					this.cursor = 1;
					if (this.quantity == 1) 
					{
						this.confirmText = new StringBuffer(String.valueOf(ItemUtil.findEntry(item).name)).append("T\u1ed5ng c\u1ed9ng " + this.getItemPrice(this.itemIndex) + "X\u00e1c nh\u1eadn Gold\uff1f").toString();
					} 
					else 
					{
						this.confirmText = new StringBuffer(String.valueOf(ItemUtil.findEntry(item).name)).append(" *" + this.quantity + "/\u4e2a ").append("T\u1ed5ng c\u1ed9ng ").append(this.getItemPrice(this.itemIndex) * this.quantity).append("X\u00e1c nh\u1eadn Gold\uff1f").toString();
					}
				}
			} 
			else 
			{
				Item item = (Item) this.items.elementAt(this.itemIndex);
				// Categories 0 and 2 skip the quantity box: state moves on to 4 with quantity 1.
				// Other categories stay in state 3 with cursor left as it was, and handleKey then
				// raises it to at least 1.
				if (ItemUtil.defs[item.typeId].category == 0 || ItemUtil.defs[item.typeId].category == 2) 
				{
					++this.screenState;
					this.quantity = 1;
					this.cursor = 1;
					this.confirmText = new StringBuffer(String.valueOf(ItemUtil.findEntry(item).name)).append("T\u1ed5ng c\u1ed9ng " + this.getItemPrice(this.itemIndex) + "X\u00e1c nh\u1eadn Gold\uff1f").toString();
				}
			}
		}

		if (this.screenState == -1) 
		{
			ItemUtil.reset();
			this.animation = null;
			this.selectorImage = null;
			this.scrollBar = null;
			this.background = null;
			this.items = null;
			this.priceIcon = null;
			this.cashIcon = null;
			this.numberImage = null;
			this.parentScreen.opImage = null;
			GameCanvas.releaseResources();
		}
	}

	/**
	 * Draws the whole screen from the current fields. It also advances animTick and
	 * descScrollOffset and, in shop mode, recomputes selectedItem, so each call changes state as
	 * well as drawing.
	 */
	public final void paint(Graphics g) 
	{
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
		// One extra 32-pixel tile covers the remainder; a 240-wide screen gets 8 columns, 256
		// pixels.
		int terrainWidth = GameCanvas.instance.screenWidth / 32 + 1;
		int terrainHeight = GameCanvas.instance.screenHeight / 32 + 1;
		for (int col = 0; col < terrainWidth; ++col) 
		{
			for (int row = 0; row < terrainHeight; ++row) 
			{
				g.drawImage(this.background, col << 5, row << 5, 0);
			}
		}
		g.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
		g.setColor(0);
		g.fillRoundRect((GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2, GameMenuPanel.panelWidth, GameMenuPanel.panelHeight, 20, 20);
		g.setColor(16776960);
		g.drawRoundRect((GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2, GameMenuPanel.panelWidth, GameMenuPanel.panelHeight, 20, 20);
		// The button image holds three frames side by side. The left button always uses frame 0,
		// and the right button uses frame 2 in state 1 and frame 1 otherwise.
		GfxUtil.drawFrame(g, GameMenuPanel.buttonImage, (GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2 + 5, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + GameMenuPanel.panelHeight - 5 - GameMenuPanel.buttonImage.getHeight(), GameMenuPanel.buttonImage.getWidth() / 3, GameMenuPanel.buttonImage.getHeight(), 0);
		if (this.screenState == 1) 
		{
			GfxUtil.drawFrame(g, GameMenuPanel.buttonImage, (GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2 + GameMenuPanel.panelWidth - GameMenuPanel.buttonImage.getWidth() / 3 - 5, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + GameMenuPanel.panelHeight - 5 - GameMenuPanel.buttonImage.getHeight(), GameMenuPanel.buttonImage.getWidth() / 3, GameMenuPanel.buttonImage.getHeight(), 2);
		} 
		else 
		{
			GfxUtil.drawFrame(g, GameMenuPanel.buttonImage, (GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2 + GameMenuPanel.panelWidth - GameMenuPanel.buttonImage.getWidth() / 3 - 5, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + GameMenuPanel.panelHeight - 5 - GameMenuPanel.buttonImage.getHeight(), GameMenuPanel.buttonImage.getWidth() / 3, GameMenuPanel.buttonImage.getHeight(), 1);
		}
		
		int selectorX = 0;
		int selectorY = 0;
		if (this.category == -1) 
		{
			if (this.screenState == 0) 
			{
				// In bag state 0 cursor holds a categoryCursors value, so the first list shows
				// animation frame 6 and the other shows frame 7.
				if (this.categoryCursors[this.cursor] == 0) 
				{
					this.animFrame = 6;
				}
				else 
				{
					this.animFrame = 7;
				}
			}

			Animation.draw(this.animation, g, GameCanvas.instance.screenWidth / 2, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + 25, this.animFrame, this.animTick, false);
			// The tick counts up to the frame count and then wraps to 0.
			if (this.animTick < Animation.frameCount(this.animation, this.animFrame)) 
			{
				++this.animTick;
			}
			else 
			{
				this.animTick = 0;
			}

			int itemCount = this.items.size();
			g.setColor(16777215);
			g.drawRect(this.panelX + 34 - 5, this.panelY + 57 - 5, 130, 141);
			g.setColor(229, 156, 13);
			g.fillRect(this.panelX + 36, this.panelY + 59, 108, 127);
			g.fillRect(this.panelX + 38, this.panelY + 61, 104, 123);
			// Integer steps: with 40 items and scrollOffset 10 this gives 100 / 6 = 16, times 10 /
			// 8 = 1, so position 16.
			int scrollBarPos = 100 / (this.items.size() / 8 + 1) * (this.scrollOffset / 8);
			GfxUtil.drawBorderFrame(g, this.scrollBar, this.panelX + 146, this.panelY + 63, 10, scrollBarPos);
			g.setColor(0);
			// 6 rows of 5 cells show 30 entries; cell (row, col) shows entry row*5 + col +
			// scrollOffset, and cells past the end stay black squares.
			for (int row = 0; row < 6; ++row) 
			{
				for (int col = 0; col < 5; ++col) 
				{
					g.fillRect(this.panelX + 38 + col * 21, this.panelY + 60 + row * 21, 20, 20);
					if (row * 5 + col + this.scrollOffset < itemCount) 
					{
						ItemUtil.drawItem((Item) this.items.elementAt(row * 5 + col + this.scrollOffset), g, this.panelX + 40 + col * 21, this.panelY + 62 + row * 21, true);
					}

					if (row * 5 + col + this.scrollOffset == this.itemIndex) 
					{
						selectorX = 37 + col * 21;
						selectorY = 59 + row * 21;
					}

					// Until the highlighted entry is found, the selector defaults to the first
					// cell; a later matching cell overwrites it.
					if (selectorX == 0 && selectorY == 0) 
					{
						selectorX = 37;
						selectorY = 59;
					}
				}
			}

			if (this.screenState == 1) 
			{
				// The selector alternates its two frames every 5 ticks to blink.
				if (GameCanvas.tick / 5 % 2 == 0) 
				{
					GfxUtil.drawFrame(g, this.selectorImage, this.panelX + selectorX, this.panelY + selectorY, 22, 22, 0);
				} 
				else 
				{
					GfxUtil.drawFrame(g, this.selectorImage, this.panelX + selectorX, this.panelY + selectorY, 22, 22, 1);
				}
			} 
			else if (this.screenState == 2) 
			{
				// The option menu is anchored 10 pixels right of and below the highlighted cell.
				selectorX += this.panelX + 10;
				selectorY += this.panelY + 10;
				int menuWidth = (this.parentScreen.charWidth << 2) + 15;
				int menuHeight = this.parentScreen.lineHeight * this.options.length + 10;
				g.setColor(0);
				g.fillRoundRect(selectorX, selectorY, menuWidth, menuHeight, 20, 20);
				g.setColor(16776960);
				g.drawRoundRect(selectorX, selectorY, menuWidth, menuHeight, 20, 20);
				for (int i = 0; i < this.options.length; ++i) 
				{
					g.drawString(this.options[i], selectorX + 5, selectorY + 5 + i * this.parentScreen.lineHeight, 0);
				}
				// The arrow sits after the text of the option under the cursor and bobs 0 to 2
				// pixels with the tick.
				g.drawImage(GameCanvas.arrowImage, selectorX + this.options[this.cursor].length() * (this.parentScreen.charWidth + 2) + GameCanvas.tick / 3 % 3, selectorY + 10 + this.cursor * this.parentScreen.lineHeight - 6, 0);
			} 
			else if (this.screenState == 3) 
			{
				g.setColor(0);
				// The quantity box is right-aligned at panelX + 120 with its bottom at panelY +
				// 110, sized from GameScreen.boxUnits and boxHeight.
				g.fillRoundRect(this.panelX + 120 - ((GameScreen.boxUnits << 2) + 10), this.panelY + 110 - (GameScreen.boxHeight + 10), (GameScreen.boxUnits << 2) + 10, GameScreen.boxHeight + 10, 20, 20);
				g.setColor(16776960);
				g.drawRoundRect(this.panelX + 120 - ((GameScreen.boxUnits << 2) + 10), this.panelY + 110 - (GameScreen.boxHeight + 10), (GameScreen.boxUnits << 2) + 10, GameScreen.boxHeight + 10, 20, 20);
				GfxUtil.drawColoredText(g, new StringBuffer("@S\u1ed1 l\u01b0\u1ee3ng/ ").append(this.quantity).toString(), this.panelX + 120 - ((GameScreen.boxUnits << 2) + 10) + 5, this.panelY + 110 - (GameScreen.boxHeight + 10) + 5, 0);
			} 
			else if (this.screenState == 4 && this.confirmText != null) 
			{
				// drawMessageBox returns where to place the arrow for the choice indexed by
				// cursor.
				int[] arrowPos = GfxUtil.drawMessageBox(this.parentScreen, this.confirmText, g, this.cursor);
				g.drawImage(GameCanvas.arrowImage, arrowPos[0] + GameCanvas.tick / 3 % 3, arrowPos[1] - 6, 0);
			}
		} 
		else 
		{
			// For the category whose name matches this string, the animation frame follows the
			// sub-list cursor in state 0; every other category always shows frame 8.
			if (ItemUtil.names[this.category].equals("C\u1eeda h\u00e0ng v\u1eadt d\u1ee5ng")) 
			{
				if (this.screenState == 0) 
				{
					this.animFrame = this.cursor;
				}
				Animation.draw(this.animation, g, GameCanvas.instance.screenWidth / 2, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + 25, this.animFrame, this.animTick, false);
				if (this.animTick < Animation.frameCount(this.animation, this.animFrame)) 
				{
					++this.animTick;
				}
				else 
				{
					this.animTick = 0;
				}
			} 
			else 
			{
				Animation.draw(this.animation, g, GameCanvas.instance.screenWidth / 2, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + 25, 8, this.animTick, false);
				if (this.animTick < Animation.frameCount(this.animation, 8)) 
				{
					++this.animTick;
				} 
				else 
				{
					this.animTick = 0;
				}
			}
			g.setColor(16777215);
			g.drawRect((GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2 + 5, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + 45 - 5, GameMenuPanel.panelWidth - 10, 70);
			for (int rowIndex = 0; rowIndex < 3; ++rowIndex) 
			{
				g.setColor(6176858);
				// Ten lines at a 2-pixel pitch stripe each of the three 20-pixel rows, which are
				// spaced 22 pixels apart.
				for (int lineIndex = 0; lineIndex << 1 < 20; ++lineIndex) 
				{
					g.drawLine((GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2 + 7 + 20, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + 48 + rowIndex * 22 + (lineIndex << 1) - 5, (GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2 + 7 + GameMenuPanel.panelWidth - 14, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + 48 + rowIndex * 22 + (lineIndex << 1) - 5);
				}
				
				g.setColor(229, 156, 13);
				g.drawRect((GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2 + 7, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + 48 + rowIndex * 22 - 5, 20, 20);
				g.drawRect((GameCanvas.instance.screenWidth - GameMenuPanel.panelWidth) / 2 + 7, (GameCanvas.instance.screenHeight - GameMenuPanel.panelHeight) / 2 + 48 + rowIndex * 22 - 5, GameMenuPanel.panelWidth - 14, 20);
			}

			g.setColor(13746341);
			// selectedItem is set below only for the highlighted row, and only outside state 0.
			this.selectedItem = null;

			for (int rowIndex = 0; rowIndex < 3; ++rowIndex) 
			{
				// Three rows are always read from scrollOffset, so the list must hold at least
				// scrollOffset + 3 entries or Vector.elementAt throws. The state-1 clamp keeps
				// scrollOffset at most size - 3 for lists of three or more.
				ShopEntry entry = (ShopEntry) this.items.elementAt(rowIndex + this.scrollOffset);
				ItemUtil.drawItem(new Item(entry.typeId, entry.variant), g, this.panelX + 51 - 35, this.panelY + 63 - 3 + rowIndex * 21 - 5, false);
				if (rowIndex + this.scrollOffset == this.itemIndex && this.screenState != 0) 
				{
					this.selectedItem = entry;
					if (GameCanvas.tick / 5 % 2 == 0) 
					{
						GfxUtil.drawFrame(g, this.selectorImage, this.panelX + 48 - 35, this.panelY + 60 - 3 + rowIndex * 21 - 5, 22, 22, 0);
					}
					else 
					{
						GfxUtil.drawFrame(g, this.selectorImage, this.panelX + 48 - 35, this.panelY + 60 - 3 + rowIndex * 21 - 5, 22, 22, 1);
					}
				}

				// The name is centred in an 82-pixel field beside the icon.
				GfxUtil.drawColoredText(g, entry.name, this.panelX + 69 + (82 - GameScreen.font.stringWidth(entry.name)) / 2 + 8, this.panelY + 60 + rowIndex * 21 + (19 - this.parentScreen.lineHeight) / 2 - 5, 0);
			}

			g.drawImage(this.priceIcon, this.panelX + 78, this.panelY + 124, 0);
			if (this.selectedItem != null && this.screenState == 1) 
			{
				g.setColor(16777215);
				GfxUtil.drawImageDigits(g, this.numberImage, this.panelX + 121, this.panelY + 129, String.valueOf(this.selectedItem.price), 1, false);
				// The description is wrapped to 110 pixels and drawn only inside a 112 by 41 clip
				// window.
				String[] sourceLines = GfxUtil.wrapText(ItemUtil.describe(ItemUtil.findEntry(this.selectedItem.typeId, this.selectedItem.variant)), 110);
				g.setClip(this.panelX + 39, this.panelY + 144, 112, 41);
				g.setColor(16777215);
				
				for (int line = 0; line < sourceLines.length; ++line) 
				{
					// Text starts 36 pixels below the window top and moves up one pixel per paint.
					GfxUtil.drawColoredText(g, sourceLines[line], this.panelX + 39, this.panelY + 144 + line * (this.parentScreen.lineHeight + 2) - this.descScrollOffset + 41 - 5, 0);
				}

				++this.descScrollOffset;
				// The scroll restarts once the whole block has passed; with lineHeight 12 and 3
				// lines that is after 83 pixels.
				if (this.descScrollOffset > (this.parentScreen.lineHeight + 2) * sourceLines.length + 41) 
				{
					this.descScrollOffset = 0;
				}

				// The full-screen clip is restored so the gold display below is not cut.
				g.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
			}

			g.drawImage(this.cashIcon, (GameCanvas.instance.screenWidth - this.cashIcon.getWidth()) / 2, this.panelY + 192, 0);
			String goldText = String.valueOf(GameCanvas.gold);
			// Gold is shifted left by length*5/2; 4 digits shift it 10 pixels, so it starts at
			// panelX + 91.
			GfxUtil.drawImageDigits(g, this.numberImage, this.panelX + 91 - goldText.length() * 5 / 2 + 10, this.panelY + 196, goldText, 2, false);
			if (this.screenState == 2) 
			{
				ButtonIcons.draw(g, this.panelX + 120 - ((GameScreen.boxUnits << 2) + 10), this.panelY + 110 - (GameScreen.boxHeight + 10), (GameScreen.boxUnits << 2) + 10, GameScreen.boxHeight + 10);
				GfxUtil.drawColoredText(g, new StringBuffer("@S\u1ed1 l\u01b0\u1ee3ng/ ").append(this.quantity).toString(), this.panelX + 120 - ((GameScreen.boxUnits << 2) + 10) + 5, this.panelY + 110 - (GameScreen.boxHeight + 10) + 5, 0);
			} 
			else if (this.screenState == 3) 
			{
				// The prompt shows quantity times unit price; 4 units at 30 need 120.
				String prompt = new StringBuffer("C\u00f3 mua hay kh\u00f4ng *").append(this.quantity).append("/\u4e2a #").append(this.selectedItem.name).append("/ C\u1ea7n *").append(this.quantity * this.selectedItem.price).append("Gold /?").toString();
				int[] arrowPos = GfxUtil.drawMessageBox(this.parentScreen, prompt, g, this.cursor);
				g.drawImage(GameCanvas.arrowImage, arrowPos[0] + GameCanvas.tick / 3 % 3, arrowPos[1] - 6, 0);
			}
		}
	}

	/**
	 * Charges quantity times selectedItem.price against GameCanvas.gold and adds the matching
	 * entry to the bag. selectedItem comes from the last paint. When trialMode is 0, a name ending
	 * in the fixed suffix is refused before any gold is taken. Each failure shows two messages,
	 * the second passed with the flag true.
	 */
	private void buyItem() 
	{
		StringBuffer stringBuffer = new StringBuffer("Mua *").append(this.quantity).append("/\u4e2a#").append(this.selectedItem.name);
		if (GameConfig.trialMode == 0) 
		{
			String selectedName = this.selectedItem.name;
			// Comparing every suffix to the fixed string amounts to an ends-with test on the name.
			for (int i = 0; i < selectedName.length(); ++i) 
			{
				if (selectedName.substring(i).equals("Th\u01b0\u01a1ng/")) 
				{
					this.parentScreen.showMessage("Kh\u00f4ng ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5, trang b\u1ecb kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng");
					this.parentScreen.showMessage(stringBuffer.toString(), true);
					return;
				}
			}
		}
		
		// An equal amount is enough: 4 units at 30 cost 120, so gold 120 buys and leaves 0, while
		// gold 100 is refused.
		if (this.selectedItem.price * this.quantity <= GameCanvas.gold) 
		{
			GameCanvas.gold -= this.selectedItem.price * this.quantity;
			this.parentScreen.bag.add(ItemUtil.findEntry(this.selectedItem), this.quantity);
			stringBuffer.append("/ Th\u00e0nh c\u00f4ng");
			this.parentScreen.showMessage(stringBuffer.toString());
			return;
		} 

		this.parentScreen.showMessage("Kh\u00f4ng \u0111\u1ee7 Gold");
		this.parentScreen.showMessage(stringBuffer.toString(), true);
	}

	/**
	 * The sell option credits the sell price from getItemPrice times quantity, removes the goods
	 * and re-reads the bag list. Any other option re-reads the list and steps back one state. The
	 * caller then returns to the grid, or to the category row if the list is empty.
	 */
	private void applyOption(String option) 
	{
		if (option.equals("B\u00e1n ra")) 
		{
			GameCanvas.gold += this.getItemPrice(this.itemIndex) * this.quantity;
			this.parentScreen.showInfo(new StringBuffer("\u0110\u1ea1t \u0111\u01b0\u1ee3c").append(this.getItemPrice(this.itemIndex) * this.quantity).append("Gold ").toString());
			Item item = (Item) this.items.elementAt(this.itemIndex);
			// Categories 0 and 2 are removed as one instance through discard, since changeState
			// always gives them quantity 1. Other categories remove quantity units from the stack.
			if (ItemUtil.defs[item.typeId].category != 0 && ItemUtil.defs[item.typeId].category != 2) 
			{
				this.parentScreen.bag.removeStack(item.typeId, item.variant, this.quantity);
				// itemIndex moves back one place whenever it is above 0.
				if (this.itemIndex > 0) 
				{
					--this.itemIndex;
				}
			} 
			else 
			{
				this.parentScreen.bag.discard(item);
				if (this.itemIndex > 0) 
				{
					--this.itemIndex;
				}
			}
			// The grid scrolls back one row when the index reaches the top visible row;
			// scrollOffset 10 with index 10 becomes 5.
			if (this.itemIndex <= this.scrollOffset && this.scrollOffset > 0) 
			{
				this.scrollOffset -= 5;
			}
		}
		this.items = this.parentScreen.bag.listFor(this.savedCursor);
		if (!option.equals("B\u00e1n ra")) 
		{
			this.changeState(--this.screenState, false);
		}
	}

	/**
	 * Records the option for applyOption. The description option shows the item text and steps
	 * back a state; handleKey then advances again, so the rebuilt option menu stays open. A sell
	 * request on a category 3 item does the same after a refusal message. A plain sell leaves
	 * state alone, so the advance reaches the quantity box.
	 */
	private void selectOption(String option) 
	{
		this.chosenOption = option;
		this.confirmText = null;
		Item item = (Item) this.items.elementAt(this.itemIndex);
		if (option.equals("Gi\u1edbi thi\u1ec7u")) 
		{
			this.parentScreen.showMessage(ItemUtil.describe(item));
			this.changeState(--this.screenState, false);
		}
		else if (option.equals("B\u00e1n ra")) 
		{
			if (ItemUtil.defs[item.typeId].category == 3) 
			{
				this.parentScreen.showMessage("V\u1eadt ph\u1ea9m nhi\u1ec7m v\u1ee5 kh\u00f4ng th\u1ec3 b\u00e1n");
				this.changeState(--this.screenState, false);
			}
		}
	}

	/**
	 * Sell price is the entry price divided by 10 with integer truncation: 250 gives 25, and 9
	 * gives 0.
	 */
	private int getItemPrice(int index) 
	{
		ShopEntry entry = ItemUtil.findEntry((Item) this.items.elementAt(index));
		return entry.price / 10;
	}

	/**
	 * Handles one key press from GameScreen.keyCode. Several codes share a case. After moving
	 * cursor or state for the current mode, a second switch clamps and syncs the fields for the
	 * resulting state, and the canvas is then asked to repaint.
	 */
	public final void handleKey() 
	{
		if (this.category == -1) 
		{
			switch (GameScreen.keyCode) 
			{
				case 1: 
				case 512: 
	            {
	                if (this.screenState != 0) 
	                {
	                    if (this.screenState == 1) 
	                    {
	                        // Moving up a grid row subtracts 5; from the first row the cursor
	                        // jumps to entry 0.
	                        if (this.cursor >= 5) 
	                        {
	                            this.cursor -= 5;
	                        }
	                        else if (this.cursor > 0) 
	                        {
	                            this.cursor = 0;
	                        }
	                        // The view scrolls to the row holding the cursor; cursor 7 with
	                        // scrollOffset 10 gives scrollOffset 5.
	                        if (this.cursor - this.scrollOffset < 0) 
	                        {
	                            this.scrollOffset = this.cursor / 5 * 5;
	                        }
	                        this.itemIndex = this.cursor;
	                    }
	                    else if (this.screenState == 2) 
	                    {
	                        // The option menu wraps from the first option to the last.
	                        --this.cursor;
	                        if (this.cursor < 0) 
	                        {
	                            this.cursor = this.options.length - 1;
	                        }
	                    }
	                    else if (this.screenState == 3) 
	                    {
	                        // In the quantity state, this key raises the count up to the item's
	                        // count. The opposite key lowers it, down to a minimum of 1.
	                        if (this.cursor < ((Item) this.items.elementAt(this.itemIndex)).count) 
	                        {
	                            ++this.cursor;
	                        }
	                    }
	                    else 
	                    {	                        
	                    	// In the confirm box this key selects choice 0, and the opposite key
	                    	// selects 1, which confirms.
	                    	this.cursor = 0;
	                    }
	                }
	                break;
	            }
				case 2: 
				case 32768: 
	            {
	                if (this.screenState == 0) 
	                {
	                    if (this.screenState == 4) 
	                    {
	                        if (this.cursor == 1) 
	                        {
	                            this.applyOption(this.chosenOption);
	                        }
	                        this.changeState(1, false);
	                        if (this.items.size() == 0) 
	                        {
	                            this.changeState(0, false);
	                        }
	                    }
	                    else 
	                    {
	                        if (this.screenState == 2) 
	                        {
	                            this.selectOption(this.options[this.cursor]);
	                        }
	                        this.changeState(++this.screenState, false);
	                    }
	                }
	                else if (this.screenState == 1) 
	                {
	                    // Moving down a row adds 5, or lands on the last entry when a full row is
	                    // not left; with 12 entries, cursor 8 goes to 11.
	                    if (this.cursor < this.items.size() - 5) 
	                    {
	                        this.cursor += 5;
	                    }
	                    else if (this.cursor < this.items.size() - 1) 
	                    {
	                        this.cursor = this.items.size() - 1;
	                    }
	                    // This keeps the cursor within the 30 visible cells; cursor 30 with
	                    // scrollOffset 0 gives scrollOffset 5.
	                    if (this.cursor - this.scrollOffset > 29) 
	                    {
	                        this.scrollOffset = ((this.cursor - 29) / 5 + 1) * 5;
	                    }
	                    this.itemIndex = this.cursor;
	                }
	                else if (this.screenState == 2) 
	                {
	                    ++this.cursor;
	                    if (this.cursor > this.options.length - 1) 
	                    {
	                        this.cursor = 0;
	                    }
	                }
	                else if (this.screenState == 3) 
	                {
	                    // Lowering the quantity stops at 1.
	                    if (this.cursor > 1) 
	                    {
	                        --this.cursor;
	                    }
	                }
	                else 
	                {
	                    this.cursor = 1;
	                }
	                break;
	            }
				case 4: 
				case 2048: 
	            {
	                // In the category row this key cycles backward through categoryCursors,
	                // wrapping to the last.
	                if (this.screenState == 0) 
	                {
	                    --this.categoryIndex;
	                    if (this.categoryIndex < 0) 
	                    {
	                        this.categoryIndex = this.categoryCursors.length - 1;
	                    }
	                    this.cursor = this.categoryCursors[this.categoryIndex];
	                }
	                else if (this.screenState == 1) 
	                {
	                    if (this.cursor> 0) 
	                    {
	                        --this.cursor;
	                    }
	                    if (this.cursor - this.scrollOffset < 0) 
	                    {
	                        this.scrollOffset = this.cursor / 5 * 5;
	                    }
	                    this.itemIndex = this.cursor;
	                }
	                else if (this.screenState == 2) 
	                {
	                    --this.cursor;
	                    if (this.cursor < 0) 
	                    {
	                        this.cursor = this.options.length - 1;
	                    }
	                }
	                else if (this.screenState == 3) 
	                {
	                    if (this.cursor < ((Item) this.items.elementAt(this.itemIndex)).count) 
	                    {
	                        ++this.cursor;
	                    }
	                }
	                else 
	                {
	                    this.cursor = 1;
	                }
	                break;
	            }
				case 8: 
				case 8192: 
	            {
	                if (this.screenState == 0) 
	                {
	                    ++this.categoryIndex;
	                    if (this.categoryIndex > this.categoryCursors.length - 1) 
	                    {
	                        this.categoryIndex = 0;
	                    }
	                    this.cursor = this.categoryCursors[this.categoryIndex];
	                }
	                else if (this.screenState == 1) 
	                {
	                    // A single step stops at the last entry and never wraps.
	                    if (this.cursor < this.items.size() - 1) 
	                    {
	                        ++this.cursor;
	                    }
	                    if (this.cursor - this.scrollOffset > 29) 
	                    {
	                        this.scrollOffset = ((this.cursor - 29) / 5 + 1) * 5;
	                    }
	                    this.itemIndex = this.cursor;
	                }
	                else if (this.screenState == 2) 
	                {
	                    ++this.cursor;
	                    if (this.cursor > this.options.length - 1) 
	                    {
	                        this.cursor = 0;
	                    }
	                }
	                else if (this.screenState == 3) 
	                {
	                    if (this.cursor > 1) 
	                    {
	                        --this.cursor;
	                    }
	                }
	                else 
	                {
	                    this.cursor = 0;
	                }
	                break;
	            }
				case 16: 
				case 32: 
				case 4096: 
	            {
	                // Choice 1 runs the stored option. Either way the panel returns to the grid,
	                // or to the category row if the bag list is now empty.
	                if (this.screenState == 4) 
	                {
	                    if (this.cursor == 1) 
	                    {
	                        this.applyOption(this.chosenOption);
	                    }
	                    this.changeState(1, false);
	                    if (this.items.size() == 0) 
	                    {
	                        this.changeState(0, false);
	                    }
	                }
	                else 
	                {
	                    // A menu choice is processed before the state advance so selectOption can
	                    // step back first.
	                    if (this.screenState == 2) 
	                    {
	                        this.selectOption(this.options[this.cursor]);
	                    }
	                    this.changeState(++this.screenState, false);
	                }
	                break;
	            }
				// Cancel steps back one state; from state 0 this reaches -1 and closes the panel.
				case 64: 
	            {
	                this.changeState(--this.screenState, false);
	                break;
	            }
			}

			switch (this.screenState) 
			{
				case 0: 
	            {
	                // Every key in the category row reloads the bag list for the chosen category
	                // value.
	                this.savedCursor = this.cursor;
	                this.items = this.parentScreen.bag.listFor(this.savedCursor);
	                this.parentScreen.tooltip = null;
	                break;
	            }
				case 1: 
	            {
	                // While in the grid, each key shows the description of the item under the
	                // cursor, passing the flag true.
	                this.parentScreen.showMessage(ItemUtil.describe((Item) this.items.elementAt(this.cursor)), true);
	                break;
	            }
				case 2: 
	            {
	                this.parentScreen.tooltip = null;
	                break;
	            }
				case 3: 
	            {
	                // Quantity never drops below 1 and is copied from cursor.
	                if (this.cursor <= 0) 
	                {
	                    this.cursor = 1;
	                }
	                this.quantity = this.cursor;
	                break;
	            }
			}
		}
		else 
		{
			// In shop mode the quantity state reverses direction: the keys that move the list
			// cursor back raise the quantity instead.
			switch (GameScreen.keyCode) 
			{
				case 1: 
	            {
	                if (this.screenState != 0) 
	                {
	                    if (this.screenState == 2) 
	                    {
	                        ++this.cursor;
	                    }
	                    else 
	                    {
	                        --this.cursor;
	                    }
	                }
	                break;
	            }
				case 2: 
	            {
	                if (this.screenState == 0) 
	                {
	                    if (this.screenState == 3) 
	                    {
	                        if (this.cursor == 1) 
	                        {
	                            this.buyItem();
	                        }
	                        this.changeState(1, true);
	                    }
	                    else 
	                    {
	                        changeState(++this.screenState, true);
	                    }
	                }
	                else if (this.screenState == 2) 
	                {
	                    --this.cursor;
	                }
	                else 
	                {
	                    ++this.cursor;
	                }
	                break;
	            }
				case 4: 
				case 512: 
				case 2048: 
	            {
	                if (this.screenState == 2) 
	                {
	                    ++this.cursor;
	                }
	                else 
	                {
	                    --this.cursor;
	                }
	                break;
	            }
				case 8: 
				case 8192: 
				case 32768: 
	            {
	                if (this.screenState == 2) 
	                {
	                    --this.cursor;
	                }
	                else 
	                {
	                    ++this.cursor;
	                }
	                break;
	            }
				case 16: 
				case 32: 
				case 4096: 
	            {
	                // In the purchase confirm box, choice 1 buys; either way the panel returns to
	                // the item list.
	                if (this.screenState == 3) 
	                {
	                    if (this.cursor == 1) 
	                    {
	                        this.buyItem();
	                    }
	                    changeState(1, true);
	                }
	                else 
	                {
	                    this.changeState(++this.screenState, true);
	                }
	                break;
	            }
				case 64: 
	            {
	                changeState(--this.screenState, true);
	                break;
	            }
			}
			switch (this.screenState) 
			{
				case 0: 
	            {
	                // The sub-list cursor wraps: with 3 sub-lists, 3 becomes 0 and -1 becomes 2;
	                // the item list is then refiltered.
	                if (this.cursor >= ItemUtil.typeItems[this.category].length) 
	                {
	                    this.cursor = 0;
	                }
	                else if (this.cursor < 0) 
	                {
	                    this.cursor = ItemUtil.typeItems[this.category].length - 1;
	                }
	                this.items = filterItemsByCategory(ItemUtil.typeItems[this.category][this.cursor], this.category);
	                this.savedCursor = this.cursor;
	                break;
	            }
				case 1: 
	            {
	                // Any key restarts the description scroll for the newly highlighted entry.
	                this.descScrollOffset = 0;
	                if (this.cursor < 0) 
	                {
	                    this.cursor = 0;
	                }
	                else if (this.cursor > this.items.size() - 1) 
	                {
	                    this.cursor = this.items.size() - 1;
	                }
	                // A three-row window follows the cursor: scrollOffset 0 with cursor 3 gives
	                // scrollOffset 1, and cursor 0 with scrollOffset 1 moves it back to 0.
	                if (this.cursor > this.scrollOffset + 2) 
	                {
	                    this.scrollOffset = this.cursor - 2;
	                }
	                else if (this.cursor <= this.scrollOffset - 1) 
	                {
	                    --this.scrollOffset;
	                }
	                this.itemIndex = this.cursor;
	                break;
	            }
				case 2: 
	            {
	                // Only a lower bound of 1 applies here; whether the gold is enough is checked
	                // in buyItem.
	                if (this.cursor <= 0) 
	                {
	                    this.cursor = 1;
	                }
	                this.quantity = this.cursor;
	                break;
	            }
				case 3: 
	            {
	                // The confirm choice wraps between 0 and 1. Entering state 3 leaves cursor at
	                // the quantity, so any quantity above 1 starts on choice 0.
	                if (this.cursor < 0) 
	                {
	                    this.cursor = 1;
	                }
	                if (this.cursor > 1) 
	                {
	                    this.cursor = 0;
	                }
	                break;
	            }
			}
		}
		// A repaint follows every key so that paint refreshes selectedItem before the next key.
		GameCanvas.instance.refresh();
	}
}
