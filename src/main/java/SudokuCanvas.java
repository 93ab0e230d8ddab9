/*
 * Runs the game's screen and main loop. A thread calls run, which on every frame calls updateState
 * to read the latched key and advance the current state, then repaints; paint switches on
 * gameState to pick a draw routine. Every state change goes through changeState, which records
 * where "back" leads and which menu cursor to restore, then calls switchState for the exit hook of
 * the state being left and the entry hook of the new one. Entry hooks load images, set menuItems,
 * wrap text into lines and set the soft key icons. Several states also step SmsSender through its
 * send states to confirm, send and acknowledge a message before unlocking levels or adding score.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas supplies painting and key events, and Runnable supplies the frame loop. run only leaves
 * its loop if an exception escapes, so it is meant to be the body of its own thread. Most fields
 * are static, so their values carry across screens and are shared with any other instance.
 */
public class SudokuCanvas extends Canvas implements Runnable
{

	/** the screen width. */
	public static int screenWidth;
	
	/** the screen height. */
	public static int screenHeight;
    
    /**
     * State ids run from 0 to 24 without gaps because they index stateTransitions and
     * stateSoftKeys directly; a new state needs a row in both tables.
     */
    public static final byte STATE_SPLASH = 0; //启动

	public static final byte STATE_LOADING = 1;
	
	public static final byte STATE_MAIN_MENU = 2; // 游戏主菜单
	   
	/**
	 * The only state that draws the board, and the only one in which play time counts.
	 */
	public static final byte STATE_PLAYING = 3; // 游戏

	public static final byte STATE_HELP_MENU = 4;
	
	public static final byte STATE_NEW_GAME_MENU = 5;
	
	public static final byte STATE_PRACTICE_DIFFICULTY = 6; // 游戏关卡选择
	
	public static final byte STATE_GAME_DIFFICULTY = 7;
	
	public static final byte STATE_PAUSE_MENU = 8; // 游戏选择菜单
	
	public static final byte STATE_LEVEL_INTRO = 9; // 游戏进入关卡介绍
	
	/**
	 * Turns sound on or off with the left and right keys, and commits with fire.
	 */
	public static final byte STATE_SOUND_SWITCH = 10; // 游戏背景音乐选项

	// 游戏帮助界面

	public static final byte STATE_HELP_PAGE_A = 11;
	
	public static final byte STATE_HELP_PAGE_B = 12;
	
	public static final byte STATE_HELP_PAGE_C = 13;
	
	public static final byte STATE_HELP_PAGE_D = 14;
	
	public static final byte STATE_HELP_PAGE_E = 15;
	
	public static final byte STATE_MY_SCORE = 16; // 显示游戏进度
	
	public static final byte STATE_CONTINUE_PROMPT = 17; // 继续上次游戏
	
	/**
	 * Sends the player's score by SMS.
	 */
	public static final byte STATE_NET_RANKING = 18;
	
	/**
	 * Takes a friend's phone number, then sends two messages.
	 */
	public static final byte STATE_TELL_FRIEND = 19;
	
	public static final byte STATE_NAME_ENTRY = 20;
	
	/**
	 * Takes a typed level number to jump to.
	 */
	public static final byte STATE_LEVEL_ENTRY = 21;
	
	/**
	 * Confirms that progress was saved from the pause menu.
	 */
	public static final byte STATE_SAVED = 22;
	
	public static final byte STATE_LEVEL_SOLVED = 23;
	
	/**
	 * First question after the splash: fire turns sound on, and the right soft key turns it off.
	 */
	public static final byte STATE_SOUND_PROMPT = 24;
	
	public static final byte KEY_NONE = -1; // 按键为空
	
	/**
	 * The FIRE game action. updateState treats it and KEY_FIRE_LEFT as "confirm", and key 6 (the
	 * right soft key) as "back" or "cancel".
	 */
	public static final byte KEY_FIRE_RIGHT = 4;
	
	/**
	 * The left soft key.
	 */
	public static final byte KEY_FIRE_LEFT = 5;
	
	public static final byte CURSOR_RIGHT = 0;
	
	public static final byte CURSOR_UP = 1;
	
	public static final byte CURSOR_LEFT = 2;
	
	public static final byte CURSOR_DOWN = 3;
	
	/** the key handled in the current frame. */
	public static int lastKey = KEY_NONE;
	
	/** The frame delay in milliseconds. */
	private static long frameDelayMillis = 50L;
	

    /**
     * Each row is a list of {inset, color} pairs that drawFrame fills from the outside in. Row 0
     * is used for text panels, row 1 for the digit entry box, row 2 for the hint bar and row 3 for
     * the level intro progress bar. In row 0 the pair {9, 0xbfa689} fills a rectangle 9 pixels
     * larger than the panel on every side, and the last pair {1, ...} fills the panel itself plus
     * a 1-pixel rim, so its color becomes the panel background.
     */
    int[][][] panelColors={
    		
      {{9, 0xbfa689} ,{8, 0x998062} ,{6, 0xdacbb9} ,{3, 0xffffff} ,{1, 0xebdcca}},

      {{3, 0xbfa689} ,{2, 0x514331} ,{1, 0xbfa689} ,{0, 0xffffff}},

      {{2, 0xa5896b} ,{1, 0xcfb091} ,{0, 0xfdf4e9}},

      {{3, 0x514331} ,{2, 0xdacbb9} ,{0, 0x998062}}
    					   
    }; 

    /**
     * Scroll bar colors used by drawScrollBar: track, trough, arrows and trough inner, thumb.
     */
    int[] scrollBarColors = { 0xbfa689, 0x998062, 0xdacbb9, 0xbda88f };

    /**
     * -1 matches no state, so the first changeState(STATE_SPLASH) in run counts as a change and
     * runs the splash entry hook.
     */
    public static int gameState=-1;
	
	/**
	 * Level number being played. Practice games set it to 0.
	 */
	public static int currentLevel = 0;
	
	/**
	 * Difficulty index 0 to 3, copied from the cursor on the difficulty screens. It indexes
	 * levelBonusSteps, the unlocked-level records, timeLimitTexts and dialogTexts from 7 up, and
	 * scales the time limit of 600 * (index + 1) seconds.
	 */
	public static int selectedLevelIndex = 0;
	
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/**
	 * Width of one digit. drawDigitEntry multiplies it by maxDigits to size the entry box.
	 */
	private static int digitWidth;
	/**
	 * Height of one text row. All text layouts and scroll math step by it.
	 */
	private static int fontHeight;
	
	/**
	 * Holds the paint Graphics only while paint runs and is reset to null at its end, so every
	 * draw helper must be called from within paint.
	 */
	public static Graphics graphics = null;
	
	/**
	 * Frame count of the last full second, copied from frameCounter when run's one-second
	 * countdown expires.
	 */
	private static long elapsedFrames;

	private static long frameCounter;
	
	/**
	 * Counts every update. drawTiles takes it modulo 16 to slide the background pattern.
	 */
	public static int animationTick = 0;
	
	/**
	 * Frames since the current state was entered; resetInputState zeroes it on each change. It
	 * drives the splash timeout, the level intro load and progress bar, and the delay on the
	 * solved screen.
	 */
	private static int stateTimer = 0;
	
	/**
	 * Ids of the entries of the current menu. Each id picks a row of menuTextImage and an entry of
	 * GameConfig.menuLabels, and the updateState handlers switch on it. The list must never be
	 * empty, because drawHint and moveCursor index it and divide by its length.
	 */
	private static int[] menuItems = new int[] { 0 };
	
	/**
	 * Choice shown on the sound switch screen, 0 for on and 1 for off. It is applied to
	 * GameUtils.soundEnabled only on confirm.
	 */
	private int musicToggle = 0;

	///////////////////////////////////////////////////Image
	
	public static Image commandImage;
	/**
	 * Loaded once on the first main menu entry and kept.
	 */
	public static Image[] npcImages=new Image[3];
	/**
	 * Released when the splash state is left.
	 */
	public static Image splashImage;
	public static Image titleImage;
	public static Image numberImage;
	public static Image menuTextImage;
	public static Image miscImage = null;
	public static Image nameImage = null;
	/**
	 * Loaded for play and the solved screen, and released when the solved state is left.
	 */
	public static Image winBackgroundImage = null;
	public static Image noteDigitsImage = null;
	
	//////////////////////////////////////////////////////Cursor

	private static int leftSoftKey = -1;
	
	private static int rightSoftKey = -1;
	
	/**
	 * Index into menuItems of the highlighted entry. saveCursorState saves and restores it across
	 * menu levels.
	 */
	private int cursorIndex = 0;
	
	////////////////////////////////////////////////////////////

	public static String[] lines = null;
	
	/**
	 * First line of lines that is shown; scrollList moves it within 0 to lines.length -
	 * visibleRows.
	 */
	int scrollOffset = 0;
	
	/**
	 * Most lines a scrollable panel shows at once.
	 */
	private int visibleRows = 8;
	
	/**
	 * Height of one label row in the menuTextImage and nameImage strips. It is also counted as a
	 * bottom margin in visibleRows.
	 */
	private static int rowHeight = 11;
	
	private static int narrowWidth = 110;
	
	private static int wideWidth = 110;
	
	private static int fullWidth = 110;
	
	/**
	 * Current text width. Entry hooks set it before wrapping, because wrapText breaks lines to
	 * this width.
	 */
	public static int panelWidth = narrowWidth;
	
	////////////////////////////////////////////////////////////////////////////
	
	private SudokuBoard logic = null;
	
	public static final int MAX_LEVEL = 250;

	/**
	 * Number of levels one successful unlock message opens, per difficulty. With 30 levels
	 * unlocked at index 1, the prompt offers 31 to 55, and success adds 25 to the saved count.
	 */
	public static final int[] levelBonusSteps = { 50, 25, 10, 5 };
	
	/**
	 * Rank index that rankForScore derives from playerScore in loadSaved. drawTimer and
	 * drawMyScore turn it into icons, and drawMyScore also uses it to pick the rank title.
	 */
	public static int playerRank = 0;
	
	/**
	 * Persisted in the "shudu_playerSocre" record as a one-element array.
	 */
	public static int playerScore = 0;
	
	/**
	 * Bonus computed on the solved screen. It is added to playerScore only after its message is
	 * sent, and loadSaved resets it to 0.
	 */
	public static int bonusScore = 0;

	/**
	 * Practice games draw no level number and earn no bonus, and the solved screen returns them to
	 * the new game menu.
	 */
	public static boolean isPractice = false;
	
	/**
	 * While true, a text panel covers the board, play time stops and only a confirm key dismisses
	 * the panel.
	 */
	public static boolean showingNotice = false;


	/**
	 * Menu depth of the current state, taken from stateTransitions by saveCursorState.
	 */
	public static int previousStateId = STATE_SPLASH;
	
	/**
	 * Menu depth per state id. 0 is the top screens, 1 the menus opened from them, and 2 the
	 * screens opened from those. -1 marks play, the level intro and the solved screen, where
	 * entering clears all saved cursors.
	 */
	public static int[] stateTransitions = new int[]
	{ 
		0, 0, 0, -1, 1, 1, 2, 2, 0, -1, 1, 2, 2,
		2, 2, 2, 1, 1, 1, 1, 1, 1, 1, -1, 0
	};
	
