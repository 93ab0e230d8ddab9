import java.lang.reflect.Field;

/**
 * Starts the game in MicroEmulator's Headless host, as a phone would, and presses its keys.
 */
public class Phone {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
			RIGHT = -4, STAR = 42;

	/** What the game and the emulator printed as errors, such as an exception in paint. */
	public static final java.io.ByteArrayOutputStream errors = new java.io.ByteArrayOutputStream();

	public static void start() throws Exception {
		System.setErr(new java.io.PrintStream(errors, true));
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "MainMidlet" });
		waitFor(() -> MainMidlet.canvas != null && SudokuCanvas.gameState == SudokuCanvas.STATE_SOUND_PROMPT);
	}

	/**
	 * Holds a key for two frames of the game loop, as a thumb does. It goes down after a frame's
	 * update, since a key pressed during one may be cleared by it.
	 */
	public static void press(int keyCode) throws Exception {
		int before = SudokuCanvas.animationTick;
		waitFor(() -> SudokuCanvas.animationTick != before);
		Thread.sleep(15);
		int tick = SudokuCanvas.animationTick;
		MainMidlet.canvas.keyPressed(keyCode);
		waitFor(() -> SudokuCanvas.animationTick >= tick + 2);
		MainMidlet.canvas.keyReleased(keyCode);
		waitFor(() -> SudokuCanvas.animationTick >= tick + 3);
	}

	public static void digits(String number) throws Exception {
		for (char c : number.toCharArray()) {
			press(c);
		}
	}

	/** Starts the game and answers the sound prompt with "off", as the tests want no sound. */
	public static void toMainMenu() throws Exception {
		start();
		press(RIGHT_SOFT);
		waitState(SudokuCanvas.STATE_MAIN_MENU);
	}

	/** Moves the menu cursor down to an entry and chooses it. */
	public static void choose(int index) throws Exception {
		pointAt(index);
		press(FIRE);
	}

	/** Pauses the game with right soft and chooses an entry of the pause menu. */
	public static void pauseAndChoose(int index, int state) throws Exception {
		press(RIGHT_SOFT);
		waitState(SudokuCanvas.STATE_PAUSE_MENU);
		choose(index);
		waitState(state);
	}

	public static void pointAt(int index) throws Exception {
		for (int i = 0; cursor() != index; i++) {
			if (i > 30) {
				throw new AssertionError("menu cursor stuck at " + cursor() + " in state " + SudokuCanvas.gameState);
			}
			press(DOWN);
		}
	}

	/** The board's grids are [column][row]. */
	public static byte[][] grid(String name) throws Exception {
		return (byte[][]) field(board(), name);
	}

	public static int boardInt(String name) throws Exception {
		return (Integer) field(board(), name);
	}

	/**
	 * Glides the board's cursor to a cell with the arrows and waits until it rests there. The board
	 * takes no key while a conflict flashes, so that ends first.
	 */
	public static void moveTo(int col, int row) throws Exception {
		waitFor(() -> boardInt("animTimer") == 0);
		for (int i = 0; boardInt("cursorCol") != col || boardInt("cursorRow") != row; i++) {
			if (i > 20) {
				throw new AssertionError("board cursor stuck in state " + SudokuCanvas.gameState);
			}
			int dc = (col - boardInt("cursorCol") + 9) % 9, dr = (row - boardInt("cursorRow") + 9) % 9;
			press(dc == 0 ? (dr <= 4 ? DOWN : UP) : (dc <= 4 ? RIGHT : LEFT));
			waitFor(() -> boardInt("velocityX") == 0 && boardInt("velocityY") == 0
					&& boardInt("offsetX") % 16 == 0 && boardInt("offsetY") % 16 == 0);
			Thread.sleep(60);
		}
	}

	/** Writes a digit (or toggles a note) at a cell with the keys. */
	public static void type(int col, int row, int digit) throws Exception {
		moveTo(col, row);
		press('0' + digit);
	}

	/** Fills every empty cell but one while paused, then writes the last one with the keys. */
	static void solve() throws Exception {
		press(RIGHT_SOFT);
		waitState(SudokuCanvas.STATE_PAUSE_MENU);
		byte[] level = Levels.level(SudokuCanvas.selectedLevelIndex, SudokuCanvas.currentLevel);
		int last = 80;
		while (level[last] != 0) {
			last--;
		}
		for (int k = 0; k < last; k++) {
			if (level[k] == 0) {
				grid("boardValues")[k % 9][k / 9] = level[81 + k];
			}
		}
		press(RIGHT_SOFT);
		waitState(SudokuCanvas.STATE_PLAYING);
		if (board().solved) {
			throw new AssertionError("solved before the last digit");
		}
		type(last % 9, last / 9, level[81 + last]);
		waitState(SudokuCanvas.STATE_LEVEL_SOLVED);
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	public static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in state " + SudokuCanvas.gameState);
			}
			Thread.sleep(20);
		}
	}

	/** Waits for a state, and for the frame that entered it to end. */
	public static void waitState(int state) throws Exception {
		waitFor(() -> SudokuCanvas.gameState == state);
		int tick = SudokuCanvas.animationTick;
		waitFor(() -> SudokuCanvas.animationTick != tick);
	}

	public static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	public static SudokuBoard board() throws Exception {
		return (SudokuBoard) field(MainMidlet.canvas, "logic");
	}

	public static int cursor() throws Exception {
		return (Integer) field(MainMidlet.canvas, "cursorIndex");
	}
}
