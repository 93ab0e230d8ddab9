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
		waitFor(() -> MainMidlet.canvas != null && SudokuCanvas.gameState == SudokuCanvas.STATE_PAUSE_RESULT);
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

	public static void waitState(int state) throws Exception {
		waitFor(() -> SudokuCanvas.gameState == state);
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
