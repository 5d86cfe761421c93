/**
 * Action scripts for phases 1..61 (opTable01..61) and the entrances 70..85 (opTable62..77). A
 * step is dy, dx, frame, hold; an opcode record may follow a step. The fields left null belong to
 * phases that no script, key or table reaches.
 *
 * Frames of pl01: 1 stand, 2 and 3 walk, 4 crouch, 5 jump, 6 wind-up, 7 jab, 8 punch, 9 kick, 10
 * heavy blow, 11 jump kick, 12 spin, 13 hurt, 14 knocked down, 15 lying, 16 uppercut, 17 back
 * kick, 18 throw, 19 guard.
 */
public class OpcodeTables {

	// the player

	// idle; key 7 starts the uppercut, else phase 4 tests key 0
	short[] opTable01 = { 0, 0xc0, 1, 0, 0xce, 0, 4, 4, 0, 0xc0, 255, 0, 0xc0, 22, 0, 0 };
	// walk while the forward key is held
	short[] opTable03 = { 0, 4, 2, 0, 0xce, 0, 1, 1, 0, 4, 2, 0, 0xce, 0, 1, 1, 0, 4, 3, 0, 0xce, 0, 1, 1,
			0, 4, 3, 0, 0xc0, 3, 0, 0 };
	// idle; key 0 starts the back kick, else back to phase 1
	short[] opTable04 = { 0, 0xc0, 255, 0, 0xce, 0, 1, 3, 0, 0xc0, 255, 0, 0xc0, 23, 0, 0 };
	// crouch and guard
	short[] opTable08 = { 0, 0xc0, 4, 1, 0, 0xc0, 255, 0, 0xc0, 1, 0, 0 };
	// hit taken on guard
	short[] opTable09 = { 0, -2, 19, 3, 0, 0xc0, 255, 0, 0xc0, 8, 0, 0 };
	// jump: take-off, rising, falling and landing
	short[] opTable10 = { 0, 0xc0, 4, 0, 0xc0, 11, 0, 0 };
	/**
	 * Rising half of the jump: eight steps of frame 5 with dy -10, -8, -7, -6, -5, -4, -3 and -2,
	 * 45 pixels up in all; the last record names phase 12, the falling half.
	 */
	short[] opTable11 = { -10, 0xc0, 5, 0, -8, 0xc0, 5, 0, -7, 0xc0, 5, 0, -6, 0xc0, 5, 0, -5, 0xc0, 5, 0,
			-4, 0xc0, 5, 0, -3, 0xc0, 5, 0, -2, 0xc0, 5, 0, 0xc0, 12, 0, 0 };
	/**
	 * The falling dy values 0, 2, 3, 4, 5, 6, 7 and 8 add up to 35, against the 45 of phase 11.
	 * After the 0xc1 record comes a crouch on frame 4 held 1, then the chain back to phase 1.
	 */
	short[] opTable12 = { 0, 0xc0, 5, 0, 2, 0xc0, 5, 0, 3, 0xc0, 5, 0, 4, 0xc0, 5, 0, 5, 0xc0, 5, 0, 6, 0xc0, 5,
			0, 7, 0xc0, 5, 0, 8, 0xc0, 5, 0, 0xc1, 0, 0, 0, 0, 0xc0, 4, 1, 0, 0xc0, 255, 0, 0xc0, 1, 0, 0 };
	// the combo: jab, punch, kick, heavy blow
	short[] opTable16 = { 0, 0xc0, 6, 0, 0xdc, 0, 0, 0, 0, 2, 7, 3, 0, 0xc0, 6, 3, 0, 0xc0, 255, 0, 0xcd, 1, 0, 0 };
	/**
	 * Laid out like opTable16 but with frame 8 (punch) for the blow; its step is also dx 2 held 3,
	 * so the first two blows of the combo cover the same ground.
	 */
	short[] opTable17 = { 0, 0xc0, 6, 0, 0xdc, 0, 0, 0, 0, 2, 8, 3, 0, 0xc0, 6, 3, 0, 0xc0, 255, 0, 0xcd, 1, 0, 0 };
	/**
	 * The kick is frame 9 with dx 3, one pixel further than the jab or punch.
	 */
	short[] opTable18 = { 0, 0xc0, 6, 0, 0xdc, 0, 0, 0, 0, 3, 9, 3, 0, 0xc0, 6, 3, 0, 0xc0, 255, 0, 0xcd, 1, 0, 0 };
	/**
	 * The heavy blow ends the combo. Its wind-up is held 1 instead of 0, its dx 4 step on frame 10
	 * is held 4 instead of 3, and it recovers on frame 1 instead of frame 6.
	 */
	short[] opTable19 = { 0, 0xc0, 6, 1, 0xdc, 0, 0, 0, 0, 4, 10, 4, 0, 0xc0, 1, 3, 0, 0xc0, 255, 0, 0xcd, 1, 0, 0 };
	// jump kick, falling until it lands
	short[] opTable20 = { 0, 0xc0, 11, 0, 0xdc, 0, 0, 0, 4, 1, 255, 0, 0xd6, 1, 8, 0 };
	// the special: a spin with its effect in ally slot 6
	short[] opTable21 = { 0, 0xc0, 12, 1, 0xd1, 244, 6, 13, 4, -16, -15, 0, 0xc0, 12, 8, 0, 0xc0, 1, 2, 0, 0xc0,
			255, 0, 0xc0, 1, 0, 0 };
	// uppercut (key 7) and back kick (key 0)
	short[] opTable22 = { 0, 0xc0, 4, 1, -4, 2, 16, 2, 4, 0xc0, 16, 1, 0, 0xc0, 1, 1, 0, 0xc0, 255, 0, 0xc0, 1, 0, 0 };
	/**
	 * The back kick winds up on frame 6 for 1, then shows frame 17 with dx -2, moving the player 2
	 * pixels back, then frame 1 for 1 before idle.
	 */
	short[] opTable23 = { 0, 0xc0, 6, 1, 0, -2, 17, 3, 0, 0xc0, 1, 1, 0, 0xc0, 255, 0, 0xc0, 1, 0, 0 };
	// hurt, knocked down, hurt hard
	short[] opTable27 = { 0, -3, 13, 1, 0, -2, 13, 2, 0, 0xc0, 255, 0, 0xc0, 1, 0, 0 };
	/**
	 * Seven steps of frame 14 whose dy values -5, -4, -2, 0, 2, 4 and 6 net 1 and whose dx values
	 * net -21, so the player is thrown 21 pixels back. Then come lying (frame 15) for 10, a crouch
	 * (frame 4) for 2 and idle.
	 */
	short[] opTable28 = { -5, -4, 14, 0, -4, -4, 14, 0, -2, -3, 14, 0, 0, -3, 14, 0, 2, -3, 14, 0, 4, -2, 14, 0, 6,
			-2, 14, 0, 0xc1, 0, 0, 0, 0, 0xc0, 15, 10, 0, 0xc0, 4, 2, 0, 0xc0, 255, 0, 0xc0, 1, 0, 0 };
	/**
	 * The hard hit pushes back with dx -4, -3 and -2, 9 pixels in all, against the 5 pixels of
	 * opTable27's -3 and -2.
	 */
	short[] opTable29 = { 0, -4, 13, 1, 0, -3, 13, 1, 0, -2, 13, 2, 0, 0xc0, 255, 0, 0xc0, 1, 0, 0 };
	// re-entry from above
	short[] opTable36 = { 8, 0xc0, 5, 0, 0xc1, 0, 0, 0, 0, 0xc0, 4, 2, 0, 0xc0, 255, 0, 0xc0, 1, 0, 0 };
	// stage start
	short[] opTable37 = { 0, 0xc0, 1, 12, 0, 0xc0, 255, 0, 0xc0, 1, 0, 0 };
	// death; a spare life re-enters through phase 36
	short[] opTable39 = { 0, -3, 13, 2, 4, -3, 14, 0, 0xc1, 0, 0, 0, 0, 0xc0, 15, 25, 0, 0xc0, 255, 0, 0xd7, 0, 0,
			0, 0, 0xc0, 5, 0, 0xc0, 36, 0, 0 };

