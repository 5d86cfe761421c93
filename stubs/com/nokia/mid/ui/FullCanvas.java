package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stands in for the phone's Nokia UI class: a Canvas in full-screen mode. The host hands its
 * arrow and soft keys to keyPressed as the negative codes -1..-7.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
