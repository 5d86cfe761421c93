/**
 * Action scripts for phases 100..124 (type 5 and 15), 150..174 (types 6 and 16), 200..224 (types
 * 7 and 17) and 240..245 (projectiles and effects). The fields left null belong to phases that no
 * script or table reaches.
 *
 * Types 5 and 15 show the frames of pl01 (see OpcodeTables). Frames of boss01 and boss02: 1
 * stand, 2 and 3 walk, 4 wind-up, 5 punch, 6 heavy blow, 7 leap, 8 throw, 9 hurt, 10 knocked
 * down, 11 lying, 12 guard.
 */
public class ShortTableHolder {

	// type 5: stand, approach
	short[] phase100 = { 0, 0xc0, 1, 0, 0xc0, 100, 0, 0 };
	/**
	 * Approach: four dx 3 steps alternating frames 2 and 3, each held 1, carry the fighter 12
	 * pixels before stand phase 100 resumes.
	 */
	short[] phase101 = { 0, 3, 2, 1, 0, 3, 3, 1, 0, 3, 2, 1, 0, 3, 3, 1, 0xc0, 100, 0, 0 };
	// counter after a block
	short[] phase102 = { 0, 0xc0, 6, 1, 0, 3, 8, 3, 0, 0xc0, 1, 2, 0, 0xc0, 255, 0, 0xc0, 100, 0, 0 };
	// jab and kick
	short[] phase106 = { 0, 0xc0, 6, 2, 0, 2, 7, 2, 0, 0xc0, 6, 1, 0, 3, 9, 3, 0, 0xc0, 1, 2, 0, 0xc0, 255, 0,
			0xc0, 100, 0, 0 };
	// jump kick
	short[] phase107 = { -8, 4, 5, 0, -6, 4, 5, 0, -4, 4, 11, 0, -2, 4, 11, 0, 2, 4, 11, 0, 4, 4, 11, 0, 6, 4, 11,
			0, 0xc1, 0, 0, 0, 0, 0xc0, 4, 2, 0, 0xc0, 255, 0, 0xc0, 100, 0, 0 };
	// dash and heavy blow
	short[] phase108 = { 0, 6, 2, 0, 0, 6, 3, 0, 0, 2, 10, 3, 0, 0xc0, 1, 2, 0, 0xc0, 255, 0, 0xc0, 100, 0, 0 };
	// throws a fire pillar from ally slot 4
	short[] phase111 = { 0, 0xc0, 6, 3, 0xd0, 4, 100, 0, 0, 0xc0, 18, 1, 0xd1, 242, 4, 11, -32, 40, -40, 0, 0xc0,
			18, 4, 0, 0xc0, 255, 0, 0xc0, 100, 0, 0 };
	// hurt, knocked down
	short[] phase112 = { 0, -2, 13, 2, 0, -1, 13, 2, 0, 0xc0, 255, 0, 0xc0, 100, 0, 0 };
	/**
	 * Knocked down on pl01's frame 14: dy -5, -3, -1, 1, 3, 5 nets 0, and dx -4, -4, -3, -3, -3,
	 * -2 nets -19. After the 0xc1 record, frame 15 shows and the chain goes to phase 121 to get
	 * up.
	 */
	short[] phase113 = { -5, -4, 14, 0, -3, -4, 14, 0, -1, -3, 14, 0, 1, -3, 14, 0, 3, -3, 14, 0, 5, -2, 14, 0,
			0xc1, 0, 0, 0, 0, 0xc0, 15, 0, 0xc0, 121, 0, 0 };
	// block
	short[] phase116 = { 0, 0xc0, 19, 5, 0, 0xc0, 255, 0, 0xc0, 100, 0, 0 };
	// lying, then getting up
	short[] phase121 = { 0, 0xc0, 15, 14, 0, 0xc0, 4, 3, 0, 0xc0, 255, 0, 0xc0, 100, 0, 0 };
	// killed
	short[] phase124 = { 2, -3, 14, 0, 0xc1, 0, 0, 0, 0, 0xc0, 15, 12, 0, 0xc0, 0, 2, 0, 0xc0, 15, 2, 0, 0xc0, 0,
			2, 0, 0xc0, 15, 2, 0, 0xc0, 255, 0, 0xc8, 0, 0, 0 };

