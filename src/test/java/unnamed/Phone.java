package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import evtefen.SplashCanvas;

/**
 * Test harness: runs evtefen.SLMIDlet in MicroEmulator's headless device inside the test JVM, presses
 * its keys through the emulator's event queue and reads what the current screen draws.
 */
public final class Phone {
	// raw key codes of MicroEmulator's default device
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	// the calculator's keypad (InputScreen.keyTable), to type text as a user does
	private static final String[] KEYS = { "0()=", "1.,", "2abc", "3def", "4ghi", "5jkl", "6mno", "7pqrs", "8tuv", "9wxyz", "+-", "*/^" };

	/** What the splash showed once the start-up had finished, and the screen its key opened. */
	public static String splash;
	public static Controller first;

	private static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet once, waits for the splash to offer the start, and presses a key: the calculator is then shown. */
	public static synchronized void start() {
		if (midlet() != null)
			return;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "evtefen.SLMIDlet" });
		ready();
	}

	/** Starts the MIDlet again in the same emulator, as its launcher does, with the record stores kept. */
	public static synchronized void restart() throws Exception {
		Method instance = Common.class.getDeclaredMethod("getInstance", new Class[0]);
		instance.setAccessible(true);
		((Common) instance.invoke(null, new Object[0])).initMIDlet(true);
		ready();
	}

	private static void ready() {
		for (int i = 0; i < 200 && !(display().getCurrent() instanceof SplashCanvas); i++)
			sleep(50);
		for (int i = 0; i < 200 && !screen().contains("нажмите кнопку"); i++)
			sleep(50);
		splash = screen();
		press('5');
		first = current();
	}

	public static Display display() {
		return Display.getDisplay(midlet());
	}

	public static Controller current() {
		return App.getController();
	}

	/** Runs r on the emulator's event thread, after every event already queued, and waits for it. */
	public static void run(final Runnable r) {
		run(display(), r);
	}

	private static void run(Display display, final Runnable r) {
		MIDlet owner = midlet();
		final Throwable[] error = new Throwable[1];
		final Object done = new Object();
		final boolean[] finished = new boolean[1];
		display.callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					error[0] = t;
				}
				synchronized (done) {
					finished[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 10000;
			// a MIDlet that ends stops its event thread
			while (!finished[0] && System.currentTimeMillis() < end && owner == midlet()) {
				try {
					done.wait(100);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		if (error[0] != null)
			throw new RuntimeException(error[0]);
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
	}

	/** Presses and releases a key (a raw device code, or a character of the keypad). */
	public static void press(int key) {
		hold(key, 0);
	}

	/** Holds a key down for ms milliseconds, so that it repeats. */
	public static void hold(int key, long ms) {
		Display display = display();
		DisplayAccess access = access();
		access.keyPressed(key);
		sleep(ms);
		access.keyReleased(key);
		settle(display);
	}

	/** Types text on the calculator's keypad, pressing a key as often as its letter needs. */
	public static void type(String text) {
		int last = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int key = -1, count = 0;
			for (int k = 0; k < KEYS.length && key < 0; k++) {
				if (KEYS[k].indexOf(c) >= 0) {
					key = k < 10 ? '0' + k : (k == 10 ? '#' : '*');
					count = KEYS[k].indexOf(c) + 1;
				}
			}
			if (c == ' ') {
				key = '0';
				count = 2;
			}
			if (key < 0)
				throw new IllegalArgumentException(String.valueOf(c));
			if (key == last)
				sleep(950);
			for (int n = 0; n < count; n++)
				press(key);
			last = key;
		}
		sleep(950);
	}

	/** Chooses the command with this label on the current screen, as its soft key does. */
	public static void command(String label) throws Exception {
		Displayable d = display().getCurrent();
		Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
		commands.setAccessible(true);
		Vector v = (Vector) commands.invoke(d, new Object[0]);
		for (int i = 0; i < v.size(); i++) {
			Command c = (Command) v.elementAt(i);
			if (c.getLabel().equals(label)) {
				access().commandAction(c, d);
				settle(display());
				return;
			}
		}
		throw new IllegalArgumentException(label);
	}

	/** A tap at (x, y) of the canvas. */
	public static void tap(int x, int y) {
		Display display = display();
		access().pointerPressed(x, y);
		access().pointerReleased(x, y);
		settle(display);
	}

	private static void settle(Display display) {
		run(display, new Runnable() {
			public void run() {
			}
		});
		run(display, new Runnable() {
			public void run() {
			}
		});
	}

	/** The strings the current screen draws, one a line. */
	public static String screen() {
		return paint(null);
	}

	/** Paints the current screen, returns what it draws, and saves the picture as a PNG when file is not null. */
	public static String paint(final File file) {
		final StringBuffer text = new StringBuffer();
		run(new Runnable() {
			public void run() {
				Displayable d = display().getCurrent();
				if (d == null)
					return;
				J2SEMutableImage image = new J2SEMutableImage(d.getWidth(), d.getHeight());
				BufferedImage picture = (BufferedImage) image.getImage();
				Graphics2D awt = picture.createGraphics();
				awt.setClip(0, 0, d.getWidth(), d.getHeight());
				Graphics g = new J2SEDisplayGraphics(awt, image) {
					public void drawString(String s, int x, int y, int anchor) {
						text.append(s).append('\n');
						super.drawString(s, x, y, anchor);
					}
				};
				try {
					Method paint = null;
					for (Class c = d.getClass(); paint == null && c != null; c = c.getSuperclass()) {
						try {
							paint = c.getDeclaredMethod("paint", new Class[] { Graphics.class });
						} catch (NoSuchMethodException e) {
						}
					}
					if (paint == null)
						return;
					paint.setAccessible(true);
					paint.invoke(d, new Object[] { g });
					if (file != null)
						ImageIO.write(picture, "png", file);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return text.toString();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