	// enemy types 1..4

	// stand
	short[] opTable41 = { 0, 0xc0, 1, 0, 0xc0, 41, 0, 0 };
	// walk toward the player
	short[] opTable42 = { 0, 3, 2, 1, 0, 3, 3, 1, 0, 3, 2, 1, 0, 3, 3, 1, 0xc0, 41, 0, 0 };
	// kick and punch
	short[] opTable43 = { 0, 0xc0, 6, 3, 0, 2, 9, 3, 0, 0xc0, 1, 2, 0, 0xc0, 255, 0, 0xc0, 41, 0, 0 };
	/**
	 * Differs from opTable43 only in its blow frame, 8 (punch) instead of 9 (kick). Both wind up
	 * on frame 6 for 3, step dx 2 held 3 and stand on frame 1 for 2 before phase 41.
	 */
	short[] opTable44 = { 0, 0xc0, 6, 3, 0, 2, 8, 3, 0, 0xc0, 1, 2, 0, 0xc0, 255, 0, 0xc0, 41, 0, 0 };
	// jump kick coming down
	short[] opTable45 = { 2, 4, 11, 0, 4, 4, 11, 0, 6, 4, 11, 0, 0xc1, 0, 0, 0, 0, 0xc0, 4, 2, 0, 0xc0, 255, 0,
			0xc0, 41, 0, 0 };
	// hurt
	short[] opTable46 = { 0, -2, 13, 2, 0, -1, 13, 2, 0, 0xc0, 255, 0, 0xc0, 41, 0, 0 };
	// run up, then kick
	short[] opTable47 = { 0, 4, 2, 0, 0, 4, 3, 0, 0, 4, 2, 0, 0, 4, 3, 0, 0xc0, 43, 0, 0 };
	// knocked down
	short[] opTable48 = { -5, -4, 14, 0, -3, -4, 14, 0, -1, -3, 14, 0, 1, -3, 14, 0, 3, -3, 14, 0, 5, -2, 14, 0,
			0xc1, 0, 0, 0, 0, 0xc0, 15, 0, 0xc0, 51, 0, 0 };
	// lying, then getting up
	short[] opTable51 = { 0, 0xc0, 15, 14, 0, 0xc0, 4, 3, 0, 0xc0, 255, 0, 0xc0, 41, 0, 0 };
	// type 2 leaps into a jump kick
	short[] opTable53 = { -8, 4, 5, 0, -6, 4, 5, 0, -4, 4, 5, 0, -2, 4, 5, 0, 0xc0, 45, 0, 0 };
	// type 4 dashes into a punch
	short[] opTable54 = { 0, 6, 2, 0, 0, 6, 3, 0, 0, 6, 2, 0, 0, 6, 3, 0, 0xc0, 44, 0, 0 };
	// type 3 throws a knife from ally slot 4
	short[] opTable55 = { 0, 0xc0, 6, 3, 0xd0, 4, 41, 0, 0, 0xc0, 18, 1, 0xd1, 240, 4, 10, 8, 26, -10, 0, 0xc0,
			18, 4, 0, 0xc0, 255, 0, 0xc0, 41, 0, 0 };
	// killed: falls, blinks and leaves
	short[] opTable61 = { 2, -3, 14, 0, 0xc1, 0, 0, 0, 0, 0xc0, 15, 12, 0, 0xc0, 0, 2, 0, 0xc0, 15, 2, 0, 0xc0, 0,
			2, 0, 0xc0, 15, 2, 0, 0xc0, 255, 0, 0xc8, 0, 0, 0 };

