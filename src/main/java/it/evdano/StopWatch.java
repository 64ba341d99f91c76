/*
 * Routes the application between screens. The first start shows a splash screen, and its
 * completion callback runs startup. On the first run, when Storage has just created its store,
 * startup shows a license screen; otherwise it shows the stopwatch canvas. The canvas is created
 * once and kept in mainScreen, so later startApp calls go straight back to it. Other screens call
 * back in through showMainScreen, showLicenseScreen, bye, quit and the two alert helpers.
 */
package it.evdano;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutScreen;
import unnamed.LicenseScreen;
import unnamed.SplashScreen;
import unnamed.Storage;
import unnamed.StopWatchCanvas;

public class StopWatch extends MIDlet {

    private StopWatchCanvas mainScreen;

    private SplashScreen welcomeScreen;

    public void startApp() {
        // mainScreen stays null until startup reaches showMainScreen, so resuming before that
        // point builds and shows a fresh splash screen.
        if (mainScreen == null) {
            welcomeScreen = new SplashScreen(this);
            Display.getDisplay(this).setCurrent(welcomeScreen);
        } else {
            Display.getDisplay(this).setCurrent(mainScreen);
        }
    }
    
    /**
     * Any exception from creating the store or the canvas ends up as an error alert, with no
     * follow-on screen.
     */
    private void startup(){
        try{
            // check if it is the first time the application is run
            if( Storage.initStore() ){
                // show license screen
                Display.getDisplay(this).setCurrent( new LicenseScreen(this) );
            }else{
                // load all previous saved stopwatches
                showMainScreen();
            }
        }catch(Exception e){
            showError(e.getMessage(), null);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void showLicenseScreen(){
        Display.getDisplay(this).setCurrent( new LicenseScreen( this ) );
    }


    public void showMainScreen(){
        if (mainScreen == null) {
            mainScreen = new StopWatchCanvas(this);
        }
        Display.getDisplay(this).setCurrent(mainScreen);
    }

    public void splashScreenPainted() {
    }
    
    public void splashScreenDone() {
        startup();
    }

    public MIDlet getApplicationMidlet() {
        return this;
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * notifyDestroyed ends the MIDlet directly; the platform does not call destroyApp after it.
     */
    public void quit() {
        notifyDestroyed();
    }

    /**
     * Despite the name, this shows the about screen rather than exiting.
     */
    public void bye() {
        AboutScreen aboutScreen = new AboutScreen(this);
        getDisplay().setCurrent(aboutScreen);
    }

    /** Shows error dialog */
    public void showError(String message, Displayable next) {
        Alert alert = new Alert("Error!", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);

        // With no next screen, MIDP returns to whatever was current before the alert once it is
        // dismissed.
        if (next != null) {
            getDisplay().setCurrent(alert, next);
        } else {
            getDisplay().setCurrent(alert);
        }
    }

    /** Shows info dialog */
    public void showInfo(String message, Displayable next) {
        Alert alert = new Alert("Info!", message, null, AlertType.INFO);
        alert.setTimeout(2000); // show info dialog for 2 seconds
        // next is passed straight to setCurrent, and MIDP throws NullPointerException for a null
        // next here, so callers must supply a screen.
        getDisplay().setCurrent(alert, next);
    }
}
