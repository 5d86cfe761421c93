/*
 * Drives the game from tests. start launches CMidlet through Headless and waits for its screen;
 * screen hides it behind a Form so the frame loop idles; then tick, until, key and hold step
 * frames and press keys by hand. Reflection reads and writes GameScreen's private fields and calls
 * changeState. menu, play and stage build on each other to reach known states.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CMidlet in MicroEmulator's Headless host, as the phone does, and drives its GameScreen.
 * While another screen is shown the frame loop idles, and tick runs its frames one by one.
 */
public class Host {

	static CMidlet midlet;

	/** The running CMidlet, started as the phone starts it when there is none. */
	static CMidlet midlet() throws Exception {
		// A null context means the MIDlet has ended, as after the exit test, so a new one is
		// started.
		if (midlet == null || MIDletBridge.getMIDletContext(midlet) == null)
			start();
		return midlet;
	}

	/** The host's current MIDlet, whichever thread asks. */
	static Object current() throws Exception {
		Field f = MIDletBridge.class.getDeclaredField("currentMIDlet");
		f.setAccessible(true);
		return f.get(null);
	}

	static CMidlet start() throws Exception {
		Object old = current();
		Headless.main(new String[] { "--appclassloader", "system", "CMidlet" });
		// Waits up to 500 × 10 ms for a CMidlet other than the previous current one, so an ended
		// MIDlet is not taken again. It then waits as long again for startApp to show the screen.
		for (int i = 0; i < 500 && (current() == old || !(current() instanceof CMidlet)); i++)
			Thread.sleep(10);
		midlet = (CMidlet) current();
		for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() != midlet.screen; i++)
			Thread.sleep(10);
		return midlet;
	}

	/** The game screen, hidden so that only tick runs its frames. */
	static GameScreen screen() throws Exception {
		GameScreen screen = midlet().screen;
		Display.getDisplay(midlet).setCurrent(new Form("test"));
		for (int i = 0; i < 500 && screen.isShown(); i++)
			Thread.sleep(10);
		return screen;
	}

	static Object get(Object o, String name) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int getInt(Object o, String name) throws Exception {
		return ((Number) get(o, name)).intValue();
	}

	static int state(GameScreen s) {
		try {
			return getInt(s, "state");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** One frame as runLoop runs it. */
	static void tick(GameScreen s) throws Exception {
		// frameCounter counts up to 9999 and then wraps to 0.
		int n = getInt(s, "frameCounter");
		set(s, "frameCounter", n < 9999 ? n + 1 : 0);
		s.onFrame();
	}

	static void tick(GameScreen s, int frames) throws Exception {
		for (int i = 0; i < frames; i++)
			tick(s);
	}

	/** Runs frames until the condition holds; false if it never did within max frames. */
	static boolean until(GameScreen s, BooleanSupplier condition, int max) throws Exception {
		// The condition is checked before each frame, so one that already holds costs no frame; it
		// is checked once more after the last frame.
		for (int i = 0; i < max && !condition.getAsBoolean(); i++)
			tick(s);
		return condition.getAsBoolean();
	}

	static void key(GameScreen s, int code) {
		s.keyPressed(code);
		s.keyReleased(code);
	}

	/** Jabs once from where the player stands. */
	static void jab(GameScreen s) throws Exception {
		s.keyPressed(-5);
		assertTrue(until(s, () -> s.player.phase == 16, 3));
		s.keyReleased(-5);
	}

	static void hold(GameScreen s, int code, int frames) throws Exception {
		s.keyPressed(code);
		tick(s, frames);
		s.keyReleased(code);
	}

	static void changeState(GameScreen s, int state) throws Exception {
		Method m = GameScreen.class.getDeclaredMethod("changeState", int.class);
		m.setAccessible(true);
		m.invoke(s, state);
	}

	/** The menu, as the closing frame leaves it. */
	static GameScreen menu() throws Exception {
		GameScreen s = screen();
		changeState(s, 3);
		// stage -1 is the value the ending leaves, as the last-stage test asserts.
		s.stage = -1;
		return s;
	}

	/** New game from the menu, through the story, loading and fade-in, to stage 1's play. */
	static GameScreen play() throws Exception {
		GameScreen s = menu();
		set(s, "menuIndex", 0);
		s.keyPressed(-5);
		// Runs up to 300 frames through the story, loading and fade-in, until state 4 with
		// sub-state 1. The 15 frames that follow outlast opTable37's stand, which is held 12.
		for (int i = 0; i < 300 && !(getInt(s, "state") == 4 && s.gameSubState == 1); i++)
			tick(s);
		// the stage start phase
		tick(s, 15);
		return s;
	}

	/** Loads the given stage (0..2) the way the end of the previous one does. */
	static void stage(GameScreen s, int stage) throws Exception {
		// State 7 loads the stage after s.stage, so stage - 1 is set first; for stage 0 that is
		// -1, the menu's value.
		s.stage = stage - 1;
		changeState(s, 7);
		for (int i = 0; i < 100 && getInt(s, "state") != 4; i++)
			tick(s);
		tick(s, 15);
	}

	/** Puts an enemy of the given type in slot 1, facing the player, in the given phase. */
	static ScanState enemy(GameScreen s, int type, int x, int phase, int energy) {
		ScanState e = s.enemy1;
		e.type = type;
		e.x = e.prevX = x;
		// Ground y by type: 183 for types 6 and 16, 175 for 7 and 17, and 191 for the rest,
		// matching where spawned enemies stand.
		e.groundY = e.y = e.prevY = type == 6 || type == 16 ? 183 : type == 7 || type == 17 ? 175 : 191;
		e.dir = x > s.player.x ? 1 : 0;
		e.setPhase(phase);
		e.energy = energy;
		e.aiDelay = 0;
		e.hitCooldown = 0;
		// A budget of 2, as after one spawn, so the kill test sees 3 once this enemy's slot is
		// freed.
		s.enemyBudget = 2;
		return e;
	}
}
