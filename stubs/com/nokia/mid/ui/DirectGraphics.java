// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves:
// the called member only.
package com.nokia.mid.ui;

public interface DirectGraphics
{
	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
