/*
 * Drives the continue entry of the main menu in three steps that share one emulator session and
 * its in-memory record stores, run in name order because each starts where the one before ended.
 * With no saved record, the prompt ignores fire and only right soft leaves it. A practice round is
 * then solved without any saved game being written. Last, a saved game built by hand is continued.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Continue without a saved game, practice (which saves nothing), then continue a saved game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest {

	@Test
	public void a_withoutASavedGameThereIsNothingToContinue() throws Exception {
		Phone.toMainMenu();
		Phone.choose(1);
		Phone.waitState(SudokuCanvas.STATE_CONTINUE_PROMPT);
		assertEquals("未保存记录！", SudokuCanvas.lines[0]);
		// Fire on this prompt must not change the state.
		Phone.press(Phone.FIRE);
		assertEquals(SudokuCanvas.STATE_CONTINUE_PROMPT, SudokuCanvas.gameState);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_MAIN_MENU);
	}

	@Test
	public void b_practicePlaysLevelZeroAfterTheIntroductionAndSavesNothing() throws Exception {
		// Puts 5 at index 1 of the level record so the check after solving shows that practice
		// wrote nothing over it.
		GameUtils.saveScores("shudu_levelInfor", new int[] { 0, 5, 0, 0 });
		Phone.choose(0);
		Phone.waitState(SudokuCanvas.STATE_NEW_GAME_MENU);
		Phone.choose(1);
		Phone.waitState(SudokuCanvas.STATE_PRACTICE_DIFFICULTY);
		Phone.choose(1);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		assertEquals(0, SudokuCanvas.currentLevel);
		assertEquals(1, SudokuCanvas.selectedLevelIndex);
		assertEquals(Levels.level(1, 0)[4], Phone.grid("puzzleValues")[4][0]);
		assertTrue(SudokuCanvas.showingNotice);
		assertTrue(String.join("", SudokuCanvas.lines).startsWith(GameConfig.storyTexts[0].substring(0, 10)));
		// Over a second passes while the introduction notice is up, and the clock must still read
		// 0.
		Thread.sleep(1200);
		assertEquals(0, SudokuCanvas.elapsedSeconds);
		Phone.press(Phone.FIRE);
		assertFalse(SudokuCanvas.showingNotice);
		Phone.solve();
		Phone.waitState(SudokuCanvas.STATE_NEW_GAME_MENU);
		assertFalse(GameUtils.hasRecordStore("shudu_lastProcess"));
		assertEquals(5, GameUtils.loadScores("shudu_levelInfor")[1]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_MAIN_MENU);
	}

	@Test
	public void c_continueRestoresPackLevelPlayTimeAndBoardWithItsGivensFixed() throws Exception {
		byte[] level = Levels.level(2, 9);
		// The record laid out as read back: level at 0, pack at 1, elapsed seconds at 2, then the
		// 81 cells row by row from index 3, so 84 ints.
		int[] saved = new int[84];
		saved[0] = 9;
		saved[1] = 2;
		saved[2] = 123;
		int empty = 0, given = 0;
		for (int k = 0; k < 81; k++) {
			saved[3 + k] = level[k];
			if (level[k] == 0) {
				empty = k;
			} else {
				given = k;
			}
		}
		// One empty cell gets its solution digit, so the restored board differs from the bare
		// givens.
		saved[3 + empty] = level[81 + empty];
		GameUtils.saveScores("shudu_lastProcess", saved);
		Phone.choose(1);
		Phone.waitState(SudokuCanvas.STATE_CONTINUE_PROMPT);
		assertEquals("继续游戏？", SudokuCanvas.lines[0]);
		Phone.press(Phone.FIRE);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		assertEquals(2, SudokuCanvas.selectedLevelIndex);
		assertEquals(9, SudokuCanvas.currentLevel);
		assertTrue(SudokuCanvas.elapsedSeconds >= 123);
		byte[][] board = Phone.grid("boardValues");
		for (int k = 0; k < 81; k++) {
			// Saved cells run row by row while the board is [column][row]: k = 10 is column 1, row
			// 1.
			assertEquals(saved[3 + k], board[k % 9][k / 9]);
		}
		// A different digit, given % 9 + 1 (9 becomes 1), typed over a given must leave the
		// restored given as it was.
		Phone.type(given % 9, given / 9, level[given] % 9 + 1);
		assertEquals(level[given], board[given % 9][given / 9]);
	}
}
