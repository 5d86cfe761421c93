/*
 * Plays a GameScreen frame by frame through the Host helpers and checks the resulting state
 * numbers, player phases, positions, energy, score and painted pixels. The Host helpers press and
 * hold key codes, advance frames with tick or until a condition holds, and read or set fields by
 * name. Most tests start from Host.play(); the first starts from Host.menu(). The expected numbers
 * are frame counts, costs and pixel positions traced through GameScreen, so changing its timings,
 * costs or layout fails an assertion here.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {

	@Test
	public void newGameRunsStoryLoadingAndFadeIn() throws Exception {
		GameScreen s = Host.menu();
		Host.set(s, "menuIndex", 0);
		// With menuIndex 0, fire (-5) starts a new game: state 6 at once, then state 7 with stage
		// 0 after 52 frames.
		s.keyPressed(-5);
		assertEquals(6, Host.state(s));
		Host.tick(s, 52);
		assertEquals(7, Host.state(s));
		assertEquals(0, s.stage);
		Host.tick(s, 10);
		// Ten frames into state 7, loadProgress is at least 9.
		assertTrue(Host.getInt(s, "loadProgress") >= 9);
		Host.tick(s, 32);
		// After 32 more frames play starts (state 4) in gameSubState 11, which becomes 1 after 17
		// more frames, with frameInterval 40 and full energy 36.
		assertEquals(4, Host.state(s));
		assertEquals(11, s.gameSubState);
		Host.tick(s, 17);
		assertEquals(1, s.gameSubState);
		assertEquals(40, Host.getInt(s, "frameInterval"));
		assertEquals(36, s.player.energy);
		Host.tick(s, 15);
		// Phase 4 is taken as phase 1 here, as in the later waits for the player to stand. The
		// start x is 200.
		assertEquals(1, s.player.phase == 4 ? 1 : s.player.phase);
		assertEquals(200, s.player.x);
	}

	@Test
	public void walkingScrollsWithinTheRowsRange() throws Exception {
		GameScreen s = Host.play();
		// a clear field before row 3, whose range is 480..710
		s.waveIndex = 3;
		// Holding right (-4) for 40 frames walks in phase 3, facing dir 0.
		Host.hold(s, -4, 40);
		assertEquals(3, s.player.phase);
		assertEquals(0, s.player.dir);
		assertTrue(s.player.x > 330 && s.player.x < 480);
		// The camera trails the player by 76 pixels, give or take 4: x = 400 puts cameraX near
		// 324.
		assertEquals(s.player.x - 76, s.cameraX, 4);
		Host.tick(s, 4);
		assertTrue(s.player.phase == 1 || s.player.phase == 4);
		// the view never scrolls back: walking left stops at its left edge
		int camera = s.cameraX;
		// Walking left (-3) turns the player to dir 1 but leaves cameraX where it was and stops
		// the player within 4 pixels of it.
		Host.hold(s, -3, 40);
		assertEquals(1, s.player.dir);
		assertEquals(camera, s.cameraX);
		assertEquals(camera, s.player.x, 4);
	}

	@Test
	public void upJumpsAndFireInTheAirKicks() throws Exception {
		GameScreen s = Host.play();
		// Up (-1) held for two frames starts the jump, phase 11, within three frames.
		Host.hold(s, -1, 2);
		assertTrue(Host.until(s, () -> s.player.phase == 11, 3));
		int top = s.player.y;
		for (int i = 0; i < 12; i++) {
			Host.tick(s);
			top = Math.min(top, s.player.y);
		}
		// The peak is 45 pixels above the ground line y = 191, so top is 146.
		assertEquals(191 - 45, top);
		assertTrue(Host.until(s, () -> s.player.phase == 1 || s.player.phase == 4, 20));
		assertEquals(191, s.player.y);

		Host.hold(s, -1, 2);
		assertTrue(Host.until(s, () -> s.player.phase == 11, 3));
		// Fire tapped three frames into the jump turns it into the kick, phase 20, which still
		// lands back at 191.
		Host.tick(s, 3);
		s.keyPressed(-5);
		Host.tick(s);
		s.keyReleased(-5);
		assertEquals(20, s.player.phase);
		assertTrue(Host.until(s, () -> s.player.phase == 1, 20));
		assertEquals(191, s.player.y);
	}

	@Test
	public void fireChainsFourHitsThatLand() throws Exception {
		GameScreen s = Host.play();
		// The last argument is the enemy's energy, 30, as the subtraction below shows.
		ScanState e = Host.enemy(s, 1, 218, 41, 30);
		s.player.score = 0;
		Host.jab(s);
		String phases = "16";
		for (int i = 0; i < 80 && s.player.phase != 1; i++) {
			// aiDelay is pinned at 100 every frame, holding off the enemy's next move while the
			// combo runs.
			e.aiDelay = 100;
			// Fire is pressed only once the current hit has landed (hitFlag 1) and the move is
			// queued to end in phase 1, which chains the next hit.
			if (s.player.queuedPhase == 1 && s.player.hitFlag == 1)
				s.keyPressed(-5);
			Host.tick(s);
			s.keyReleased(-5);
			// Each new phase is appended once, so four hits and the return to standing read 16 17
			// 18 19 1.
			if (!phases.endsWith("" + s.player.phase))
				phases += " " + s.player.phase;
		}
		assertEquals("16 17 18 19 1", phases);
		// The four hits score 25, 75, 100 and 250, 450 in all. They take 1, 2, 2 and 3 energy,
		// leaving 22.
		assertEquals(25 + 75 + 100 + 250, s.player.score);
		assertEquals(30 - 1 - 2 - 2 - 3, e.energy);
		// the fourth hit knocks down
		assertTrue(e.phase == 48 || e.phase == 51);
	}

	@Test
	public void fireWithoutAHitEndsTheCombo() throws Exception {
		GameScreen s = Host.play();
		// Pressing fire every frame with no enemy in reach never reaches phase 17: the jab stays
		// at 16 or falls back below 5.
		Host.jab(s);
		for (int i = 0; i < 30; i++) {
			s.keyPressed(-5);
			Host.tick(s);
			s.keyReleased(-5);
			assertTrue(s.player.phase == 16 || s.player.phase < 5);
		}
	}

	@Test
	public void poundStartsTheSpecialAtItsEnergyCost() throws Exception {
		GameScreen s = Host.play();
		// Pound (35) starts the special, phase 21, and costs 6 from full energy, so 36 leaves 30.
		// On the next frame ally3 becomes type 13.
		s.keyPressed(35);
		assertTrue(Host.until(s, () -> s.player.phase == 21, 3));
		s.keyReleased(35);
		assertEquals(30, s.player.energy);
		Host.tick(s);
		assertEquals(13, s.ally3.type);
		assertTrue(Host.until(s, () -> s.player.phase == 1, 20));

		// With 5 energy the special still starts but costs only 1, leaving 4.
		s.player.energy = 5;
		s.keyPressed(35);
		assertTrue(Host.until(s, () -> s.player.phase == 21, 3));
		s.keyReleased(35);
		assertEquals(4, s.player.energy);
		assertTrue(Host.until(s, () -> s.player.phase == 1, 20));

		// With 3 energy, pound gives phase 8, the same phase that down gives, and spends nothing.
		s.player.energy = 3;
		s.keyPressed(35);
		assertTrue(Host.until(s, () -> s.player.phase == 8, 3));
		s.keyReleased(35);
		assertEquals(3, s.player.energy);
	}

	@Test
	public void keysSevenAndZeroEachStartAMove() throws Exception {
		GameScreen s = Host.play();
		// Key 7 (55) gives phase 22 and key 0 (48) gives phase 23; each returns to 1 within 20
		// frames.
		s.keyPressed(55);
		assertTrue(Host.until(s, () -> s.player.phase == 22, 4));
		s.keyReleased(55);
		assertTrue(Host.until(s, () -> s.player.phase == 1, 20));
		s.keyPressed(48);
		assertTrue(Host.until(s, () -> s.player.phase == 23, 4));
		s.keyReleased(48);
		assertTrue(Host.until(s, () -> s.player.phase == 1, 20));
	}

	@Test
	public void guardTakesAPunchForFree() throws Exception {
		GameScreen s = Host.play();
		// Holding down (-2) guards in phase 8. The enemy's punch then gives phase 9 and costs no
		// energy.
		s.keyPressed(-2);
		assertTrue(Host.until(s, () -> s.player.phase == 8, 3));
		ScanState e = Host.enemy(s, 2, 218, 44, 18);
		assertTrue(Host.until(s, () -> s.player.phase == 9, 12));
		s.keyReleased(-2);
		assertEquals(36, s.player.energy);

		// Without the guard the same attack gives phase 27 and takes 2 energy, 36 to 34.
		Host.until(s, () -> s.player.phase == 1, 20);
		Host.enemy(s, 2, 218, 44, 18);
		assertTrue(Host.until(s, () -> s.player.phase == 27, 12));
		assertEquals(36 - 2, s.player.energy);
	}

	@Test
	public void deathWithASpareLifeReentersFromAbove() throws Exception {
		GameScreen s = Host.play();
		// With one spare life and 2 energy, a single 2-point hit empties energy (phase 39). Phase
		// 36 then spends the life, refills energy to 36 and drops the player in about 30 pixels
		// below cameraY. The player lands at 191 with gameSubState 1.
		s.player.lives = 1;
		s.player.energy = 2;
		Host.enemy(s, 2, 218, 44, 18);
		assertTrue(Host.until(s, () -> s.player.phase == 39, 12));
		assertEquals(0, s.player.energy);
		assertTrue(Host.until(s, () -> s.player.phase == 36, 60));
		assertEquals(0, s.player.lives);
		assertEquals(36, s.player.energy);
		assertEquals(s.cameraY + 30, s.player.y, 8);
		assertTrue(Host.until(s, () -> s.player.phase == 1, 40));
		assertEquals(191, s.player.y);
		assertEquals(1, s.gameSubState);
	}

	@Test
	public void leftSoftKeyPausesAndRightSoftKeyResumes() throws Exception {
		GameScreen s = Host.play();
		// fire pressed in play does not count as a tap on the pause
		Host.hold(s, -5, 1);
		Host.tick(s, 12);
		// The left soft key (-6) pauses play (gameSubState 2) and the player stays still; the
		// right soft key (-7) resumes.
		Host.hold(s, -6, 1);
		assertEquals(2, s.gameSubState);
		int x = s.player.x, phase = s.player.phase;
		Host.tick(s, 10);
		assertEquals(2, s.gameSubState);
		assertEquals(x, s.player.x);
		Host.hold(s, -7, 1);
		assertEquals(1, s.gameSubState);

		Host.hold(s, -6, 1);
		assertEquals(2, s.gameSubState);
		// Pressed again while paused and held over two frames, the left soft key quits:
		// gameSubState 12, then after 17 frames the menu, state 3, with stage -1.
		s.keyPressed(-6);
		Host.tick(s, 2);
		s.keyReleased(-6);
		assertEquals(12, s.gameSubState);
		Host.tick(s, 17);
		assertEquals(3, Host.state(s));
		assertEquals(-1, s.stage);
	}

	@Test
	public void hudShowsEnergyAndAClearFieldShowsTheArrow() throws Exception {
		GameScreen s = Host.play();
		s.player.energy = 20;
		// the field is clear until the first row's range
		Host.tick(s, 60);
		assertEquals(3, s.enemyBudget);
		Image shot = Image.createImage(240, 320);
		s.paint(shot.getGraphics());
		int[] bar = new int[111];
		// Reads one 111-pixel row at y = 71 starting at x = 2. At three pixels per energy point,
		// energy 20 is white up to index 61 (x = 63) and not at index 63.
		shot.getRGB(bar, 0, 111, 2, 71, 111, 1);
		assertEquals(0xffffff, bar[2 + 20 * 3 - 1] & 0xffffff);
		assertNotEquals(0xffffff, bar[2 + 20 * 3 + 1] & 0xffffff);
		int[] arrow = new int[1];
		// The arrow is grey 0x808080 at cursorX + 16, y = 155.
		shot.getRGB(arrow, 0, 1, s.cursorX + 16, 155, 1, 1);
		assertEquals(0x808080, arrow[0] & 0xffffff);
	}
}
