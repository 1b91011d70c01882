/*
 * Draws and drives a five-tab in-game menu panel: character stats, bag and equipment, a skill
 * tree, the task list, and an options page for saving, help, sound and returning to the title.
 * open() loads shared images, centres the panel and resets to tab 0 in tab-switch mode (mode -1).
 * paint() draws the frame and title animation, then calls one tab's draw method chosen by mode, or
 * by tab while mode is -1. handleKey() reads GameScreen.keyCode, runs the handler for the current
 * mode and ends with a refresh. Each tab's load method must run before its draw method, because it
 * fills state those draws read, such as items, descLines and the task arrays; the tab-switch keys
 * call it on every move.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//菜单
public final class GameMenuPanel {
    /**
     * Canvas whose player, messages, gold-related state and counters every tab reads and changes;
     * the panel also reaches the canvas through the static GameCanvas.instance.
     */
    private GameCanvas game;
    /**
     * While mode is -1, the side keys only move tabIndex and confirm copies tabIndex into mode, so
     * per-tab key handling never runs in preview.
     */
    private int mode = -1; // -1 = 切换Tab, 0-4 = 属性，行囊，技能，任务，菜单
    /**
     * Meaning depends on the tab: stats 0 = browse, 1 = confirm box; bag 0 = browse, 1 = command
     * popup, 3 = hotkey popup; skills 0 = tree, 1 = options popup; options 0 = main list, 1 =
     * inside the chosen entry.
     */
    private int subState = 0; // 当前子状态
    /**
     * Shared by every tab and reset on most transitions: stat row 0..3, popup row, skill node id,
     * task row, option entry 0..4, save slot 0..2 or sound row 0..1.
     */
    private int cursor = 0;   // 光标位置
    //选项顺序
    private int[] tabOrder = { 0, 1, 3, 2, 4 };
    //背景图
    public static Image background=null;
    //圆角
    private Image frameCorner = null;
    //三角
    private Image arrowSmall = null;
    //按键
    public static Image buttonImage = null;
    //滚动
    private int scrollOffset = 0;
    //标题
    private Animation menuAnim = null;
    /**
     * Picks the title animation sequence and, while mode is -1, which draw method paint calls; the
     * tab-switch keys keep it equal to tabIndex.
     */
    private int tab = 0;
    /**
     * Counts paints; the title shows frame animFrame / 3, so each frame holds for three paints
     * before advancing.
     */
    private int animFrame = 0;
    /**
     * Set in open() to the panel's left edge minus 10. Example: a 240-wide screen gives (240 -
     * 176) / 2 - 10 = 22, so originX + 38 lands at panelX + 28.
     */
    private int originX = 10;
    /**
     * Set in open() to the panel's top edge minus 35, so originY + 54 is panelY + 19.
     */
    private int originY = 35;

    //属性
    private Image engFont  = null;
    private Image statusFont  = null;
    private Image numImage = null;
    private Image swImage = null;//声望
    private Image statusFrame = null;//属性框
    private Image manHead = null;//人像

    //行囊
    private Image cashImage = null;

    private Image selectFrame=null;//选择框

    private Image itemWord=null;//装备类

    /**
     * Label frame for each of the six equipment boxes, taken in row-major order: box (row, col)
     * shows frame slotOrder[row * 2 + col] while its item comes from equipment[row * 2 + col]; box
     * 1, for example, shows label frame 2.
     */
    private int[] slotOrder = { 0, 2, 3, 5, 4, 1 }; 
    /**
     * Index into bagCategories, wrapping over 0..2; it also picks title animation 6 + bagTab.
     */
    private int bagTab=0;
    /**
     * Item category passed to itemsOfCategory for each bag page; the third page lists category 3.
     */
    private int[] bagCategories = { 0, 1, 3 };

    private Image gunzhouImage = null;
    
    /**
     * Item list of the current bag page. It is reloaded after any command that changes the
     * inventory, and the bag drawing and index clamps read its size, so loadBagImages must fill it
     * first.
     */
    private Vector items=null;
    /**
     * Equipment box index 0..5, equal to row * 2 + col in the 3x2 grid.
     */
    private int slotIndex=0;//装备的格位
    /**
     * Absolute index into items, not relative to scrollOffset.
     */
    private int listIndex=0;//背包物品格位
    private int focusMode = 0;// 0 = 分类, 1 = 装备栏, 2 = 背包
    /**
     * Set again at the end of every bag key press from items[listIndex] or equipment[slotIndex];
     * the stat-difference drawing also reads it.
     */
    private Item selectedItem = null;//选择装备
    /**
     * Rebuilt each time a popup opens; the bag and skill tabs share it, and its length bounds the
     * popup cursor.
     */
    private String[] options = null;//命令列表

    //技能
    private Image skillPointImage=null;
    private Image skillAttrImage=null;

    /**
     * Animated pointer position handed to SkillTree.drawTree. It starts at 100,100 and is set to
     * 250,250 when the skill tab is left, so it glides in from there next time.
     */
    private int[] cursorPos={100,100};
    /**
     * Position that cursorPos eases toward; skill moves are ignored until cursorPos has reached
     * it.
     */
    private int[] targetPos = new int[2];
    /**
     * Set by loadSkillImages so each paint aims the pointer at the tree origin until it arrives.
     */
    public boolean moving = false;
    private SkillNode currentNode = null;//选择技能
    private SkillNode nextNode = null;//目标技能
    /**
     * Reused per tab: first visible task row, skill popup row, or which option-page entry is open
     * (0..4, from tabOrder).
     */
    private int subIndex = 0;
    private String[] descLines = null;//介绍
    /**
     * Pixel offset of the auto-scrolling skill description; it grows by 5 per paint and wraps to
     * 0.
     */
    private int scrollPos = 0;

    //任务
    private Image taskFontImage = null;
    private Image task1Image=null;
    private Image task2Image=null;
    /**
     * Number of visible task rows, 76 / (fontHeight + 8). Example: fontHeight 14 gives 76 / 22 = 3
     * rows.
     */
    private int taskRowHeight=0;
    /**
     * Pixel height of one task row, 76 / taskRowHeight; with 3 rows it is 25.
     */
    private int taskRowStep=0;
    private boolean headerSelected=true;//是否选中标题

    //游戏菜单
    private Image optionMenuImage=null;
    private Image opImage=null;
    /**
     * Tab highlighted in tab-switch mode, wrapping over 0..4; confirm copies it into mode.
     */
    private int tabIndex=0;

    //任务列表
    private String[] taskNames=null;
    /**
     * Task indices parallel to taskNames; both are null when no task is active. The options page
     * reuses taskNames for save names and help lines.
     */
    private int[] taskIds=null;

    //音乐
    private boolean soundOn=false;
    /**
     * Copied from Settings on open; the sound page changes it by 10 and clamps it to 0..100.
     */
    private int volume=0;

    //属性顺序
    private int[] statOrder = { 0, 1, 2, 3, 4, 5, 7, 6, 8, 9 };

    //选择二维
    private int[][] gridLayout = {
            {0, 4, 8, 12},
            {1, 5, 9, 13},
            {2, 6, 10, 100},
            {3, 7, 11, 100}
    };

    /**
     * The panel is a fixed 176x208 box centred on screen, and every tab derives positions from
     * (screen - panel) / 2.
     */
    static int panelWidth=176;
    static int panelHeight=208;

    /**
     * While true, bag key handling drives only the appraisal confirm box and returns early.
     */
    private boolean confirmShown=false;
    /**
     * 100 gold per attribute slot; an item with three slots costs 300.
     */
    private int appraisalCost=0;
    /**
     * Choice in the appraisal box, wrapping over 0..1; 1 accepts.
     */
    private int confirmIndex=0;

    /**
     * While true, the options page routes keys to handleStoreConfirm and draws the save-cost box.
     */
    private boolean storeConfirm=false;
    /**
     * Gold charged before a save; set to 500 when the box opens.
     */
    private int storeCost=0;
    private int storeIndex=0;
    /**
     * Set by handleStoreConfirm once the cost is paid; the save step clears it after writing the
     * slot.
     */
    private boolean purchased=false;
    /**
     * When set, the next skill confirm stores the node id into skillHotkeys[subIndex] instead of
     * running a popup command.
     */
    private boolean hotkeyEditing=false;

    /**
     * Only keeps the canvas; images and layout are set later by open().
     */
    public GameMenuPanel(GameCanvas game) {
        this.game = game;
    }

    // 打开菜单时调用，加载资源
    public final void open() {
        background = GfxUtil.loadImageIfMissing(background, "/ui/bg.png");
        skillAttrImage = GfxUtil.loadImageIfMissing(skillAttrImage, "/ui/skillshuxing.png");
        itemWord = GfxUtil.loadImageIfMissing(itemWord, "/ui/itemword.png");
        skillPointImage = GfxUtil.loadImageIfMissing(skillPointImage, "/ui/skillpoint.png");

        frameCorner = GfxUtil.loadImageIfMissing(frameCorner, "/ui/kuangjiao.png");
        arrowSmall = GfxUtil.loadImageIfMissing(arrowSmall, "/ui/xiaojiao.png");

        buttonImage = GfxUtil.loadImageIfMissing(buttonImage, "/ui/gamebutton.png");
        taskFontImage = GfxUtil.loadImageIfMissing(taskFontImage, "/ui/taskFont.png");
        optionMenuImage = GfxUtil.loadImageIfMissing(optionMenuImage, "/ui/option_memu.png");
        opImage = GfxUtil.loadImageIfMissing(opImage, "/ui/op.png");
        task1Image = GfxUtil.loadImageIfMissing(task1Image, "/ui/task1.png");
        task2Image = GfxUtil.loadImageIfMissing(task2Image, "/ui/task2.png");
        // A new Animation is built on every open(), while the image fields are passed back to the
        // loader with their current values.
        menuAnim = new Animation("/ui/menuPackage.ani");

        // 默认加载切换Tab模式
        mode = -1;

        // 默认显示属性Tab
        tab = 0;

        // 加载属性页资源
        loadCommonImages();

        // 计算面板位置
        originX = (GameCanvas.instance.screenWidth - panelWidth) / 2 - 10;
        // Example: a 320-high screen gives (320 - 208) / 2 - 35 = 21.
        originY = (GameCanvas.instance.screenHeight - panelHeight) / 2 - 35;

        // The menu always reopens on the stats tab in tab-switch mode, with the tab index matching
        // tab 0.
        subIndex = 0;
        cursor = 0;
        tabIndex = 0;
        subState = 0;

        // Working copies for the sound page; they reach the game only through Settings.setVolume
        // and musicPlayer.play in handleKey.
        soundOn = GameCanvas.soundEnabled;
        volume = Settings.volume;
    }

    /**
     * Loads the stats-tab images and resets subState; it runs on open and whenever the stats tab
     * is entered or previewed.
     */
    private void loadCommonImages() {
        swImage = GfxUtil.loadImageIfMissing(swImage, "/ui/sw.png");
        engFont = GfxUtil.loadImageIfMissing(engFont, "/ui/eng.png");
        statusFont = GfxUtil.loadImageIfMissing(statusFont, "/ui/statefont.png");
        numImage = GfxUtil.loadImageIfMissing(numImage, "/ui/num.png");
        statusFrame = GfxUtil.loadImageIfMissing(statusFrame, "/ui/statekuang.png");
        manHead = GfxUtil.loadImageIfMissing(manHead, "/ui/manhead.png");
        subState = 0;
    }
    //属性
    private void drawStatusTab(Graphics g) {
        // panelX and panelY are recomputed from the screen on every paint, unlike originX and
        // originY, which open() fixes.
        int panelX = (GameCanvas.instance.screenWidth - panelWidth) / 2; 
        int panelY = (GameCanvas.instance.screenHeight - panelHeight) / 2;
        g.setColor(0x5e405a);
        // Thirty lines two pixels apart shade the band from panelY + 100 to panelY + 158 behind
        // the stat rows.
        for(int i=0;i<30;i++) {
            g.drawLine(panelX+5, panelY+100+(i<<1), panelX+90, panelY+100+(i<<1));
        }
        g.drawImage(manHead, panelX + 5, panelY + 30, 0);
        for(int i = 0; i < 4; i++) {
            // Four 25x13 label frames, 15 px apart, sit beside the level, HP, MP and EXP values
            // drawn further down at rows +36 to +81.
            GfxUtil.drawFrame(g, engFont, panelX + 80, panelY + 32 + i * 15, 25, 13, i);
        }
        // Two columns of five stat rows. Labels come through statOrder, so slots 6 and 7 show
        // frames 7 and 6. Spendable points are drawn only for slots 0..3, the rows cursor can
        // reach.
        for (int col = 0; col < 2; col++) {
            for (int i = 0; i < 5; i++) {
                GfxUtil.drawFrame(g, statusFont, panelX + 10 + col * 90, panelY + 100 + i * 15, 37, 13, statOrder[col * 5 + i]);
                if(col*5+i<4) {
                    game.player.drawStatPoints(g, numImage, col * 5 + i, panelX + 33 + col * 90, panelY + 103 + i * 15);
                }
                game.player.drawStatValue(g, numImage, col * 5 + i, panelX + 55 + col * 90, panelY + 104 + i * 15,1);
            }
        }

        // 绘制等级
        GfxUtil.drawImageDigits(g, numImage, originX + 94+30, panelY + 36, String.valueOf(game.player.level), 1, false);
	    // originX is panelX - 10, so these values sit at panelX + 114; each pair is built as
	    // "current/max" text for the digit image.
	    GfxUtil.drawImageDigits(g, numImage, originX + 94+30, panelY + 51, new StringBuffer(String.valueOf(game.player.hp)).append("/").append(game.player.maxHp).toString(), 1, false);
	    GfxUtil.drawImageDigits(g, numImage, originX + 94+30, panelY + 66, new StringBuffer(String.valueOf(game.player.mp)).append("/").append(game.player.maxMp).toString(), 1, false);
	    GfxUtil.drawImageDigits(g, numImage, originX + 94+30, panelY + 81, new StringBuffer(String.valueOf(game.player.exp)).append("/").append(game.player.maxExp).toString(), 1, false);
    	// 绘制声望
	    g.drawImage(swImage, (GameCanvas.instance.screenWidth - swImage.getWidth())/2, panelY + panelHeight - swImage.getHeight()-5, 0);
		// Reputation uses the first entry of game.reputation and is drawn in digit style 2, under
		// the centred reputation image.
		GfxUtil.drawImageDigits(g, numImage, panelX + (panelWidth - swImage.getWidth())/2+30, panelY + panelHeight - 18, String.valueOf(game.reputation[0]), 2, false);

        // The row frame moves 15 px per cursor step and shows only outside tab-switch mode. In
        // subState 1 the confirm box is drawn, and the pointer goes at the position it returns.
        if(subState==0&&mode!=-1){
            g.drawImage(statusFrame, panelX+5, panelY+95+3+15*cursor, 0);
        }else if(subState==1){
            int[] pos=GfxUtil.drawMessageBox(game, "\u0110\u1ed3ng \u00fd h\u1ecdc ?", g, cursor);
            g.drawImage(GameCanvas.pointerImage, pos[0], pos[1]-5, 0);//尖角
        }

    }

    /**
     * Resets the bag to its first page, unscrolled, with focus on the page tabs, and loads that
     * page's items.
     */
    private void loadBagImages() {
        cashImage=GfxUtil.loadImageIfMissing(cashImage, "/ui/cash.png");
        statusFont=GfxUtil.loadImageIfMissing(statusFont, "/ui/statefont.png");
        numImage=GfxUtil.loadImageIfMissing(numImage, "/ui/num.png");
        
        selectFrame=GfxUtil.loadImageIfMissing(selectFrame, "/ui/xuanzekuang.png");

        itemWord=GfxUtil.loadImageIfMissing(itemWord, "/ui/itemword.png");

        gunzhouImage=GfxUtil.loadImageIfMissing(gunzhouImage, "/ui/gunzhou.png");

        bagTab=0;
        scrollOffset = 0;
        subState = 0;
        focusMode=0;
        // bagTab is 0 here, so this asks for the same category as bagCategories[0].
        items = game.player.itemsOfCategory(bagTab);
    }

    //行囊
    private void drawBagTab(Graphics g) {
        int panelX = (GameCanvas.instance.screenWidth - panelWidth) / 2; 
        int panelY = (GameCanvas.instance.screenHeight - panelHeight) / 2;        
        g.setColor(0x5e405a);
        for(int i=0;i<35;i++) {
            g.drawLine(panelX+5, panelY+30+(i<<1), panelX+85, panelY+30+(i<<1));
        }
        
        // The character figure comes from the avatar cache, keyed by the player's role type and
        // variant.
        Animation.draw(game.avatarCache.get(game.player.roleType,game.player.roleVariant), g, panelX+40, panelY+80, 1, 0, false);
        for(int i = 0; i < 4; i++) {
            GfxUtil.drawFrame(g, statusFont, panelX + 94, panelY + 30 + i * 15, 25, 13, statOrder[i+5]);
            game.player.drawStatValue(g, numImage, i+5, panelX + 120+10, panelY + 35 + i * 15,1);
            // While browsing the list on the equipment page, compares attribute i + 2 of the
            // selected item with the item already in the slot numbered by its typeId. Example: 12
            // against 8 draws "+4"; equal values draw nothing.
            if(focusMode==2 && bagTab==0){
                int difference=ItemUtil.attributeOf(selectedItem, i+2);
                if(game.player.equipment[selectedItem.typeId]!=null){
                    difference-=ItemUtil.attributeOf(game.player.equipment[selectedItem.typeId], i+2);
                }
                if(difference>0){
                    GfxUtil.drawImageDigits(g, numImage, panelX + 143+10, panelY + 35 + i * 15, new StringBuffer("+").append(difference).toString(), 1, false);
                }else if(difference<0){
                    GfxUtil.drawImageDigits(g, numImage, panelX + 143+10, panelY + 35 + i * 15, String.valueOf(difference), 1, false);
                }
            }
        }

        int frameX=0,frameY=0;
        g.setColor(0x000000);
        int labelIndex=0;
        // The 3x2 equipment grid; box (row, col) holds equipment[(row << 1) + col].
        for(int row = 0; row <3; row++) {
            for(int col = 0; col < 2; col++) {
                g.setColor(0x000000);
                g.fillRect(panelX + 8 + col * 50, panelY + 35 + row * 21, 20, 20);
                g.setColor(0xe59c0d);
                g.drawRect(panelX + 8 + col * 50, panelY + 35 + row * 21, 20, 20);
                GfxUtil.drawFrame(g, itemWord, panelX + 10+col*50, panelY + 37+row*21, 16, 16, slotOrder[labelIndex]); 
                labelIndex++;
                if(game.player.equipment[(row<<1)+col]!=null) {
                    ItemUtil.drawItem(game.player.equipment[(row<<1)+col], g, panelX + 11+col*49, panelY + 37+row*21, true);
                }
                // Frame offsets are stored so that panelX - 10 + frameX and panelY - 35 + frameY
                // hit the box. Example: slot 3 gives 67, 91, which places the 22x22 frame at
                // panelX + 57, panelY + 56.
                if(focusMode==1&&(row<<1)+col==slotIndex){
                    frameX=17+col*50;
                    frameY=70+row*21;
                }
            }
        }

        // The list box shows 15 cells, 3 rows of 5, starting at scrollOffset; cell (row, col)
        // holds item row * 5 + col + scrollOffset.
        int totalItems = items.size();
        g.setColor(0xffffff);
        g.drawRect(panelX + 5, panelY + 110, 165, 70);
        
        for(int row = 0; row < 3; row++) {
            for(int col = 0; col < 5; col++) {
                g.setColor(0xe59c0d);
                g.drawRect(panelX + 15 + col * 22, panelY + 115 + row * 21, 20, 20);
                if(row*5+col+scrollOffset<totalItems){
                    ItemUtil.drawItem((Item)items.elementAt(row*5+col+scrollOffset), g, panelX + 17+col*22, panelY + 117+row*21, true);
                }
                if(focusMode==2&&row*5+col+scrollOffset==listIndex){
                    frameX=24+col*22;
                    frameY=150+row*21;
                }
                // If no box matched the focus, the frame falls back to the first list cell, drawn
                // at panelX + 14, panelY + 115.
                if(frameX==0&&frameY==0){
                    frameX=24;
                    frameY=150;
                }
                
            }
        }
        // tick / 5 alternates between frames 0 and 1, so the selection frame blinks every five
        // ticks.
        if(focusMode>0&&subState==0&&mode!=-1){
            if((GameCanvas.tick/5)%2==0){
                GfxUtil.drawFrame(g, selectFrame, panelX - 10 + frameX, panelY - 35 + frameY, 22, 22, 0);
            }else{
                GfxUtil.drawFrame(g, selectFrame, panelX - 10 + frameX, panelY - 35 + frameY, 22, 22, 1);
            }
        }
        // Outside tab-switch mode every branch draws animation 6 + bagTab, since only one category
        // value can equal i. In tab-switch mode the neutral animation 5 is drawn.
        if(subState==0&&mode!=-1&&focusMode!=1){
            for(int i=0;i<5;i++){
                if(i==bagCategories[bagTab]){
                    Animation.draw(menuAnim, g, panelX + 130, panelY + 110,6+bagTab, 0, false );
                }
            }
        }else if(mode!=-1){
            for(int i=0;i<5;i++){
                if(i==bagCategories[bagTab]){
                    Animation.draw(menuAnim, g, panelX + 130, panelY + 110,6+bagTab, 0, false );
                }
            }
        }else{
            Animation.draw(menuAnim, g, panelX + 130, panelY + 110, 5, 0, false );
        }
        
        // Scroll thumb offset uses integer division. Example: 20 items and scrollOffset 10 give 40
        // / 3 = 13, times 10 / 8 = 1, so 13.
        int scrollY=40/(items.size()/8+1)*(scrollOffset/8);
        GfxUtil.drawBorderFrame(g, gunzhouImage, panelX + 144, panelY + 118, 4, scrollY);
        g.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        g.drawImage(cashImage, panelX + (panelWidth - cashImage.getWidth())/2, panelY + panelHeight - 5 - cashImage.getHeight(), 0);
		GfxUtil.drawImageDigits(g, numImage, panelX + (panelWidth - cashImage.getWidth())/2+30, panelY + panelHeight - 18, String.valueOf(GameCanvas.gold), 2, false);

        // Command popup: four characters wide plus 10, and lineHeight + 4 per option plus 6. pageX
        // and pageY subtract frameX + 10 (and frameY + 10), and the draws add it back, so the
        // popup is simply centred on screen.
        if(subState==1||subState==3){
            int buttonW=(game.charWidth<<2)+10;
            int buttonH=options.length*(game.lineHeight+4)+6;
            int pageX = (GameCanvas.instance.screenWidth - buttonW) / 2-frameX-10;
            int pageY = (GameCanvas.instance.screenHeight - buttonH) / 2-frameY-10;
            g.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
            g.setColor(0x000000);
            g.fillRoundRect(pageX+frameX+10, pageY+frameY+10,buttonW,buttonH,20,20);
            g.setColor(0xffff00);
            g.drawRoundRect(pageX+frameX+10, pageY+frameY+10,buttonW,buttonH,20,20);
            g.setColor(0xff4ff7fb);
            for(int i=0;i<options.length;i++){
                g.drawString(options[i],pageX+frameX+5+10, pageY+frameY+5+i*(game.lineHeight+4)+10, 0);
                if(i==cursor){
                    // The pointer sits at the popup's right edge and shifts 0..2 px with tick / 3
                    // % 3.
                    g.drawImage(GameCanvas.pointerImage, pageX+frameX+buttonW+GameCanvas.tick/3%3, pageY+frameY+5+i*(game.lineHeight+4)+10, 0);
                }
            }
        }

        // The appraisal box is drawn last so it covers the popup; confirmIndex picks the
        // highlighted choice.
        if(confirmShown) {
            int[] pos=GfxUtil.drawMessageBox(game,
                    new StringBuffer("Gi\u00e1m \u0111\u1ecbnh c\u1ea7n#").append(appraisalCost).append("/Gold ,X\u00e1c nh\u1eadn\uff1f").toString(),
                    g, confirmIndex);
            g.drawImage(GameCanvas.pointerImage, pos[0] + GameCanvas.tick/3%3, pos[1]-6, 0);
        }
    }

    /**
     * Starts the tree at node 0 with the pointer animating in, and wraps that node's description
     * to 108 px.
     */
    private void loadSkillImages() {
        numImage = GfxUtil.loadImageIfMissing(numImage, "/ui/num.png");
        skillPointImage = GfxUtil.loadImageIfMissing(skillPointImage, "/ui/skillpoint.png");
        skillAttrImage = GfxUtil.loadImageIfMissing(skillAttrImage, "/ui/skillshuxing.png");

        moving = true;
        cursor = 0;
        subState = 0;
        currentNode = SkillTree.nodeById(cursor);
        descLines = GfxUtil.wrapText(SkillTree.describe(game.player, currentNode), 108);

    }

    //技能
    private void drawSkillTab(Graphics g) {
        // Fifty shading lines two pixels apart cover the 100 px tree area across the panel width.
        int panelX = (GameCanvas.instance.screenWidth - panelWidth) / 2;
        int panelY = (GameCanvas.instance.screenHeight - panelHeight) / 2;
        g.setColor(0x5e405a);
        for(int i=0;i<50;i++) {
            g.drawLine(panelX+5, panelY+30+(i<<1), panelX-5+panelWidth, panelY+30+(i<<1));
        }

        g.setColor(0xffffff);
        // The outer 150-high box and the inner 100-high box split the tree area from the
        // description strip below.
        g.drawRect(panelX+5, panelY+30, panelWidth-10, 150);
        g.drawRect(panelX+5, panelY+30, panelWidth-10, 100);

        for(int i=0;i<3;i++){
            GfxUtil.drawFrame(g, skillAttrImage, panelX+10+i*40, panelY+40, 13, 25, i);
        }

        // Two decorative slot grids, 2x4 on the left and 2x3 on the right, are drawn under the
        // tree.
        for(int col=0;col<2;col++){
            for(int row=0;row<4;row++){
                g.setColor(0x000000);
                g.fillRect(panelX+25+col*40, panelY+40+row*22, 20, 20);
                g.setColor(0xe59c0d);
                g.drawRect(panelX+25+col*40, panelY+40+row*22, 20, 20);
            }
        }
        for(int col=0;col<2;col++){
            for(int row=0;row<3;row++){
                g.setColor(0x000000);
                g.fillRect(panelX+110+col*35, panelY+40+row*22, 20, 20);
                g.setColor(0xe59c0d);
                g.drawRect(panelX+110+col*35, panelY+40+row*22, 20, 20);
            }
        }
        
        g.drawImage(skillPointImage, panelX+83+20, panelY+36+75, 0);
        GfxUtil.drawImageDigits(g, numImage, panelX + 132+20, panelY + 41+74, String.valueOf(game.player.skillPoints), 1, false);

        // Tree origin derived from originX and originY, which is panelX + 28, panelY + 19.
        int cursorX=originX+38;
        int cursorY=originY+54;
        // On entry the target is kept at the tree origin + 48, + 31 until reached. After that the
        // target comes from advanceCursor, and moveToward runs on every paint either way.
        if(moving){
            targetPos[0]=cursorX+48;
            targetPos[1]=cursorY+31;
            moveToward(cursorPos,targetPos);
            if(cursorPos[0]==targetPos[0]&&cursorPos[1]==targetPos[1]){
                moving=false;
            }
        }else{
            moveToward(cursorPos,targetPos);
        }
        SkillTree.drawTree(game.player, cursor, g, cursorX, cursorY, 112, 79, cursorPos);

        // The description is clipped to a 112x41 strip. Text starts 41 px below the strip's top
        // and rises 5 px per paint; with lineHeight 14 and 4 lines it wraps once scrollPos passes
        // 16 * 4 + 41 = 105.
        g.setClip(panelX+38, panelY+135, 112, 41);//文本剪枝
        g.setColor(0xffffff);
        for(int i=0;i<descLines.length;i++){
            GfxUtil.drawColoredText(g, descLines[i], panelX+38, panelY+135+i*(game.lineHeight+2)-scrollPos+41, 0);
        }

        scrollPos += 5;
        if(scrollPos > (game.lineHeight+2)*descLines.length+41) {
            scrollPos = 0;
        }

        g.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);

        int imgX=0,imgY=0;
        // imgX and imgY anchor the pointer: next to the tree in subState 0, or beside the options
        // popup in subState 1.
        if(subState==0){
            imgX=cursorX+77;
            imgY=cursorY+39;
        }else if(subState==1) {
            int buttonW=(game.charWidth<<2)+10;
            int buttonH=options.length*(game.lineHeight+4)+6;
            g.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
            g.setColor(0x000000);
            g.fillRoundRect(cursorX+(112-buttonW)/2-45+50, cursorY+(79-buttonH)/2-50+50,buttonW,buttonH,20,20);
            g.setColor(0xffff00);
            g.drawRoundRect(cursorX+(112-buttonW)/2-45+50, cursorY+(79-buttonH)/2-50+50,buttonW,buttonH,20,20);
            g.setColor(0x4e8fd4);
            for(int i=0;i<options.length;i++) {
                g.drawString(options[i], cursorX+(112-buttonW)/2+5-45+50, cursorY+(79-buttonH)/2+5+i*(game.lineHeight+4)-50+50, 0);
            }
            // The popup pointer sits two thirds across the popup and moves down one row of
            // lineHeight + 4 per subIndex.
            imgX=cursorX+(112-buttonW)/2+(buttonW/3<<1);
            imgY=cursorY+(79-buttonH)/2+10+subIndex*(game.lineHeight+4)-47;
        }

        // The pointer is drawn only when the skill tab is active, not in preview.
        // gridLayout[col][row] gives the node id at each grid cell. Example: cursor 6 is
        // gridLayout[2][1], so the pointer goes to imgX + 25, imgY + 2.
        if(mode==2){//显示光标
            for(int col=0;col<4;col++){
                for(int row=0;row<4;row++){
                    if(subState==0){
                        if(cursor==gridLayout[col][row]){
                            g.drawImage(GameCanvas.pointerImage, imgX-55+col*40+GameCanvas.tick/3%3, imgY-20+row*22, 0);
                        }
                    }else{
                        if(cursor==gridLayout[col][row]){
                            g.drawImage(GameCanvas.pointerImage, imgX +GameCanvas.tick/3%3, imgY+45, 0);
                        }
                    }
                }
            }
        }

    }

    /**
     * Collects every task whose state is 1 into taskIds and taskNames and sizes the visible rows.
     * It resets the header selection but leaves cursor to the caller.
     */
    private void loadTaskImages() {
        taskFontImage=GfxUtil.loadImageIfMissing(taskFontImage, "/ui/taskFont.png");
        task1Image=GfxUtil.loadImageIfMissing(task1Image, "/ui/task1.png");
        task2Image=GfxUtil.loadImageIfMissing(task2Image, "/ui/task2.png");

        // Example: fontHeight 14 gives 3 rows with a step of 25 px.
        taskRowHeight=76/(GameScreen.fontHeight+8);
        taskRowStep=76/taskRowHeight;

        subIndex=0;
        headerSelected=true;
        Vector v = new Vector();
        // Each active index is stored as index + TaskTable.baseId and parsed back below, so the
        // ids that reach TaskTable.tasks include that offset.
        for(int i = 0; i < game.player.taskStates.length; i++) {
            if(game.player.taskStates[i] == 1) {
                v.addElement(String.valueOf(i + TaskTable.baseId));
            }
        }
        int count = v.size();
        taskNames = null;
        taskIds = null;
        // With no active tasks, both stay null. Drawing checks taskNames, and moving down checks
        // taskIds.
        if(count == 0) return;
        // Both arrays have exactly one entry per active task, in state-array order.
        taskIds = new int[count];
        taskNames = new String[count];
        for(int j = 0; j < count; j++) {
            taskIds[j] = Integer.parseInt(v.elementAt(j).toString());
            taskNames[j] = TaskTable.tasks[taskIds[j]].name;
        }
    }

    //任务
    private void drawTaskTab(Graphics g) {
        // The row backgrounds are filled first; the striped background drawn next covers every
        // second line of them.
        g.setColor(0x000000);
        for(int i=0;i<taskRowHeight;i++){
            g.fillRect(originX+38, originY+110+i*taskRowStep, 112, taskRowStep-2);
        }

        int panelX = (GameCanvas.instance.screenWidth - panelWidth) / 2;
        int panelY = (GameCanvas.instance.screenHeight - panelHeight) / 2;
        g.setColor(0x5e405a);
        // 76 lines two pixels apart give the 152 px height of the outer box drawn below.
        for(int i=0;i<76;i++) {
            g.drawLine(panelX+5, panelY+30+(i<<1), panelX+5+panelWidth-10, panelY+30+(i<<1));
        }

        g.setColor(0xffffff);
        g.drawRect(panelX+5, panelY+30, panelWidth-10, 55);
        g.drawRect(panelX+5, panelY+30, panelWidth-10, 152);

        // The header title and the list title are frames 0 and 1 of the task font image, centred
        // on screen.
        GfxUtil.drawFrame(g, taskFontImage, (GameCanvas.instance.screenWidth - taskFontImage.getWidth()) / 2, panelY+37, 57, 15, 0);
        GfxUtil.drawFrame(g, taskFontImage, (GameCanvas.instance.screenWidth - taskFontImage.getWidth()) / 2, panelY+90, 57, 15, 1);

        g.drawImage(task1Image, (GameCanvas.instance.screenWidth - taskFontImage.getWidth()) / 2-10-task1Image.getWidth(), panelY+33, 0);
        GfxUtil.drawRegionIfPresent(g, task1Image, 0, 0, 16, 22, 2, (GameCanvas.instance.screenWidth - taskFontImage.getWidth()) / 2+taskFontImage.getWidth()+10, panelY+33, 0);

        g.drawImage(task2Image, (GameCanvas.instance.screenWidth - taskFontImage.getWidth()) / 2-10-task2Image.getWidth(), panelY+86, 0);
        GfxUtil.drawRegionIfPresent(g, task2Image, 0, 0, 12, 22, 2, (GameCanvas.instance.screenWidth - taskFontImage.getWidth()) / 2+taskFontImage.getWidth()+10, panelY+86, 0);
        
        // Shown when currentTask is -1, which the code treats as no current task.
        String name="Kh\u00f4ng";
        g.setColor(0xffffff);

        if(game.player.currentTask!=-1){
            name=TaskTable.tasks[game.player.currentTask].name;
        }
        g.drawString(name, panelX+45, panelY + 59+(22-GameScreen.fontHeight)/2, 0);
        if(taskNames!=null){
            // Draws at most taskRowHeight names, starting from subIndex; the row with index cursor
            // is outlined only when the header is not selected.
            for(int i=0;i < (taskRowHeight>taskNames.length?taskNames.length:taskRowHeight);i++){
                if(!headerSelected&&i+subIndex==cursor){
                    g.setColor(0xB6FF00);
                    g.drawRect(panelX+15, panelY+110+i*taskRowStep, 144, taskRowStep-2-5);
                    g.drawRect(panelX+16, panelY+109+i*taskRowStep, 142, taskRowStep-5);
                    g.setColor(0xff0000);
                }else{
                    g.setColor(0xffffff);
                }
                g.drawString(taskNames[i+subIndex], panelX + 45, panelY + 110+i*taskRowStep+(taskRowStep-2-GameScreen.fontHeight)/2, 0);
            }
        }
        
        g.setColor(0xB6FF00);
        if(headerSelected){
            g.drawRect(panelX + 15, panelY + 58, 144, 22);
            g.drawRect(panelX + 16, panelY + 59, 142, 20);
        }

    }

    /**
     * Keys move between the current-task header and the active-task list, scroll the window of
     * taskRowHeight rows, show a task's intro text, or return to tab-switch mode.
     */
    private void handleTaskKey() {
        switch(GameScreen.keyCode) {
            // Up from list row 0 returns to the header; otherwise cursor moves up, and subIndex
            // follows so the cursor row stays the top visible row.
            case 1:
            case 4:
            case 512:
                if(!headerSelected){
                    if(cursor==0){
                        headerSelected=true;
                    }else{
                        cursor--;
                    }
                }
                if(subIndex>=cursor){
                    subIndex=cursor;
                }
                break;
            case 2:
            case 8:
            case 32768:
                // With no active tasks, down does nothing, so headerSelected stays true and
                // taskIds[cursor] is never read while taskIds is null.
                if(taskIds==null||taskIds.length<=0)return;
                if(headerSelected){
                    headerSelected=false;
                }else{
                    if(cursor<taskIds.length-1){
                        cursor++;
                    }
                }
                // Keeps cursor on the last visible row. Example: 3 rows and cursor 4 give subIndex
                // 2, showing rows 2..4.
                if(cursor-taskRowHeight>=0){
                    subIndex=cursor-taskRowHeight+1;
                }
                break;
            case 16:
            case 32:
            case 4096:
                // The intro shown is the current task when the header is selected, otherwise the
                // listed task at cursor; -1 gives the fallback message.
                int intro=-1;
                if(headerSelected){
                    if(game.player.currentTask!=-1){
                        intro=game.player.currentTask;
                    }
                }else{
                    intro=taskIds[cursor];
                }
                if(intro!=-1){
                    StringBuffer path = new StringBuffer("/option/taskintro/");
                    path.append(intro).append(".txt");
                    String name=GameCanvas.instance.readText(path.toString());
                    // The first character of the text read from the intro file is dropped before
                    // it is shown.
                    name=name.substring(1, name.length());
                    // For kill tasks, appends the count from the first killCounts row whose target
                    // matches killTarget[0], followed by a fixed suffix; with no matching row, no
                    // number is appended.
                    if(TaskTable.tasks[intro].killTarget!=null){
                        name+="\u0110\u00e3 gi\u1ebft ch\u1ebft#";
                        for(int i=0;i<game.killCounts.length;i++){
                            if(game.killCounts[i][0]==TaskTable.tasks[intro].killTarget[0]){
                                name+=game.killCounts[i][1];
                                break;
                            }
                        }
                        name+="/Con";
                    }

                    game.showMessage(name);
                }else{
                    game.showMessage("Kh\u00f4ng nh\u1eadn \u0111\u01b0\u1ee3c nhi\u1ec7m v\u1ee5");
                }                 
                break;
            // Back leaves the tab but keeps the task arrays until they are reloaded.
            case 64:
                mode = -1;
                break;
           
        }
    }

    /**
     * Resets the options page to its main list with the first entry highlighted.
     */
    private void loadOptionImages() {
        optionMenuImage=GfxUtil.loadImageIfMissing(optionMenuImage, "/ui/option_memu.png");
        opImage=GfxUtil.loadImageIfMissing(opImage, "/ui/op.png");
        cursor=0;
        subIndex=0;
        subState=0;
    }

    //游戏菜单
    private void drawOptionTab(Graphics g) {
        // Main list: five entries 24 px apart. The highlighted one is flanked by the arrow image
        // and a transformed copy, which shift 1 px every five ticks.
        if(subState==0) {
            for (int i = 0;i<5;i++){
                if(i==cursor&&subState==0&&mode!=-1){
                    g.drawImage(opImage, originX+26+15+GameCanvas.tick/5%2, (GameCanvas.instance.screenHeight-110)/2 + i * 24+2, 0);
                    GfxUtil.drawRegionIfPresent(g, opImage, 0, 0, 23, 18, 2, originX+137-5-GameCanvas.tick/5%2, (GameCanvas.instance.screenHeight-110)/2 + i * 24+2, 0);
                }
                GfxUtil.drawFrame(g, optionMenuImage, (GameCanvas.instance.screenWidth - optionMenuImage.getWidth())/2, (GameCanvas.instance.screenHeight-110)/2 + 5 + i * 24, 57, 15, i);
            }
        }else if(subState==1) {
            // subIndex holds the entry opened from the main list via tabOrder: 2 = help lines, 1 =
            // save slots, 3 = sound, 4 = return to title.
            if(subIndex==2) {
                g.setColor(0xffffff);
                cursor=GfxUtil.drawScrollableList(GameCanvas.instance, g, taskNames, cursor,
                        originX+29, originY+62, 140, 150, false);
            }else if(subIndex==1) {
                for(int i=0;i<3;i++) {
                    g.setColor(0x000000);
                    g.fillRect(originX+47, originY+20+55+i*45, 94, 20);
                    if(i==cursor){
                        g.setColor(0xffe400);
                        g.fillRect(originX+49, originY+20+57+i*45, 90, 16);
                        g.setColor(0xff8a00);
                        g.fillRect(originX+51, originY+20+59+i*45, 86, 12);
                        g.drawImage(opImage, originX+26-5+GameCanvas.tick/5%2, originY+20+53+i*45, 0);
                        GfxUtil.drawRegionIfPresent(g, opImage, 0, 0, 23, 18, 2, originX+137+7-GameCanvas.tick/5%2, originY+20+53+i*45, 0);
                    }else{
                        g.setColor(0xf5e2c1);
                        g.fillRect(originX+49, originY+20+57+i*45, 90, 16);
                        g.setColor(0xD1C0A5);
                        g.fillRect(originX+51, originY+20+59+i*45, 86, 12);
                    }
                    g.setColor(0x000000);
                    g.drawString(taskNames[i], originX+51+(86-GameScreen.font.stringWidth(taskNames[i]))/2,
                            originY+20+59+i*45+(12-game.lineHeight)/2, 0);
                }
                if(storeConfirm){
                    int[] pos=GfxUtil.drawMessageBox(game,
                            new StringBuffer("L\u01b0u tr\u1eef c\u1ea7n#").append(storeCost).append("/Gold ,X\u00e1c nh\u1eadn\uff1f").toString(),
                            g, storeIndex);
                    g.drawImage(GameCanvas.pointerImage, pos[0]+GameCanvas.tick/3%3, pos[1]-6, 0);

                }
            }else if(subIndex==3) {
                // Each sound label is red only when it matches soundOn and the first row is
                // selected.
                g.setColor(0xffffff);
                if(soundOn&&cursor==0){
                    g.setColor(0xff0000);
                }
                g.drawString("M\u1edf \u00e2m", originX+42, originY+20+51, 0);

                g.setColor(0xffffff);
                if(soundOn==false&&cursor==0){
                    g.setColor(0xff0000);
                }
                g.drawString("T\u1eaft \u00e2m", originX+98, originY+20+51, 0);

                g.setColor(0xffffff);
                // Ten bars grow by 8 px each. Bars below volume / 10 are filled, and the next one
                // is red when the volume row is selected. Example: volume 40 fills bars 0..3 and
                // reds bar 4; at 100 every bar is filled and none is red.
                int count=volume/10;
                for(int i=0;i<10;i++){
                    if(i<count) {
                        g.fillRect(originX+45+i*10, originY+20+177-i*8, 5, i*8+1);
                    }else if(i==count&&cursor==1){
                        g.setColor(0xff0000);
                        g.fillRect(originX+45+i*10, originY+20+177-i*8, 5, i*8+1);
                        g.setColor(0xffffff);
                    }else{
                        g.drawRect(originX+45+i*10, originY+20+177-i*8, 5, i*8+1);
                    }
                }
            }
        }

        // The return-to-title box reuses cursor as its choice, 1 meaning return.
        if(subState==1&&subIndex==4){
            int[] pos=GfxUtil.drawMessageBox(game,"Tr\u1edf v\u1ec1 menu ch\u00ednh", g, cursor);
            g.drawImage(GameCanvas.pointerImage, pos[0]+GameCanvas.tick/3%3, pos[1]-6, 0);
        }
    }

    // 绘制菜单
    public final void paint(Graphics g) {
        // 黑色背景
        g.setColor(0x000000); 
        // Paint order matters: clear the screen, draw the panel frame and decorations, then the
        // title, then the tab content, so overlays drawn by the tabs end up on top.
        g.fillRect(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);

        g.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        
        g.setColor(0x000000);
        // The rounded panel is filled black and outlined yellow at the centred panelWidth x
        // panelHeight position.
        g.fillRoundRect((GameCanvas.instance.screenWidth - panelWidth)/2, (GameCanvas.instance.screenHeight - panelHeight)/2, panelWidth, panelHeight, 20, 20);
        g.setColor(0xffff00);
        g.drawRoundRect((GameCanvas.instance.screenWidth - panelWidth)/2, (GameCanvas.instance.screenHeight - panelHeight)/2, panelWidth, panelHeight, 20, 20);
        g.setClip(0, 0, GameCanvas.instance.screenWidth, GameCanvas.instance.screenHeight);
        
        // 矩形框的圆角
        g.drawImage(frameCorner, (GameCanvas.instance.screenWidth - panelWidth)/2-10, (GameCanvas.instance.screenHeight - panelHeight)/2+panelHeight-45, 0);//左下
        // The second corner is drawn from the same 55x55 image, placed at the opposite corner.
        GfxUtil.drawRegionIfPresent(g, frameCorner, 0, 0, 55, 55, 2, (GameCanvas.instance.screenWidth - panelWidth)/2-10+panelWidth-35, (GameCanvas.instance.screenHeight - panelHeight)/2+panelHeight-45, 0);//右下
        // Two copies of the small arrow are drawn side by side, centred under the panel's bottom
        // edge.
        g.drawImage(arrowSmall, (GameCanvas.instance.screenWidth - (arrowSmall.getWidth() << 1)) / 2, (GameCanvas.instance.screenHeight - panelHeight) / 2 + panelHeight, 0);
		GfxUtil.drawRegionIfPresent(g, arrowSmall, 0, 0, 21, 11, 2, (GameCanvas.instance.screenWidth - (arrowSmall.getWidth() << 1) )/ 2+arrowSmall.getWidth(), (GameCanvas.instance.screenHeight - panelHeight) / 2 + panelHeight, 0);

        // buttonImage holds three equal-width frames. The left button always uses frame 0; the
        // right one uses frame 1 in tab-switch mode and frame 2 inside a tab.
        GfxUtil.drawFrame(g, buttonImage, (GameCanvas.instance.screenWidth - panelWidth)/2+5, (GameCanvas.instance.screenHeight - panelHeight)/2+panelHeight-5-buttonImage.getHeight(), (buttonImage.getWidth()/3), buttonImage.getHeight(), 0);
        if(mode==-1){
            GfxUtil.drawFrame(g, buttonImage, (GameCanvas.instance.screenWidth - panelWidth)/2+panelWidth-(buttonImage.getWidth()/3)-5, (GameCanvas.instance.screenHeight - panelHeight)/2+panelHeight-5-buttonImage.getHeight(), (buttonImage.getWidth()/3), buttonImage.getHeight(), 1);
        }else{
            GfxUtil.drawFrame(g, buttonImage, (GameCanvas.instance.screenWidth - panelWidth)/2+panelWidth-(buttonImage.getWidth()/3)-5, (GameCanvas.instance.screenHeight - panelHeight)/2+panelHeight-5-buttonImage.getHeight(), (buttonImage.getWidth()/3), buttonImage.getHeight(), 2);
        }

        // 标题
        Animation.draw(menuAnim, g, GameCanvas.instance.screenWidth / 2,(GameCanvas.instance.screenHeight - panelHeight) / 2+25 ,tab, animFrame / 3, false );
        // 标题帧更新
        if (animFrame < Animation.frameCount(menuAnim, tab) * 3 - 1) {
            // Example: a 4-frame title makes animFrame run 0..11 before wrapping, showing frames
            // 0..3.
            animFrame++;
        } else {
            animFrame = 0;
        }

        // In tab-switch mode the tab is previewed with the same draw method, and each draw method
        // checks mode != -1 before showing its cursors.
        switch (mode) {
            case -1: // 切换标题模式
                switch (tab) {
                    case 0: drawStatusTab(g); break;// 属性
                    case 1: drawBagTab(g); break;// 行囊
                    case 2: drawSkillTab(g); break;// 技能
                    case 3: drawTaskTab(g); break;// 任务
                    case 4: drawOptionTab(g); break;// 游戏菜单
                }
                break;
            case 0: drawStatusTab(g); break;// 属性
            case 1: drawBagTab(g); break;// 行囊
            case 2: drawSkillTab(g); break;// 技能
            case 3: drawTaskTab(g); break;// 任务
            case 4: drawOptionTab(g); break;// 游戏菜单
        }
    }

    /**
     * Moves pos halfway to target on each axis, with Java division truncating toward zero, plus
     * one extra step when the gap is 1. Example: from 100 toward 130 it goes 115, 122, 126, 128,
     * 129, 130.
     */
    private static void moveToward(int[] pos, int[] target) {
        int dx = pos[0] - target[0];
        int dy = pos[1] - target[1];

        if(dx < 0) {
            pos[0] -= dx / 2;
            if(dx == -1) {
                pos[0]++;
            }
        } else if(dx > 0) {
            pos[0] -= dx / 2;
            if(dx == 1) {
                pos[0]--;
            }
        }
        if(dy < 0) {
            pos[1] -= dy / 2;
            if(dy == -1) {
                pos[1]++;
            }
        } else if(dy > 0) {
            pos[1] -= dy / 2;
            if(dy == 1) {
                pos[1]--;
            }
        }
    }

    /**
     * Handles the 500-gold save box: other keys toggle the choice over 0..1, confirm with choice 1
     * charges and sets purchased when gold suffices, and confirm or back always closes the box.
     */
    private void handleStoreConfirm(){
        switch(GameScreen.keyCode){
            case 1:
            case 4:
            case 512:
            case 2048:
                this.storeIndex--;
                break;
            case 2:
            case 8:
            case 8192:
            case 32768:
                this.storeIndex++;
                break;
            case 16:
            case 4096:
                if(storeIndex==1){
                    if(GameCanvas.gold>=storeCost){
                        GameCanvas.gold-=storeCost;
                        purchased=true;
                    }else{
                        game.showMessage("Gold kh\u00f4ng \u0111\u1ee7");
                    }
                }
                storeConfirm=false;
                break;
            case 64:
                storeConfirm=false;
                break;
        }

        // Wraps the choice so that stepping past either end lands on the other.
        if(storeIndex<0){
            storeIndex=1;
        }else if(storeIndex>1){
            storeIndex=0;
        }
    }

    /**
     * Sets one passive bonus pair from the level of the skill at cursor; values are replaced, not
     * added. Example: level 3 at node 2 gives hpBonus 150 and hpRegenBonus 15; at node 3 it gives
     * attack 12 and defense 6.
     */
    private void applySkillBonus(){
        if(cursor==2){
            game.player.hpBonus=game.player.skills[2].level*50;
            game.player.hpRegenBonus=game.player.skills[2].level*5;
        }
        if(cursor==6){
            game.player.mpBonus=game.player.skills[6].level*30;
            game.player.mpRegenBonus=game.player.skills[6].level*3;
        }
        if(cursor==3){
            game.player.attackBonus=game.player.skills[3].level<<2;
            game.player.defenseBonus=game.player.skills[3].level<<1;
        }
        if(cursor==10){
            game.player.critBonus=game.player.skills[10].level;
        }
        if(cursor==7){
            game.player.dodgeBonus=game.player.skills[7].level*10;
        }
        if(cursor==11){
            game.player.speedBonus=game.player.skills[11].level*6;
        }
    }

    /**
     * Jumps cursor to nextNode and refreshes the description. The pointer is displaced by the
     * offset between the two nodes and eases back to its old screen coordinates over the next
     * paints; moves wait until it arrives.
     */
    private void advanceCursor(){
        int[] offset=SkillTree.offsetBetween(cursor,nextNode.id);
        targetPos[0]=cursorPos[0];
        targetPos[1]=cursorPos[1];
        cursorPos[0] += offset[0];
        cursorPos[1] += offset[1];
        cursor=nextNode.id;
        currentNode=nextNode;
        descLines = GfxUtil.wrapText(SkillTree.describe(game.player, currentNode), 108);
        scrollPos=0;
    }

    /**
     * Dispatches the pressed key on mode. The label lets nested handlers leave the whole switch
     * with break menu, and the refresh after the switch still runs in that case.
     */
    public final void handleKey() {
        menu:
        switch (mode) {
            case -1: // 切换标题模式
                switch (GameScreen.keyCode) {
                    case 2:
                    case 16:
                    case 32:
                    case 4096:
                        // Confirm or down enters the highlighted tab, loads its state, then clears
                        // cursor.
                        mode = tabIndex;
                        switch (tabIndex) {
                            
                            case 0: loadCommonImages(); break;
                            case 1: loadBagImages(); break;
                            case 2: loadSkillImages(); break;
                            case 3: loadTaskImages(); break;
                            case 4: loadOptionImages(); break;
                        }
                       
                        cursor=0;
                        break;
                    case 4:
                    case 512:
                    case 2048:
                        // Side moves wrap over 0..4 and reload the tab so the preview draws
                        // current data.
                        tabIndex--;
                        if(tabIndex==-1) tabIndex=4;
                        tab=tabIndex;
                        switch (tabIndex) {
                            case 0: loadCommonImages(); break;
                            case 1: loadBagImages(); break;
                            case 2: loadSkillImages(); break;
                            case 3: loadTaskImages(); break;
                            case 4: loadOptionImages(); break;
                        }
                        break;
                    case 8:
                    case 8192:
                    case 32768:
                        tabIndex++;
                        if (tabIndex > 4) tabIndex = 0;
                        tab=tabIndex;
                        switch (tabIndex) {
                            case 0: loadCommonImages(); break;
                            case 1: loadBagImages(); break;
                            case 2: loadSkillImages(); break;
                            case 3: loadTaskImages(); break;
                            case 4: loadOptionImages(); break;
                        }
                        break;
                    // Back in tab-switch mode closes the whole menu.
                    case 64:
                        close();//关闭
                        break;
                }
                break;

            case 0: // 属性
                // Stats tab: in subState 0 the up and down keys cycle cursor over 0..3; in the
                // confirm box they toggle between choices 0 and 1.
                switch (GameScreen.keyCode) {
                	case 1:
                    case 512:
                        if(subState==1&&cursor==0){
                            cursor=1;
                        }else{
                            cursor--;
                            if(cursor<0){
                                cursor=3;
                            }
                        }
                        break;
                    case 2:
                    case 32768:
                        if(subState==1&&cursor==1){
                            cursor=0;
                        }else{
                            cursor++;
                            if(cursor>3){
                                cursor=0;
                            }
                        }
                        break;
                    // In subState 0 this removes a point from the stat at cursor; in the box it
                    // selects choice 1. The 8/8192 keys add a point, or select choice 0.
                    case 4:
                    case 2048:
                        if(subState==1&&cursor==0){
                            cursor=1;
                        }else{
                            if(subState==0) game.player.addStatPoint(cursor,-1);
                        }
                        break;
                    case 8:
                    case 8192:
                        if(subState==1&&cursor==1){
                            cursor=0;
                        }else{
                            if(subState==0) game.player.addStatPoint(cursor,1);
                        }
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        // In the box, choice 1 applies pending points and any other choice reverts
                        // them. If points are still pending afterwards, including straight from
                        // browsing, the box opens with cursor 0.
                        if(subState==1){
                            if(cursor==1){
                                game.player.applyStatChanges();
                            }else{
                                game.player.revertStatChanges();
                            }
                            subState=0;
                        }
                        if(game.player.hasPendingStats()){
                            subState++;
                            cursor=0;
                        }
                        break;
                    // Back with pending points opens the confirm box instead of leaving, so
                    // changes are applied or reverted first.
                    case 64: // 返回
                        if(subState==0){
                            if(game.player.hasPendingStats()){
                                subState++;
                            }else{
                                mode = -1;
                            }
                        }
                        cursor=0;
                        break;
                }
                break;
                
            case 1: // 行囊
                // Set only by the back key, so that leaving the bag does not show item info again
                // during the selection update below.
                boolean dontUpdateSelection = false;//不显示物品信息
                
                // Appraisal box: moves toggle confirmIndex. Accept charges appraisalCost and
                // re-rolls the item's attributes, or shows a message when gold is short; any
                // confirm or back closes the box.
                if(confirmShown) {//鉴定确认
                    switch(GameScreen.keyCode){
                        case 1:
                        case 4:
                        case 512:
                        case 2048:
                            confirmIndex--;
                            break;
                        case 2:
                        case 8:
                        case 8192:
                        case 32768:
                            confirmIndex++;
                            break;
                        case 16:
                        case 4096:
                            if(confirmIndex==1){
                                if(GameCanvas.gold>=appraisalCost){
                                    GameCanvas.gold-=appraisalCost;

                                    // 开始重新随机词条
                                    Item item = selectedItem;
                                    // Tracks attribute numbers already drawn, so each slot gets a
                                    // distinct one; with 15 possible numbers, this needs at most
                                    // 15 slots.
                                    int[] positions = new int[item.attributes.length];
                                    for (int k = 0; k < positions.length; k++) {
                                        positions[k] = -1; // 初始标记未使用
                                    }

                                    for (int k = 0; k < item.attributes.length; k++) {
                                        int attr;
                                        boolean conflict;

                                        // Redraws until the number is unused and records it in the
                                        // first free entry of positions.
                                        do {
                                            // 随机抽取属性编号
                                            attr = GfxUtil.randomBelow(15);
                                            conflict = false;

                                            // 检查是否已被使用
                                            for (int p = 0; p < positions.length; p++) {
                                                if (positions[p] == attr) {
                                                    conflict = true;
                                                    break;
                                                }
                                            }

                                            if (!conflict) {
                                                // 找一个空位记录
                                                for (int p = 0; p < positions.length; p++) {
                                                    if (positions[p] == -1) {
                                                        positions[p] = attr;
                                                        break;
                                                    }
                                                }
                                            }

                                        } while (conflict);
                                        // The slot stores a value picked at random from the list
                                        // valuesForAttribute returns for the drawn number.
                                        int[] values=ItemUtil.valuesForAttribute(attr);
                                        // 设置新的属性值
                                        item.attributes[k] = values[GfxUtil.randomBelow(values.length)];
                                    }
                                    game.showMessage("Gi\u00e1m \u0111\u1ecbnh trang b\u1ecb th\u00e0nh c\u00f4ng");
                                }else{
                                    game.showMessage("Gold kh\u00f4ng \u0111\u1ee7");
                                }
                            }
                            confirmShown=false;
                            break;
                        case 64:
                            confirmShown=false;
                            break;
                    }
                    
                    if(confirmIndex<0){
                        confirmIndex=1;
                    }else if(confirmIndex>1){
                        confirmIndex=0;
                    }

                    GameCanvas.instance.refresh();
                    
                    // Leaves the bag handler here, so the selection update below is skipped while
                    // the box is handled.
                    break;
                }

                switch (GameScreen.keyCode) {
                    case 1:
                    case 512:
                        // Up from the page tabs enters the equipment grid; in the grid it moves up
                        // a row; in the list it moves up five, returning to the tabs when it
                        // passes index 0.
                        if(subState==0){
                            if(focusMode==0){
                                focusMode=1;
                            }else if(focusMode==1){//上移格子
                                slotIndex-=2;
                                if(slotIndex<0){
                                    slotIndex=0;
                                }
                            }else if(focusMode==2){//上移物品
                                listIndex-=5;
                                if(listIndex<0){
                                    listIndex=0;
                                    focusMode=0;
                                }
                                // Scrolls back to the row start. Example: listIndex 2 with
                                // scrollOffset 5 sets scrollOffset to 0.
                                if(listIndex - scrollOffset < 0) scrollOffset = (listIndex / 5) * 5;
                            }
                        }else if(subState==1||subState==3){
                            cursor--;
                            if(cursor<0){
                                cursor=options.length-1;
                            }
                        }
                        break;
                    case 2:
                    case 32768:
                        if(subState==0){
                            // Down enters the list only when the page has items; from the grid's
                            // last row it returns to the tabs.
                            if(focusMode==0&&items.size()!=0){
                                focusMode = 2;
                            }else if(focusMode==1){//下移格子
                                slotIndex+=2;
                                if(slotIndex > 5) {
                                    slotIndex = 5;
                                    focusMode=0;
                                }
                            }else if(focusMode==2){//下移物品
                                listIndex+=5;
                                if(listIndex>=items.size()) {
                                    listIndex=items.size()-1;
                                }
                                // Keeps the cursor inside the 15-cell window. Example: listIndex
                                // 17 with scrollOffset 0 gives ((17 - 14) / 5 + 1) * 5 = 5.
                                if(listIndex-scrollOffset>14) {
                                    scrollOffset = ((listIndex - 14) / 5 + 1 )*5;
                                }
                            }
                        }else if(subState==1||subState==3){
                            cursor++;
                            if(cursor>=options.length){
                                cursor=0;
                            }
                        }
                        break;
                    case 4:
                    case 2048:
                        if(subState==0){
                            // On the page tabs the side keys switch pages and reload items; in the
                            // grid and list they move one cell, returning to the tabs past the
                            // ends.
                            if(focusMode==0){//切换页签
                                bagTab--;
                                if(bagTab<0) bagTab = 2;
                                items = game.player.itemsOfCategory(bagCategories[bagTab]);
                            }else if(focusMode == 1){
                                slotIndex--;
                                if(slotIndex < 0) slotIndex = 0;
                            }else if(focusMode==2){
                                listIndex-=1;
                                if(listIndex<0){
                                    listIndex=0;
                                    focusMode=0;
                                }
                                if(listIndex - scrollOffset < 0) scrollOffset = (listIndex / 5) * 5;
                            }
                        }
                        break;
                    case 8:
                    case 8192:
                        if(subState==0){
                            if(focusMode==0){//切换页签
                                bagTab++;
                                if(bagTab>bagCategories.length-1) bagTab=0;
                                items=game.player.itemsOfCategory(bagCategories[bagTab]);
                            }else if(focusMode==1){
                                slotIndex++;
                                if(slotIndex>5){
                                    slotIndex=5;
                                    focusMode=0;
                                }
                            }else if(focusMode==2){
                                listIndex+=1;
                                if(listIndex>=items.size()) {
                                    listIndex=items.size()-1;
                                }
                                if(listIndex-scrollOffset>14) {
                                   scrollOffset = ((listIndex - 14) / 5 + 1) * 5;
                                }
                            }
                        }
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        // Confirm on the tabs only refreshes and exits the handler. On an empty
                        // equipment box subState is decremented so the increment below leaves it
                        // at 0; otherwise a popup opens with options chosen by item category.
                        if(subState==0){
                            game.pendingText=null;
                            if(focusMode==0){
                                GameCanvas.instance.refresh();
                                break menu;
                            }else if(focusMode==1){
                                selectedItem=game.player.equipment[slotIndex];
                                if(selectedItem != null) {
                                    options = new String[1];
                                    options[0]="Th\u00e1o ra";
                                }else{
                                    subState--;
                                }
                            }else if(focusMode==2){
                                if(ItemUtil.defs[selectedItem.typeId].category == 0){
                                    options = new String[4];
                                    options[0]="Trang b\u1ecb";
                                    options[1]="G.\u0111\u1ecbnh";
                                    options[2]="S\u1eafp x\u1ebfp";
                                    options[3]="Chi ti\u1ebft";
                                }else if(ItemUtil.defs[selectedItem.typeId].category == 2){
                                    options = new String[3];
                                    options[0]="Th\u1ea3 nu\u00f4i";
                                    options[1]="Ch\u0103m s\u00f3c th\u00fa nu\u00f4i";
                                    options[2]="Hu\u1ea5n luy\u1ec7n th\u00fa nu\u00f4i";
                                }else if(ItemUtil.defs[selectedItem.typeId].category == 1){
                                    options = new String[4];
                                    options[0]="S\u1eed d\u1ee5ng";
                                    options[1]="Hotkey";
                                    options[2]="S\u1eafp x\u1ebfp";
                                    options[3]="Chi ti\u1ebft";
                                }else{
                                    options = new String[2];
                                    options[0]="S\u1eafp x\u1ebfp";
                                    options[1]="Chi ti\u1ebft";
                                }
                            }

                            subState++;
                            cursor=0;
                        }else if(subState==1) {
                            game.pendingText=null;
                            // Popup commands are matched on the option text; two strings map to
                            // sortItems, and two map to equip.
                            String command = options[cursor];//用于判断指令
                            if(command.equals("S\u1eafp x\u1ebfp")||command.equals("Ch\u0103m s\u00f3c th\u00fa nu\u00f4i")) {
                                game.player.sortItems();
                                listIndex=0;
                                scrollOffset=0;
                                items = game.player.itemsOfCategory(bagCategories[bagTab]);
                            }else if(command.equals("Trang b\u1ecb")||command.equals("Th\u1ea3 nu\u00f4i")) {
                                game.player.equip(selectedItem);
                                // After equipping from the list, listIndex steps back one so it
                                // stays within the shorter list.
                                if(listIndex>0){
                                    listIndex--;
                                }
                                items = game.player.itemsOfCategory(bagCategories[bagTab]);
                            }else if(command.equals("Chi ti\u1ebft")||command.equals("Hu\u1ea5n luy\u1ec7n th\u00fa nu\u00f4i")) {
                                game.showMessage(ItemUtil.describe(selectedItem));
                            }else if(command.equals("G.\u0111\u1ecbnh")){
                                // Appraisal is refused for items with no attributes or whose first
                                // attribute is not -1; otherwise the cost is set and the confirm
                                // box opens.
                                Item item = selectedItem;
                                if(item.attributes == null) {
                                    game.showMessage("Trang b\u1ecb n\u00e0y kh\u00f4ng th\u1ec3 gi\u00e1m \u0111\u1ecbnh");
                                } else if(item.attributes[0] != -1) {
                                    game.showMessage("Trang b\u1ecb n\u00e0y \u0111\u00e3 gi\u00e1m \u0111\u1ecbnh");
                                } else {
                                    // 让玩家选择是否消耗金币重新随机属性
                                    appraisalCost = item.attributes.length * 100;
                                    confirmShown = true;
                                }
                            } else if(command.equals("Hotkey")) {
                                options=new String[2];
                                options[0]="Ph\u00edm*";
                                options[1]="Ph\u00edm#";
                                // Set to 4 so the decrement after this chain leaves the hotkey
                                // popup at subState 3.
                                subState=4;
                               
                            }else if(command.equals("S\u1eed d\u1ee5ng")) {
                                // When only one of the item is left, the list cursor returns to 0.
                                if(selectedItem.count==1) listIndex=0;
                                game.player.useItem(selectedItem, false);
                                items = game.player.itemsOfCategory(bagCategories[bagTab]);
                            }else if(command.equals("Th\u00e1o ra")) {
                                game.player.unequip(selectedItem);
                                items = game.player.itemsOfCategory(bagCategories[bagTab]);
                            }
                            subState--;
                            cursor=0;
                        }else if(subState==3) {//选择hotkey
                            // The hotkey popup's cursor 0 or 1 chooses which itemHotkeys row
                            // stores the item's typeId and variant.
                            game.player.itemHotkeys[cursor][0]=selectedItem.typeId;
                            game.player.itemHotkeys[cursor][1]=selectedItem.variant;

                            subState=0;
                        }
                        break;
                    case 64://返回
                        // Back from browsing clears the selection, focus and item info and leaves
                        // the tab; back from a popup only closes it.
                        if(subState==0){
                            selectedItem=null;
                            this.focusMode=0;
                            slotIndex=0;
                            listIndex=0;
                            dontUpdateSelection=true;
                            game.itemInfo=null;
                            mode=-1;
                            
                            game.pendingText=null;
                        }else{
                            subState=0;
                        }
                        cursor=0;
                        break;
                }

                // 选中状态
                if(focusMode==2){
                    // Refreshes selectedItem after every bag key. An empty list drops focus back
                    // to the tabs, and grid focus shows the equipped item's info unless the bag is
                    // being left.
                    if(items.size() == 0) {
                        listIndex = 0;
                        focusMode = 0;
                    }else{
                        selectedItem = (Item)items.elementAt(listIndex);
                    }
                }else if(focusMode==1){
                    selectedItem = game.player.equipment[slotIndex];
                    if(selectedItem != null && dontUpdateSelection ==false) {
                        game.showInfo(ItemUtil.describe(selectedItem), true);
                    }
                } else { 
                    game.itemInfo = null; 
                }
               
                if(selectedItem==null) {
                    game.itemInfo = null;
                }
                break;
                
            case 2: // 技能
                
                // Skill tab: tree moves are accepted only when cursorPos has reached targetPos; in
                // the popup the up and down keys cycle subIndex over options.
                switch (GameScreen.keyCode) {
                    case 1:
                    case 512:
                        // 上
                        if(subState==0){
                            // 鼠标移动完之后再点击才有效
                            if(targetPos[0]==cursorPos[0]&&targetPos[1]==cursorPos[1]){
                                nextNode=SkillTree.previousNode(currentNode);
                                if(nextNode!=null) {
                                    advanceCursor();
                                }
                            }
                        }else if(subState==1||subState==2){
                            subIndex--;
                            if(subIndex<0){
                                subIndex=options.length-1;
                            }
                        }
                        break;
                    case 2:
                    case 32768:
                        // 下
                        if(subState==0){
                            // 鼠标移动完之后再点击才有效
                            if(targetPos[0]==cursorPos[0]&&targetPos[1]==cursorPos[1]){
                                nextNode=SkillTree.nextNode(currentNode);
                                if(nextNode!=null) {
                                    advanceCursor();
                                }
                            }
                        }else if(subState==1||subState==2){
                            subIndex++;
                            if(subIndex>=options.length){
                                subIndex=0;
                            }
                        }
                        break;
                    case 4:
                    case 2048:
                        if(subState==0){
                            // 鼠标移动完之后再点击才有效
                            if(targetPos[0]==cursorPos[0]&&targetPos[1]==cursorPos[1]){
                                // The 4/2048 and 8/8192 keys use nodeAt at the same column with
                                // the row one less or one more; a null node leaves the cursor in
                                // place.
                                nextNode=SkillTree.nodeAt(currentNode.column,currentNode.row - 1);
                                if(nextNode!=null) {
                                    advanceCursor();
                                }
                            }
                        }
                        break;
                    case 8:
                    case 8192:
                        if(subState==0){
                            // 鼠标移动完之后再点击才有效
                            if(targetPos[0]==cursorPos[0]&&targetPos[1]==cursorPos[1]){
                                nextNode=SkillTree.nodeAt(currentNode.column,currentNode.row + 1);
                                if(nextNode!=null) {
                                    advanceCursor();
                                }
                            }
                        }
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        // While storyFlag is 0, nodes 1, 5, 9, 11 and 13 cannot be opened and
                        // subState stays unchanged.
                        if(GameState.storyFlag==0&&(cursor==1||cursor==5||cursor==9||cursor==13||cursor==11)){
                            game.showMessage("Nhi\u1ec7m v\u1ee5 kh\u00f4ng ho\u00e0n th\u00e0nh kh\u00f4ng nh\u1eadn \u0111\u01b0\u1ee3c k\u0129 n\u0103ng");
                            break;
                        }
                        // The first confirm builds the popup and the increment at the end moves to
                        // subState 1.
                        if(subState==0){
                            options=null;
                            subIndex=0;
                            // Learnable nodes and the six passive nodes that applySkillBonus
                            // handles get a train or upgrade option before the buy option; the
                            // choice depends on whether skills[cursor] exists. Other nodes offer
                            // only buy.
                            if(SkillTree.canLearn(game.player,cursor)||
                                    cursor==2||
                                    cursor==6||
                                    cursor==10||
                                    cursor==3||
                                    cursor==7||
                                    cursor==11){
                                if(game.player.skills[cursor]==null){
                                    options=new String[2];
                                    options[0]="Tu luy\u1ec7n"; 
                                }else{
                                    options=new String[2];
                                    options[0]="H\u1ecdc";
                                }
                                options[options.length-1]="Mua";
                            }else{
                                options=new String[1];
                                options[0]="Mua";
                            }
                            if(options==null){
                                subState--;
                            }
                        }
                        
                        if(subState==1){
                            // 按确定键将获得或升级所选技能
                            if(hotkeyEditing){
                                // The subtraction of 2 and the later increment give a net -1.
                                game.player.skillHotkeys[subIndex]=cursor;
                                
                                subState-=2;
                                hotkeyEditing=false;
                            }else{
                                // The popup command is taken from the option text at subIndex; the
                                // node comes from the cursor id.
                                String sel=options[subIndex];
                                SkillNode node=SkillTree.nodeById(cursor);
                                if(sel.equals("Hotkey")){
                                    options=new String[4];
                                    options[0]="Key 1";
                                    options[1]="Key 3";
                                    options[2]="Key 7";
                                    options[3]="Key 9";
                                    subIndex=0;
                                    hotkeyEditing=true;
                                    subState++;
                                }else if(sel.equals("Gi\u1edbi thi\u1ec7u")) {
                                    // 预览技能
                                    game.showDialog(SkillTree.describe(game.player,node),true);
                                }else if(sel.equals("Mua")) {
                                    // The buy option opens the shop with argument 10.
                                    Shop.open(10);
                                } else if(sel.equals("Tu luy\u1ec7n")){
                                    // 修炼
                                    if(game.player.skillPoints==0){
                                        // Training requires a skill point: it creates the skill at
                                        // level 1, and for nodes with activeId -1 and category 0
                                        // it also applies the params[0]/params[1] effect, the
                                        // bonus and a stat recalculation.
                                        game.showMessage("Kh\u00f4ng c\u00f3 \u0111i\u1ec3m k\u0129 n\u0103ng");
                                    }else{
                                        game.player.skills[cursor] = new SkillInstance(game, node.typeId,node.id, 1);
                                        SkillManager.update(game.player.skills[cursor]);
                                        if(node.activeId==-1&&node.category==0){
                                            game.effects.apply(node.params[0], node.params[1]);
                                            applySkillBonus();
                                            game.player.recalcStats();
                                        }
                                        game.player.skillPoints--;

                                        StringBuffer message = new StringBuffer("\u300a");
                                        message.append(node.name).append("\u300bTu luy\u1ec7n th\u00e0nh c\u00f4ng");
                                        game.showMessage(message.toString());
                                    }
                                }else if(sel.equals("H\u1ecdc")){//技能学习
                                    if(game.player.skillPoints==0){
                                        game.showMessage("Kh\u00f4ng c\u00f3 \u0111i\u1ec3m k\u0129 n\u0103ng");
                                    }else{
                                        StringBuffer message = new StringBuffer("\u300a");
                                        message.append(node.name);
                                        // Upgrades stop at level 9. An upgrade applies
                                        // params[0]/params[2] for such passive nodes, re-wraps the
                                        // description and spends a point.
                                        if(game.player.skills[cursor].level < 9) {
                                            game.player.skills[cursor].level++;
                                            SkillManager.update(game.player.skills[cursor]);
                                            if(node.activeId==-1&&node.category==0){
                                                game.effects.apply(node.params[0], node.params[2]);
                                                applySkillBonus();
                                                game.player.recalcStats();
                                            }
                                            descLines = GfxUtil.wrapText(SkillTree.describe(game.player, node), 108);
                                            game.player.skillPoints--;
                                            message.append("\u300bTh\u0103ng c\u1ea5p th\u00e0nh c\u00f4ng");
                                        }else{
                                            message.append("\u300b\u0110\u1ea1t c\u1ea5p cao nh\u1ea5t");
                                        }
                                        game.showMessage(message.toString());
                                    }
                                    // Runs after any upgrade attempt that got past the point
                                    // check, so bonuses follow the current level even when nothing
                                    // changed.
                                    applySkillBonus();
                                    game.player.recalcStats();
                                }
                                // Subtracting 2 here and adding 1 below returns a popup command to
                                // subState 0.
                                subState-=2;
                            }
                            
                        }
                        // Every confirm that is not blocked ends by adding 1: 0 becomes 1 when the
                        // popup opens, and the -1 left by a command becomes 0.
                        subState++;
                        break;
                    case 64:
                        // Leaving the skill tab moves the pointer to 250,250 so it glides in when
                        // the tab is entered again.
                        if(subState==0){
                            cursorPos[0]=250 ;
                            cursorPos[1]=250;
                            mode = -1;
                            cursor = 0;
                            game.pendingText=null;
                        }else{
                            subState=0;
                            hotkeyEditing=false;
                        }
                        break;
                }
                break;
                
            case 3:
                handleTaskKey();
                break;
            case 4:
            // Sound page: the up and down keys pick row 0 (on/off) or row 1 (volume), and the side
            // keys toggle sound or change the volume by 10. Each change calls Settings.setVolume
            // and restarts or stops the music.
            if(subState==1&&subIndex==3){//音量
                switch(GameScreen.keyCode){
                    case 1:
                    case 512:
                        cursor--;
                        break;
                    case 2:
                    case 32768:
                        cursor++;
                        break;
                    case 4:
                    case 2048:
                        if(cursor==0){
                            if(soundOn){
                                soundOn=false;
                            }else{
                                soundOn=true;
                            }
                        }else{
                            volume-=10;
                        }
                        Settings.setVolume(volume);
                        if(soundOn) {
                            GameCanvas.musicPlayer.play(Settings.music,-1);
                        }else{
                            GameCanvas.musicPlayer.play((byte)(-1),-1);
                        }
                        break;
                    case 8:
                    case 8192:
                        if(cursor==0){
                            if(soundOn){
                                soundOn=false;
                            }else{
                                soundOn=true;
                            }
                        }else{
                            volume+=10;
                        }
                        Settings.setVolume(volume);
                        if(soundOn) {
                            GameCanvas.musicPlayer.play(Settings.music,-1);
                        }else{
                            GameCanvas.musicPlayer.play((byte)(-1),-1);
                        }
                        break;
                    // Confirm applies the same settings, then falls through into back, which
                    // returns to the main list with cursor 0.
                    case 16:
                    case 32:
                    case 4096:
                        Settings.setVolume(volume);
                        if(soundOn) {
                            GameCanvas.musicPlayer.play(Settings.music,-1);
                        }else{
                            GameCanvas.musicPlayer.play((byte)(-1),-1);
                        }
                    case 64:
                        subState--;
                        cursor=0;
                        break;
                }
                
                // Both cursor and volume are clamped here, after the key is handled.
                if(cursor<0){
                    cursor=0;
                }else if(cursor>1){
                    cursor=1;
                }

                if(volume<0) {
                    volume=0;
                }else if(volume>100) {
                    volume=100;
                }
            }else if(subState==1&&subIndex==4) {
                 // Return-to-title box: moves toggle cursor over 0..1; confirm with 1 calls
                 // returnToTitle, and otherwise resets to the main list.
                 switch(GameScreen.keyCode){
                    case 1:
                    case 4:
                    case 512:
                    case 2048:
                        cursor--;
                        if(cursor<0){
                            cursor=1;
                        }
                        break;
                    case 2:
                    case 8:
                    case 8192:
                    case 32768:
                        cursor++;
                        if(cursor>1){
                            cursor=0;
                        }
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        if(cursor==1){
                            game.returnToTitle();
                        }else{
                            subState=0;
                            subIndex=0;
                            cursor=0;
                        }
                        break;  
                }
            }else{
                // Main list, save slots and help: while the save-cost box is open, moves and back
                // go to handleStoreConfirm.
                switch(GameScreen.keyCode){
                    case 1:
                    case 4:
                    case 512:
                        if(storeConfirm){
                            handleStoreConfirm();
                            break;
                        }
                        cursor--;
                        break;
                    case 2:
                    case 8:
                    case 32768:
                        if(storeConfirm){
                            handleStoreConfirm();
                            break;
                        }
                        cursor++;
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        if(subState==0){
                            // tabOrder maps the highlighted entry to its page: entry 2 opens sound
                            // (subIndex 3) and entry 3 opens help (subIndex 2).
                            subIndex=tabOrder[cursor];
                            cursor=0;
                            taskNames=null;
                            switch(subIndex){
                                case 0://返回游戏
                                    close();
                                    break;
                                case 1://存档
                                    taskNames =new String[3];
                                    taskNames[0] = GameCanvas.instance.saveNames[0];
                                    taskNames[1] = GameCanvas.instance.saveNames[1];
                                    taskNames[2] = GameCanvas.instance.saveNames[2];
                                    break;
                                case 2://帮助
                                    // Help lines are wrapped to 140 px and the first character of
                                    // the first line is dropped.
                                    taskNames=GfxUtil.wrapText(GameCanvas.instance.readText("/help"),140);
                                    if(cursor==0){
                                        taskNames[0]=taskNames[0].substring(1, taskNames[0].length());
                                    }
                                    break;
                                case 4://返回主菜单
                                    cursor=0;
                                    break;
                            }
                        }else if(subIndex == 1 && subState == 1) {
                            // On the save page, the first confirm opens the cost box; a confirm
                            // inside the box that leaves purchased unset exits the handler.
                            if(storeConfirm){
                                handleStoreConfirm();
                                if(!purchased){
                                    break menu;
                                }
                            }
                            if(!purchased){
                                storeCost=500;
                                storeConfirm=true;
                            }
                            // Once paid, the slot at cursor is saved through a new SubMenu, its
                            // shown name is refreshed and purchased is cleared.
                            if(purchased){
                                Shop.saveSlot=cursor;
                                SubMenu saver = new SubMenu(game,GameCanvas.instance);
                                saver.save(Shop.saveSlot);
                                taskNames[Shop.saveSlot]=GameCanvas.instance.saveNames[Shop.saveSlot];
                                purchased=false;
                            }
                            subState--;   
                        }
                        // Keeps save-page and help-page confirms at subState 1 and moves the main
                        // list from 0 to 1.
                        if(subState!=1) subState++;
                        break;
                    case 64:
                        if(storeConfirm){
                            handleStoreConfirm();
                            break;
                        }
                        // Back from the main list leaves the tab and clears many tab images and
                        // the task arrays; those tabs reload them through their load methods.
                        if(subState==0){
                            mode=-1;

                            //关闭属性
                            manHead=null;
                            engFont=null;
                            statusFont=null;
                            numImage=null;
                            statusFrame=null;
                            //关闭行囊
                            selectFrame=null;
                            statusFont=null;
                            numImage=null;
                            itemWord=null;
                            cashImage=null;
                            selectedItem=null;
                            focusMode = 0;
                            slotIndex=0;
                            listIndex=0;
                            //关闭技能
                            numImage=null;
                            skillPointImage=null;
                            currentNode = null;
                            nextNode = null;
                            descLines = null;
                            swImage=null;
                            //关闭任务
                            task1Image=null;
                            task2Image=null;
                            taskFontImage=null;
                            taskIds=null;
                            taskNames=null;
                            
                          
                        }else{
                            subState--;   
                        }
                        break;
                }
                // Save slots wrap over 0..2 and the main list over 0..4; on the help page cursor
                // is not wrapped here, and drawOptionTab stores back whatever drawScrollableList
                // returns.
                if(subIndex == 1 && subState == 1) {
                    if(cursor < 0) {
                        cursor = 2;
                    } else if(cursor > 2) {
                        cursor = 0;
                    }
                }
                
                if(subState == 0) {
                    if(cursor < 0) {
                        cursor = 4;
                    } else if(cursor > 4) {
                        cursor = 0;
                    }
                }
            }
            break;
            default:
            break;
        }
            
        // Runs after every key, including handlers that exit early with break menu.
        GameCanvas.instance.refresh();
    }

    // 关闭菜单时调用，卸载资源
    public final void close() {
        // Only the static background and the option-page images are cleared here before
        // GameCanvas.exitMenu is called.
        background=null;
        optionMenuImage=null;
        opImage=null;

        GameCanvas.exitMenu();
    }

}
