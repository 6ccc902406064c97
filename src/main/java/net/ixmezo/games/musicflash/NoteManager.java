package net.ixmezo.games.musicflash;

/**
 * Judgement rules and the running counts of one game: judgement counts, combo, score, the ids
 * handed to notes, and the note delay. hitRate100Count runs across games, so reset() leaves it.
 */
public class NoteManager {

	// A touch further than BAD_TIME ms from a note does not count for it; a note passed by more
	// than that is a miss.
	public static final long PERFECT_TIME = 60;
	public static final long GREAT_TIME = 110;
	public static final long GOOD_TIME = 170;
	public static final long BAD_TIME = 250;

	/**
	 * Indexed by ordinal, so TouchResult must list PERFECT, GREAT, GOOD and BAD as its first four
	 * constants.
	 */
	private static final int[] SCORES = {100, 70, 40, 10};

	public static long noteDelayTime = 0;
	public static float totalMinute = 0f;
	public static boolean doublePerfect = false;
	public static int hitRate100Count = 0;

	private static int perfectCount, greatCount, goodCount, badCount, missCount;
	private static int comboCount, maxComboCount;
	private static long finalScore;
	private static int nextId = 1;
	private static long lastPerfectTime = -1;

	public static void reset() {
		perfectCount = greatCount = goodCount = badCount = missCount = 0;
		comboCount = maxComboCount = 0;
		finalScore = 0;
		nextId = 1;
		lastPerfectTime = -1;
		totalMinute = 0f;
		doublePerfect = false;
	}

	/**
	 * Hands out the next note id; ids start at 1, so getNextId() - 1 is the number of notes.
	 */
	public static int takeId() {
		return nextId++;
	}

	/**
	 * Early and late count alike; beyond BAD_TIME the result is NONE, not MISS, and add() ignores
	 * it.
	 */
	public static TouchResult judge(long timeDiff) {
		long diff = Math.abs(timeDiff);
		if (diff <= PERFECT_TIME) return TouchResult.PERFECT;
		if (diff <= GREAT_TIME) return TouchResult.GREAT;
		if (diff <= GOOD_TIME) return TouchResult.GOOD;
		if (diff <= BAD_TIME) return TouchResult.BAD;
		return TouchResult.NONE;
	}

	/**
	 * Counts a judgement made at songTime. BAD and MISS break the combo; two PERFECTs judged at
	 * the same song time (the same frame) make a double perfect.
	 */
	public static void add(TouchResult result, long songTime) {
		switch (result) {
			case PERFECT:
				perfectCount++;
				if (songTime == lastPerfectTime) doublePerfect = true;
				lastPerfectTime = songTime;
				break;
			case GREAT: greatCount++; break;
			case GOOD: goodCount++; break;
			case BAD: badCount++; break;
			case MISS: missCount++; break;
			// NONE and any other result change no count, combo or score.
			default: return;
		}
		if (result == TouchResult.BAD || result == TouchResult.MISS) {
			comboCount = 0;
		} else {
			comboCount++;
			maxComboCount = Math.max(maxComboCount, comboCount);
		}
		if (result != TouchResult.MISS) {
			// The multiplier grows by a tenth per combo, capped at combo 90: PERFECT gives 110 at
			// combo 1 and 1000 from combo 90. Integer division rounds down, so GOOD at combo 5
			// gives 40 * 15 / 10 = 60.
			finalScore += SCORES[result.ordinal()] * (10 + Math.min(comboCount, 90)) / 10;
		}
	}

	public static int getPerfectCount() { return perfectCount; }
	public static int getGreatCount() { return greatCount; }
	public static int getGoodCount() { return goodCount; }
	public static int getBadCount() { return badCount; }
	public static int getMissCount() { return missCount; }
	public static int getComboCount() { return comboCount; }
	public static int getMaxComboCount() { return maxComboCount; }
	public static long getFinalScore() { return finalScore; }
	public static int getNextId() { return nextId; }
}
