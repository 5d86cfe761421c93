/*
 * Drives the front end on the headless host: the start-up states 1, 2 and 3, menu movement with
 * wrap-around, the sound, help and about screens with their return on key -7, text paging, and
 * exit. Most tests call keyPressed directly and set or read state and menuIndex through Host's
 * reflection, without running frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class FrontEndTest {

	@Test
	public void startsWithLogoThenSplashThenMenu() throws Exception {
		CMidlet m = Host.start();
		GameScreen s = m.screen;
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < 1000 && Host.state(s) != 3; i++) {
			String st = "" + Host.state(s);
			// A state is recorded only when its first character differs from the last one
			// recorded, so the sequence 1, 1, 2 records "12". The final 3 is appended after the
			// loop stops.
			if (seen.length() == 0 || seen.charAt(seen.length() - 1) != st.charAt(0))
				seen.append(st);
			Thread.sleep(20);
		}
		assertEquals("123", seen.append(Host.state(s)).toString());
	}

	@Test
	public void menuMovesWrapsAndPicks() throws Exception {
		GameScreen s = Host.menu();
		Host.set(s, "menuIndex", 0);
		// From index 0, key -1 wraps up to 4 and key 56 wraps down to 0; two -2 presses and one 50
		// then land on 1.
		s.keyPressed(-1);
		assertEquals(4, Host.getInt(s, "menuIndex"));
		s.keyPressed(56);
		assertEquals(0, Host.getInt(s, "menuIndex"));
		s.keyPressed(-2);
		s.keyPressed(-2);
		s.keyPressed(50);
		assertEquals(1, Host.getInt(s, "menuIndex"));
		// Key -6 picks the entry as -5 and 53 do; index 1 leads to state 5.
		s.keyPressed(-6);
		assertEquals(5, Host.state(s));
		Host.changeState(s, 3);
		s.keyPressed(53);
		assertEquals(5, Host.state(s));
	}

	@Test
	public void soundSwitchesOnAndOffAndReturns() throws Exception {
		GameScreen s = Host.menu();
		CMidlet m = Host.midlet;
		Host.set(s, "menuIndex", 1);
		s.keyPressed(-5);
		assertEquals(5, Host.state(s));
		// On the sound screen, -2 and 56 switch sound off, and -1 and 50 switch it on.
		s.keyPressed(-2);
		assertFalse(m.sound.isEnabled());
		s.keyPressed(-1);
		assertTrue(m.sound.isEnabled());
		s.keyPressed(56);
		assertFalse(m.sound.isEnabled());
		s.keyPressed(50);
		assertTrue(m.sound.isEnabled());
		s.keyPressed(-7);
		assertEquals(3, Host.state(s));
	}

	@Test
	public void helpShowsAndReturns() throws Exception {
		GameScreen s = Host.menu();
		Host.set(s, "menuIndex", 2);
		s.keyPressed(-5);
		assertEquals(10, Host.state(s));
		assertNotNull(s.helpImage);
		s.keyPressed(-7);
		assertEquals(3, Host.state(s));
		// Leaving help sets helpImage to null, so the image is held only while state 10 is shown.
		assertNull(s.helpImage);
	}

	@Test
	public void aboutShowsTheCreditsAndReturns() throws Exception {
		GameScreen s = Host.menu();
		Host.set(s, "menuIndex", 3);
		s.keyPressed(-5);
		assertEquals(11, Host.state(s));
		Image shot = Image.createImage(240, 320);
		s.paint(shot.getGraphics());
		// the credits are drawn in black over the about image
		assertTrue(ink(shot, 0, 20, 30, 200, 90) > 100);
		s.keyPressed(-7);
		assertEquals(3, Host.state(s));
	}

	@Test
	public void textBoxBuildsWithoutTextAndPagesLongTextInWhite() throws Exception {
		Host.midlet();
		Font font = Font.getDefaultFont();
		Image shot = Image.createImage(100, 40);
		Graphics g = shot.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 100, 40);
		new MarkupTextPager().paint(g);
		MarkupTextPager box = new MarkupTextPager(0, 0, 100, font.getHeight() * 2, "", font);
		// one line a page, so there are more pages than a page has lines
		box.setText("a\nb\nc\nd\ne\nf\ng\nline");
		for (int i = 0; i < 8; i++)
			box.nextPage();
		box.paint(g);
		// text with no colour tag is drawn in the default white
		assertTrue(ink(shot, 0xffffff, 0, 0, 100, 40) > 10);
	}

	/** Pixels of the given colour in an area of the shot. */
	static int ink(Image shot, int rgb, int x, int y, int width, int height) {
		int[] area = new int[width * height];
		shot.getRGB(area, 0, width, x, y, width, height);
		int ink = 0;
		// The mask drops the alpha byte that getRGB returns, so only the colour is compared.
		for (int i = 0; i < area.length; i++)
			if ((area[i] & 0xffffff) == rgb)
				ink++;
		return ink;
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		GameScreen s = Host.menu();
		CMidlet m = Host.midlet;
		Host.set(s, "menuIndex", 4);
		s.keyPressed(-5);
		// Host.menu hid the screen, and the frame loop idles while another screen is shown, so the
		// screen is shown again for the loop to reach the exit.
		Display.getDisplay(m).setCurrent(s);
		s.thread.join(3000);
		assertFalse(s.thread.isAlive());
		assertNull(MIDletBridge.getMIDletContext(m));
	}
}
