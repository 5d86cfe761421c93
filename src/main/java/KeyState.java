/**
 * Keys held during play, set by handleGameKeys and cleared by handleGameKeyUp.
 */
public class KeyState {

	boolean up, down, left, right, fire, select;
	boolean leftAlias, rightAlias, fireAlias;
	/**
	 * Keys 7 and 0, read in phases 1 and 4 to start the uppercut and the back kick.
	 */
	boolean num0, num7;

	/**
	 * Presses of the left soft key (menuTap) and of the right soft key or fire (backTap); 1..19
	 * count as a tap.
	 */
	short menuTap, backTap;
}
