/*
 * Shows one GameScreen, built on the first startApp and kept afterwards, and lends it a Sound
 * switch and an error Alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it creates the GameScreen and shows it. GameScreen's frame loop
 * calls notifyDestroyed after Exit.
 */
public class CMidlet extends MIDlet {

	Sound sound = new Sound();
	GameScreen screen;

	protected void startApp() {
		// startApp runs again each time the MIDlet resumes, so the null check keeps the running
		// screen and its state.
		if (screen == null) {
			screen = new GameScreen(this);
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Shows how far a step got in an Alert, then returns to next.
	 */
	public void showError(String text, Displayable next) {
		Alert alert = new Alert("Error", text, null, AlertType.ERROR);
		// FOREVER keeps the alert up until it is dismissed, and only then does the display move on
		// to next.
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert, next);
	}
}
