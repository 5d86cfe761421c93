import java.lang.reflect.Field;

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

	static CMidlet midlet() throws Exception {
		if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
			Headless.main(new String[] { "--appclassloader", "system", "CMidlet" });
			for (int i = 0; i < 500 && !(MIDletBridge.getCurrentMIDlet() instanceof CMidlet); i++)
				Thread.sleep(10);
			midlet = (CMidlet) MIDletBridge.getCurrentMIDlet();
			for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() != midlet.screen; i++)
				Thread.sleep(10);
		}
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

	static void set(Object o, String name, Object value) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** One frame as runLoop runs it. */
	static void tick(GameScreen s) throws Exception {
		int n = getInt(s, "frameCounter");
		set(s, "frameCounter", n < 9999 ? n + 1 : 0);
		s.onFrame();
	}

	static void tick(GameScreen s, int frames) throws Exception {
		for (int i = 0; i < frames; i++)
			tick(s);
	}

	static void key(GameScreen s, int code) {
		s.keyPressed(code);
		s.keyReleased(code);
	}
}
