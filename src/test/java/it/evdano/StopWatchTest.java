/*
 * Drives the real MIDlet headless in MicroEmulator on a 360×640 device and checks its screens,
 * stopwatch and stored sessions. Each test starts through launch, which starts the MIDlet and
 * wakes the splash, usually after openLicence has wiped the record store to force a first run.
 * Input goes in through soft-key commands and pointer taps, each followed by settle so the event
 * thread has handled it before the asserts. Asserts read the canvas's private fields by reflection
 * through get.
 */
package it.evdano;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

import unnamed.AboutScreen;
import unnamed.LicenseScreen;
import unnamed.Session;
import unnamed.SplashScreen;
import unnamed.StopWatchCanvas;
import unnamed.Storage;

/** Runs the MIDlet in MicroEmulator as the phone would, and uses it through taps and soft keys. */
public class StopWatchTest {

	// ---------------------------------------------------------------- start

	@Test
	public void firstRunShowsLicenceAndSeedsTenSessionsLaterRunsGoStraightToStopwatch() throws Exception {
		// Wiping the store first gives ten "Empty" sessions; the second launch keeps them, so it
		// must skip the licence.
		openLicence();
		Vector sessions = Storage.loadSessions();
		assertEquals(10, sessions.size());
		for (int i = 0; i < 10; i++)
			assertEquals("Empty", ((Session) sessions.elementAt(i)).label);

		launch(StopWatchCanvas.class);
	}

	// ---------------------------------------------------------------- licence

	@Test
	public void licenceIsWrappedScrollsAndAgreeOpensStopwatch() throws Exception {
		LicenseScreen licence = openLicence();
		// A 30-pixel upward drag must move the text down by exactly 30.
		display().pointerPressed(50, 150);
		display().pointerDragged(50, 120);
		settle();
		assertEquals(30, get(licence, "scrollOffset"));

		Vector lines = (Vector) get(licence, "lines");
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Every wrapped line must fit the screen width in the small proportional font.
		assertTrue(lines.size() > 40);
		for (int i = 0; i < lines.size(); i++)
			assertTrue((String) lines.elementAt(i), font.stringWidth((String) lines.elementAt(i)) <= licence.getWidth());

		press("I Agree");
		await(StopWatchCanvas.class);
	}

	@Test
	public void licenceExitEndsMidlet() throws Exception {
		openLicence();
		press("Exit");
		await(null);
	}

	// ---------------------------------------------------------------- stopwatch jobs

	@Test
	public void startStopRunsTheClockAndRecordsTotalAsLap() throws Exception {
		StopWatchCanvas c = openStopwatch();
		tap(90, 90);
		long deadline = System.currentTimeMillis() + 5000;
		// Polls for up to 5 seconds until at least one second shows.
		while (shown(c) < 1000 && System.currentTimeMillis() < deadline)
			Thread.sleep(50);
		assertTrue(shown(c) >= 1000);

		tap(90, 90);
		long total = shown(c);
		// Stopping records the total as a lap; the 1.2-second sleep then proves the clock no
		// longer moves.
		assertEquals(vector(new Long(total)), laps(c));
		Thread.sleep(1200);
		assertEquals(total, shown(c));
	}