	// types 6 and 16: stand, approach
	short[] phase150 = { 0, 0xc0, 1, 0, 0xc0, 150, 0, 0 };
	/**
	 * The same 12-pixel approach as phase101, on boss frames 2 and 3, returning to phase 150.
	 */
	short[] phase151 = { 0, 3, 2, 1, 0, 3, 3, 1, 0, 3, 2, 1, 0, 3, 3, 1, 0xc0, 150, 0, 0 };
	// punch, heavy blow, leap, counter after a block
	short[] phase152 = { 0, 0xc0, 4, 3, 0, 3, 5, 4, 0, 0xc0, 1, 2, 0, 0xc0, 255, 0, 0xc0, 150, 0, 0 };
	/**
	 * The slowest attack of this type: wind-up frame 4 held 5, a dx 4 step on frame 6 held 5, and
	 * frame 1 held 3, against phase152's holds of 3, 4 and 2.
	 */
	short[] phase156 = { 0, 0xc0, 4, 5, 0, 4, 6, 5, 0, 0xc0, 1, 3, 0, 0xc0, 255, 0, 0xc0, 150, 0, 0 };
	/**
	 * The leap keeps frame 7 throughout; its dy values run from -8 to 8 and net 0, and its seven
	 * dx 4 steps cover 28 pixels.
	 */
	short[] phase157 = { -8, 4, 7, 0, -6, 4, 7, 0, -4, 4, 7, 0, -2, 4, 7, 0, 2, 4, 7, 0, 4, 4, 7, 0, 6, 4, 7, 0, 8,
			0xc0, 7, 0, 0xc1, 0, 0, 0, 0, 0xc0, 1, 2, 0, 0xc0, 255, 0, 0xc0, 150, 0, 0 };
	/**
	 * The counter has no wind-up: one dx 2 step on frame 5 (punch) held 4, then frame 1 for 1.
	 */
	short[] phase158 = { 0, 2, 5, 4, 0, 0xc0, 1, 1, 0, 0xc0, 255, 0, 0xc0, 150, 0, 0 };
	// throws a fireball from ally slot 5
	short[] phase160 = { 0, 0xc0, 4, 3, 0xd0, 5, 150, 0, 0, 0xc0, 8, 1, 0xd1, 241, 5, 12, 4, 34, -34, 0, 0xc0, 8,
			4, 0, 0xc0, 255, 0, 0xc0, 150, 0, 0 };
	// stage 1's boss walks in along a ledge and leaps down
	short[] phase161 = { 0, 4, 2, 1, 0, 4, 3, 1, 0, 4, 2, 1, -4, 4, 7, 0, 4, 4, 7, 0, 0xc1, 0, 0, 0, 0, 0xc0, 1, 3,
			0, 0xc0, 255, 0, 0xc0, 150, 0, 0 };
	// hurt, knocked down
	short[] phase162 = { 0, -2, 9, 2, 0, -1, 9, 2, 0, 0xc0, 255, 0, 0xc0, 150, 0, 0 };
	/**
	 * Boss version of phase113: the same dy and dx steps, netting 0 and -19, on frames 10 and 11,
	 * chaining to phase 170.
	 */
	short[] phase163 = { -5, -4, 10, 0, -3, -4, 10, 0, -1, -3, 10, 0, 1, -3, 10, 0, 3, -3, 10, 0, 5, -2, 10, 0,
			0xc1, 0, 0, 0, 0, 0xc0, 11, 0, 0xc0, 170, 0, 0 };
	// block
	short[] phase165 = { 0, 0xc0, 12, 5, 0, 0xc0, 255, 0, 0xc0, 150, 0, 0 };
	// lying, then getting up
	short[] phase170 = { 0, 0xc0, 11, 15, 0, 0xc0, 4, 3, 0, 0xc0, 255, 0, 0xc0, 150, 0, 0 };
	// killed
	short[] phase174 = { 2, -2, 10, 0, 0xc1, 0, 0, 0, 0, 0xc0, 11, 20, 0, 0xc0, 0, 2, 0, 0xc0, 11, 2, 0, 0xc0, 0,
			2, 0, 0xc0, 11, 2, 0, 0xc0, 255, 0, 0xc8, 0, 0, 0 };

