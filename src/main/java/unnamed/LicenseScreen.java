/*
 * Shows a scrolling license text that must be accepted before the main screen, keeping layout
 * state that paint and the pointer handlers share. The first portrait paint wraps the text into
 * lines cached in a Vector and records the content height. Drags change scrollOffset through
 * scrollBy, which clamps it against that height. The I Agree command calls showMainScreen on the
 * StopWatch, and any other command calls quit.
 */
package unnamed;

import it.evdano.StopWatch;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LicenseScreen extends Canvas implements CommandListener
{
	private StopWatch stopWatch;
	private Vector lines;
	/**
	 * Pixels the text is shifted up; scrollBy keeps it from going below zero.
	 */
	private int scrollOffset;
	/**
	 * Set only in paint, so it stays zero until the first portrait paint.
	 */
	private int contentHeight;
	private Image upImage ;
	private Image downImage;
	private Command agreeCommand;
	private Command exitCommand;
	public int lastPointerY;
	
	private static final String LICENSE_TEXT = "This software is FREE\nFor more FREE applications\n visit\nwww.lakesidelabs.example\n\nLICENSE AGREEMENT\n\nIMPORTANT - READ BEFORE COPYING, INSTALLING OR USING\n\nDo not use or load this software and any associated materials until you have carefully read the following terms and conditions. By installing or using this software you agree to the terms and conditions of the following Free License Agreement and Limited Warranty.\n\nTERMS AND CONDITIONS\n\n1. You are granted a non-exclusive license to use this Software subject to your compliance with all of the terms and conditions of this Freeware License.\n\n2. You are granted to reproduce, display, distribute, share and transmit this Software provided that you keep this copyright notice and disclaimer of warranty intact. You must not charge money or fees for this Software product to anyone except to cover distribution costs. \n\n3. You are only granted a license for the machine-readable object code portion of this Software. You may not modify, enhance, reverse engineer or otherwise alter the Software from its current state.\n\n4. You will not have any proprietary rights in and to the Software. You acknowledge and agree that the Licensor retains all copyrights and other proprietary rights in and to the Software.\n\n5. Use within the scope of this license is free of charge and no royalty or licensing fees shall be payable by you. Use beyond the scope of this license shall constitute copyright infringement.\n\nDISCLAIMER OF WARRANTY\n\n6. This Software is provided free of charge.  To the extent permitted by applicable law, this Software is provided to you \"AS IS\" without warranty of any kind, either express or implied, including, without limitation, the implied warranties of merchantability, fitness for a particular purpose, or noninfringement. The copyright holders makes no warranty that all errors have been or can be eliminated from this Software. This Software is provided with all faults and the entire risk is with you.\n\nLIMITATION OF LIABILITY\n\nIN NO EVENT SHALL THE COPYRIGHT HOLDERS OR ANYONE DISTRIBUTING THIS SOFTWARE BE LIABLE OR RESPONSIBLE FOR ANY DAMAGES OR OTHER LIABILITY, WHETHER IN CONTRACT, TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE.\n\nIf you do not agree with this License Agreement you must not use this Software. This License Agreement is subject to change without notice.";
	
	
	public LicenseScreen(StopWatch stopWatch)
	{
		
		// If either image fails to load, the exception is dropped and that field stays null.
		try {
			
			upImage   = Image.createImage("/up.png");
			downImage = Image.createImage("/down.png");
			
		} catch (Exception e) {
			
			
			
		}		
		
		this.stopWatch 	  = stopWatch;
		this.agreeCommand = new Command("I Agree", Command.OK, 1);
		this.exitCommand  = new Command("Exit", Command.EXIT, 2);
		this.addCommand(this.agreeCommand);
		this.addCommand(this.exitCommand);
		this.setCommandListener(this);
			
	}
	
	public final void commandAction(Command command, Displayable displayable) 
	{
		if (command == agreeCommand)
			this.stopWatch.showMainScreen();
		else
			this.stopWatch.quit();
	}
	
	public final void pointerPressed(int x, int y) {
		
		lastPointerY = y;
		this.repaint();
		
	}

	public final void pointerReleased(int x, int y) {
		
	}
	
	public final void pointerDragged(int x, int y) 
	{
		
		// Content follows the finger. Dragging from y=200 to y=180 gives offset -20 and
		// scrollBy(20), which moves the text up 20 pixels.
		int offset = y-lastPointerY;
		lastPointerY = y;
		this.scrollBy(-offset);
		this.repaint();
	}
	
	private void scrollBy(int offset)
	{
		
		this.scrollOffset += offset;
		
		if (scrollOffset < 0)
		{
			this.scrollOffset = 0;
		}
		else if (this.scrollOffset > this.contentHeight-this.getHeight())
		{
			scrollOffset = this.contentHeight-this.getHeight();
		}
		
		this.repaint();
		
	}
	
	public final void paint(Graphics g)
	{
	 
		int w = this.getWidth();
		int h = this.getHeight();
		
		// LANDSCAPE... NOT SUPPORTED!
		if (w > h)
		{
		
			g.setColor(0xFF);
			g.fillRect(0, 0, w, h);
			
			g.setColor(0xFFFFFF);
			
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);
			g.drawString("Landscape mode not supported.", w/2, h/2, Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("Please turn the phone.", w/2, h/2+font.getHeight()+6, Graphics.BASELINE | Graphics.HCENTER);
			
			return;
		}
		
		StringBuffer buffer;
		
		// WHITE BACKGROUND
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		
		// TEXT LICENSE: BLACK
		g.setColor(0);
		
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		
		// LINES TO DRAW
		if (lines == null)
		{
			this.lines = new Vector();
			
			// BREAK LINE
			char c;
			int count = 0;
			int lastSpaceIndex = 0;
			int lastBreakIndex = 0;
			buffer = new StringBuffer();
			
			while (count < LICENSE_TEXT.length())
			{
				c = LICENSE_TEXT.charAt(count++);
				
				// Remembers the latest space as the cut point for when the line grows too wide.
				if (c == ' ')
				{
					lastSpaceIndex = count-1;
				}
				// A newline ends the current line as it is, so blank lines in the text become
				// empty entries.
				if (c == '\n')
				{					
					lines.addElement(buffer.toString());
					lastBreakIndex = count;
					buffer = new StringBuffer();
					continue;
				}
				
				buffer.append(c);
				
				int width = g.getFont().stringWidth(buffer.toString());
				// When the pending text exceeds the width less a 10-pixel margin on each side, the
				// line is cut at the last space and scanning restarts just after that space.
				if (width > w-20)
				{
					String line = LICENSE_TEXT.substring(lastBreakIndex,lastSpaceIndex);
					lines.addElement(line);
					count = lastSpaceIndex+1;
					lastBreakIndex = lastSpaceIndex;
					buffer = new StringBuffer();
				}
			}
			
			// Adds the tail after the last break, since the text does not end in a newline.
			lines.addElement(LICENSE_TEXT.substring(lastBreakIndex));
			
		}
			
		// SCROLL LINES
		int dy = font.getHeight()+3;
		int scrollY = 20 - this.scrollOffset;
		
		
		if (this.scrollOffset > 0)
			g.drawImage(upImage,w/2,0,Graphics.TOP | Graphics.HCENTER);
		
		// Adds four line heights of slack to the line count. For example, 50 lines at dy=15 give
		// (4+50)*15=810 pixels.
		this.contentHeight = (4+this.lines.size())*dy;
		// Limits line drawing to the band from 20 pixels below the top to 20 pixels above the
		// bottom.
		g.setClip(0,20,w,h-40);
		for (int i = 0; i < lines.size(); i++)
		{
			scrollY += dy;
			if (scrollY > 0 && scrollY <= h-20)
				g.drawString((String)lines.elementAt(i), w/2, scrollY, Graphics.TOP | Graphics.HCENTER);
		}
		
		// scrollY now holds the last line's top. If that is within one line of the bottom band,
		// the down arrow is drawn after widening the clip to reach the bottom edge.
		if (scrollY >= h-20-dy)
		{
			g.setClip(0,20,w,h);
			g.drawImage(downImage,w/2,h,Graphics.BOTTOM| Graphics.HCENTER);
		}
	
	}

}
