/*
 * Holds one animated image: its frames, size, screen position, current frame and visibility.
 * Frames come from Setup.load. The copying constructor shares the frames array and size but starts
 * at position 0, frame 0 and visible, so many objects can reuse one loaded sprite.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{

	public int width;								//	Sprite breedte
	public int height;								//	Sprite hoogte
	public int positionX;							//	x positie op het canvas
	public int positionY;							//	y positie op het canvas
	public int curFrame;							//      huidig getoonde frame
	public int frameCount;							//      aantal frames
	public Image [] frames;

	private boolean visible = true;

	public Sprite() {
	}
	
	public void setVisible(boolean arg) {
		visible = arg;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public int getFrame() {
		return curFrame;
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPositionX() {
		return positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public int getFrameCount() {
		return frameCount;
	}
    
    public Sprite (Sprite a) {

	frames=a.frames;
	frameCount=a.frameCount;
	width=a.width;
	height=a.height;
    }	


    public void setPosition(int x, int y) {
   	positionX=x;
	positionY=y;
    }
	
    
    public void setFrame(int n) {
	curFrame=n;
    }
    
    
    public void paint(DirectGraphics dg, Graphics g, boolean force)
    {
    	if (!visible) return;
		// Unless forced, draws only when the sprite may overlap the screen. With width 32 and
		// screen width 176, x from -31 to 176 passes. curFrame must be a valid index into frames.
		if (force||( (positionX > -width) && (positionY > -height) && (positionY <= Setup.screenHeight) && (positionX <= Setup.screenWidth)))	// Should we paint this sprite (in bounds) ??
		{
			g.drawImage(frames[curFrame],positionX,positionY,Graphics.TOP | Graphics.LEFT);
		}
    }
    public void paint(DirectGraphics dg, Graphics g) {
        paint(dg,g,false);
    }
}