	@Test
	public void lapKeepsTheFiveNewestTotalsOnlyWhileRunning() throws Exception {
		StopWatchCanvas c = openStopwatch();
		tap(90, 270);
		// A lap tap before starting records nothing.
		assertEquals(0, laps(c).size());

		tap(90, 90);
		tap(90, 270);
		long first = ((Long) laps(c).elementAt(0)).longValue();
		// One lap plus five more makes six, so the oldest must be dropped. The 5 ms sleeps keep
		// the totals distinct, so the five kept totals rise strictly, oldest first.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(5);
			tap(90, 270);
		}
		Vector laps = laps(c);
		assertEquals(5, laps.size());
		assertTrue(((Long) laps.elementAt(0)).longValue() > first);
		for (int i = 1; i < 5; i++)
			assertTrue(((Long) laps.elementAt(i)).longValue() > ((Long) laps.elementAt(i - 1)).longValue());
		tap(90, 90);
	}

	@Test
	public void resetStopsWhenRunningAndClearsWhenStopped() throws Exception {
		StopWatchCanvas c = openStopwatch();
		tap(90, 90);
		Thread.sleep(20);
		// Reset while running stops the clock and keeps the total as one lap; a second reset
		// zeroes it.
		tap(270, 90);
		assertEquals(1, laps(c).size());
		long total = shown(c);
		assertTrue(total > 0);
		Thread.sleep(1200);
		assertEquals(total, shown(c));

		tap(270, 90);
		assertEquals(0L, shown(c));
		assertEquals(0, laps(c).size());
	}

	@Test
	public void saveStoresLapsInViewedSlotUnderTodaysDate() throws Exception {
		StopWatchCanvas c = openStopwatch();
		// Saving with no laps leaves the viewed slot labelled "Empty".
		tap(330, 240);
		assertEquals("Empty", viewed(c).label);

		tap(90, 90);
		Thread.sleep(20);
		tap(90, 90);
		Vector laps = laps(c);
		tap(330, 240);
		assertEquals(0, laps(c).size());
		assertEquals(0L, shown(c));
		String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
		assertEquals(today, viewed(c).label);

		// Relaunching without wiping the store proves the saved label and laps come back from
		// storage.
		c = (StopWatchCanvas) launch(StopWatchCanvas.class);
		assertEquals(today, viewed(c).label);
		assertEquals(laps, viewed(c).laps);
	}

	@Test
	public void viewCyclesTheTenSlotsOnlyWhileStopped() throws Exception {
		StopWatchCanvas c = openStopwatch();
		Vector sessions = (Vector) get(c, "sessions");
		// Ten taps walk indices 1..9 and wrap to 0 on the tenth.
		for (int i = 1; i <= 10; i++) {
			tap(270, 330);
			assertEquals(i % 10, get(c, "viewIndex"));
			assertSame(sessions.elementAt(i % 10), viewed(c));
		}
		tap(90, 90);
		// While running, the view tap leaves the index at 0.
		tap(270, 330);
		assertEquals(0, get(c, "viewIndex"));
		tap(90, 90);
	}

	@Test
	public void exitCornerShowsAboutThenEndsMidlet() throws Exception {
		openStopwatch();
		tap(340, 620);
		wake(await(AboutScreen.class), null);
	}

	@Test
	public void resumeShowsTheSameStopwatch() throws Exception {
		StopWatchCanvas c = openStopwatch();
		tap(90, 90);
		tap(90, 90);
		Vector laps = laps(c);
		// Pause then start must keep the same canvas instance and its laps.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		settle();
		assertSame(c, current());
		assertEquals(laps, laps(c));
	}

	// ---------------------------------------------------------------- record layout

	@Test
	public void recordKeepsLabelAndLapsAndVanishedRecordIsAddedAgain() throws Exception {
		openLicence();
		Session s = new Session();
		s.label = "Läufe 1";
		// 5000000000 does not fit in an int, so the full long must round-trip; the label carries a
		// non-ASCII letter.
		s.laps = vector(new Long(1L), new Long(5000000000L));
		s.recordId = 999;
		Storage.saveSession(s);
		// Id 999 does not exist among the ten seeded records, so saving adds a new record and
		// takes id 11.
		assertEquals(11, s.recordId);

		Vector sessions = Storage.loadSessions();
		assertEquals(11, sessions.size());
		for (int i = 0; i < sessions.size(); i++) {
			Session loaded = (Session) sessions.elementAt(i);
			if (loaded.recordId == 11) {
				assertEquals(s.label, loaded.label);
				assertEquals(s.laps, loaded.laps);
				return;
			}
		}
		fail("record 11 not loaded");
	}

	// ---------------------------------------------------------------- host helpers

	private static void deleteStore() {
		// Removes the emulator's directory in the user's home, so the next launch finds no stored
		// sessions.
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void delete(File f) {
		// Deletes children first, since a non-empty directory cannot be deleted; listFiles gives
		// null for a plain file.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	/** Starts the MIDlet and ends its splash wait at once, returning the screen that follows it. */
	private static Displayable launch(Class next) throws InterruptedException {
		Headless.main(new String[] { "--rms", "file", "--resizableDevice", "360", "640",
				"--appclassloader", "system", "it.evdano.StopWatch" });
		return wake(await(SplashScreen.class), next);
	}

	private static LicenseScreen openLicence() throws Exception {
		deleteStore();
		return (LicenseScreen) launch(LicenseScreen.class);
	}

	private static StopWatchCanvas openStopwatch() throws Exception {
		openLicence();
		press("I Agree");
		return (StopWatchCanvas) await(StopWatchCanvas.class);
	}

	private static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** next null stands for the MIDlet having ended. */
	private static boolean shows(Class next) {
		// Passing null waits for the current MIDlet to stop being a StopWatch.
		return next == null ? !(MIDletBridge.getCurrentMIDlet() instanceof StopWatch) : next.isInstance(current());
	}

	private static Displayable await(Class next) throws InterruptedException {
		// Polls every 25 ms, 200 times, giving about 5 seconds before the assert fails.
		for (int i = 0; i < 200 && !shows(next); i++)
			Thread.sleep(25);
		assertTrue("showing " + next, shows(next));
		return current();
	}

	/** Ends a screen's timed wait at once by notifying its monitor until the next screen shows. */
	private static Displayable wake(Object screen, Class next) throws InterruptedException {
		for (int i = 0; i < 200 && !shows(next); i++) {
			// notifyAll needs the screen's monitor held.
			synchronized (screen) {
				screen.notifyAll();
			}
			Thread.sleep(25);
		}
		return await(next);
	}

	private static void press(String label) throws InterruptedException {
		// Finds the command bound to a soft button by its label and fires it on the current
		// screen.
		Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements();
		while (e.hasMoreElements()) {
			Command command = ((SoftButton) e.nextElement()).getCommand();
			if (command != null && label.equals(command.getLabel())) {
				display().commandAction(command, current());
				return;
			}
		}
		fail("no soft button " + label);
	}

	private static void tap(int x, int y) throws InterruptedException {
		// A press then a release at the same point counts as a tap.
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		settle();
	}

	/** Waits until the event thread has handled everything queued before. */
	private static void settle() throws InterruptedException {
		// Holding done before queueing the runnable means its notifyAll cannot fire until wait has
		// released the lock. The 5-second timeout lets the helper return even if the runnable
		// never runs.
		final Object done = new Object();
		synchronized (done) {
			Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done.notifyAll();
					}
				}
			});
			done.wait(5000);
		}
	}

	// ---------------------------------------------------------------- what the canvas shows

	private static long shown(StopWatchCanvas c) throws Exception {
		// The shown time is the stored total plus the running part, e.g. 1000 ms stored and 250 ms
		// elapsed shows 1250.
		return ((Long) get(c, "accumulatedMillis")).longValue() + ((Long) get(c, "elapsedMillis")).longValue();
	}

	private static Vector laps(StopWatchCanvas c) throws Exception {
		// Returns a copy, so later laps taken by the canvas do not change a vector a test kept for
		// comparing.
		return (Vector) ((Session) get(c, "currentSession")).laps.clone();
	}

	private static Session viewed(StopWatchCanvas c) throws Exception {
		return (Session) get(c, "viewedSession");
	}

	private static Object get(Object o, String name) throws Exception {
		// Reads only fields declared on the object's own class, not on its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Vector vector(Object... items) {
		Vector v = new Vector();
		for (int i = 0; i < items.length; i++)
			v.addElement(items[i]);
		return v;
	}
}
