package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The application's shared state: the display, the one painter and the controller shown.
 */
public final class App {

	private static Display display;
	private static ScrollBarPainter painter;
	private static Controller controller;

	private App() {
	}

	/**
	 * Sets up the library once, before any controller is made.
	 */
	public static void init(Display display) {
		App.display = display;
		painter = new ScrollBarPainter();
	}

	/**
	 * Hides the controller shown so far and shows c on its canvas.
	 */
	public static void show(Controller c, GameCanvas canvas) {
		if (controller != null)
			controller.onHide();
		display.setCurrent(canvas);
		controller = c;
		// Items may have changed while the screen was hidden.
		if (c instanceof Screen)
			((Screen) c).markDirty();
		c.onShow();
	}

	public static Controller getController() {
		return controller;
	}

	public static ScrollBarPainter getPainter() {
		return painter;
	}

	public static Display getDisplay() {
		return display;
	}
}
