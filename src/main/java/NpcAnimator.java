/**
 * Plays NPC frame sequences from two tables loaded once when the class initialises, holding one
 * shared animation state in static fields. select picks a sequence, setFrame or setFrameFromEnd
 * position it, advanceFrame or step move it each tick, and draw renders through
 * GameUtil.drawSprite.
 */
public final class NpcAnimator {
	public static short[][] npcDrawPos = null;
	public static short[][][][] npcFrames = null;
	public static int frameIndex = 0, npcIndex = 0, npcAnchor = 0, frameSpeed = 1,
			frameTick = 0;
	public static short[][] currentFrames;
	static {
		npcDrawPos = GameUtil.loadShortArray2D(npcDrawPos,
				"/data/npcDrawPos.dat");
		npcFrames = GameUtil
				.loadShortArray4D(npcFrames, "/data/npcFrames.dat");
		npcIndex = 0;
		currentFrames = npcFrames[0][0];
	}

	public static final void select(int index, int state) {
		npcIndex = index;
		// Frame counting always uses sequence 0 of the chosen NPC; state is only stored as the
		// anchor passed when drawing.
		currentFrames = npcFrames[index][0];
		npcAnchor = state;
	}

	public static final void setFrame(int frame) {
		frameIndex = frame;
		if (frameIndex >= currentFrames.length || frameIndex < 0) {
			frameIndex = 0;
		}
	}

	public static final void setFrameFromEnd(int n) {
		frameIndex = currentFrames.length - 1 - n;
		if (frameIndex > currentFrames.length || frameIndex < 0) {
			frameIndex = 0;
		}
	}

	/**
	 * frameSpeed is ticks per frame and must not be zero. With frameSpeed 3 and n=1, ticks 1 and 2
	 * hold the frame and tick 3 advances it, resetting frameTick to 0; passing the last frame
	 * wraps to 0 and returns true.
	 */
	public static final boolean advanceFrame(int n) {
		boolean flag = false;
		frameTick += n;
		frameIndex += frameTick / frameSpeed;
		if (frameIndex >= currentFrames.length) {
			frameIndex = 0;
			flag = true;
		}
		if (frameTick >= frameSpeed) {
			frameTick %= frameSpeed;
		}
		return flag;
	}

	public static final void step() {
		if (!isLastFrame(0)) {
			advanceFrame(1);
		}
	}

	public static final boolean isLastFrame(int i) {
		if (frameIndex >= currentFrames.length - 1 - i) {
			return true;
		} else {
			return false;
		}
	}

	public static final void draw(int i, int j) {
		GameUtil.drawSprite(null, npcFrames, npcDrawPos,
				npcIndex, npcAnchor, frameIndex, i, j);
	}

	public static final void drawAt(int i, int j, int newNpcIndex,
			int newAnchor, int frame) {
		GameUtil.drawSprite(null, npcFrames,
				npcDrawPos, newNpcIndex, newAnchor, frame, i, j);
	}
}
