/*
 * Tests the continue offer shown after the last life is lost. offer() plays until gameSubState 14,
 * then each test answers with the soft keys or with handleSmsResult and checks the sub-state,
 * lives, energy and return to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SmsTest {

	/** Plays until the last life is lost and the continue offer shows. */
	static GameScreen offer() throws Exception {
		GameScreen s = Host.play();
		s.player.lives = 0;
		s.player.energy = 1;
		Host.enemy(s, 2, 218, 44, 18);
		// Losing the last life goes to gameSubState 4 first, then to the offer, 14.
		assertTrue(Host.until(s, () -> s.gameSubState == 4, 80));
		assertTrue(Host.until(s, () -> s.gameSubState == 14, 60));
		return s;
	}

	@Test
	public void declinedOfferReturnsToTheMenu() throws Exception {
		GameScreen s = offer();
		// The right soft key declines (18); the left soft key then leaves through 12 to the menu.
		Host.hold(s, -7, 1);
		assertEquals(18, s.gameSubState);
		Host.hold(s, -6, 1);
		assertEquals(12, s.gameSubState);
		assertTrue(Host.until(s, () -> Host.state(s) == 3, 20));
		assertEquals(-1, s.stage);
	}

	@Test
	public void hostHasNoSmsNetworkSoTheSendFails() throws Exception {
		GameScreen s = offer();
		// The send finishes on another thread: 15 is waiting and 17 is failure, so the loop waits
		// up to two seconds for 17.
		s.keyPressed(-6);
		// the waiting screen, unless the sender's thread has already failed
		assertTrue(s.gameSubState == 15 || s.gameSubState == 17);
		s.keyReleased(-6);
		for (int i = 0; i < 200 && s.gameSubState == 15; i++)
			Thread.sleep(10);
		assertEquals(17, s.gameSubState);
		Host.hold(s, -6, 1);
		assertEquals(12, s.gameSubState);
		assertTrue(Host.until(s, () -> Host.state(s) == 3, 20));
	}

	@Test
	public void noRecipientIsReportedAtOnce() throws Exception {
		GameScreen s = offer();
		s.smsNumber = "";
		// An empty smsNumber reports failure, 17, at once.
		s.keyPressed(-6);
		s.keyReleased(-6);
		assertEquals(17, s.gameSubState);
		s.smsNumber = "SMS_NUMBER";
	}

	@Test
	public void sentMessageContinuesWithTwoSpareLives() throws Exception {
		GameScreen s = offer();
		// Result code 0 counts as sent (16). The left soft key then grants two lives and full
		// energy and re-enters from above.
		s.handleSmsResult(0);
		assertEquals(16, s.gameSubState);
		s.keyPressed(-6);
		s.keyReleased(-6);
		assertEquals(2, s.player.lives);
		assertEquals(36, s.player.energy);
		assertEquals(36, s.player.phase);
		assertEquals(1, s.gameSubState);
		assertTrue(Host.until(s, () -> s.player.phase == 1, 40));
		assertEquals(191, s.player.y);
	}
}
