/*
 * Checks enemies frame by frame: row spawns, AI choices by distance band, blocking, damage and
 * score, death and slot release, ledge entrances, thrown knives, stage changes after bosses and
 * mirrored drawing. Each test starts a game through Host.play and places or spawns an enemy in
 * slot 1. aiDelay values of 100 or 1000 keep the AI from changing the phase under test.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class EnemyTest {

	@Test
	public void rowEnemyComesInApproachesAndAttacks() throws Exception {
		// The seeded generator makes the AI's random picks, and so the timing, repeat from run to
		// run.
		GameScreen.random = new Random(7);
		GameScreen s = Host.play();
		// Holding key -4 for 20 frames brings the first row in. The spawn takes one budget place,
		// leaving 2, and moves waveIndex from 0 to 1.
		Host.hold(s, -4, 20);
		assertEquals(1, s.enemy1.type);
		assertEquals(1, s.enemy1.dir);
		assertEquals(2, s.enemyBudget);
		// the row's wave lock holds the next rows back
		assertEquals(0, s.enemy2.type);
		assertEquals(1, s.waveIndex);
		int x = s.enemy1.x;
		// The enemy walks in from the right (dir 1), and the first hit it lands takes exactly one
		// point, 36 to 35.
		assertTrue(Host.until(s, () -> s.player.energy < 36, 400));
		assertTrue(s.enemy1.x < x);
		assertEquals(36 - 1, s.player.energy);
		Host.tick(s);
		assertEquals(0, s.enemy2.type);
	}

	@Test
	public void aiPicksFromItsDistanceBandAndFacesThePlayer() throws Exception {
		GameScreen.random = new Random(3);
		GameScreen s = Host.play();
		ScanState e = Host.enemy(s, 3, 200 + 40, 41, 25);
		e.dir = 0;
		Set<Integer> far = new HashSet<Integer>(), near = new HashSet<Integer>();
		// Each pass resets phase 41 and aiDelay 0 so that updateActorAI decides every time; 200
		// seeded draws at 40 pixels reach all five choices of band 3.
		for (int i = 0; i < 200; i++) {
			e.setPhase(41);
			e.aiDelay = 0;
			s.updateActorAI(e);
			far.add(e.phase);
		}
		assertEquals(1, e.dir);
		assertEquals(3, e.distanceBand);
		assertEquals(Set.of(41, 42, 44, 47, 55), far);
		// At 10 pixels the band becomes 1, and only standing (41) and the punch (44) remain.
		e.x = 200 + 10;
		for (int i = 0; i < 200; i++) {
			e.setPhase(41);
			e.aiDelay = 0;
			s.updateActorAI(e);
			near.add(e.phase);
		}
		assertEquals(1, e.distanceBand);
		assertEquals(Set.of(41, 44), near);
		// while the player dies nothing is decided
		s.player.phase = 39;
		e.setPhase(41);
		e.aiDelay = 0;
		s.updateActorAI(e);
		assertEquals(41, e.phase);
	}

	@Test
	public void bossBlocksOnlyWhenFacingTheAttack() throws Exception {
		GameScreen.random = new Random(5);
		GameScreen s = Host.play();
		ScanState e = Host.enemy(s, 5, 200 + 16, 100, 130);
		// With the player jabbing (phase 16) and keeping the default dir, the boss 16 pixels ahead
		// must block (phase 116) in between 31 and 69 of 100 decisions.
		s.player.phase = 16;
		int blocks = 0;
		for (int i = 0; i < 100; i++) {
			e.setPhase(100);
			e.aiDelay = 0;
			s.updateActorAI(e);
			if (e.phase == 116)
				blocks++;
		}
		assertTrue(blocks > 30 && blocks < 70);
		s.player.dir = 1;
		for (int i = 0; i < 50; i++) {
			e.setPhase(100);
			e.aiDelay = 0;
			s.updateActorAI(e);
			assertNotEquals(116, e.phase);
		}
	}

	@Test
	public void blockTakesNoDamageAndScoresNothing() throws Exception {
		GameScreen s = Host.play();
		ScanState e = Host.enemy(s, 5, 218, 116, 130);
		s.player.score = 0;
		e.aiDelay = 100;
		Host.jab(s);
		assertTrue(Host.until(s, () -> s.player.hitFlag == 1, 8));
		assertEquals(116, e.phase);
		assertEquals(130, e.energy);
		assertEquals(0, s.player.score);
	}

	@Test
	public void hitsScoreAndEachMilestoneGivesALife() throws Exception {
		GameScreen s = Host.play();
		ScanState e = Host.enemy(s, 1, 218, 41, 9);
		e.aiDelay = 100;
		// 19990 plus one hit's 260 gives 20250, passing a milestone, so lives goes from 0 to 1.
		// Energy drops from 9 to 8, and targetSlot records slot 1.
		s.player.score = 19990;
		s.player.lives = 0;
		Host.jab(s);
		assertTrue(Host.until(s, () -> e.phase == 46, 8));
		assertEquals(20250, s.player.score);
		assertEquals(1, s.player.lives);
		assertEquals(8, e.energy);
		assertEquals(1, s.player.targetSlot);
	}

	@Test
	public void killedEnemyLeavesAndFreesItsSlot() throws Exception {
		GameScreen s = Host.play();
		ScanState e = Host.enemy(s, 1, 218, 41, 1);
		e.aiDelay = 100;
		// Once the slot is freed, waveDelay must have gone from 1 to 0 and the budget from
		// Host.enemy's 2 to 3.
		s.waveDelay = 1;
		Host.jab(s);
		assertTrue(Host.until(s, () -> e.phase == 61, 8));
		assertEquals(0, e.energy);
		assertEquals(0, s.player.targetSlot);
		assertTrue(Host.until(s, () -> e.type == 0, 60));
		assertEquals(3, s.enemyBudget);
		assertEquals(0, s.waveDelay);
	}

	@Test
	public void ledgeEnemyWaitsForItsTurn() throws Exception {
		GameScreen s = Host.play();
		s.enemy2.type = s.enemy3.type = 1;
		s.enemy2.phase = s.enemy3.phase = 41;
		s.enemy2.x = s.enemy3.x = 700;
		s.enemy2.y = s.enemy3.y = s.enemy2.groundY = s.enemy3.groundY = 191;
		// Slots 2 and 3 hold idle enemies and only one budget place is left, so the row's spawn
		// uses it up.
		s.enemy2.aiDelay = s.enemy3.aiDelay = 1000;
		s.enemyBudget = 1;
		// row 3: type 2 on a ledge at (568, 166), wait count 1
		s.waveIndex = 3;
		s.player.x = s.player.prevX = 490;
		s.cameraX = 400;
		Host.tick(s);
		ScanState e = s.enemy1;
		assertEquals(2, e.type);
		assertEquals(0, s.enemyBudget);
		Host.tick(s, 20);
		assertEquals(70, e.phase);
		assertEquals(166, e.y);
		// Freeing slot 2 and returning its budget place lets the waiting ledge enemy drop the 25
		// pixels from 166 to its ground at 191.
		s.enemy2.type = 0;
		s.enemyBudget++;
		assertTrue(Host.until(s, () -> e.phase == 41, 20));
		assertEquals(191, e.y);
	}

	@Test
	public void thrownKnifeHitsThePlayerOnce() throws Exception {
		GameScreen s = Host.play();
		ScanState e = Host.enemy(s, 3, 200 + 90, 55, 25);
		// The knife appears in ally1, flies toward the player (dir 1) in phase 240 and turns to
		// phase 243 on striking. The second energy check proves it struck only once.
		e.aiDelay = 1000;
		assertTrue(Host.until(s, () -> s.ally1.type == 10, 8));
		assertEquals(240, s.ally1.phase);
		assertEquals(1, s.ally1.dir);
		assertTrue(Host.until(s, () -> s.ally1.phase == 243, 20));
		assertEquals(35, s.player.energy);
		assertEquals(27, s.player.phase);
		assertTrue(Host.until(s, () -> s.ally1.type == 0, 10));
		assertEquals(35, s.player.energy);
	}

	@Test
	public void bossEndsTheStageAndTheNextOneLoads() throws Exception {
		GameScreen s = Host.play();
		// stage 1's boss row, at the end of the map
		s.waveIndex = 26;
		s.cameraX = 1720;
		s.player.x = s.player.prevX = 1800;
		Host.tick(s);
		ScanState boss = s.enemy1;
		assertEquals(6, boss.type);
		assertEquals(161, boss.phase);
		assertTrue(Host.until(s, () -> boss.phase == 150, 40));
		assertEquals(183, boss.y);
		boss.aiDelay = 1000;
		boss.energy = 1;
		boss.x = s.player.x + 14;
		boss.dir = 1;
		Host.jab(s);
		assertTrue(Host.until(s, () -> boss.phase == 174, 8));
		// State 7 loads the next stage and state 4 resumes play: stage goes from 0 to 1,
		// boss2Image replaces boss1Image, the rows restart at 0 and the player starts in phase 37.
		assertTrue(Host.until(s, () -> Host.state(s) == 7, 80));
		assertTrue(Host.until(s, () -> Host.state(s) == 4, 60));
		assertEquals(1, s.stage);
		assertEquals(1, s.gameSubState);
		assertNotNull(s.boss2Image);
		assertNull(s.boss1Image);
		assertEquals(0, s.waveIndex);
		assertEquals(37, s.player.phase);
	}

	@Test
	public void bossSpawnedWhereAnEnemyLayStillActs() throws Exception {
		GameScreen s = Host.play();
		Host.stage(s, 1);
		// the slot's last enemy left frame 15 (lying), which boss02's rows do not have
		s.enemy1.frame = 15;
		s.waveIndex = 26;
		s.cameraX = 1720;
		s.player.x = s.player.prevX = 1800;
		Host.tick(s);
		assertEquals(7, s.enemy1.type);
		int x = s.enemy1.x;
		Host.tick(s, 3);
		assertTrue(s.enemy1.x < x);
	}

	@Test
	public void lastStageBossTalkThenEnding() throws Exception {
		GameScreen s = Host.play();
		Host.stage(s, 2);
		assertEquals(2, s.stage);
		// row 13: the last type 17, wait count 2
		s.waveIndex = 13;
		s.cameraX = 1000;
		s.player.x = s.player.prevX = 1100;
		Host.tick(s);
		ScanState e = s.enemy1;
		assertEquals(17, e.type);
		assertTrue(Host.until(s, () -> e.phase == 200, 40));
		e.aiDelay = 1000;
		e.energy = 1;
		e.x = s.player.x;
		e.y = 175;
		e.dir = 1;
		Host.jab(s);
		assertTrue(Host.until(s, () -> e.phase == 224, 8));
		// Sub-state 10 follows the last type 17's death. A tick later boss2Image is released, and
		// back in sub-state 1 boss1Image and its frames are loaded.
		assertTrue(Host.until(s, () -> s.gameSubState == 10, 80));
		Host.tick(s);
		assertNull(s.boss2Image);
		assertTrue(Host.until(s, () -> s.gameSubState == 1, 70));
		assertNotNull(s.boss1Image);
		assertNotNull(s.boss1Frames);

		// the end row after the last wave
		s.waveIndex = 27;
		// Row 27 follows the last wave. It leads to sub-state 13 with stage -1, and within 150
		// frames to the menu, state 3.
		assertTrue(Host.until(s, () -> s.gameSubState == 13, 3));
		assertEquals(-1, s.stage);
		assertTrue(Host.until(s, () -> Host.state(s) == 3, 150));
	}

	@Test
	public void mirroredBossIsDrawnOverItsBox() throws Exception {
		GameScreen s = Host.play();
		Host.stage(s, 1);
		ScanState e = Host.enemy(s, 7, 300, 200, 130);
		e.aiDelay = 1000;
		Host.tick(s, 2);
		assertEquals(1, e.dir);
		Image shot = Image.createImage(240, 320);
		s.paint(shot.getGraphics());
		int[] row = new int[240];
		// Reads the row 20 pixels below the boss's y. With dir 1 mirroring the sprite, the first
		// and last pixels of the tested colour must still meet attackBox's edges once cameraX is
		// subtracted.
		shot.getRGB(row, 0, 240, 0, e.y + 20, 240, 1);
		int first = -1, last = -1;
		for (int x = 0; x < 240; x++)
			if ((row[x] & 0xffffff) == 0x8030a0) {
				if (first < 0)
					first = x;
				last = x;
			}
		assertEquals(e.attackBox.left - s.cameraX, first);
		assertEquals(e.attackBox.left + e.attackBox.width - 1 - s.cameraX, last);
	}
}
