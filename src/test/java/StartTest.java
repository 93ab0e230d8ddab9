/*
 * Starts the game, answers the sound prompt with right soft so sound stays off, then walks the
 * main menu with down through all nine labels and wraps back to the first. It checks the cursor
 * wrapping upward and a digit key jumping to its entry, and that nothing thrown in paint was
 * printed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashSoundPromptAndMainMenuWithItsNineLabels() throws Exception {
		Phone.start();
		assertEquals(SudokuCanvas.STATE_SOUND_PROMPT, SudokuCanvas.gameState);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(SudokuCanvas.STATE_MAIN_MENU);
		assertFalse(GameUtils.soundEnabled);
		// Clears earlier output so only errors printed from here on count.
		Phone.errors.reset();
		String[] labels = { "码数字喽", "接着玩儿", "爱恨都告诉他", "我的疯狂指数", "查看网络排名", "更新更多更炫", "响声儿",
				"帮点小忙儿", "不想玩啦", "码数字喽" };
		for (String label : labels) {
			int[] items = (int[]) Phone.field(SudokuCanvas.class, "menuItems");
			assertEquals(label, GameConfig.menuLabels[items[Phone.cursor()]]);
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(8, Phone.cursor());
		// Up twice from entry 1 wraps to 8; key '4' jumps to the fourth entry, index 3.
		Phone.press('4');
		assertEquals(3, Phone.cursor());
		Thread.sleep(200);
		assertFalse(Phone.errors.toString(), Phone.errors.toString().contains("at SudokuCanvas.paint"));
	}
}
