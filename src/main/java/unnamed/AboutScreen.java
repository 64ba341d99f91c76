/*
 * Shows a full-screen about page of centred, shadowed text on black, then closes the application
 * by itself. The constructor starts a thread whose run method blocks on this object's monitor for
 * up to five seconds and then calls quit on the shared StopWatch, so the page needs no command or
 * key to leave.
 */
package unnamed;

import it.evdano.StopWatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends Canvas implements Runnable 
{
	public StopWatch stopWatch;
	
	public AboutScreen(StopWatch stopWatch) {
		
		// SHOW OVER EVERYTHING
		this.setFullScreenMode(true);		
		this.stopWatch = stopWatch;
		new Thread(this).start();
		
	}
	
	public final void run() {
	
		synchronized(this) {
			try {
				// The countdown starts at construction, not at first display. It returns after
				// five seconds, or sooner if another thread calls notify on this screen; an
				// interrupt is swallowed and also leads straight to quit.
				this.wait(5000);
			} catch (InterruptedException e) { }
			
			this.stopWatch.quit();
		}
		
	}
	
	public final void paint(Graphics g)
	{
		
		int w = this.getWidth();
		int h = this.getHeight();
		
		// BLACK BACKGROUND
		g.setColor(0);
		g.fillRect(0, 0, w, h);

		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		
		g.setColor(0xFFFFFF);
		int dy = font.getHeight();
		
		dy += 6;
		// Each line step is the font height plus six pixels, and subtracting seven steps then
		// halving centres the span from the first to the last baseline. For example, h=320 with a
		// 14-pixel font gives dy=20, a first baseline at 90 and a last at 230.
		int y = (h-7*dy)/2;
		
		g.setColor(0xDDDDDD);
		// Each string is drawn twice, light grey one pixel right and down and then white on top,
		// to give a shadow.
		g.drawString("Soft Touch StopWatch", w/2+1, y+1, Graphics.BASELINE | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("Soft Touch StopWatch", w/2, y, Graphics.BASELINE | Graphics.HCENTER);
		y+=dy;
		
		g.setColor(0xDDDDDD);
		g.drawString("Ver. 5.0",w/2+1,y+1,Graphics.BASELINE | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("Ver. 5.0",w/2,y,Graphics.BASELINE | Graphics.HCENTER);
		y+=dy;
		
		g.setColor(0xDDDDDD);
		g.drawString("by",w/2+1,y+1,Graphics.BASELINE | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("by",w/2,y,Graphics.BASELINE | Graphics.HCENTER);
		y+=dy;
		
		g.setColor(0xDDDDDD);
		g.drawString("Lakeside Labs",w/2+1,y+1,Graphics.BASELINE | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("Lakeside Labs",w/2,y,Graphics.BASELINE | Graphics.HCENTER);
		// Advancing two steps leaves one blank line between the two groups of text.
		y+=dy+dy;
		
		g.setColor(0xDDDDDD);
		g.drawString("For more FREE applications",w/2+1,y+1,Graphics.BASELINE | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("For more FREE applications",w/2,y,Graphics.BASELINE | Graphics.HCENTER);
		y+=dy;
		
		g.setColor(0xDDDDDD);
		g.drawString("visit",w/2+1,y+1,Graphics.BASELINE | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("visit",w/2,y,Graphics.BASELINE | Graphics.HCENTER);
		y+=dy;
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("www.lakesidelabs.example",w/2,y,Graphics.BASELINE | Graphics.HCENTER);	
		
	}

}
