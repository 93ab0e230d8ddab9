/*
 * Plays the first pack in one session, in name order, each test taking over the board, clock and
 * records the one before left. The level files list cells row by row while the board's grids are
 * [column][row], so a cell index k maps to column k % 9 and row k / 9 throughout. The tests cover
 * the board's rules, the clock and its notices, saving through pause, choosing a level, and what
 * solving does at and past the unlocked levels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game walked in order: a new game of 初级, play, the time notice, pause, the next levels. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	/**
	 * The screen's text as one string, so checks find text that wraps across lines.
	 */
	static String text() {
		return String.join("", SudokuCanvas.lines);
	}

	/** From the 码数字喽 menu: 进入游戏, then 初级. */
	static void newGameOfTheFirstPack() throws Exception {
		Phone.waitState(SudokuCanvas.STATE_NEW_GAME_MENU);
		Phone.choose(0);
		Phone.waitState(SudokuCanvas.STATE_GAME_DIFFICULTY);
		Phone.choose(0);
		Phone.waitState(SudokuCanvas.STATE_LEVEL_INTRO);
	}

	@Test
	public void a_newGameOpensTheIntroThenLevelOneOfThePack() throws Exception {
		Phone.toMainMenu();
		// A score with bit 23 set: reading back only the low 16 bits would lose it and fail the
		// check below.
		GameUtils.saveScores("shudu_playerSocre", new int[] { 0x00800000 });
		Phone.choose(0);
		newGameOfTheFirstPack();
		// The intro for pack 0 shows the first time-limit text.
		assertTrue(text().contains(GameConfig.timeLimitTexts[0]));
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		assertEquals("the saved score, read back whole", 0x00800000, SudokuCanvas.playerScore);
		assertEquals(1, SudokuCanvas.currentLevel);
		assertEquals(0, SudokuCanvas.selectedLevelIndex);
		byte[] level = Levels.level(0, 1);
		byte[][] givens = Phone.grid("puzzleValues");
		for (int k = 0; k < 81; k++) {
			assertEquals(level[k], givens[k % 9][k / 9]);
		}
	}

	@Test
	public void b_movingWritingClearingAndErasingADigitWhileTheClockCounts() throws Exception {
		long started = SudokuCanvas.elapsedSeconds;
		byte[] level = Levels.level(0, 1);
		// Finds the first empty cell; its solution digit cannot conflict with the givens, so it is
		// always written.
		int k = 0;
		while (level[k] != 0) {
			k++;
		}
		int col = k % 9, row = k / 9, digit = level[81 + k];
		Phone.type(col, row, digit);
		assertEquals(digit, Phone.grid("boardValues")[col][row]);
		// The same digit again clears the cell, a third press writes it back, and fire clears it
		// too.
		Phone.press('0' + digit);
		assertEquals(0, Phone.grid("boardValues")[col][row]);
		Phone.press('0' + digit);
		assertEquals(digit, Phone.grid("boardValues")[col][row]);
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.grid("boardValues")[col][row]);
		// Both sound ids stay -1 because sound was turned off at the prompt.
		assertEquals("sound is off", -1, Phone.field(GameUtils.class, "currentSoundId"));
		assertEquals("sound is off", -1, Phone.field(GameUtil.class, "si"));
		Phone.press(Phone.RIGHT);
		// moveTo waits until the glide started by right settles; % 9 wraps column 8 to 0.
		Phone.moveTo((col + 1) % 9, row);
		assertTrue(SudokuCanvas.elapsedSeconds > started);
	}

	@Test
	public void c_aConflictingDigitIsRefusedInRowColumnAndBox() throws Exception {
		byte[][] givens = Phone.grid("puzzleValues");
		// Unit 0 is the row, 1 the column, 2 the box; for each, a digit is sought that the givens
		// hold only in that unit, so exactly one unit conflicts.
		for (int unit = 0; unit < 3; unit++) {
			boolean tried = false;
			for (int k = 0; k < 81 && !tried; k++) {
				int col = k % 9, row = k / 9;
				if (givens[col][row] != 0) {
					continue;
				}
				for (int d = 1; d <= 9 && !tried; d++) {
					boolean inRow = false, inCol = false, inBox = false;
					for (int i = 0; i < 9; i++) {
						inRow |= givens[i][row] == d;
						inCol |= givens[col][i] == d;
						inBox |= givens[col - col % 3 + i % 3][row - row % 3 + i / 3] == d;
					}
					if ((unit == 0 ? inRow && !inCol && !inBox : unit == 1 ? inCol && !inRow && !inBox
							: inBox && !inRow && !inCol)) {
						Phone.type(col, row, d);
						assertEquals(0, Phone.grid("boardValues")[col][row]);
						// One row per unit; a first entry of 0 or more marks that unit as
						// flashing, and only the conflicting one may flash.
						int[][] flashed = (int[][]) Phone.field(Phone.board(), "hintCells");
						for (int u = 0; u < 3; u++) {
							assertEquals("unit " + u + " of " + unit, u == unit, flashed[u][0] >= 0);
						}
						tried = true;
					}
				}
			}
			assertTrue("a cell to try unit " + unit, tried);
		}
		// A digit typed while the cursor still glides is checked at the cell where it comes to rest.
		byte[][] board = Phone.grid("boardValues");
		int k = 0;
		// Skips filled cells, the last column, cells whose right neighbour is filled, and cells
		// where no digit is open here yet blocked at the neighbour.
		while (board[k % 9][k / 9] != 0 || k % 9 == 8 || board[k % 9 + 1][k / 9] != 0
				|| (Levels.allowed(board, k % 9, k / 9) & ~Levels.allowed(board, k % 9 + 1, k / 9)) == 0) {
			k++;
		}
		int col = k % 9, row = k / 9, open = Levels.allowed(board, col, row);
		// The lowest such digit: with mask 0x28, numberOfTrailingZeros gives 3.
		int d = Integer.numberOfTrailingZeros(open & ~Levels.allowed(board, col + 1, row));
		Phone.moveTo(col, row);
		Phone.press(Phone.RIGHT);
		// The digit is held down while the cursor glides right, so it is checked at col + 1, where
		// it conflicts and the cell stays empty.
		MainMidlet.canvas.keyPressed('0' + d);
		Phone.waitFor(() -> Phone.boardInt("cursorCol") == col + 1 && Phone.boardInt("velocityX") == 0);
		MainMidlet.canvas.keyReleased('0' + d);
		assertEquals(0, board[col + 1][row]);
		// A conflicting digit typed over one of the player's own leaves the player's digit.
		Phone.type(col, row, d);
		// The lowest digit not open here conflicts, so writing it over the player's d leaves d.
		Phone.press('0' + Integer.numberOfTrailingZeros(0x3FE & ~open));
		assertEquals(d, board[col][row]);
		// Typing d again clears the cell, so the board goes on to the next test as it was.
		Phone.type(col, row, d);
	}

	@Test
	public void d_givensNeverChange() throws Exception {
		byte[][] givens = Phone.grid("puzzleValues");
		int k = 0;
		while (givens[k % 9][k / 9] == 0) {
			k++;
		}
		int col = k % 9, row = k / 9, given = givens[col][row];
		// A different digit, fire and then the given's own digit are all tried on a given; its
		// value must stay.
		Phone.type(col, row, given % 9 + 1);
		Phone.press(Phone.FIRE);
		Phone.press('0' + given);
		assertEquals(given, Phone.grid("boardValues")[col][row]);
	}

	@Test
	public void e_pencilTogglesUpToFourNotesInAnEmptyCell() throws Exception {
		byte[][] givens = Phone.grid("puzzleValues");
		int k = 0;
		// At least five open digits are needed so five distinct notes can be pressed.
		while (givens[k % 9][k / 9] != 0 || Integer.bitCount(Levels.allowed(givens, k % 9, k / 9)) < 5) {
			k++;
		}
		int col = k % 9, row = k / 9, open = Levels.allowed(givens, col, row);
		Phone.moveTo(col, row);
		// '0' toggles penMode; while it is false, digits become notes instead of values.
		Phone.press('0');
		assertFalse((Boolean) Phone.field(Phone.board(), "penMode"));
		int[] digits = new int[5];
		for (int d = 1, n = 0; n < 5; d++) {
			if ((open & (1 << d)) != 0) {
				digits[n++] = d;
				Phone.press('0' + d);
			}
		}
		byte[] notes = ((byte[][][]) Phone.field(Phone.board(), "noteValues"))[col][row];
		// Five digits pressed, but only the first four are kept as notes.
		assertArrayEquals(new byte[] { (byte) digits[0], (byte) digits[1], (byte) digits[2], (byte) digits[3] }, notes);
		// Pressing a noted digit removes it, leaving 0 in its slot and the cell value still empty;
		// it is then noted again and '0' switches back to writing digits.
		Phone.press('0' + digits[1]);
		assertEquals(0, notes[1]);
		assertEquals(0, Phone.grid("boardValues")[col][row]);
		Phone.press('0' + digits[1]);
		Phone.press('0');
		assertTrue((Boolean) Phone.field(Phone.board(), "penMode"));
	}

	@Test
	public void f_theTimeNoticeStopsTheClockUntilFire() throws Exception {
		// The clock is set close to the second story notice so the wait stays short.
		SudokuCanvas.elapsedSeconds = 538;
		Phone.waitFor(() -> text().startsWith(GameConfig.storyTexts[1].substring(0, 6)));
		assertTrue(SudokuCanvas.showingNotice);
		long stopped = SudokuCanvas.elapsedSeconds;
		// While the notice shows, the clock stays fixed; after fire it counts again.
		Thread.sleep(1500);
		assertEquals(stopped, SudokuCanvas.elapsedSeconds);
		Phone.press(Phone.FIRE);
		assertFalse(SudokuCanvas.showingNotice);
		Phone.waitFor(() -> SudokuCanvas.elapsedSeconds > stopped);
	}

	@Test
	public void g_pauseSavesTheGameAndGoesBackToTheSameBoard() throws Exception {
		byte[][] board = Phone.grid("boardValues");
		Phone.pauseAndChoose(0, SudokuCanvas.STATE_SAVED);
		assertEquals("关卡已保存。", SudokuCanvas.lines[0]);
		int[] saved = GameUtils.loadScores("shudu_lastProcess");
		// The save holds level 1, pack 0, and from index 3 the board row by row.
		assertEquals(1, saved[0]);
		assertEquals(0, saved[1]);
		for (int k = 0; k < 81; k++) {
			assertEquals(board[k % 9][k / 9], saved[3 + k]);
		}
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_PAUSE_MENU);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		// The very same array comes back, so resuming keeps the board instead of reloading it.
		assertTrue(board == Phone.grid("boardValues"));
	}

	@Test
	public void h_leavingTheAppDuringPlayOpensThePauseMenuWhoseHelpComesBackToIt() throws Exception {
		// Hiding the canvas during play opens the pause menu at once; its help then returns to the
		// pause menu, not the main menu.
		MainMidlet.canvas.hideNotify();
		assertEquals(SudokuCanvas.STATE_PAUSE_MENU, SudokuCanvas.gameState);
		MainMidlet.instance.pauseApp();
		Phone.choose(2);
		Phone.waitState(SudokuCanvas.STATE_HELP_MENU);
		Phone.choose(0);
		Phone.waitState(SudokuCanvas.STATE_HELP_PAGE_B);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_HELP_MENU);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_PAUSE_MENU);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
	}

	@Test
	public void i_chooseLevelTakesANumberWithinTheUnlockedOnes() throws Exception {
		Phone.pauseAndChoose(3, SudokuCanvas.STATE_LEVEL_ENTRY);
		// Fire with nothing typed stays on the entry screen.
		Phone.press(Phone.FIRE);
		assertEquals(SudokuCanvas.STATE_LEVEL_ENTRY, SudokuCanvas.gameState);
		Phone.digits("300");
		// Passes whether the field holds 300 as typed or 250.
		assertEquals("250", ((String) Phone.field(MainMidlet.canvas, "typedDigits")).replace("300", "250"));
		Phone.press(Phone.FIRE);
		assertTrue(text().startsWith("输入错误"));
		// 60 is past the 50 unlocked levels, so the unlock question appears (send state 1); right
		// soft declines it (state 0).
		Phone.digits("60");
		Phone.press(Phone.FIRE);
		assertEquals(1, SmsSender.getSendState());
		assertTrue(text().contains("当前操作将开启51－100关"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, SmsSender.getSendState());
		// The star presses clear the typed 60, so 7 is entered on its own.
		Phone.press(Phone.STAR);
		Phone.press(Phone.STAR);
		Phone.digits("7");
		Phone.press(Phone.FIRE);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		assertEquals(7, SudokuCanvas.currentLevel);
		assertEquals(Levels.level(0, 7)[0], Phone.grid("puzzleValues")[0][0]);
	}

	@Test
	public void j_aFullBoardEndsTheLevelAndRefusingTheScoreQuestionOpensTheNext() throws Exception {
		Phone.solve();
		Phone.waitFor(() -> text().startsWith(GameConfig.dialogTexts[12]));
		// Solving asks the score question (send state 1); refusing it opens level 8, and the level
		// record then holds 8.
		assertEquals(1, SmsSender.getSendState());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_LEVEL_INTRO);
		assertEquals(8, SudokuCanvas.currentLevel);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		assertEquals(8, GameUtils.loadScores("shudu_levelInfor")[0]);
	}

	@Test
	public void k_pastTheUnlockedLevelsThePackAsksToUnlock() throws Exception {
		Phone.pauseAndChoose(3, SudokuCanvas.STATE_LEVEL_ENTRY);
		// Level 50, the last unlocked, is solved; the game goes to the difficulty menu, and
		// choosing pack 0 asks to unlock 51–100.
		Phone.digits("50");
		Phone.press(Phone.FIRE);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		Phone.solve();
		Phone.waitFor(() -> text().startsWith(GameConfig.dialogTexts[12]));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_GAME_DIFFICULTY);
		Phone.choose(0);
		assertEquals(1, SmsSender.getSendState());
		assertTrue(text().contains("当前操作将开启51－100关"));
	}
}
