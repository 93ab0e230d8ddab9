/**
 * 存储npcNo，NPC的某一状态frame等信息，静态类
 */
public class NpcAnimation {

	/**从/data/npcDrawPos.dat读入的NPC绘制坐标*/
	static short[][] drawPositions = null;

	/**从/data/npcFrames.dat读入的NPC帧表*/
	static short[][][][] npcFrames = null;

	/**
	 * 当前帧绘放速度控制，1为正常绘放速度
	 */
	public static int frameSpeed;

	/**
	 * 帧绘放控速计时
	 */
	public static int frameSpeedCount;

	/**
	 * 当前NPC状态号
	 */
	public static int npcNo;

	/**当前状态的帧序列*/
	public static short[][] currentFrames;

	/**当前变体号*/
	public static int variation;

	/**
	 * 当前NPC动画帧计数器
	 */
	public static int currentFrame;

	static boolean enabled = true;

	static boolean paused = false;
	
	static {
		drawPositions = GameUtils
				.loadShortMatrixResource(drawPositions, "/data/npcDrawPos.dat");
		npcFrames = GameUtils.loadSpriteTableResource(npcFrames, "/data/npcFrames.dat");
		currentFrame = 0;
		npcNo = 0;
		variation = 0;
		frameSpeed = 1;
		frameSpeedCount = 0;
		// Starts on state 0, variation 0, so currentFrames already has a frame list before the
		// first setNpcType call.
		currentFrames = npcFrames[0][0];
	}

	/**
	 * @param x
	 * @param y
	 * @param group
	 * @param variation
	 * @param currentNpcFrame
	 */
	public static void drawNpc(int x, int y, int group, int variation, int currentNpcFrame) {
		// Draws from the arguments alone and ignores the stored npcNo, variation and currentFrame.
		GameUtils.drawSpriteFrames(null, npcFrames, drawPositions, group, variation,
				currentNpcFrame, x, y);
	}

	public static void drawNpcAt(int x, int y) {
		// Draws whatever state, variation and frame the static fields currently hold.
		GameUtils.drawSpriteFrames(null, npcFrames, drawPositions, npcNo, variation, currentFrame, x, y);
	}

	/**
	 * 帧上移
	 * 
	 * @param steps
	 *            步长
	 * @return: boolean 是否到了动画最后
	 */
	public static boolean advanceFrame(int steps) {
		boolean animEnd = false;
		frameSpeedCount += steps;
		// frameSpeed must not be zero; with frameSpeed 3 and steps 1, three calls build the count
		// to 3, so the frame moves on once and the count falls back to 0.
		currentFrame += frameSpeedCount / frameSpeed;
		// Any overshoot wraps straight to frame 0 and reports the end.
		if (currentFrame >= currentFrames.length) {
			currentFrame = 0;
			animEnd = true;
		}
		if (frameSpeedCount >= frameSpeed) {
			frameSpeedCount %= frameSpeed;
		}
		return animEnd;
	}

	/**
	 * 未到动画最后时逐帧播放动画
	 */
	public static void animate() {
		// Stops on the last frame instead of wrapping, because isAtEnd(0) is true there.
		if (!isAtEnd(0))
			advanceFrame(1);
	}

	public static boolean isAtEnd(int startFromEnd) {
		// startFromEnd counts frames back from the last one; with 5 frames and startFromEnd 1,
		// indexes 3 and 4 count as the end.
		if (currentFrame >= currentFrames.length - 1 - startFromEnd) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 改当前动画帧
	 * 
	 * @param newFrame
	 *            新的动画帧
	 */
	public static void setFrame(int newFrame) {
		currentFrame = newFrame;
		// An index outside the list falls back to frame 0.
		if (currentFrame >= currentFrames.length || currentFrame < 0) {
			currentFrame = 0;
		}
	}

	/**
	 * 改当前动画帧，距离动画结尾的帧数
	 * 
	 * @param frameOffset
	 *            新的动画帧距离动画结尾的帧数
	 */
	public static void setFrameFromEnd(int frameOffset) {
		// With 6 frames and offset 2 the frame becomes 3; a negative result falls back to 0.
		currentFrame = currentFrames.length - 1 - frameOffset;
		if (currentFrame > currentFrames.length || currentFrame < 0) {
			currentFrame = 0;
		}
	}

	/**
	 * 改动画
	 * 
	 * @param newState
	 *            新的NPC状态号
	 * @param variation
	 *            新状态下的变体号
	 */
	public static void setNpcType(int newState, int variation) {
		npcNo = newState;
		// Frame counts come from entry 0 of the state whatever the variation, and currentFrame is
		// left unchanged.
		currentFrames = npcFrames[newState][0];

		NpcAnimation.variation = variation;

	}

}
