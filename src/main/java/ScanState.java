/**
 * One actor slot: the player, an enemy, or a projectile or effect. type 0 is an empty slot.
 */
public class ScanState {

	int type, phase, frame, dir;
	int x, y, prevX, prevY, prevFrame, groundY;
	int scriptPos, holdTime;
	int visible, enabled;

	int energy;
	int lives, score;
	int superPhase;
	short queuedPhase;
	int hitFlag, hitCooldown, targetSlot;
	boolean fireHeld, upHeld;

	int aiDelay, distanceBand, waitEnemies, restTime;

	HitBox attackBox = new HitBox();
	HitBox bodyBox = new HitBox();

	/**
	 * scriptPos and holdTime are reset along with the phase, so the new script starts from its
	 * first step. Setting phase directly, as the tests do for the player, keeps the old position.
	 */
	public void setPhase(int phase) {
		this.phase = phase;
		scriptPos = 0;
		holdTime = 0;
	}

	/**
	 * Row 13 of the third stage is its last type 17 enemy: its leaving starts the boss talk.
	 */
	public boolean isFinalBossRow(int stage, int waveIndex) {
		// stage counts from 0, so 2 is the third stage, and waveIndex is the row the stage has
		// reached.
		return stage == 2 && waveIndex == 13;
	}
}