	// types 7 and 17: stand, approach, counter after a block
	short[] phase200 = { 0, 0xc0, 1, 0, 0xc0, 200, 0, 0 };
	short[] phase201 = { 0, 3, 2, 1, 0, 3, 3, 1, 0, 3, 2, 1, 0, 3, 3, 1, 0xc0, 200, 0, 0 };
	/**
	 * Like phase158 but with a dx 3 step, one pixel more.
	 */
	short[] phase202 = { 0, 3, 5, 4, 0, 0xc0, 1, 1, 0, 0xc0, 255, 0, 0xc0, 200, 0, 0 };
	// leap, also stage 2's boss coming in
	short[] phase206 = { -8, 5, 7, 0, -6, 5, 7, 0, -4, 5, 7, 0, -2, 5, 7, 0, 2, 5, 7, 0, 4, 5, 7, 0, 6, 5, 7, 0, 8,
			0xc0, 7, 0, 0xc1, 0, 0, 0, 0, 0xc0, 1, 2, 0, 0xc0, 255, 0, 0xc0, 200, 0, 0 };
	// sweep, double punch
	short[] phase207 = { 0, 0xc0, 4, 3, 0, 4, 6, 4, 0, 0xc0, 1, 2, 0, 0xc0, 255, 0, 0xc0, 200, 0, 0 };
	/**
	 * Two punches in a row: frame 4 held 2, frame 5 with dx 2 held 2, frame 4 held 1, frame 5 with
	 * dx 2 held 2. That is 4 pixels in all before frame 1.
	 */
	short[] phase208 = { 0, 0xc0, 4, 2, 0, 2, 5, 2, 0, 0xc0, 4, 1, 0, 2, 5, 2, 0, 0xc0, 1, 2, 0, 0xc0, 255, 0,
			0xc0, 200, 0, 0 };
	// throws a knife from ally slot 5
	short[] phase210 = { 0, 0xc0, 4, 3, 0xd0, 5, 200, 0, 0, 0xc0, 8, 1, 0xd1, 240, 5, 10, 20, 30, 2, 0, 0xc0, 8,
			4, 0, 0xc0, 255, 0, 0xc0, 200, 0, 0 };
	// hurt, knocked down
	short[] phase212 = { 0, -2, 9, 2, 0, -1, 9, 2, 0, 0xc0, 255, 0, 0xc0, 200, 0, 0 };
	/**
	 * The same steps as phase163, but ending in phase 220 for types 7 and 17.
	 */
	short[] phase213 = { -5, -4, 10, 0, -3, -4, 10, 0, -1, -3, 10, 0, 1, -3, 10, 0, 3, -3, 10, 0, 5, -2, 10, 0,
			0xc1, 0, 0, 0, 0, 0xc0, 11, 0, 0xc0, 220, 0, 0 };
	// block
	short[] phase215 = { 0, 0xc0, 12, 5, 0, 0xc0, 255, 0, 0xc0, 200, 0, 0 };
	// lying, then getting up
	short[] phase220 = { 0, 0xc0, 11, 15, 0, 0xc0, 4, 3, 0, 0xc0, 255, 0, 0xc0, 200, 0, 0 };
	// killed
	short[] phase224 = phase174;

	// knife (type 10), fireball (12) and fire pillar (11) fly while on screen
	short[] phase240 = { 0, 6, 1, 0, 0, 6, 2, 0, 0xda, 0, 0, 0, 255, 255 };
	/**
	 * The fireball moves dx 5 a step with holds of 1, against the knife's dx 6 with holds of 0 in
	 * phase240.
	 */
	short[] phase241 = { 0, 5, 1, 1, 0, 5, 2, 1, 0xda, 0, 0, 0, 255, 255 };
	/**
	 * The fire pillar moves dx 3 a step, the fewest of the three. Like the others it ends on 255,
	 * 255 rather than a chain record.
	 */
	short[] phase242 = { 0, 3, 1, 1, 0, 3, 2, 1, 0xda, 0, 0, 0, 255, 255 };
	// a knife or fireball that struck
	short[] phase243 = { 0, 0xc0, 3, 3, 255, 255 };
	// the special's effect (type 13)
	short[] phase244 = { 0, 0xc0, 1, 1, 0, 0xc0, 2, 1, 0, 0xc0, 1, 1, 0, 0xc0, 2, 1, 255, 255 };

	/**
	 * These fields are left null, so a script or table that chains to one of these phases needs an
	 * array here first.
	 */
	short[] phase103, phase104, phase105, phase109, phase110, phase114, phase115, phase117, phase118, phase119,
			phase120, phase122, phase123, phase153, phase154, phase155, phase159, phase164, phase166, phase167,
			phase168, phase169, phase171, phase172, phase173, phase203, phase204, phase205, phase209, phase211,
			phase214, phase216, phase217, phase218, phase219, phase221, phase222, phase223, phase245;
}
