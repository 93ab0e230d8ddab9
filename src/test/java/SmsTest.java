/*
 * Walks every SMS service in one session, in name order, each test starting where the last
 * stopped. Tests a to e leave Connection.paid below the number of messages sent, so no send is
 * delivered and nothing is granted. From f on, paid is raised before a send, and each test checks
 * what delivery grants: filled cells, score, unlocked levels. send confirms the question, compares
 * the exact texts Connection.sent recorded, waits for the result text and clears it with fire.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/**
 * The SMS services, walked in order: first as the stand-in carrier answers (unpaid: nothing is
 * granted), then with the tests' carrier delivering, for what a paid message grants.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {
	static final String CODE = " 10012001 ";

	static String text() {
		return String.join("", SudokuCanvas.lines);
	}

	/**
	 * Confirms the question on screen, checks the messages sent and waits for the answer to the
	 * last one, which the carrier delivers only if paid for.
	 */
	static void send(String... expected) throws Exception {
		int before = Connection.sent.size();
		// Delivery needs paid at least the message count: tell a friend sends two, so paid 1 fails
		// and paid 2 succeeds.
		boolean delivered = Connection.paid >= expected.length;
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Connection.sent.size() == before + expected.length
				&& text().equals(delivered ? "恭喜，信息成功发送。" : "提醒，信息发送失败。"));
		// Send state 3 follows a delivered send and 4 a failed one; fire returns it to 0.
		assertEquals(delivered ? 3 : 4, SmsSender.getSendState());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], Connection.sent.get(before + i));
		}
		Phone.press(Phone.FIRE);
		assertEquals(0, SmsSender.getSendState());
	}

	static int emptyCells() throws Exception {
		int empty = 0;
		// Counts zero cells over every column of the board.
		for (byte[] column : Phone.grid("boardValues")) {
			for (byte cell : column) {
				empty += cell == 0 ? 1 : 0;
			}
		}
		return empty;
	}

	@Test
	public void a_netRankingSendsTheScoreUnpaid() throws Exception {
		Phone.toMainMenu();
		Phone.choose(4);
		Phone.waitState(SudokuCanvas.STATE_NET_RANKING);
		// The ranking message ends with the score, 0 here.
		send("10000000 | YXPM15" + CODE + "0");
		assertEquals(SudokuCanvas.STATE_NET_RANKING, SudokuCanvas.gameState);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_MAIN_MENU);
	}

	@Test
	public void b_tellAFriendNeedsElevenDigitsAndGrantsNothingUnpaid() throws Exception {
		Phone.choose(2);
		Phone.waitState(SudokuCanvas.STATE_TELL_FRIEND);
		// Ten digits are too few: fire does nothing and the send state stays 0.
		Phone.digits("1380000000");
		Phone.press(Phone.FIRE);
		assertEquals(0, SmsSender.getSendState());
		Phone.digits("9");
		// Two messages: the first to the friend's number, the second reporting that number.
		send("13800000009 | " + SmsSender.messageTable[1][1], "10000000 | YXTJ00" + CODE + "13800000009");
		assertEquals(0, SudokuCanvas.playerScore);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_MAIN_MENU);
	}

	@Test
	public void c_theSedativeIsAskedForWithLeftSoftAndFillsNothingUnpaid() throws Exception {
		Phone.choose(0);
		PlayTest.newGameOfTheFirstPack();
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		int empty = emptyCells();
		// Left soft asks the question; right soft declines and nothing is sent.
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, SmsSender.getSendState());
		assertTrue(text().startsWith("是不是接近崩溃"));
		int sent = Connection.sent.size();
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, SmsSender.getSendState());
		assertEquals(sent, Connection.sent.size());
		Phone.press(Phone.LEFT_SOFT);
		send("10000000 | YXZJ15" + CODE + "ZJJ");
		assertEquals(SudokuCanvas.STATE_PLAYING, SudokuCanvas.gameState);
		// Unpaid, the board keeps its count of empty cells.
		assertEquals(empty, emptyCells());
	}

	@Test
	public void d_unlockingFromChooseLevelOrContinueSendsThePackAndUnlocksNothingUnpaid() throws Exception {
		// Level 60 is past the 50 unlocked; unpaid, the count stays 50 and the entry screen stays.
		Phone.pauseAndChoose(3, SudokuCanvas.STATE_LEVEL_ENTRY);
		Phone.digits("60");
		Phone.press(Phone.FIRE);
		send("10000000 | YXGK15" + CODE + "LV1");
		assertEquals(SudokuCanvas.STATE_LEVEL_ENTRY, SudokuCanvas.gameState);
		assertEquals(50, GameUtils.loadScores("shudu_unLockedLevels")[0]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_PAUSE_MENU);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		// The current game is saved, then its level is changed to 60, so continuing it asks to
		// unlock too.
		Phone.board().saveProgress();
		int[] saved = GameUtils.loadScores("shudu_lastProcess");
		saved[0] = 60;
		GameUtils.saveScores("shudu_lastProcess", saved);
		Phone.pauseAndChoose(4, SudokuCanvas.STATE_MAIN_MENU);
		Phone.choose(1);
		Phone.waitState(SudokuCanvas.STATE_CONTINUE_PROMPT);
		Phone.press(Phone.FIRE);
		assertTrue(text().contains("当前操作将开启51－100关"));
		send("10000000 | YXGK15" + CODE + "LV1");
		assertEquals("继续游戏？", SudokuCanvas.lines[0]);
		assertEquals(50, GameUtils.loadScores("shudu_unLockedLevels")[0]);
		// After the refused unlock, the saved level goes back to 1 so fire can continue into play.
		saved[0] = 1;
		GameUtils.saveScores("shudu_lastProcess", saved);
		Phone.press(Phone.FIRE);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
	}

	@Test
	public void e_theScoreUploadAfterASolvedLevelAddsNothingUnpaid() throws Exception {
		Phone.solve();
		Phone.waitFor(() -> text().startsWith(GameConfig.dialogTexts[12]));
		// The message carries score plus bonus; unpaid, the score stays 0 and play moves to level
		// 2.
		send("10000000 | YXJF15" + CODE + (SudokuCanvas.playerScore + SudokuCanvas.bonusScore));
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		assertEquals(2, SudokuCanvas.currentLevel);
		assertEquals(0, SudokuCanvas.playerScore);
	}

	@Test
	public void f_aPaidSedativeCorrectsWrongDigitsAndFillsNineCells() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_PAUSE_MENU);
		byte[] level = Levels.level(0, 2);
		int wrong = 0;
		while (level[wrong] != 0) {
			wrong++;
		}
		// A wrong digit, solution % 9 + 1, goes into the first empty cell while paused, for the
		// paid sedative to deal with.
		Phone.grid("boardValues")[wrong % 9][wrong / 9] = (byte) (level[81 + wrong] % 9 + 1);
		int empty = emptyCells();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		Connection.paid = 1;
		Phone.press(Phone.LEFT_SOFT);
		send("10000000 | YXZJ15" + CODE + "ZJJ");
		// Nine fewer empty cells, and every cell is empty or holds its solution, so the wrong
		// digit no longer stands.
		assertEquals(empty - 9, emptyCells());
		byte[][] board = Phone.grid("boardValues");
		for (int k = 0; k < 81; k++) {
			assertTrue(board[k % 9][k / 9] == 0 || board[k % 9][k / 9] == level[81 + k]);
		}
	}

	@Test
	public void g_aPaidScoreUploadAddsTheBonusAndSavesIt() throws Exception {
		// With the clock at 300 the bonus must reach (600 - elapsed - 1) / 2 yet not pass 150:
		// elapsed 302 gives at least 148.
		SudokuCanvas.elapsedSeconds = 300;
		Phone.solve();
		long elapsed = SudokuCanvas.elapsedSeconds;
		Phone.waitFor(() -> text().startsWith(GameConfig.dialogTexts[12]));
		assertTrue(SudokuCanvas.bonusScore <= 150 && SudokuCanvas.bonusScore >= (600 - elapsed - 1) / 2);
		int bonus = SudokuCanvas.bonusScore;
		Connection.paid = 1;
		send("10000000 | YXJF15" + CODE + bonus);
		// The score was 0 before, so it now equals the bonus, and the record holds it too.
		assertEquals(bonus, SudokuCanvas.playerScore);
		assertEquals(bonus, GameUtils.loadScores("shudu_playerSocre")[0]);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
	}

	@Test
	public void h_aPaidUnlockAddsThePacksStepAndSavesIt() throws Exception {
		Phone.pauseAndChoose(4, SudokuCanvas.STATE_MAIN_MENU);
		// Pack 3 resumes at level 6, past its 5 unlocked levels, so choosing it asks to unlock
		// 6–10.
		GameUtils.saveScores("shudu_levelInfor", new int[] { 3, 0, 0, 6 });
		Phone.choose(0);
		Phone.waitState(SudokuCanvas.STATE_NEW_GAME_MENU);
		Phone.choose(0);
		Phone.waitState(SudokuCanvas.STATE_GAME_DIFFICULTY);
		Phone.choose(3);
		assertTrue(text().contains("当前操作将开启6－10关"));
		Connection.paid = 1;
		send("10000000 | YXGK15" + CODE + "LV4");
		// Paid, the pack's unlocked count grows by its step to 10, and fire plays level 6.
		assertEquals(10, GameUtils.loadScores("shudu_unLockedLevels")[3]);
		Phone.press(Phone.FIRE);
		Phone.waitState(SudokuCanvas.STATE_PLAYING);
		assertEquals(6, SudokuCanvas.currentLevel);
	}

	@Test
	public void i_tellAFriendAddsAHundredOnlyWhenTheSecondMessageIsSent() throws Exception {
		Phone.pauseAndChoose(4, SudokuCanvas.STATE_MAIN_MENU);
		int score = SudokuCanvas.playerScore;
		Phone.choose(2);
		Phone.waitState(SudokuCanvas.STATE_TELL_FRIEND);
		Phone.digits("13800000009");
		Connection.paid = 1;
		// Paid 1 covers only one of the two messages, so the send fails and the score stays; paid
		// 2 succeeds and adds 100, saved.
		send("13800000009 | " + SmsSender.messageTable[1][1], "10000000 | YXTJ00" + CODE + "13800000009");
		assertEquals(score, SudokuCanvas.playerScore);
		Connection.paid = 2;
		send("13800000009 | " + SmsSender.messageTable[1][1], "10000000 | YXTJ00" + CODE + "13800000009");
		assertEquals(score + 100, SudokuCanvas.playerScore);
		assertEquals(score + 100, GameUtils.loadScores("shudu_playerSocre")[0]);
	}
}
