package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stands in for the phone's Nokia UI class: hands out the DirectGraphics of a Graphics.
 */
public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics graphics) {
		return new DirectGraphics(graphics);
	}
}
