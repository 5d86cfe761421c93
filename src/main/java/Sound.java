/*
 * A switch, on at start, that playHit checks before playing a short tone through Manager.playTone;
 * any exception from the tone is ignored.
 */
import javax.microedition.media.Manager;

/**
 * The game's sound switch and its hit sound, a tone that needs no sound file.
 */
public class Sound {

	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void toggle() {
		enabled = !enabled;
	}

	public void playHit() {
		if (!enabled)
			return;
		try {
			// note 60 (middle C) for 50 ms at volume 80
			Manager.playTone(60, 50, 80);
		} catch (Exception e) {
		}
	}
}
