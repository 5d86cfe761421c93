/**
 * Marks the game's canvas. Nothing is called through it.
 */
public interface Drawable {
}