	/**
	 * Menu depth of the state just left, compared with previousStateId to tell whether navigation
	 * went deeper or back.
	 */
	public static int previousCell = STATE_SPLASH;
	
	/**
	 * Row 1 holds the saved cursor for each menu depth, and row 0 is only cleared. The five
	 * columns cover depths 0 to 4.
	 */
	public static int[][] saveBuffer =
		{
			{0, 0, 0, 0, 0},
			{0, 0, 0, 0, 0}			
	};
	
	/**
	 * Written by keyPressed and keyReleased on the event thread and copied once per frame into
	 * lastKey. Most handlers clear it after use so a press acts once; where a handler does not,
	 * the key keeps acting on every frame until it is released.
	 */
	private static int pendingKey = KEY_NONE;
	
	/**
	 * Wall time at which the current frame's work began.
	 */
	private static long startMillis;
	
	/**
	 * Wall time at the end of the previous frame, sleep included.
	 */
	private static long lastMillis;
	
	/**
	 * Countdown in milliseconds to the next one-second tick. The length of each frame is
	 * subtracted from it, and it is refilled by 1000 on each tick.
	 */
	private static long millisUntilSecond;
	
	/**
	 * Length of the previous frame in milliseconds.
	 */
	public static long elapsedMillis;
	
	/**
	 * Play time of the current level. It drives the clock, the time notice and the bonus, and
	 * loadSaved resets it.
	 */
	public static long elapsedSeconds = 0;
	
	/**
	 * 0 when no friend message is in progress.
	 */
	public static byte friendSmsStep = 0;
	
	private MainMidlet midlet;
	
	public static boolean hasShownHelp = false;
	
	/**
	 * State to return to on "back". changeState leaves it unchanged when leaving the help menu or
	 * a help page, so going back from the help menu returns to whatever opened it, not to a help
	 * page.
	 */
	private static int pendingStateId = -1;
	
	/**
	 * Soft key icons per state id as {left, right} frames of commandImage, with -1 for none.
	 * switchState applies the row on entry; for example, play shows {3, 2}. Some entry hooks then
	 * override it.
	 */
	public static final byte[][] stateSoftKeys = 
	{
		{-1, -1}, {0, -1}, {0, -1}, {3, 2}, {0, 1}, {0, 1}, 
		{0, 1}, {0, 1},	{0, 1},	{-1, -1}, {0, 1}, {-1, 1},
		{-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1},
		{0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1},
		{-1, -1}, {4, 5}
	};
	
	/** The digits typed in the entry box. */
	String typedDigits="";

	/** The most digits the entry box takes. */
	int maxDigits = 0;
	
	/** The Constant MAX_NAME_LENGTH. */
	public static final int MAX_NAME_LENGTH = 10;
	
	/**
	 * Used twice as the top and bottom margin when visibleRows is computed.
	 */
	public static final int MENU_SIZE = 10;

	/**
	 * Less one, this gives the scroll bar width in drawHelpPage: 8 - 1 = 7 pixels.
	 */
	private static final int PANEL_BORDER = 8;
	
	/**
	 * The game draws on a fixed 176x208 logical screen; paint centers it on larger displays.
	 */
	static
	{	
		screenWidth = 176;
		screenHeight = 208;
		// Measured once here, because the font does not change.
		digitWidth = smallFont.stringWidth("9");
		fontHeight = smallFont.getHeight();
	}
	
