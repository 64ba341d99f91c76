/*
 * Shows a centred splash image on black, then hands control back through splashScreenDone after up
 * to five seconds, on a thread the constructor starts. Every paint also calls splashScreenPainted.
 */
package unnamed;

import it.evdano.StopWatch;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable 
{
	public StopWatch stopWatch;
		
	private Image splashImage;
	
	public SplashScreen(StopWatch stopWatch) 
	{
		
		this.setFullScreenMode(false);	
		this.stopWatch = stopWatch;

		try
		{
			this.splashImage = Image.createImage("/splash.png");	
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		new Thread(this).start();
		
	}
	
	public final void run() 
	{
		
		synchronized(this) 
		{
			try {
				this.wait(5000);
			} catch (InterruptedException e) { }
			
			this.stopWatch.splashScreenDone();
			
		}
		
	}
	
	public final void paint(Graphics g) 
	{
		
		int w = this.getWidth();
		int h = this.getHeight();
		
		// BLACK BACKGROUND
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		
		if (splashImage != null)
		{
			g.drawImage(splashImage, w/2,h/2, Graphics.VCENTER | Graphics.HCENTER);
			// Dropping the reference means only the first paint shows the image; later repaints
			// are plain black.
			splashImage = null;
		}
		
		this.stopWatch.splashScreenPainted();
		
	}

}
