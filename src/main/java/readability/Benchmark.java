package readability;

/**
 * This class holds a reference point for the Flesch Reading Ease score: a kind of
 * publication and its approximate score.
 */
class Benchmark {
	/**
	 * Matched against reading ease scores truncated to whole numbers.
	 */
	String text = "";
	int score = 0;
}
