package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stands in for the phone's Nokia UI class: draws an image as it is, or mirrored left to right
 * for FLIP_HORIZONTAL, through MIDP 2.0's drawRegion.
 */
public class DirectGraphics {

	public static final int FLIP_HORIZONTAL = 8192;

	private Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
		// Only exactly FLIP_HORIZONTAL mirrors here; Nokia's rotations and combined flags are
		// drawn unchanged.
		if (manipulation == FLIP_HORIZONTAL) {
			graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
					Sprite.TRANS_MIRROR, x, y, anchor);
		} else {
			graphics.drawImage(image, x, y, anchor);
		}
	}
}
