/*
 * Full-screen touch stopwatch. A background thread refreshes the display once per second while
 * timing, and touch areas start/stop, reset, record laps, save, and cycle through stored slots.
 * Time is accumulatedMillis (closed running spans) plus elapsedMillis (the open span, updated by
 * run). state is 1 while running and 2 while stopped. Most actions draw their button image, then
 * redraw the laps of currentSession in the left column and viewedSession in the right.
 * pointerReleased repaints everything. Sessions are read from Storage once, at construction, and
 * save writes back through it.
 */
package unnamed;

import it.evdano.StopWatch;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class StopWatchCanvas extends GameCanvas implements Runnable {

    /**
     * Shared with the run thread. It is 0 until the constructor sets 2, and toggleRunning treats
     * anything other than 1 as stopped.
     */
    private int state;
    /**
     * Wall-clock time at which the current running span began.
     */
    private long startMillis;
    /**
     * Length of the open span; only run sets it, and stopping clears it.
     */
    private long elapsedMillis;
    private long accumulatedMillis;
	/**
	 * Index into sessions of the slot shown on the right; kept in 0..9 by nextSession.
	 */
	private int viewIndex;

    private StopWatch midlet;
    private Image backgroundImage;
    private Image startStopImage;
    private Image resetImage;
    private Image lapImage, saveImage, viewImage;
    
    /**
     * Loaded once; nextSession reads elements up to index 9, so it needs at least ten entries, as
     * Storage.initStore creates.
     */
    private Vector sessions;
    /**
     * currentSession holds the laps being timed and is not persisted until save. viewedSession is
     * the displayed slot and is also the record save overwrites.
     */
    private Session currentSession, viewedSession;
    
    /**
     * Endpoint offsets from the dial centre (180,180), indexed by whole second 0..59. redraw
     * subtracts the y value because screen y grows downward, so second 0 ends at (180,80),
     * straight above the centre.
     */
    private static final int[] handXs, handYs;
    
    static{
    	handXs = new int[60];
    	handYs = new int[60]; 
    	handXs[ 0] =   0; handYs[ 0] = 100;
    	handXs[ 1] =  10; handYs[ 1] =  99;
    	handXs[ 2] =  21; handYs[ 2] =  98;
    	handXs[ 3] =  31; handYs[ 3] =  95;
    	handXs[ 4] =  41; handYs[ 4] =  91;
    	handXs[ 5] =  50; handYs[ 5] =  87;
    	handXs[ 6] =  59; handYs[ 6] =  81;
    	handXs[ 7] =  67; handYs[ 7] =  74;
    	handXs[ 8] =  74; handYs[ 8] =  67;
    	handXs[ 9] =  81; handYs[ 9] =  59;
    	handXs[10] =  87; handYs[10] =  50;
    	handXs[11] =  91; handYs[11] =  41;
    	handXs[12] =  95; handYs[12] =  31;
    	handXs[13] =  98; handYs[13] =  21;
    	handXs[14] =  99; handYs[14] =  10;
    	handXs[15] = 100; handYs[15] =   0;
    	handXs[16] =  99; handYs[16] = -10;
    	handXs[17] =  98; handYs[17] = -21;
    	handXs[18] =  95; handYs[18] = -31;
    	handXs[19] =  91; handYs[19] = -41;
    	handXs[20] =  87; handYs[20] = -50;
    	handXs[21] =  81; handYs[21] = -59;
    	handXs[22] =  74; handYs[22] = -67;
    	handXs[23] =  67; handYs[23] = -74;
    	handXs[24] =  59; handYs[24] = -81;
    	handXs[25] =  50; handYs[25] = -87;
    	handXs[26] =  41; handYs[26] = -91;
    	handXs[27] =  31; handYs[27] = -95;
    	handXs[28] =  21; handYs[28] = -98;
    	handXs[29] =  10; handYs[29] = -99;
    	handXs[30] =   0; handYs[30] = -100;
    	handXs[31] = -10; handYs[31] = -99;
    	handXs[32] = -21; handYs[32] = -98;
    	handXs[33] = -31; handYs[33] = -95;
    	handXs[34] = -41; handYs[34] = -91;
    	handXs[35] = -50; handYs[35] = -87;
    	handXs[36] = -59; handYs[36] = -81;
    	handXs[37] = -67; handYs[37] = -74;
    	handXs[38] = -74; handYs[38] = -67;
    	handXs[39] = -81; handYs[39] = -59;
    	handXs[40] = -87; handYs[40] = -50;
    	handXs[41] = -91; handYs[41] = -41;
    	handXs[42] = -95; handYs[42] = -31;
    	handXs[43] = -98; handYs[43] = -21;
    	handXs[44] = -99; handYs[44] = -10;
    	handXs[45] =-100; handYs[45] =   0;
    	handXs[46] = -99; handYs[46] =  10;
    	handXs[47] = -98; handYs[47] =  21;
    	handXs[48] = -95; handYs[48] =  31;
    	handXs[49] = -91; handYs[49] =  41;
    	handXs[50] = -87; handYs[50] =  50;
    	handXs[51] = -81; handYs[51] =  59;
    	handXs[52] = -74; handYs[52] =  67;
    	handXs[53] = -67; handYs[53] =  74;
    	handXs[54] = -59; handYs[54] =  81;
    	handXs[55] = -50; handYs[55] =  87;
    	handXs[56] = -41; handYs[56] =  91;
    	handXs[57] = -31; handYs[57] =  95;
    	handXs[58] = -21; handYs[58] =  98;
    	handXs[59] = -10; handYs[59] =  99;
    }
    
    private Font font;

    public StopWatchCanvas(StopWatch midlet) {
        // false leaves key events delivered through the normal Canvas callbacks.
        super(false);
    	font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        try {
            this.setFullScreenMode(true);
            this.midlet = midlet;
            // background
            backgroundImage = Image.createImage("/background.png");

            // start/stop
            startStopImage = Image.createImage("/start_stop.png");

            // lap
            lapImage = Image.createImage("/lap.png");            

            // reset 
            resetImage = Image.createImage("/reset.png");

            // view 
            viewImage = Image.createImage("/view.png");            


            // save 
            saveImage = Image.createImage("/save.png");            
            
            // load saved sessions
            this.currentSession = new Session();
            // If loading fails, the catch below only prints the trace, leaving sessions,
            // viewedSession and state unset.
            this.sessions = Storage.loadSessions();
            // Requires the store to hold at least one session.
            this.viewedSession = (Session)sessions.elementAt(0);
            
            // start timing thread
            Thread thread = new Thread(this);
            // The thread starts before state becomes 2, but run only acts on state 1, so the early
            // start is harmless.
            thread.start();

            // set current state
            state = 2;

            // first painting
            this.redraw();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounds are inclusive and tested in order, so a touch on a shared edge goes to the earlier
     * area: (180,100) toggles rather than resets. Touches outside every area do nothing here, but
     * the release still repaints.
     */
    public final void pointerPressed(int x, int y) {
    	if ( isInside(x,y,     0,   0, 180, 180 ) ){ toggleRunning(); return; }
    	if ( isInside(x,y,   180,   0, 360, 180 ) ){ reset();          return; }
    	if ( isInside(x,y,     0, 180, 180, 360 ) ){ lap();            return; }
    	if ( isInside(x,y,   300, 180, 360, 300 ) ){ save(false);        return; }
    	if ( isInside(x,y,   180, 300, 360, 360 ) ){ nextSession();     return; }
    	
    	if ( isInside(x,y,   320, 600, 360, 640 ) ){ midlet.bye();      return; }
    }
    
    /**
     * Synchronized against run so a stop cannot interleave with the per-second elapsed update.
     */
    private synchronized void toggleRunning(){
    	if ( state == 1 ){ // stop

            state = 2;
            // Example: start at 10000, stop at 13500 with 2000 already accumulated gives 5500,
            // which is then recorded as a lap.
            accumulatedMillis += (int) (System.currentTimeMillis() - startMillis);
            // redraw shows elapsed plus accumulated, so the closed span must leave elapsedMillis
            // or it would be counted twice.
            elapsedMillis = 0;
            addLap(accumulatedMillis);
    		
    	}else{ // start
    	
    		state = 1;
    		startMillis = System.currentTimeMillis();
    	}

        // draw into back screen buffer
    	Graphics g = this.getGraphics();
        g.drawImage(startStopImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // show laps
        if ( state == 2 ){        	
            g.setColor(0x00000000);
            g.setFont(font);            
            // Copies the lower 360x280 strip of the background onto itself at y 360, wiping the
            // lap area before the lists are redrawn.
            g.drawRegion(backgroundImage, 0, 360, 360, 280, 0, 0, 360, Graphics.TOP | Graphics.LEFT);
            for ( int i = 0; i < this.currentSession.laps.size(); i++){
            	String lap = TimeFormat.formatTimestamp(((Long)currentSession.laps.elementAt(i)).longValue());
            	// Baselines run from 406 in 40-pixel steps; with at most five laps the last sits
            	// at 566, above the label line at 620.
            	int y = 406 + 40 * i;
            	// The newest lap is drawn red and the rest black.
            	g.setColor( i == currentSession.laps.size() - 1 ? 0x00ff0000 : 0x00000000 );
            	g.drawString(lap, 160, y, Graphics.BOTTOM | Graphics.RIGHT);
            }
            
            g.setColor( 0x00000000 );
            for ( int i = 0; i < this.viewedSession.laps.size(); i++){
            	String lap = TimeFormat.formatTimestamp(((Long)viewedSession.laps.elementAt(i)).longValue());
            	int y = 406 + 40 * i;
            	g.setColor( i == viewedSession.laps.size() - 1 ? 0x00ff0000 : 0x00000000 );
            	g.drawString(lap, 340, y, Graphics.BOTTOM | Graphics.RIGHT);
            }
            g.setColor(0x00000000);
            // Slot line in the form "index:label".
            g.drawString("" + viewIndex + ":" + viewedSession.label, 190, 620, Graphics.BOTTOM | Graphics.LEFT);            

        }

    	// dump screen buffer
        flushGraphics();
    	
    }
    
    /**
     * Resetting takes two steps while running. The first press only stops, which records a lap;
     * the next press clears. Clearing replaces currentSession and leaves viewedSession alone. The
     * clock face is refreshed by pointerReleased.
     */
    private void reset(){

        if ( state == 2 ){ // already stopped, reset time
        	startMillis = 0L;
        	elapsedMillis = 0L;
        	accumulatedMillis = 0L;
        	this.currentSession = new Session();
        	
        }else if ( state == 1 ){ // is running, stop timing
        	
        	// stop timing
        	toggleRunning();
        }
    	
    	// draw into back screen buffer
    	Graphics g = this.getGraphics();
        g.drawImage(resetImage, 180, 0, Graphics.TOP | Graphics.LEFT);

    	// dump screen buffer
        flushGraphics();
    }

    /**
     * Only acts while running. The lap value is the total since reset, including earlier spans,
     * and the running span keeps going.
     */
    private void lap(){
    
    	if ( state == 1 ){    	
        	// Example: 5500 accumulated plus 1200 into the current span records 6700.
        	addLap(accumulatedMillis + ( System.currentTimeMillis() - startMillis ));
    		
    		// draw into back screen buffer
        	Graphics g = this.getGraphics();
            g.drawImage(lapImage, 0, 180, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(backgroundImage, 0, 360, 360, 280, 0, 0, 360, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x00000000);
            g.setFont(font);            
            for ( int i = 0; i < this.currentSession.laps.size(); i++){
            	String lap = TimeFormat.formatTimestamp(((Long)currentSession.laps.elementAt(i)).longValue());
            	int y = 406 + 40 * i;
            	g.setColor( i == currentSession.laps.size() - 1 ? 0x00ff0000 : 0x00000000 );
            	g.drawString(lap, 160, y, Graphics.BOTTOM | Graphics.RIGHT);
            }
            
            g.setColor( 0x00000000 );
            for ( int i = 0; i < this.viewedSession.laps.size(); i++){
            	String lap = TimeFormat.formatTimestamp(((Long)viewedSession.laps.elementAt(i)).longValue());
            	int y = 406 + 40 * i;
            	g.setColor( i == viewedSession.laps.size() - 1 ? 0x00ff0000 : 0x00000000 );
            	g.drawString(lap, 340, y, Graphics.BOTTOM | Graphics.RIGHT);
            }
            g.setColor(0x00000000);
            g.drawString("" + viewIndex + ":" + viewedSession.label, 190, 620, Graphics.BOTTOM | Graphics.LEFT);
        	    		
        	// dump screen buffer
            flushGraphics();
    	}    	
    }
    
    /**
     * This overwrites the currently viewed slot rather than adding a record. Touch input passes
     * false, so no "Saved..." alert appears.
     */
    private void save(boolean showSavedInfo){
    	
    	// Saving requires a stopped timer and at least one lap; otherwise the press does nothing.
    	if ( state == 2 ){
    		
    		if ( this.currentSession.laps.size() > 0 ){
        		
    			// draw into back screen buffer
    			Graphics g = this.getGraphics();
    			g.drawImage( saveImage, 180, 180, Graphics.TOP | Graphics.LEFT );
    			
    			// dump screen buffer
    	        flushGraphics();
    			
            	try{
            		// The slot takes the current Vector itself; currentSession is replaced below,
            		// so afterwards only the slot holds it.
            		this.viewedSession.laps = currentSession.laps;
            		// The label becomes today's date as MM-DD-YYYY.
            		viewedSession.label = TimeFormat.formatDate(new Date(), true );
            		Storage.saveSession(this.viewedSession);
            		
            		// reset
            		startMillis = 0L;
                	elapsedMillis = 0L;
                	accumulatedMillis = 0L;
                	this.currentSession = new Session();
                	
            		
            		if ( showSavedInfo )
            			midlet.showInfo("Saved...",this);
            	
            	}catch( Exception e ){
            		// On failure the reset steps above are skipped, so the timing values and laps
            		// stay as they were.
            		midlet.showError("ERROR saving time...",this);
            	}
    		}
    	}
    	
    }

    /**
     * Only works while stopped. Each press moves one slot forward, wrapping from 9 back to 0.
     */
    private void nextSession(){
        
    	if ( state == 2 ){
    		
            viewIndex++;
            if ( viewIndex >= 10 )
            	viewIndex = 0;
            
            viewedSession = (Session)sessions.elementAt(viewIndex);
            
        	// draw into back screen buffer
        	Graphics g = this.getGraphics();
	        g.drawImage( viewImage, 180, 180, Graphics.TOP | Graphics.LEFT );
	        g.drawRegion(backgroundImage, 0, 360, 360, 280, 0, 0, 360, Graphics.TOP | Graphics.LEFT);
	        g.setColor(0x00000000);
	        g.setFont(font);            
	        for ( int i = 0; i < this.currentSession.laps.size(); i++){
	        	String lap = TimeFormat.formatTimestamp(((Long)currentSession.laps.elementAt(i)).longValue());
	        	int y = 406 + 40 * i;
    			g.setColor( i == currentSession.laps.size() - 1 ? 0x00ff0000 : 0x00000000 );
	        	g.drawString(lap, 160, y, Graphics.BOTTOM | Graphics.RIGHT);
	        }
	        
	        g.setColor( 0x00000000 );
	        for ( int i = 0; i < this.viewedSession.laps.size(); i++){
	        	String lap = TimeFormat.formatTimestamp(((Long)viewedSession.laps.elementAt(i)).longValue());
	        	int y = 406 + 40 * i;
	        	g.setColor( i == viewedSession.laps.size() - 1 ? 0x00ff0000 : 0x00000000 );
	        	g.drawString(lap, 340, y, Graphics.BOTTOM | Graphics.RIGHT);
	        }
	        
	    	g.setColor(0x00000000);
	        g.drawString("" + viewIndex + ":" + viewedSession.label, 190, 620, Graphics.BOTTOM | Graphics.LEFT);
            
	        // dump screen buffer
            flushGraphics();
    	}
    }
    
    /**
     * Keeps at most five laps by dropping the oldest. With laps a..e, adding f leaves b..f.
     */
    private void addLap( long t ){

    	if ( currentSession.laps.size() >= 5 )
    		currentSession.laps.removeElementAt(0);
    	
    	currentSession.laps.addElement(new Long(t));
    }
    
    /**
     * Repaints the whole screen, covering any button image drawn on press.
     */
    public final void pointerReleased(int x, int y) {
    	this.redraw();
    }

    /**
     * Full repaint: background, second hand, running time, both lap columns and the slot line.
     */
    private void redraw(){

    	Graphics g = this.getGraphics();
        g.setColor(0x00000000);
        g.setFont(font);
    	
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // draw clock hand
        long now = elapsedMillis + accumulatedMillis;
        // The hand moves by whole seconds: now = 61500 gives 61 % 60 = 1, so it uses table entry
        // 1.
        int secondPart = (int) ((now / 1000L) % 60L);
        g.drawLine(180,180,180 + handXs[secondPart],180 - handYs[secondPart]);

        // draw time
        String s = TimeFormat.formatClock(now);
        g.drawString(s, 180, 224, Graphics.BOTTOM | Graphics.HCENTER);
        
        // show laps
        g.setColor(0x00000000);
        for ( int i = 0; i < this.currentSession.laps.size(); i++){
        	String lap = TimeFormat.formatTimestamp(((Long)currentSession.laps.elementAt(i)).longValue());
        	int y = 406 + 40 * i;
        	g.setColor( i == currentSession.laps.size() - 1 ? 0x00ff0000 : 0x00000000 );
        	g.drawString(lap, 160, y, Graphics.BOTTOM | Graphics.RIGHT);
        }

        g.setColor( 0x00000000 );
        for ( int i = 0; i < this.viewedSession.laps.size(); i++){
        	String lap = TimeFormat.formatTimestamp(((Long)viewedSession.laps.elementAt(i)).longValue());
        	int y = 406 + 40 * i;
        	g.setColor( i == viewedSession.laps.size() - 1 ? 0x00ff0000 : 0x00000000 );
        	g.drawString(lap, 340, y, Graphics.BOTTOM | Graphics.RIGHT);
        }
        
        g.setColor(0x00000000);
        g.drawString("" + viewIndex + ":" + viewedSession.label, 190, 620, Graphics.BOTTOM | Graphics.LEFT);

        
        flushGraphics();

    }
    
    /**
     * Inclusive on all four edges.
     */
    private static boolean isInside( int x, int y, int minX, int minY, int maxX, int maxY ){
    	return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    /**
     * Loops for the life of the application. Because the sleep is one second, the shown time can
     * trail the true time by up to a second. The repaint happens outside the lock and only while
     * running.
     */
    public final void run() {
        while (true) {

            // wait some time
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }

            // toggleRunning holds this lock, so a stop cannot fall between the check and the update
            synchronized (this) {
                // check state
                if (state != 1) {
                    continue;
                }

                // update time
                long ms = System.currentTimeMillis();
                // Measured from the start of the open span; accumulatedMillis is added only when
                // drawing.
                this.elapsedMillis = ms - this.startMillis;
            }
            // -------------------------------------
            // draw current time
            // -------------------------------------
            this.redraw();
        }
    }
}