	/**
	 * Width of one label in the menuTextImage strip.
	 */
	private static int menuItemWidth = 46;
	
	
	/**
	 * Registers this canvas with SmsSender so the sender can reach it. A failure in initialize is
	 * only printed, so the canvas is still built; run calls initialize again later.
	 */
	public SudokuCanvas( MainMidlet midlet)
	{	
		this.midlet = midlet;
		SmsSender.setCanvas(this);
		try
		{
			initialize();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
	
	/**
	 * Loads the next game state.
	 * @param newState the game state
	 */
	private void changeState( int newState )
	{
		// Re-entering the current state does nothing but the cursor range check below.
		if(newState != gameState)
		{	
			// Must run before gameState changes and before the entry hook replaces menuItems: it
			// stores the cursor of the menu being left and picks the cursor for the new one.
			saveCursorState( newState );
			// Runs before the entry hook, so the sound switch hook can set musicToggle to 1 and
			// keep it.
			resetInputState();
			
			// Leaving the help menu or a help page keeps the earlier back target, so a help page's
			// back key leads to the help menu and the help menu's back key leads to what opened
			// it.
			if (gameState != STATE_HELP_MENU && (gameState < STATE_HELP_PAGE_A || gameState > STATE_HELP_PAGE_E))
			{
				pendingStateId = gameState;
			}
			
			gameState = newState;
			
			// The exit hook runs for pendingStateId. Usually that is the state just left, but it
			// is not when leaving the help menu or a help page.
			switchState(pendingStateId, false);
			switchState(gameState, true);
				
		}
		// The entry hook may have put in a shorter list. A cursor of 4 restored into a two-entry
		// menu falls back to 0.
		if(cursorIndex >= menuItems.length)
		{
			cursorIndex = 0;
		}
	}

	/**
	 * Load the game state.
	 * @param stateId  the state Id
	 * @param status true when entering the state, false when leaving it
	 */
	private void switchState(int stateId, boolean status)
	{
		
		// pendingStateId is -1 on the first change, so no exit hook runs for it.
		if( stateId < 0) return;
		
		if(status)
			setSoftKeys( stateSoftKeys[ stateId ][ 0 ], stateSoftKeys[ stateId ][ 1 ] );	 
		
		switch (stateId) 
		{
	        case STATE_SPLASH:

	            if( status )
	            {
					// Loaded on entry and drawn by paint until the splash is left.
					splashImage = GameUtils.loadImage("/logo.png");
					// commandImage holds the soft key icons and the menu cursor arrow, and stays
					// loaded for the whole run.
					commandImage = GameUtils.loadImage("/gameCommand.png");
					break;
	            }
	            // Only the splash image is released; commandImage is still needed by every later
	            // screen.
	            splashImage = null;
	            System.gc();
	            break;

	        case STATE_MAIN_MENU:
	            if( status )
	            {
					NpcAnimation.setNpcType(0, 0);
		            NpcAnimation.setFrameFromEnd(0);
					
		           // Each image is loaded only if it is still null, so coming back to the main
		           // menu reloads nothing.
		           for(int i = 0; i< npcImages.length; i++)
					{
						if(npcImages[i] == null)
							npcImages[i] = GameUtils.loadImage("/coolGuy"+i+".png");
					}
		           
		           if( numberImage == null)
		           {
		        	   numberImage = GameUtils.loadImage("/menu_num.png");
		           }
		           
		           if(titleImage == null)
		        	   titleImage = GameUtils.loadImage("/menu_logo.png");
		           if(menuTextImage == null)
		        	   menuTextImage = GameUtils.loadImage("/menu_title.png");
		           if(noteDigitsImage == null)
		        	   noteDigitsImage = GameUtils.loadImage("/numNote.png");
		           
		           // Ids of the main menu entries in screen order. updateState's main menu handler
		           // maps each id to its action, and drawHint shows GameConfig.menuLabels for the
		           // highlighted id.
		           menuItems = new int[] { 0, 1, 6, 4, 21, 7, 2, 3, 8 };
	            }
	    	        break;

	        case STATE_PLAYING:
	    		if( status )
	            { 
	    			panelWidth = fullWidth;
		        
	    			if( winBackgroundImage == null)
		        	   winBackgroundImage = GameUtils.loadImage("/imgWinBg.png");
	    			
	    			// A practice game enters with showingNotice set, so the story text is wrapped
	    			// and a single confirm icon replaces the play soft keys.
	    			if (showingNotice)
		            {
						lines = GameUtils.wrapText(GameConfig.storyTexts[0], panelWidth);
						setSoftKeys(0, -1);
		            }

			        NpcAnimation.frameSpeed = 4;
	                // logic is created in the level intro, and play is entered only from there or
	                // from the pause menu, so it is set by this point.
	                logic.setMode(logic.currentMode);
	                
	                // The lines can be null only on the first play before any text screen;
	                // otherwise visibleRows follows the last wrapped text.
	                if (lines != null)
		            {
		                visibleRows = lines.length;
		            }
	                
	                scrollOffset = 0;
	                break;
	            }
	    		System.gc();
	    		// Play sets a faster NPC frame speed, and leaving resets it to 1 for the menus.
	    		NpcAnimation.frameSpeed = 1;
	        	break;

	        case STATE_HELP_MENU:
	        	if(status)
	        	{
	        		menuItems = new int[] { 13, 14, 26, 15, 16 };
	        		NpcAnimation.setNpcType(1, 0);
		            NpcAnimation.setFrame(0);
	        	}
	            break;

	        case STATE_NEW_GAME_MENU:
	        	if(status)
	        	{
	        		menuItems = new int[] { 10, 9 };
	        		NpcAnimation.setNpcType(1, 0);
		            NpcAnimation.setFrame(0);
	        	}
	            break;

	        case STATE_PRACTICE_DIFFICULTY:
	        case STATE_GAME_DIFFICULTY:
	        	if(status)
	        	{
	        		NpcAnimation.setNpcType(1, 0);
		            NpcAnimation.setFrame(0);
		            menuItems = new int[] { 17, 18, 19, 20 };
	        	}
	            break;

	        case STATE_PAUSE_MENU:
	            if( status )
	            {
	    			NpcAnimation.setNpcType(1, 0);
		            NpcAnimation.setFrame(0);
		            if (isPractice)
		            {
		            	menuItems = new int[] { 2, 3, 8 };
		            	break;
		            }
		            menuItems = new int[] { 24, 2, 3, 25, 8 };
	            }
	     	    break;

	        case STATE_LEVEL_INTRO:
	            if( status )
	            {
	                 setSoftKeys( -1, -1 );
	                 panelWidth = fullWidth;
 		             // The time limit text is appended last, so it forms the final wrapped lines,
 		             // which drawLevelIntro draws in red.
 		             lines = GameUtils.wrapText(
		                         GameConfig.tipTexts[GameConfig.tipIndex] + "|" +GameConfig.timeLimitTexts[selectedLevelIndex],
		                         panelWidth);
		                          
	                 // Cycles through the tips, so each intro shows the next one and wraps to the
	                 // first after the last.
	                 GameConfig.tipIndex++;
	                 GameConfig.tipIndex %= GameConfig.tipTexts.length;

	                 // Music stops during the intro; updateState starts track 4 when play begins.
	                 GameUtils.stopMusic();
	                 break;
	            }
	            System.gc();
	            break;

	        case STATE_SOUND_SWITCH:
	            if( status )
	            {
	                NpcAnimation.setNpcType(1, 0);
		            NpcAnimation.setFrame(0);
		            // Item 11 when sound is on, 12 when it is off. musicToggle follows it, with 0
		            // meaning on.
		            menuItems = new int[] { GameUtils.soundEnabled ? 11 : 12 };
		            if (!GameUtils.soundEnabled)
		            {
		            	musicToggle = 1;
		            }
	            }
	            break;

	        case STATE_HELP_PAGE_A:
	        case STATE_HELP_PAGE_B:
	        case STATE_HELP_PAGE_C:
	        case STATE_HELP_PAGE_D:
	        case STATE_HELP_PAGE_E:
	            if( status )
	            {
	            	scrollOffset = 0;
					panelWidth = fullWidth;
					// Pages A to E map to helpTexts 0 to 4 in state id order.
					lines=GameUtils.wrapText( GameConfig.helpTexts[stateId - STATE_HELP_PAGE_A], panelWidth );
			        // Rows that fit between the margins, for example (208 - 10 - 10 - 11) / 13 = 13
			        // rows with a 13-pixel font.
			        visibleRows = ( screenHeight - MENU_SIZE - MENU_SIZE - rowHeight ) / fontHeight;
	            }
	            break;

	        case STATE_MY_SCORE:
	            if( status )
	            {
	            	if(miscImage == null)
		        		miscImage = GameUtils.loadImage("/misc.png");
		           if(nameImage == null)
		        	   nameImage = GameUtils.loadImage("/nickName.png");

	            	NpcAnimation.setNpcType(1, 0);
		            NpcAnimation.setFrame(0);
		            break;
	            }
	            nameImage = null;
	            System.gc();
	            break;

			case STATE_CONTINUE_PROMPT:
				if(status)
				{
					NpcAnimation.setNpcType(1, 0);
		            NpcAnimation.setFrame(0);
    	            // With a saved game the player can confirm or go back; without one, only back
    	            // is offered beside dialog 3.
    	            if (GameUtils.hasRecordStore("shudu_lastProcess"))
    	            {
    	                lines = GameUtils.wrapText( GameConfig.dialogTexts[11], panelWidth);
    	                setSoftKeys( 0, 1 );
    	                break;
    	            }
                    lines = GameUtils.wrapText( GameConfig.dialogTexts[3], panelWidth );
                    setSoftKeys( -1, 1 );
				}
		        break;

	        case STATE_NET_RANKING:
	            if( status )
	            {
	            	panelWidth = narrowWidth;
		            lines=GameUtils.wrapText( GameConfig.dialogTexts[1], panelWidth );
			        visibleRows = ( screenHeight - MENU_SIZE - MENU_SIZE - rowHeight ) / fontHeight;
	            }
	            break;

	        case STATE_TELL_FRIEND:
	            if( status )
	            {
	            	// The friend's number takes exactly 11 digits; updateState sends only when the
	            	// entry is full.
	            	maxDigits = MAX_NAME_LENGTH +1;
	            	typedDigits = "";
	            	panelWidth = fullWidth;
	  	            lines=GameUtils.wrapText( GameConfig.dialogTexts[0], panelWidth );
	            }
	            break;

	        case STATE_LEVEL_ENTRY:
				if( status )
	            {
	            	// 10 / 3 = 3 digits, enough for level numbers up to 250.
	            	maxDigits = MAX_NAME_LENGTH / 3;
	            	typedDigits="";
	            	panelWidth = fullWidth;
	  	            lines=GameUtils.wrapText( GameConfig.dialogTexts[5], panelWidth );
	            }
	            break;

	        case STATE_SAVED:
	        	if(status)
				{
					NpcAnimation.setNpcType(1, 0);
		            NpcAnimation.setFrame(0);
		            panelWidth = narrowWidth;
		            lines = GameUtils.wrapText(GameConfig.dialogTexts[4], panelWidth);
				}
	        	break;

	        case STATE_LEVEL_SOLVED:
	            if (status)
	            {
	            	// Drops the play frame speed before the solved animation runs.
	            	NpcAnimation.frameSpeed = 1;
		        	if(winBackgroundImage == null)
		        	   winBackgroundImage = GameUtils.loadImage("/imgWinBg.png");

	    			NpcAnimation.setNpcType(16, 0);
		            NpcAnimation.setFrame(0);
		            setSoftKeys(0, -1);
		            break;
	            }
	            NpcAnimation.frameSpeed = 1;
	            winBackgroundImage = null;
	            System.gc();
	            break;

	        default:
	        	break;
		}
	}
	
	// Clear the saved cursor positions of all menu levels
	private void clearCounters()
	{
		// Clears both rows for every depth, so no menu remembers a cursor after this.
		for( int i = 0; i < saveBuffer[1].length; i++ )
		{
			saveBuffer[1][i] = 0;
			saveBuffer[0][i] = 0;
		}
		cursorIndex = 0;
	}
	
	/**
	 * Resets the clip to the whole logical screen, because earlier draws leave smaller clips
	 * behind.
	 */
	private void fillBackground( int color )
	{
		graphics.setClip( 0, 0, screenWidth, screenHeight);
		graphics.setColor( color );
		graphics.fillRect( 0, 0, screenWidth, screenHeight);
	}

    // Draw the soft key icons in the bottom corners
    private void drawCursors(){
    	
    	// Each icon is a frame of commandImage anchored to its bottom corner, and a -1 frame draws
    	// nothing.
    	if( leftSoftKey != -1)
	    	GameUtils.drawImageFrame(commandImage, 0, screenHeight, leftSoftKey, Graphics.BOTTOM | Graphics.LEFT);
		
		if( rightSoftKey != -1)
			GameUtils.drawImageFrame(commandImage, screenWidth, screenHeight, rightSoftKey, Graphics.BOTTOM | Graphics.RIGHT);
    	
    }
       
    private void drawBackdrop()
   	{
   		fillBackground( 0xFFFDFF );
   		drawCursors();
   	}


  	// Draw a bordered rectangle using the specified frame colors.
	private void drawFrame(int startX, int startY, int frameWidth, int frameHeight, int[][] frameColors)
	{
		// Each pair {inset, color} fills a rectangle grown by inset on every side. Pairs are
		// listed outermost first, so each fill paints over the previous one and leaves a ring of
		// the earlier color. For a 100x50 panel at (10, 20), the pair {9, c} fills from (1, 11)
		// with size 118x68.
		Graphics gra = graphics;
		int matrix;
		for (int i = 0; i < frameColors.length; i++)
		{
			// A pair that does not have exactly two values stops the drawing, leaving the later
			// rings undrawn.
			if (frameColors[i].length != 2)
				return;
			matrix = frameColors[i][0];
			gra.setColor(frameColors[i][1]);
			gra.setClip(startX - matrix, startY - matrix, frameWidth + 2 * matrix, frameHeight + 2 * matrix);
			gra.fillRect(startX - matrix, startY - matrix, frameWidth + 2 * matrix, frameHeight + 2 * matrix);
		}
	}
 
	// Draw a bordered rectangle with the standard frame colors
	private void drawDefaultFrame(int startX, int startY, int frameWidth, int frameHeight)
	{
		drawFrame(startX, startY, frameWidth, frameHeight, panelColors[0]);
	}
	
	// Level intro: progress bar and the tip text, last line in red
	private void drawLevelIntro()
	{
		fillBackground(0xFFFFFF);
		drawTiles();

		// A 124-pixel bar centered on the 176-pixel screen starts at x 26.
		int progressX = (screenWidth - 124) / 2;
		// (208 - 12) * 4 / 5 = 156 on the logical screen.
		int progressY = (screenHeight - (12)) * 4 / 5;
		drawFrame(progressX, progressY, 124, 6, panelColors[3]);

		graphics.setColor(0x514331);
		// The fill is stateTimer pixels wide, so it reaches the full 124 pixels in the frame where
		// updateState switches to play.
		graphics.setClip(progressX, progressY, stateTimer, 6);
		graphics.fillRect(progressX, progressY, stateTimer, 6);

		int contentWidth = panelWidth;
		int contentHeight = lines.length * fontHeight;
		int startX = (screenWidth - contentWidth) / 2;
		// The panel sits a third of the free height down, above the progress bar.
		int startY = (screenHeight - contentHeight) / 3;

		drawFrame(startX, startY, contentWidth, contentHeight, panelColors[0]);

		graphics.setFont(smallFont);
		graphics.setColor(0);
		graphics.setClip(startX, startY, contentWidth, contentHeight);

		// Draws every line from scrollOffset to the end with no row limit.
		for (int i = scrollOffset; (i < lines.length && i >= 0 && i <= lines.length) && (i - scrollOffset < lines.length);)
		{
			// The last wrapped line is red; switchState puts the time limit text at the end.
			if (i == lines.length - 1)
				graphics.setColor(0xff0000);
			graphics.drawString(lines[i], startX, startY + (i - scrollOffset) * fontHeight, 0);
			i++;
		}
	} 
    
    private void drawMainMenu()
    {
    	drawBackdrop();
		GameUtils.drawImageAt(titleImage, 
				(screenWidth - titleImage.getWidth()) / 2 + 10, 2, 0);
		NpcAnimation.drawNpcAt(screenWidth / 2, 133 - fontHeight);
		// Draws the whole number strip, then overlays the highlighted entry's 15-pixel row taken
		// from the strip's second column.
		GameUtils.drawImageAt( numberImage, -10, 4, 0);
		
		if( cursorIndex >= 0 )
			GameUtils.drawImageRegion(graphics,
					numberImage, 0, cursorIndex * 15 + 4, 0, 15 * cursorIndex, 25, 15, 0);
		// The highlighted entry's label is drawn only once NpcAnimation.isAtEnd(1) holds.
		if( NpcAnimation.isAtEnd(1))
			GameUtils.drawImageRegion(graphics,
					menuTextImage, 54, 79, 0, menuItems[cursorIndex] * rowHeight, menuItemWidth, rowHeight, 0);
		drawHint();
		
    }
    
    /**
     * Each entry draws row menuItems[i] of the label strip. The arrow from commandImage sits 18
     * pixels left of the list, and (11 - 15) / 2 = -2 centers its 15-pixel height on an 11-pixel
     * row.
     */
    private void drawOptionList(int x, int y)
    {
    	for( int i = 0; i < menuItems.length; i++)
    		GameUtils.drawImageRegion(graphics,
    				menuTextImage, x, y + i * rowHeight, 0, rowHeight * menuItems[i], menuItemWidth, rowHeight, 0);
    	
    	GameUtils.drawImageRegion( graphics, commandImage, 
    			x - 18, y + cursorIndex * rowHeight + (rowHeight - 15) / 2, 26, 0, 17, 15, 0);
    }
    
    /**
     * The list is centered in the 70-pixel band under the title; two entries start (70 - 22) / 2 =
     * 24 pixels into it.
     */
    private void drawTitleMenu()
    {
    	drawBackdrop();
		GameUtils.drawImageAt(titleImage, 
				(screenWidth - titleImage.getWidth()) / 2 + 10, 2, 0);

		int middleHeight = 70;
		NpcAnimation.drawNpcAt(screenWidth / 2, 2 + titleImage.getHeight() + middleHeight / 2);
			// The options appear only after the NPC animation reports its end.
			if( NpcAnimation.isAtEnd(0) )
				drawOptionList( (screenWidth - menuItemWidth) / 2,
				2 + titleImage.getHeight() + (middleHeight - rowHeight * menuItems.length ) / 2 );
		drawHint();
    }
    
    // Draw the scrollable help text with a scroll bar
	private void drawHelpPage(int yOffset)
	{
		fillBackground(0xFFFFFF);
		drawTiles();

		int marginWidth = PANEL_BORDER - 1;
		// The panel grows by the 7-pixel scroll bar plus 2 pixels.
		int actualWidth = panelWidth + marginWidth + 2;
		// Caps the panel height at the text length, so short texts get no empty rows.
		int visibleLines = visibleRows > lines.length ? lines.length : visibleRows;
		int actualHeight = visibleLines * fontHeight;
		
		int x = (screenWidth - actualWidth) / 2;
		int y = (screenHeight - actualHeight) / 2;
		
		// A negative yOffset centers the panel vertically.
		if (yOffset >= 0)
			y = yOffset;
		
		drawDefaultFrame(x, y, actualWidth, actualHeight);
		
		drawLines(x, y, actualWidth, actualHeight, lines, scrollOffset, visibleLines);
		// The bar takes the rightmost 7 pixels of the panel, over the end of the text area.
		drawScrollBar(x + actualWidth - marginWidth, y, marginWidth, actualHeight, 1, scrollOffset, lines.length, visibleLines);
		
		drawCursors();
	}
	
	/**
	 * Unlike drawHelpPage, this shows every line, with no scroll bar or row limit.
	 */
	private void drawTextList(int yOffset)
	{
		fillBackground(0xFFFFFF);
		drawTiles();
		
		int actualWidth = panelWidth;
		int lineCount = lines.length;
		int actualHeight = lineCount * fontHeight;
		
		int x = (screenWidth - actualWidth) / 2;
		int y = (screenHeight - actualHeight) / 2;
		
		if (yOffset >= 0)
			y = yOffset;
		
		drawDefaultFrame(x, y, actualWidth, actualHeight);
		drawLines(x, y, actualWidth, actualHeight, lines, scrollOffset, lineCount);
		
		drawCursors();
	}
	
    // Level number, rank icons and play time shown beside the board
   	private void drawTimer()
   	{
   		int x = 110;
   		int y = 4;
   		
   		if( !isPractice )
   			GameUtils.drawImageRegion(graphics,
   					miscImage, x + 2, y, 124, 2, 16, 7, 0);
   		
   		y += 8;
 
   		if( !isPractice )
   			GameUtils.drawDigits(miscImage, 
   					currentLevel, x + 2, y, 82, 30, 4, 5, 3, 1);
   		
   		y += 8;
   		
   		int correctNumber = playerRank;
		
		for(int i = 0; i < correctNumber / 9; i++)
		{
   			GameUtils.drawImageRegion(graphics,
   					miscImage, x, y, 0, 16, 17, 17, 0);
			y += 17;
		}
   		correctNumber -= correctNumber/9 * 9;

		for(int i = 0; i < correctNumber / 3; i++)
		{
   			GameUtils.drawImageRegion(graphics,
   					miscImage, x + 2, y, 17, 18, 13, 13, 0);
			y += 13;
		}

		correctNumber -= correctNumber/3 * 3;
		
		for(int i = 0; i < correctNumber; i++)
		{
   			GameUtils.drawImageRegion(graphics,
   					miscImage, x + 2, y, 30, 17, 14, 14, 0);
   			y += 14;
		}

   		int timerX = 4;
   		int timerY = 134;
   		long totalSeconds = elapsedSeconds;
   		
   		// Play time as h:mm:ss with one hour digit. This fits because run stops counting at 35999
   		// seconds; 3725 seconds shows 1:02:05.
   		for( int i = 0; i < 3; i++ )
   		{
   			// Hours are totalSeconds / 3600, minutes are the whole minutes less hours * 60, and
   			// seconds are the remainder of a minute.
   			int moveFrame = i == 0 ? ( int )( totalSeconds / 3600L ) : ( i == 1 ? ( int )( totalSeconds / 60L - totalSeconds / 3600L * 60L ) : ( int )( totalSeconds - totalSeconds / 60L * 60L ) );
   			GameUtils.drawDigits(miscImage, 
   					moveFrame, timerX, timerY, 6, 0, 7, 11, i == 0 ? 1 : 2, 1 );
   			// Each digit is 8 pixels wide, so the hour field moves 8 pixels and the others 16; a
   			// 5-pixel separator follows the first two.
   			timerX += 8 * (i == 0 ? 1 : 2);
   			if(i == 2)
   				break;
   			GameUtils.drawImageRegion(graphics,
   					miscImage, timerX, timerY + 1, 0, 1, 4, 5, 0);
   			timerX += 5;
   		}
   	}
    
  	/**
  	 * A negative startX centers the box horizontally, and a negative startY places it a third of
  	 * the way down.
  	 */
  	private void drawTextBox( int startX, int startY )
  	{
  		int marginWidth = panelWidth;
  		int lineCount = lines.length;
  		int marginHeight = lineCount * fontHeight;
  		
  		int x = startX >= 0 ? startX : ( screenWidth - marginWidth ) / 2;
  		int y = startY >= 0 ? startY : ( screenHeight - marginHeight ) / 3;
  		
  		drawFrame( x, y, marginWidth, marginHeight, panelColors[0] );
  		drawLines( x, y, marginWidth, marginHeight, lines, scrollOffset, lineCount );
  	}
    
  	// Draw a scroll bar with its thumb at the current scroll position
  	private void drawScrollBar( int offsetX, int offsetY, int width, int height, int borderSize, int firstLine, int lineCount, int visibleLines )
  	{
  		Graphics gra = graphics;
  		gra.setColor( scrollBarColors[0] );
  		gra.setClip( offsetX, offsetY, width, height );
  		gra.fillRect( offsetX, offsetY, width, height );
  		gra.setColor( scrollBarColors[1] );
  		int troughY = offsetY + borderSize + ( width + borderSize ) / 2 + borderSize;
  		int troughHeight =height - (troughY - offsetY) * 2;
  		gra.fillRect( offsetX + borderSize, troughY, width - borderSize * 2, troughHeight );
  		// arrow heads at both ends
  		gra.setColor( scrollBarColors[2] );
  		// Draws rows of width 1, 3, 5 and so on, widening from each tip. The row where i reaches
  		// the bar width is drawn at the inner width instead.
  		for(int i = 1; i < width + borderSize; i += 2)
  			if(i < width)
  			{
  				gra.fillRect( offsetX + ( width - i ) / 2, offsetY + borderSize + i / 2, i, 1);
  				gra.fillRect( offsetX + ( width - i ) / 2, offsetY + height - borderSize - i / 2 - 1, i, 1);
  			}
  			else
  			{
  				gra.fillRect( offsetX + borderSize, offsetY + borderSize + i / 2, width - borderSize * 2, 1);
  				gra.fillRect( offsetX + borderSize, offsetY + height - borderSize - i / 2, width - borderSize * 2, 1);
  			}

  		// Fills the trough's inside, so the thumb's color stands out against it.
  		gra.fillRect( offsetX + borderSize + 1, troughY + 1, width - borderSize * 2 - 2, troughHeight - 2 );
  		// scroll thumb
  		int thumbHeight = troughHeight / 10;
  		int thumbY = 0;
  		if (lineCount != visibleLines)
  		{
  			// The thumb moves in proportion to how far the text is scrolled. With a 100-pixel
  			// trough, a 10-pixel thumb, 30 lines and 13 shown, an offset of 17 gives (100 - 2 -
  			// 10) * 17 / 17 = 88, the bottom. When every line fits, the thumb stays at the top.
  			thumbY = (troughHeight - 2 - thumbHeight) * firstLine / (lineCount - visibleLines);
  		}

  		if (thumbY < 0)
  			thumbY = 0;

  		gra.setColor( scrollBarColors[3] );
  		gra.fillRect( offsetX + borderSize + 1, troughY + 1 + thumbY, width - borderSize * 2 - 2, thumbHeight );
  	}

   	// Render scrolling background grid pattern on board
   	private void drawTiles()
   	{
   		int tileSize = 16;
   		int offset = (animationTick % tileSize) - tileSize;
   		
   		for( int x = 0; x < screenWidth / tileSize + 2; x++ )
   			for( int y = 0; y < screenHeight / tileSize + 2; y++ )
   				if(( x % 2 + y % 2 ) % 2 == 0 )
   					GameUtils.drawImageRegion( graphics, miscImage, offset + x * tileSize, - offset +  y * tileSize - tileSize, 81, 43, tileSize, tileSize, 0 );
   	}
    
	/**
	 * Shows the highlighted entry's label centered in a 120-pixel bar just above the bottom edge.
	 * menuItems must not be empty, and cursorIndex must be within it.
	 */
	public void drawHint()
    {
    	int width = screenWidth - 56;
    	int height = fontHeight;
    	int x = (screenWidth - width) / 2;
    	int y = screenHeight - height - 2;
    	
    	drawFrame(x, y, width, height, panelColors[2]);
    	
    	int hintTextColor = 0x4a4240;
    	String text = GameConfig.menuLabels[menuItems[cursorIndex]];
    	
    	int strWidth = smallFont.stringWidth(text);
    	
    	GameUtils.drawText(text, (screenWidth - strWidth) / 2, y , hintTextColor, 0);
    }
  
    /**
     * Only the first wrapped line is shown, centered in the band under the title.
     */
    public void drawMessage()
    {
    	drawBackdrop();
		GameUtils.drawImageAt(titleImage, 
				(screenWidth - titleImage.getWidth()) / 2 + 10, 2, 0);
		int middleHeight = 70;
    	NpcAnimation.drawNpcAt(screenWidth / 2, 2 + titleImage.getHeight() + middleHeight / 2);
		if( NpcAnimation.isAtEnd(0) )
			GameUtils.drawText(lines[0], screenWidth / 2, 2 + titleImage.getHeight() + middleHeight / 2, 0, Graphics.HCENTER | Graphics.VCENTER);
		drawHint();
    }
    
    /**
     * One extra tile in each direction covers the part of the screen that is not a whole number of
     * tiles.
     */
    private void drawWinBackground()
   	{
		int imgWidth = winBackgroundImage.getWidth();
		int imgHeight = winBackgroundImage.getHeight();

		for(int i = 0; i < screenWidth / imgWidth + 1; i++)
		{
			for(int j = 0; j < screenHeight / imgHeight + 1; j++)
			{
				GameUtils.drawImageRegion(graphics,
						winBackgroundImage, i * imgWidth , j * imgHeight , 0, 0, imgWidth, imgHeight, 0);
			}
		}
   	}
    
    // My score: rank title, rank icons and the player's score
    private void drawMyScore()
	{  
		drawBackdrop();
		
		GameUtils.drawImageAt(titleImage, 
				(screenWidth - titleImage.getWidth()) / 2 + 10, 2, 0);
		
		NpcAnimation.drawNpcAt(screenWidth / 2, 2 + titleImage.getHeight() + 70 / 2);
				
		int texWidth = 50;
		int texHeight = 96;
		
		int drawClip = 77;
		int drawClipHeight = 11;
		
		int middleWidth = 74;
		int middleHeight = 67;
			
		if( NpcAnimation.isAtEnd(0) )
		{
			graphics.setClip(texWidth,texHeight,middleWidth,middleHeight);

			graphics.setFont(smallFont);
			graphics.setColor( 0xf85b0f );
			
			int correctNumber = playerRank;
			int currentNumber = playerRank;

			int width = 0;

			for( int i = 0; i < correctNumber / 9; i++ )
				width += 17;
			
			correctNumber -= correctNumber/9 * 9;
			for( int i = 0; i < correctNumber / 3; i++ )
				width += 13;
			
			correctNumber -= correctNumber/3 * 3;
			for( int i = 0; i < correctNumber; i++ )
				width += 14;
			
			correctNumber = currentNumber;

			int offsetY = 70;
			
			GameUtils.drawImageRegion( graphics, miscImage, 26, offsetY,
					drawClip, 0, 46, drawClipHeight, 0);	
	   	    offsetY += drawClipHeight + 2;
		   			
		   	GameUtils.drawImageRegion( graphics,
		   					nameImage, (screenWidth - nameImage.getWidth()) / 2, offsetY , 0, rowHeight * (playerRank / 3), 50, rowHeight, 0);
		   	offsetY += rowHeight;

			int offsetX = (screenWidth - width) / 2;
			for(int i = 0; i < correctNumber / 9; i++)
	   		{
	   			GameUtils.drawImageRegion(graphics,
	   					miscImage, offsetX, offsetY, 0, 16, 17, 17, 0);
	   			offsetX += 17;
	   		}
	   		correctNumber -= correctNumber / 9 * 9;

	   		for(int i = 0; i < correctNumber / 3; i++)
	   		{
	   			GameUtils.drawImageRegion(graphics,
	   					miscImage, offsetX, offsetY + 3, 17, 18, 13, 13, 0);
	   			offsetX += 13;
	   		}

	   		correctNumber -= correctNumber / 3 * 3;
	   		
	   		for(int i = 0; i < correctNumber; i++)
	   		{
	   			GameUtils.drawImageRegion(graphics,
	   					miscImage, offsetX, offsetY + 3, 30, 17, 14, 14, 0);
	   			offsetX += 14;
	   		}
	   		
	   		int scoreForDrawWidth = playerScore;
			int scoreBase = 0;
	   		offsetY += 17;
	   		
	   		// Digit count of the score, for centering; 1234 gives 4 digits and offsetX (176 - 23 -
	   		// 28) / 2 = 62. A score of 0 counts as no digits.
	   		while(scoreForDrawWidth > 0)
	   		{
	   			scoreForDrawWidth /= 10;
	   			scoreBase++;
	   		}
	   		
	   		offsetX = ( screenWidth - 23 - scoreBase * 7 ) / 2;

			GameUtils.drawImageRegion( graphics, miscImage, offsetX, offsetY, 
		   				113, 17, 23, 11, 0);
		   	offsetX += 23;
		   	offsetY += 3;
		   	
		   	GameUtils.drawNumber(miscImage, playerScore, offsetX, offsetY,
		   			81, 35, 6, 7, 1);
		}
	}
    
	/**
	 * Draws at most numLines lines, starting at scrollOffset and each one fontHeight lower. The
	 * parameters lines and scrollOffset hide the fields of the same names.
	 */
	private void drawLines(int startX, int startY, int width, int height, String[] lines, int scrollOffset, int numLines)
	{
		Graphics gra = graphics;
		gra.setFont(smallFont);
		gra.setColor(0);
		gra.setClip(startX, startY, width, height);
		for (int i = scrollOffset; i < lines.length; i++)
		{
			if (i < 0 || i > lines.length || i - scrollOffset >= numLines)
			{
				return;
			}
			gra.drawString(lines[i], startX, startY + (i - scrollOffset) * fontHeight, 0);
		}
	}
	
	/**
	 * The board and timer are drawn first, then the win background over them, then the NPC in the
	 * middle.
	 */
	private void drawLevelSolved()
	{
		logic.paintBuffer();
		logic.paint(graphics);
		drawTimer();
		drawWinBackground();
		NpcAnimation.drawNpcAt(screenWidth / 2, screenHeight / 2);
	}
    
    // Digit keys append to the entry, '*' deletes the last digit
    private void handleDigitKeys()
    {
    	// Key values 9..18 are the digits 0..9; 8 is '*'. Digits beyond maxDigits are dropped.
    	if (lastKey >= 9 && lastKey <= 18)
    	{
    		// A full entry ignores further digits instead of replacing one.
    		if (typedDigits.length() < maxDigits)
    		{
    			typedDigits = typedDigits + String.valueOf(lastKey - 9);
    		}
    	}
    	else if (lastKey == 8 && typedDigits.length() > 0)
    	{
    		typedDigits = typedDigits.substring(0, typedDigits.length() - 1);
    	}
    }

  /** Reset key input. */
  public static void clearPendingKey()
  {
      pendingKey = KEY_NONE;
  }

	private void resetInputState()
	{
		// Clears what belongs to a single screen visit, so the next screen starts with no scroll,
		// a zero timer and sound "on" preselected.
		musicToggle = 0;
		stateTimer = 0;
		scrollOffset = 0;
	}

    // Text entry box used by states 19 and 21
	private void drawDigitEntry()
	{
		fillBackground(0xFFFFFF);
		drawTiles();
		
    	int contentWidth = panelWidth ;
    	int rowCount = lines.length + 2;
    	int contentHeight = rowCount * fontHeight;
    	
    	int x = (screenWidth - contentWidth) / 2;
    	int y = (screenHeight - contentHeight) / 2;
    	
    	drawDefaultFrame(x, y, contentWidth, contentHeight);
    	
    	int clipY = y + fontHeight / 2;
    	int clipWidth = maxDigits * digitWidth;
    	// Centers the entry box, the 16-pixel icon before it and a 4-pixel gap. With 3 digits 6
    	// pixels wide, that is (176 - 18 - 20) / 2 = 69.
    	int ipTextLeft = (screenWidth - clipWidth - 16 - 4 ) / 2;
    	                                        			
		GameUtils.drawImageRegion(
				graphics, miscImage, ipTextLeft, clipY + fontHeight - 9, 124, 2, 16, 7, 0 );
		
    	ipTextLeft = ipTextLeft + 20;
        drawFrame( ipTextLeft, clipY, clipWidth, fontHeight, panelColors[1] );
    	
    	graphics.setColor( 0 );
        graphics.setClip( ipTextLeft, clipY, clipWidth, 
    			fontHeight );
        graphics.drawString(typedDigits, ipTextLeft, clipY, 0);
    	
    	// The text starts a row and a half below the entry box.
    	drawLines(x, clipY + 3 * fontHeight / 2, contentWidth, contentHeight, lines, scrollOffset, rowCount);
		
		drawCursors();
	}
   
	/**
	 * Returns the first index whose band, from scoreThresholds[level] up to but not including the
	 * next threshold, contains score. Once only the last threshold is left, it returns the last
	 * index. With thresholds 0, 100 and 300, 150 gives 1 and 500 gives 2. An empty table gives 0.
	 */
	public int rankForScore(int score)
	{
		int level;
		for (level = 0; level < GameConfig.scoreThresholds.length; level++)
		{
			if (level + 1 >= GameConfig.scoreThresholds.length)
			{
				return GameConfig.scoreThresholds.length - 1;
			}
			if (score >= GameConfig.scoreThresholds[level] && score < GameConfig.scoreThresholds[level + 1])
			{
				return level;
			}
		}
		return 0;
	}
	
	/** Move to the next level, or to the unlock prompt or the main menu. */
	private void advanceLevel()
	{
		// Reloads the saved score and rank, and resets bonus and play time for the next level.
		loadSaved();
		int nextLevel = currentLevel + 1;

		// The unlocked check comes first: a next level that is not yet unlocked leads to the
		// difficulty screen, where it can be unlocked.
		if (nextLevel > GameUtils.loadScores("shudu_unLockedLevels")[selectedLevelIndex])
		{
			changeState(STATE_GAME_DIFFICULTY);
		}
		else if (nextLevel > MAX_LEVEL)
		{
			changeState(STATE_MAIN_MENU);
		}
		else
		{
			isPractice = false;
			currentLevel = nextLevel;
			changeState(STATE_LEVEL_INTRO);
		}
	}
	
	/**
	 * Called when the canvas is hidden. Music stops, and a level in play with no SMS step active
	 * goes to the pause menu. It is synchronized with updateState, so the change cannot interleave
	 * with a frame's update.
	 */
	public synchronized void hideNotify()
	{
		GameUtils.stopMusic();
        if( gameState == STATE_PLAYING && SmsSender.getSendState() == 0 )
        {
            changeState( STATE_PAUSE_MENU );
            clearPendingKey();
        }
	}
	
	/**
	 * Called from both the constructor and run. The null check keeps miscImage from being loaded
	 * twice.
	 */
	private void initialize()
	{
		this.setFullScreenMode(true);
		
		if( miscImage == null )
        	   miscImage = GameUtils.loadImage("/misc.png");

		loadSaved();
	}
	
	private void loadSaved()
	{	
		// With no saved record, the score keeps its current value, and the rank is still derived
		// from it.
		int[] result = GameUtils.loadScores("shudu_playerSocre");

        if( result != null )
        {
        	playerScore = result[0];
        }
        
        playerRank = rankForScore( playerScore );
        
        bonusScore = 0;
        
        elapsedSeconds = 0;
	}
	
	// Key values: 0 left, 1 right, 2 up, 3 down, 4 fire, 5 left soft key,
	// 6 right soft key, 7 '#', 8 '*', 9-18 digits 0-9
	public void keyPressed( int keyCode )
	{
		// Absolute values make codes 6, -6, 22 and -22 all count as the left soft key, and 7, -7,
		// 21 and -21 as the right.
		if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 22)
		{
			pendingKey = KEY_FIRE_LEFT;
		}
		else if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 21)
		{
			pendingKey = 6;
		}
		else
		{
			switch(keyCode)
			{
				case KEY_POUND:
					pendingKey = 7;
					break;
				case KEY_STAR: 
					pendingKey = 8;
					break;
				case KEY_NUM0: 
					pendingKey = 9;
					break;
				case KEY_NUM1: 
					pendingKey = 10;
					break;	
				case KEY_NUM2: 
					pendingKey = 11;
					break;
				case KEY_NUM3: 
					pendingKey = 12;
					break;
				case KEY_NUM4: 
					pendingKey = 13;
					break;
				case KEY_NUM5: 
					pendingKey = 14;
					break;
				case KEY_NUM6: 
					pendingKey = 15;
					break;
				case KEY_NUM7: 
					pendingKey = 16;
					break;
				case KEY_NUM8: 
					pendingKey = 17;
					break;
				case KEY_NUM9: 
					pendingKey = 18;
					break;
				default:
					pendingKey = KEY_NONE;
					break;
			}
		}
		
		// The game action is used only when no digit, star, pound or soft key matched, so the 2
		// key gives digit code 11 rather than up.
		int gameKey = getGameAction(keyCode);
		
		if (pendingKey == KEY_NONE)
		{
			switch( gameKey )
			{
				case UP: 
					pendingKey = 2; 
					break;
				case LEFT: 
					pendingKey = 0; 
					break;
				case RIGHT: 
					pendingKey = 1; 
					break;
				case DOWN: 
					pendingKey = 3; 
					break;
				case FIRE: 
					pendingKey = KEY_FIRE_RIGHT; 
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Any release clears the pending key, whichever key was released.
	 */
	public void keyReleased( int keyCode )
	{
		pendingKey = KEY_NONE;
	}

    protected void paint( Graphics g)
    {
    	graphics = g;
    	g.setColor(0);
        // Clears the whole physical screen first, so the margins around the logical screen are
        // black.
        g.fillRect(0, 0, getWidth(), getHeight()); 
        // Everything after this draws in the 176x208 logical space, with black borders around it.
        g.translate(( getWidth() - screenWidth ) / 2, ( getHeight() - screenHeight ) / 2);
    	
    	switch (gameState)
        {
            case STATE_SPLASH:
            	fillBackground(0xFFFFFF);
            	GameUtils.drawImageAt(splashImage, 
        				(screenWidth - splashImage.getWidth()) / 2, (screenHeight - splashImage.getHeight()) / 2, 0);
                break;

            case STATE_MAIN_MENU: 
            	drawMainMenu();
                break;

            case STATE_PLAYING:
                // While a send step is active, the board is replaced by the SMS text panel.
                if( SmsSender.getSendState() == 0 )
                {
                	logic.paintBuffer();
                	logic.paint(graphics);
                	drawTimer();
                	if (showingNotice)
	                {
	                    drawWinBackground();
	                    drawTextBox( -1, -1 );
	                }
                	drawCursors();
                	break;
                }
                drawTextList( -1 );
                break;

            case STATE_HELP_MENU:
            case STATE_NEW_GAME_MENU:
            case STATE_PRACTICE_DIFFICULTY:
            case STATE_SOUND_SWITCH:
            	drawTitleMenu();
            	break;
                
            case STATE_GAME_DIFFICULTY:
                if( SmsSender.getSendState() == 0 )
                {
                    drawTitleMenu();
                }
                else
                {
                	drawTextList( -1 );
                }
                break;

            case STATE_PAUSE_MENU:
            	drawTitleMenu();
            	break;
            
            case STATE_LEVEL_INTRO:
            	drawLevelIntro();
            	break;
            	
            case STATE_HELP_PAGE_A:
            case STATE_HELP_PAGE_B:
            case STATE_HELP_PAGE_C:
            case STATE_HELP_PAGE_D:
            case STATE_HELP_PAGE_E:
            	drawHelpPage( -1 );
            	break;

            case STATE_MY_SCORE:
            	drawMyScore();
            	break;

            case STATE_CONTINUE_PROMPT:
                if( SmsSender.getSendState() == 0 )
                {
                	drawMessage();
                }
                else
                {
                	drawTextList( -1 );
                }
                break;
            
            case STATE_NET_RANKING:
            	drawTextList( -1 );
            	break; 
            	
            case STATE_TELL_FRIEND:
            case STATE_LEVEL_ENTRY: 
                if( SmsSender.getSendState() == 0 )
                {
                	drawDigitEntry();
                }
                else
                {
                	drawTextList( -1 );
                }
                break;

            case STATE_SAVED:
            	drawMessage();
            	break;
            	
            case STATE_LEVEL_SOLVED:
                if( SmsSender.getSendState() == 0 )
                {
                    drawLevelSolved();
                }
                else
                {
                	drawTextList( -1 );
                }
                break;
              
            case STATE_SOUND_PROMPT:
            	fillBackground(0xFFFFFF);
            	GameUtils.drawText(GameConfig.hintLabels[1], screenWidth / 2, screenHeight / 2, 0, Graphics.HCENTER | Graphics.VCENTER);
            	drawCursors();
            	break;

            default:
            	break;
        }
        // Dropping the reference keeps drawing code from using a Graphics outside paint.
        graphics = null;
    }
	
	/**
	 * Storage is initialized before initialize calls loadSaved, which reads the score record.
	 */
	public void run() 
	{
		GameUtils.initStorage();
		initialize();
		changeState( STATE_SPLASH );
		
		try
		{
			startMillis = System.currentTimeMillis();
			lastMillis = startMillis;
			
			for (;;)
			{
				// This is the length of the previous frame: the span from the start of its work to
				// the end of its sleep.
				elapsedMillis = lastMillis - startMillis;
				
				millisUntilSecond -= elapsedMillis;
				
				// On the first pass the countdown is 0, so the first second begins with a tick and
				// a refill to 1000. At 50 ms per frame, a tick follows every 20 frames.
				if( millisUntilSecond > 0 )
				{
					frameCounter++;
				}
				else
				{
					// play time only counts while a level is being played, capped at 9:59:59
					if(gameState == STATE_PLAYING && !showingNotice && elapsedSeconds < 60 * 60 * 10 - 1 ) 
					{
						elapsedSeconds += 1;
					}
					
					elapsedFrames = frameCounter;
					frameCounter = 0;
					millisUntilSecond += 1000;
				}
	
				startMillis = System.currentTimeMillis();
				
				updateState();
				
				repaint();
				serviceRepaints();
				lastMillis = System.currentTimeMillis();
				
				// Sleeps for the rest of the 50 ms frame, so updates run at most about 20 times a
				// second. A slower frame does not sleep at all.
				if(lastMillis - startMillis < frameDelayMillis)
				{
					try 
					{
						Thread.sleep( frameDelayMillis - ( lastMillis - startMillis ) );
					}
					catch (Exception e) 
					{
						e.printStackTrace();	
					}
				}
				// Taken after the sleep, so the next frame length includes it.
				lastMillis = System.currentTimeMillis();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
    
    public static void setSoftKeys(int leftSoftKey, int rightSoftKey)
    {
    	SudokuCanvas.rightSoftKey = rightSoftKey;
    	SudokuCanvas.leftSoftKey = leftSoftKey;
    }
    
    public void showNotify(){}
	

	/**
	 * Up and down move the cursor with wrap-around. With 9 entries, up from 0 gives -1 + 9 = 8,
	 * and 8 % 9 = 8. Sound effect 0 plays only when the position changes.
	 */
	public void moveCursor()
	{
		int items = cursorIndex;
		if( lastKey == 2 )
    		cursorIndex--;
    	else if(lastKey == 3)
    		cursorIndex++;
		cursorIndex += menuItems.length;
		cursorIndex = cursorIndex % menuItems.length;
		if(items != cursorIndex)
		{	
			GameUtils.playMusic(0, 1);
		}
	}
	
	// Remember the cursor when entering a deeper menu level, restore it when going back
	private void saveCursorState(int newIndex)
	{
		previousCell = previousStateId;
		previousStateId = stateTransitions[newIndex];
		
		if ( previousStateId < 0 || previousCell < 0 || previousStateId == previousCell) 
		{
			clearCounters();
		}
		else if (previousStateId > previousCell) 
		{
			saveBuffer[1][previousCell] = cursorIndex;
			cursorIndex = 0;
		}
		else if (previousStateId < previousCell) 
		{
			saveBuffer[1][previousCell] = 0;
			cursorIndex = saveBuffer[1][previousStateId];
		}
	}
	
	public void scrollList()
	{
		// Scrolling stops once the last line is visible: 20 lines in 13 rows allow offsets 0 to 7.
		if( lastKey == 2 && scrollOffset > 0) 
		{
			scrollOffset--;
		}
		if( lastKey == 3 && scrollOffset + visibleRows < lines.length) 
		{
			scrollOffset++;
		}
	}
	
	// SMS send states: 0 idle, 1 awaiting confirmation, 2 sending, 3 sent, 4 failed
	private synchronized void updateState()
	{
		stateTimer++;
		animationTick++;
		lastKey = pendingKey;
		
		switch(gameState)
		{
			case STATE_SPLASH:
				// 30 frames, about 1.5 seconds at 50 ms per frame.
				if(stateTimer >= 30)
				{	
					changeState(STATE_SOUND_PROMPT);
				}
				clearPendingKey();
				break;
			
			case STATE_MAIN_MENU:
			{
	    		// stateTimer is 1 on the first update after entry, so the music starts once per
	    		// visit.
	    		if( stateTimer == 1 )
	            {
	    			GameUtils.playMusic( 1, 1 );
	    	    }
	    		
	    		NpcAnimation.animate();
	    		int tmpCursor = cursorIndex;
	    		moveCursor();
	    		    		
	    		// Digit keys 1 to 9 (codes 10 to 18) jump straight to entries 0 to 8, wrapped into
	    		// the list length.
	    		if( lastKey >= 10 && lastKey <= 18)
	    		{
	    			cursorIndex = lastKey - 10;
		    		cursorIndex = (cursorIndex + menuItems.length) % menuItems.length;
	    		}
	    		
	    		if( tmpCursor != cursorIndex )
	    			NpcAnimation.setFrame(0);
	    		
	    		if( lastKey == KEY_FIRE_LEFT || lastKey == KEY_FIRE_RIGHT )
	    		{    						
					switch( menuItems[cursorIndex] )
					{
					case 0:						
						changeState( STATE_NEW_GAME_MENU );														
						break;
					case 1:
						changeState( STATE_CONTINUE_PROMPT );
						break;											
					case 2:
						changeState( STATE_SOUND_SWITCH );
						break;																					
					case 3:
						changeState( STATE_HELP_MENU );
						break;
					case 4:
						changeState( STATE_MY_SCORE );
						break;
					case 6:
						changeState( STATE_TELL_FRIEND );
						break;
					case 7:
						clearPendingKey();
						// The platform request runs on its own thread, so the game loop does not
						// wait for it, and any exception from it is dropped.
						new Thread( new Runnable()
						{
							public void run()
							{
							     try 
							     {
							    	 MainMidlet.instance.platformRequest( GameConfig.siteUrl );
							     }
							     catch (Exception e)
							     {							
							     }
							}
						}).start();
						break;
					case 8:
						GameUtils.stopMusic();
						MainMidlet.exitApp();
						break;
					case 21:
						changeState( STATE_NET_RANKING );
						break;
					default:
						break;
					}
	    		}
	    		
	    		clearPendingKey();
				break;
			}
							
			case STATE_PLAYING:
	    	 	if(showingNotice)
	    		{
	    	 		// Until a confirm key is pressed, the key is left pending and nothing else in
	    	 		// play is handled.
	    	 		if(lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT)
	    	 			break;
   	        		showingNotice = false;
   	        		setSoftKeys(3, 2);
            	 	clearPendingKey();
            	 	break;
	    		}
				switch( SmsSender.getSendState() )
				{
					case 0:
	                    // The left soft key opens the confirm prompt of dialog 2, with an SMS send
	                    // step in place of play input.
	                    if(lastKey == KEY_FIRE_LEFT )
		            	{
	                    	SmsSender.updateSendState(1);
		        			setSoftKeys(0, 1);
		        			panelWidth = wideWidth;
		        			lines=GameUtils.wrapText( GameConfig.dialogTexts[2], panelWidth);
		        			visibleRows = ( screenHeight - MENU_SIZE - MENU_SIZE - rowHeight ) / fontHeight;
		        			clearPendingKey();
		        			break;
		            	}
	                    if( lastKey == 6 )
		            	{
		            		changeState(STATE_PAUSE_MENU);
			            	clearPendingKey();
		            		break;
		            	}
                    	// Shows a notice at 90% of the time limit; at difficulty 0 that is 600 * 1
                    	// * 9 / 10 = 540 seconds. The extra second moves play time past that exact
                    	// value, so the notice appears only once.
                    	if(elapsedSeconds == 600 * (selectedLevelIndex + 1) * 9/10)    			
                    	{
		                	elapsedSeconds += 1;
                			showingNotice = true;
                			lines=GameUtils.wrapText( GameConfig.storyTexts[1], panelWidth);
                			setSoftKeys(0, -1);
                    	}
                    	logic.update();	    				                
            			if(logic.solved)
            			{
	            			SudokuBoard.savePassedLevel();
            				changeState(STATE_LEVEL_SOLVED);
            				GameUtils.playMusic(5, 1);
            			}
            			break;
	                    
					case 1:
						// Awaiting confirmation: the right soft key cancels and restores the play
						// soft keys, and fire sends.
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
						{
							if( lastKey == 6 )
							{
								SmsSender.resetSendState();
								setSoftKeys(3, 2);
							}
						}
						else
						{
							setSoftKeys(-1, -1);
							SmsSender.updateSendState(2);
							SmsSender.setSmsTarget( "10000000", SmsSender.messageTable[ 2 ][ 0 ] + SmsSender.gameCode + SmsSender.messageTable[ 2 ][ 1 ] );
							SmsSender.startSending();
						}
			            clearPendingKey();	
			            break;
					case 3:
					case 4:
						// After the send finishes, a confirm key returns to play; clearWrongCells
						// runs only when the send succeeded.
						if((SmsSender.getSendState() == 3 || SmsSender.getSendState() == 4) && (lastKey == KEY_FIRE_LEFT || lastKey == KEY_FIRE_RIGHT))
                        {
							setSoftKeys(3, 2);
							if(SmsSender.getSendState() == 3)
							{
								logic.clearWrongCells();
							}
				            SmsSender.resetSendState();
                        }
			            clearPendingKey();
			            break;
					default:
						break;
				}
				break;
				
			case STATE_HELP_MENU:
				NpcAnimation.animate();
				moveCursor();								
				
				if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
				{
					if( lastKey == 6 )
					{
						// Returns to whichever of the main or pause menu opened help.
						changeState( pendingStateId );
					}
				}
				else
				{	
					switch( menuItems[cursorIndex] )
					{
					case 13:
						changeState( STATE_HELP_PAGE_B );
						break;
					case 14:
						changeState( STATE_HELP_PAGE_C );
						break;
					case 15:
						changeState( STATE_HELP_PAGE_D );
						break;
					case 16:
						changeState( STATE_HELP_PAGE_E );
						break;
					case 26:
						changeState( STATE_HELP_PAGE_A );
						break;
					default:
						break;
					}
				}
				clearPendingKey();
				break;
				
			case STATE_NEW_GAME_MENU:				
				NpcAnimation.animate();
				moveCursor();								
				
				if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
				{
					if( lastKey == 6 )
					{
						changeState( STATE_MAIN_MENU );
					}
				}
				else
				{	
					switch( menuItems[cursorIndex] )
					{
					case 9:
						changeState( STATE_PRACTICE_DIFFICULTY );
						break;
					case 10:
						changeState( STATE_GAME_DIFFICULTY );
						break;
					default:
						break;
					}
				}
				clearPendingKey();
				break;
	    		
			case STATE_PRACTICE_DIFFICULTY:
				NpcAnimation.animate();
				moveCursor();								
				
				if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
				{
					if( lastKey == 6 )
					{
						changeState( pendingStateId );
					}
				}
				else
				{	
					// A practice game uses the cursor as difficulty, level 0, and shows the story
					// notice when play begins.
					selectedLevelIndex = cursorIndex;
					currentLevel = 0; 
					isPractice = true;
					showingNotice = true;
		        	changeState(STATE_LEVEL_INTRO);
				}
				clearPendingKey();
				break;
						
			case STATE_GAME_DIFFICULTY:
				switch( SmsSender.getSendState() )
				{
					case 0:
					{
						NpcAnimation.animate();
						moveCursor();
			        	if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
						{
			        		if( lastKey == 6 )
			        		{
			        			changeState( STATE_NEW_GAME_MENU );
			        		}
			        		break;
						}
						selectedLevelIndex = cursorIndex;
			        	// The level to start from comes from the "shudu_levelInfor" record for
			        	// this difficulty and defaults to 1 when it is missing or not positive.
			        	int unlockedMax = 1;
						int needsSave[] = GameUtils.loadScores("shudu_levelInfor");
	
			        	if(needsSave != null && needsSave[ selectedLevelIndex ] > 0)
			        	{
			        		unlockedMax = needsSave[ selectedLevelIndex ];
			        	}
						int result[] = GameUtils.loadScores( "shudu_unLockedLevels" );
						// If that level is beyond the unlocked count, a send prompt names the
						// range it would open; with 50 unlocked and a step of 50, that is 51 to
						// 100.
						if( unlockedMax > result[selectedLevelIndex] )
						{
							setSoftKeys(0, 1);
							SmsSender.updateSendState(1);
							panelWidth = fullWidth;
							lines=GameUtils.wrapText( 
								GameConfig.dialogTexts[7 + selectedLevelIndex] + "|当前操作将开启" + (result[selectedLevelIndex] + 1) + "－" + (result[selectedLevelIndex] + levelBonusSteps[selectedLevelIndex]) + "关", panelWidth);
							break;
						}
	                	isPractice = false;
	                	currentLevel = unlockedMax;
	        			changeState(STATE_LEVEL_INTRO);
						break;
					}
					case 1:
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
			            {
							if( lastKey == 6 )
							{
								lines=GameUtils.wrapText( GameConfig.dialogTexts[5], panelWidth);
								setSoftKeys(0, 1);
								SmsSender.resetSendState();
							}
							break;
			            }
		    			setSoftKeys(-1, -1);
		                SmsSender.updateSendState(2);
		                SmsSender.setSmsTarget( "10000000", SmsSender.messageTable[ 3 ][ 0 ] + SmsSender.gameCode + SmsSender.messageTable[ 3 ][ 1 ] + (1 + selectedLevelIndex) );
		                SmsSender.startSending();
			        	break;
					case 3:
					case 4:
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
							break;
						// Only a successful send adds the difficulty's step to the saved unlocked
						// count.
						if(SmsSender.getSendState() == 3)
						{
							int[] unlockedNum = GameUtils.loadScores( "shudu_unLockedLevels" );
							unlockedNum[selectedLevelIndex] += levelBonusSteps[selectedLevelIndex];
							GameUtils.saveScores( "shudu_unLockedLevels", unlockedNum );
						}
						setSoftKeys(0, 1);
		    			SmsSender.resetSendState();
		    			lines=GameUtils.wrapText( GameConfig.dialogTexts[0], panelWidth);
						break;
					default:
						break;
				}
				clearPendingKey();
		    	break;
		    	
			case STATE_PAUSE_MENU:
				NpcAnimation.animate();
				moveCursor();								
				
				if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
				{
					if( lastKey == 6 )
					{
						changeState( STATE_PLAYING );
					}
				}
				else
				{	
					switch( menuItems[cursorIndex] )
					{
					case 1:
						changeState( STATE_PLAYING );
						break;
					case 2:
						changeState( STATE_SOUND_SWITCH );
						break;
					case 3:
						changeState( STATE_HELP_MENU );
						break;
					case 8:
						clearCounters();
						changeState( STATE_MAIN_MENU );
						break;
					case 24:
						logic.saveProgress();
						changeState( STATE_SAVED );
						setSoftKeys(-1, 1);
						break;
					case 25:
						changeState( STATE_LEVEL_ENTRY );
						break;
					default:
						break;
					}
				}
				clearPendingKey();
				break;

			case STATE_LEVEL_INTRO:
				// True only when stateTimer is 59, so the board loads once, about halfway through
				// the progress bar.
				if( stateTimer < 60 && stateTimer + 1 >= 60 )
	    		{
	    			loadSaved();
	    			
	    			if(logic == null)
	    				logic = new SudokuBoard();
	    			
	    			logic.loadLevel();
	    			
	    			try
					{
						Thread.sleep(20L);
					}
					catch (Exception e1)
					{
					}
	    		}
			    
				// 124 frames matches the progress bar width, so play begins just as the bar fills.
				if( stateTimer >= 124 )
				{
					changeState(STATE_PLAYING);
					GameUtils.playMusic(4, 1);
				}
				clearPendingKey();
				break;

			case STATE_SOUND_SWITCH:
				NpcAnimation.animate();
				
				// Keys 0 and 1 (left and right) flip the choice and its label without committing;
				// fire commits it, and back discards it.
				if( lastKey != 0 && lastKey != 1 )
				{
					if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
					{
						if( lastKey == 6 )
						{
							changeState( pendingStateId );
						}
					}
					else
					{	
						GameUtils.soundEnabled = ( musicToggle == 0 );
				    	if(!GameUtils.soundEnabled)
				    		GameUtils.stopMusic();
			        	changeState( pendingStateId );
					}
				}
				else
				{	
					musicToggle = ( musicToggle + 1 ) % 2;
		        	menuItems = new int[]{ musicToggle == 0 ? 11 : 12 };
				}
				clearPendingKey();
				break;	

			case STATE_HELP_PAGE_A:
			case STATE_HELP_PAGE_B:
			case STATE_HELP_PAGE_C:
			case STATE_HELP_PAGE_D:
			case STATE_HELP_PAGE_E:
				// Only the back key clears the pending key, so holding up or down keeps scrolling
				// on every frame.
				scrollList();
				if( lastKey == 6 )
				{
					changeState(STATE_HELP_MENU);
					clearPendingKey();
				}
				break;
				
			case STATE_MY_SCORE:
				NpcAnimation.animate();
				if( lastKey == 6 )
	        	{
					changeState( pendingStateId );
	    		}
				clearPendingKey();
				break;
				
			case STATE_CONTINUE_PROMPT:
				switch( SmsSender.getSendState() )
				{
					case 0:
						NpcAnimation.animate();
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
			            {
							if( lastKey == 6 )
							{
								changeState( pendingStateId );
							}
							break;
			            }
		            	if (GameUtils.hasRecordStore("shudu_lastProcess"))
		            	{
		            		// The saved record holds the level at index 0 and the difficulty at
		            		// index 1.
		            		int[] saveLevelInfor = GameUtils.loadScores("shudu_lastProcess");
		            		int lastUnlocketGameLevel = saveLevelInfor[0];
	            	        selectedLevelIndex = saveLevelInfor[1];
		        			int result[] = GameUtils.loadScores( "shudu_unLockedLevels" );
		        			
							if( lastUnlocketGameLevel > result[selectedLevelIndex] )
							{
								setSoftKeys(0, 1);
								SmsSender.updateSendState(1);
								lines=GameUtils.wrapText( 
										GameConfig.dialogTexts[7 + selectedLevelIndex] + "|当前操作将开启" + (result[selectedLevelIndex] + 1) + "－" + (result[selectedLevelIndex] + levelBonusSteps[selectedLevelIndex]) + "关", panelWidth);
								break;
							}
							isPractice = false;
							// Tells SudokuBoard that the next loadLevel belongs to the restored
							// game.
							SudokuBoard.restoring = true;
		    	            currentLevel = lastUnlocketGameLevel;
		        			changeState(STATE_LEVEL_INTRO);
		            	}
			        	break;
					case 1:
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
			            {
							if( lastKey == 6 )
							{
								lines=GameUtils.wrapText( GameConfig.dialogTexts[11], panelWidth);
								setSoftKeys(0, 1);
								SmsSender.resetSendState();
							}
							break;
			            }
		    			setSoftKeys(-1, -1);
		                SmsSender.updateSendState(2);
		                SmsSender.setSmsTarget( "10000000", SmsSender.messageTable[ 3 ][ 0 ] + SmsSender.gameCode + SmsSender.messageTable[ 3 ][ 1 ] + (1 + selectedLevelIndex) );
		                SmsSender.startSending();
			        	break;
					case 3:
					case 4:
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
							break;
						if(SmsSender.getSendState() == 3)
						{
							int[] unlockedNum = GameUtils.loadScores( "shudu_unLockedLevels" );
							unlockedNum[selectedLevelIndex] += levelBonusSteps[selectedLevelIndex];
							GameUtils.saveScores( "shudu_unLockedLevels", unlockedNum );
						}
						setSoftKeys(0, 1);
		    			SmsSender.resetSendState();
		    			lines=GameUtils.wrapText( GameConfig.dialogTexts[11], panelWidth);
						break;
					default:
						break;
				}
				clearPendingKey();
				break;
			
			// The score is sent straight away, without a confirmation step, and either outcome is
			// acknowledged with fire before returning to the ranking text.
			case STATE_NET_RANKING:
				switch( SmsSender.getSendState() )
				{
					case 0:
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
			            {
							if( lastKey == 6 )
							{
								changeState( pendingStateId );
							}
							break;
			            }
		            	// send score
						setSoftKeys(-1, -1);
		                SmsSender.updateSendState(2);
		                SmsSender.setSmsTarget( "10000000", SmsSender.messageTable[ 0 ][ 0 ] + SmsSender.gameCode + playerScore );
		                SmsSender.startSending();
			        	break;
					case 3:
					case 4:
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
							break;
						setSoftKeys(0, 1);
		    			SmsSender.resetSendState();
						lines=GameUtils.wrapText( GameConfig.dialogTexts[1], panelWidth );
						break;
					default:
						break;
				}
				clearPendingKey();
				break;
				
			case STATE_TELL_FRIEND:
				switch( SmsSender.getSendState() )
				{
					case 0:
						handleDigitKeys();
	            		if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
	            		{
	            			if( lastKey == 6 )
	            			{
	            				changeState( pendingStateId );
	            			}
	            			break;
	            		}
            			// Fire does nothing until exactly maxDigits digits are typed.
            			if(maxDigits == typedDigits.length())
            			{
            				// friendSmsStep tracks the two sends: 1 while the message to the typed
            				// number goes out, 2 while the second message goes out. The 100 points
            				// are given only after the second message succeeds.
            				friendSmsStep = 1;
            				setSoftKeys(-1, -1);
							SmsSender.updateSendState(2);
							SmsSender.setSmsTarget( typedDigits, SmsSender.messageTable[ 1 ][ 1 ] );
							SmsSender.startSending();
            			}
	            		break;
					case 3:
					case 4:
						// The end of the first send starts the second message whether the first
						// succeeded or failed.
						if(friendSmsStep == 1)
						{
							friendSmsStep = 2;
							SmsSender.updateSendState(2);
							SmsSender.setSmsTarget( "10000000", SmsSender.messageTable[ 1 ][ 0 ] + SmsSender.gameCode + typedDigits );
							SmsSender.startSending();
							break;
						}
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
							break;
						if(SmsSender.getSendState() == 3)
		                {
    	        			playerScore += 100;
    	        			GameUtils.saveScores( "shudu_playerSocre", new int[]{ playerScore } );	
    	        		}
		                setSoftKeys(0, 1);
		    			lines = GameUtils.wrapText( GameConfig.dialogTexts[0], panelWidth );
		    			SmsSender.resetSendState();
		    			friendSmsStep = 0;
						break;
					default:
						break;
				}
				clearPendingKey();
				break;
				
			case STATE_LEVEL_ENTRY:
				switch( SmsSender.getSendState() )
				{
					case 0:
						handleDigitKeys();
	            		if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
	            		{
	            			if( lastKey == 6 )
	            			{
	            				changeState( pendingStateId );
	            			}
	            			break;
	            		}
            			// An empty entry ignores fire.
            			if( typedDigits.length() > 0)
            			{
            				int unlocketGameLevel = Integer.parseInt( typedDigits );

	            	 		// Numbers up to 250 are accepted. Larger ones clear the entry and show
	            	 		// dialog 6.
	            	 		if(unlocketGameLevel < MAX_LEVEL + 1)
		            	 	{
			        			int result[] = GameUtils.loadScores( "shudu_unLockedLevels" );
			        			
		            	 		// A level beyond the unlocked count switches to the send prompt
		            	 		// instead of starting the level.
		            	 		if( unlocketGameLevel > result[selectedLevelIndex] )
								{
									setSoftKeys(0, 1);
									SmsSender.updateSendState(1);
									lines=GameUtils.wrapText( 
											GameConfig.dialogTexts[7 + selectedLevelIndex] + "|当前操作将开启" + (result[selectedLevelIndex] + 1) + "－" + (result[selectedLevelIndex] + levelBonusSteps[selectedLevelIndex]) + "关", panelWidth);
									break;
								}
	        	        		currentLevel = unlocketGameLevel;
								changeState(STATE_LEVEL_INTRO);
								break;
		            	 	}
	            	 		typedDigits = "";
	            	 		lines = GameUtils.wrapText( GameConfig.dialogTexts[6], panelWidth);
            			}
	            		break;
					case 1:
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
			            {
							if( lastKey == 6 )
							{
								lines=GameUtils.wrapText( GameConfig.dialogTexts[5], panelWidth);
								setSoftKeys(0, 1);
								SmsSender.resetSendState();
							}
							break;
			            }
		    			setSoftKeys(-1, -1);
		                SmsSender.updateSendState(2);
		                SmsSender.setSmsTarget( "10000000", SmsSender.messageTable[ 3 ][ 0 ] + SmsSender.gameCode + SmsSender.messageTable[ 3 ][ 1 ] + (1 + selectedLevelIndex) );
		                SmsSender.startSending();
			        	break;
					case 3:
					case 4:
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
							break;
		                if(SmsSender.getSendState() == 3)
		                {
		                	int[] unlockedNum = GameUtils.loadScores( "shudu_unLockedLevels" );
		                	unlockedNum[selectedLevelIndex] += levelBonusSteps[selectedLevelIndex];
		                	GameUtils.saveScores( "shudu_unLockedLevels", unlockedNum );
    	        		}
		                setSoftKeys(0, 1);
		                SmsSender.resetSendState();
		    			lines = GameUtils.wrapText( GameConfig.dialogTexts[5], panelWidth );
						break;
					default:
						break;
				}
				clearPendingKey();
				break;		
				
			case STATE_SAVED:  
				NpcAnimation.animate();
	            if( lastKey == 6 )
	            {
	            	changeState( pendingStateId );
	            }       	
	        	clearPendingKey();
	            break;		

			case STATE_LEVEL_SOLVED:
				switch( SmsSender.getSendState() )
				{
					case 0:
						NpcAnimation.animate();
						// Waits 40 frames, about 2 seconds, so the solved animation can play
						// before anything else happens.
						if(stateTimer > 40)
						{
							if(isPractice)
							{
								changeState(STATE_NEW_GAME_MENU);
								clearPendingKey();
								return;
							}
							
							// The bonus is half the seconds left under the time limit, but at
							// least 50. At difficulty 1, with 1200 seconds allowed and 400 played,
							// it is (1200 - 400) / 2 = 400.
							bonusScore = (int)((600 * (selectedLevelIndex + 1) - elapsedSeconds) / 2L);
							if(bonusScore < 50)
								bonusScore = 50;
					        // Offers to send the new total. The right soft key moves on to the
					        // next level without adding the bonus.
					        SmsSender.updateSendState(1);
			                lines = GameUtils.wrapText( GameConfig.dialogTexts[12] 
										+ (playerScore + bonusScore) + GameConfig.dialogTexts[13], panelWidth );
			                setSoftKeys(0, 1);  
						}
						break;
					case 1:
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
			            {
							if( lastKey == 6 )
							{
								advanceLevel();
								clearPendingKey();
								SmsSender.resetSendState();
							}
							break;
			            }
		    			setSoftKeys(-1, -1);
		                SmsSender.updateSendState(2);
		                SmsSender.setSmsTarget( "10000000", SmsSender.messageTable[ 4 ][ 0 ] + SmsSender.gameCode + (playerScore + bonusScore) );
		                SmsSender.startSending();
			        	break;
					case 3:
					case 4:
						if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
							break;
						// The bonus is added and saved only after a successful send; either
						// outcome then moves on through advanceLevel.
						if(SmsSender.getSendState() == 3)
	                	{
	    	        		playerScore += bonusScore;
	    	        		GameUtils.saveScores( "shudu_playerSocre", new int[]{ playerScore } );
	    	        	}
						advanceLevel();
		    			clearPendingKey();
						SmsSender.resetSendState();
						break;
					default:
						break;
				}
				clearPendingKey();
				break;	

			case STATE_SOUND_PROMPT:
				if( lastKey != KEY_FIRE_LEFT && lastKey != KEY_FIRE_RIGHT )
	        	{
					if( lastKey == 6 )
					{
						// Both answers lead to the main menu; only the sound setting differs.
						GameUtils.soundEnabled = false;
						changeState(STATE_MAIN_MENU);
					}
	        	}
	        	else
	        	{
	        		GameUtils.soundEnabled = true;
	        		changeState(STATE_MAIN_MENU);
	        	}
				clearPendingKey();
				break;

			default:
				break;
		}
	}
}
