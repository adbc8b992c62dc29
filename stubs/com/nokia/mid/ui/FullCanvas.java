// Stand-in for the Nokia UI API's FullCanvas, which no registry serves:
// the full-screen lcdui Canvas, with the soft key code that Game and Intro read.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * addCommand works here; Nokia's throws.
 */
public abstract class FullCanvas extends Canvas
{
	public static final int KEY_SOFTKEY1 = -6;

	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
