/**
 * A box in world pixels. A height of 119 leaves it out of every overlap test.
 */
public class HitBox {

	/**
	 * Columns run from left to left + width - 1, as EnemyTest's drawing check expects.
	 */
	int top, height, left, width;
}