	// entrances; each waits on its row's wait count first

	// 70: hop down from a ledge
	short[] opTable62 = { 0, 0xc0, 1, 0, 0xd4, 0, 0, 0, -4, 0xc0, 5, 1, 4, 0xc0, 5, 0, 0xc1, 0, 0, 0, 0, 0xc0, 4,
			2, 0, 0xc0, 255, 0, 0xc0, 41, 0, 0 };
	// 71: jump forward and down
	short[] opTable63 = { 0, 0xc0, 1, 0, 0xd4, 0, 0, 0, -6, 3, 5, 0, -3, 3, 5, 0, 4, 3, 5, 0, 0xc1, 0, 0, 0, 0,
			0xc0, 4, 2, 0, 0xc0, 255, 0, 0xc0, 41, 0, 0 };
	// 72: walk off the edge
	short[] opTable64 = { 0, 0xc0, 1, 0, 0xd4, 0, 0, 0, 0, 3, 2, 1, 0, 3, 3, 1, 4, 2, 5, 0, 0xc1, 0, 0, 0, 0, 0xc0,
			4, 2, 0, 0xc0, 255, 0, 0xc0, 41, 0, 0 };
	// 75, 76 and 77 enter as 70, 71 and 72
	short[] opTable67 = opTable62;
	/**
	 * These are assignments, not copies, so opTable67 and opTable62 are one array: editing
	 * entrance 70's script also changes entrance 75. The same holds here for 71 and 76.
	 */
	short[] opTable68 = opTable63;
	/**
	 * Entrance phase p uses opTable(p - 8): 72 - 8 = 64, and 77 - 8 = 69, which shares 64's array.
	 */
	short[] opTable69 = opTable64;
	// 78: jump backward and down
	short[] opTable70 = { 0, 0xc0, 1, 0, 0xd4, 0, 0, 0, -6, -3, 5, 0, -3, -3, 5, 0, 4, -3, 5, 0, 0xc1, 0, 0, 0, 0,
			0xc0, 4, 2, 0, 0xc0, 255, 0, 0xc0, 41, 0, 0 };
	// 79: drift down slowly
	short[] opTable71 = { 0, 0xc0, 1, 0, 0xd4, 0, 0, 0, 2, 1, 5, 0, 0xc1, 0, 0, 0, 0, 0xc0, 4, 2, 0, 0xc0, 255, 0,
			0xc0, 41, 0, 0 };
	// 81: type 5 drops in, then stands in 100
	short[] opTable73 = { 0, 0xc0, 1, 0, 0xd4, 0, 0, 0, -6, 0xc0, 5, 1, 6, 0xc0, 5, 0, 0xc1, 0, 0, 0, 0, 0xc0, 4,
			3, 0, 0xc0, 255, 0, 0xc0, 100, 0, 0 };
	// 83: type 17 leaps down, then stands in 200 (frames of boss02)
	short[] opTable75 = { 0, 0xc0, 1, 0, 0xd4, 0, 0, 0, -6, 3, 7, 0, 4, 3, 7, 0, 0xc1, 0, 0, 0, 0, 0xc0, 1, 3, 0,
			0xc0, 255, 0, 0xc0, 200, 0, 0 };

	/**
	 * These fields are left null, so any script or table that chains to one of these phases needs
	 * an array here first.
	 */
	short[] opTable02, opTable05, opTable06, opTable07, opTable13, opTable14, opTable15, opTable24, opTable25,
			opTable26, opTable30, opTable31, opTable32, opTable33, opTable34, opTable35, opTable38, opTable40,
			opTable49, opTable50, opTable52, opTable56, opTable57, opTable58, opTable59, opTable60, opTable65,
			opTable66, opTable72, opTable74, opTable76, opTable77;
}
