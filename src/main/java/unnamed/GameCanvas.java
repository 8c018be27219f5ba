/*
 * A full-screen MIDP canvas that turns key, pointer and command events into calls on a Controller,
 * and paints the controller's content, an optional overlay panel, a title bar and a soft-key row.
 * Raw key codes pass through translateKey into internal codes. keyPressed sends each code to a
 * dirty overlay if there is one, otherwise to the controller, and then schedules a KeyRepeatTask
 * every 200 ms until the key is released, the canvas is hidden or another key is pressed. Platform
 * flags, set once in the static block, decide how titles and soft-key commands are registered.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas implements CommandListener {
	
	private final Controller game;
	
	/**
	 * Guarded by this canvas's monitor and null when no repeat is scheduled; cancelRepeat clears
	 * it before any new timer is made.
	 */
	private Timer repeatTimer = null;
	//If the key is hold, the timeTask will repeat sending the key.
	
	// Runtime detection
	private static boolean isBlackBerry;
	private static boolean isJ9;
	private static boolean isIntent;

	/**
	 * Painted as pressed by paint; set on a soft-key press only when the controller has soft keys,
	 * and cleared on release or hideNotify.
	 */
	private boolean leftSoftDown;
	private boolean rightSoftDown;
	
	/**
	 * Created by setSoftKeys, and matched by identity in commandAction.
	 */
	private Command leftCommand;
	private Command rightCommand;
	
	static {
		try {
			String platform = System.getProperty("microedition.platform");
			// If the property is absent, getProperty returns null, toLowerCase throws, and the
			// catch leaves isIntent false.
			String pl = platform.toLowerCase();
			if (pl.indexOf("intent") > -1)
				isIntent = true;
			else
				isIntent = false;
		} catch (Throwable t) {
			isIntent = false;
		}
		
		try {
			// Each runtime is detected by whether a class unique to it can be loaded; any
			// Throwable means it is absent.
			Class.forName("net.rim.device.api.ui.UiApplication");
			isBlackBerry = true;
		} catch (Throwable t) {
			isBlackBerry = false;
		}
		
		try {
			Class.forName("java.lang.J9VMInternals");
			isJ9 = true;
		} catch (Throwable t) {
			isJ9 = false;
		}
	}


	public GameCanvas(Controller aGame) {
		game = aGame;
		setFullScreenMode(true);
		// Registers itself so that platform command presses reach commandAction.
		this.setCommandListener(this);	
		
	}
	
	private synchronized void cancelRepeat() {
		if (repeatTimer != null) {
			repeatTimer.cancel();
			repeatTimer = null;
		}
	}
	
	protected final void keyPressed(int baseKeyCode) {
		int key = translateKey(baseKeyCode);
		// Cancelling first keeps at most one repeat timer alive, since a new timer is created at
		// the end of this method.
		cancelRepeat();
		// While the overlay is dirty it takes the key alone and is popped once handling leaves it
		// clean. The early return means the controller never sees the key and no repeat timer
		// starts.
		if (game.getOverlay() != null && game.getOverlay().isDirty()) {
			game.getOverlay().handleKey(key);
			if (!game.getOverlay().isDirty()) {
				game.popOverlay();
			}
			return;
		}
		game.onKey(key);
		if (key == -21) {
			if (game.hasSoftKeys()) {
				leftSoftDown = true;
				this.refreshSoftKeys(true);			
			}
			// For the left soft key, a single menu item is selected at once, two or more open the
			// menu overlay, and zero does nothing.
			if (game.getMenuItemCount() == 1) {
				game.getFirstMenuItem().select();
			} else if (game.getMenuItemCount() > 0) {
				game.pushOverlay();
			}
		} else if (key == -8) {
			game.fireLeft();
		} else if (key == -23) {
			if (game.hasSoftKeys()) {
				rightSoftDown = true;
				this.refreshSoftKeys(true);							}
			game.fireRight();
		}
		// Synchronized with cancelRepeat, so the timer thread's cancellation and this creation
		// cannot interleave. The first repeat comes after 200 ms, and later ones every 200 ms.
		synchronized (this) {
			repeatTimer = new Timer();
			repeatTimer.schedule(new KeyRepeatTask(this, key), 200, 200);
		}
	}
	
	protected final void keyReleased(int baseKeyCode) {
		cancelRepeat();
		int key = translateKey(baseKeyCode);
		// The release is reported to the controller through onKeyDown after the repeat stops.
		game.onKeyDown(key);
		if (game.hasSoftKeys()) {
			if (key == -21) {
				leftSoftDown = false;
				this.refreshSoftKeys(false);
			} else if (key == -23) {
				rightSoftDown = false;
				this.refreshSoftKeys(false);
			}
		}		
	}
	
	// Maps raw key codes to internal codes: -8 action, -21 left soft key, -23 right soft key,
	// negated game actions for directions, anything else unchanged
	private int translateKey(int keyCode) {
		// On Intent, code 13 is treated as the action key before the general mapping.
		if (isIntent && keyCode == 13) {
			return -8; 
		} else if (keyCode > 6) {
			//Only use getGameAction when no number key value used.
			return keyCode;
		} else {
			// Reached for codes of 6 or below, negative soft-key codes included. For example, a
			// code whose game action is Canvas.LEFT (2) becomes -2, and -6 with no game action
			// becomes -21.
			int gameAction = 0;
			try {
				gameAction = getGameAction(keyCode);
			} catch (Exception e) {
				// getGameAction can reject a code it does not know; that code is then passed
				// through unchanged.
				return keyCode;
			}

			if (gameAction == Canvas.FIRE) // ACTION Key
				return -8;
			else if (gameAction != 0) // UP,DOWN,LEFT,RIGHT keys
				return -gameAction;
			else if (keyCode == -6 || keyCode == -21 || keyCode == -1) {
				//Left soft key codes
				return -21;
			} else if (keyCode == -7 || keyCode == -22 || keyCode == -4) {
				//Right soft key codes
				return -23;
			} else
				return keyCode; // Key number and others
			}
	}

	// all pointer event in the canvas
	protected final void pointerPressed(int x, int y) {
		ScrollBarPainter painter = App.getPainter();
		boolean processed = false;
		// A tap strictly below the top of the bottom row (one line height) is a soft-key press.
		// The left half fires right and the right half fires left.
		if (game.hasSoftKeys()) {
			int softKeyHeight = painter.getLineHeight();
			int softKeyTop = super.getHeight() - softKeyHeight;
			if (y > softKeyTop) {
				if (x < super.getWidth() / 2) {
					game.fireRight();
				} else {
					game.fireLeft();
				}
				processed = true;
			}
		}
		
		boolean hasTitle = game.hasTitleBar();
		if (!processed && hasTitle) {
			// Taps inside the title bar are swallowed.
			int titleHeight = painter.getBoldLineHeight();
			if (y < titleHeight) {
				processed = true;
			}
		}
		
		if (!processed) {
			int tx = y;
			if (hasTitle) {
				// The y value is made relative to the content area; with a 16-pixel bold line, a
				// tap at y=40 reaches the controller as 24.
				tx -= painter.getBoldLineHeight();
			}
			game.onPointerPressed(x, tx);
		}
		super.pointerPressed(x, y);
	}
	
	protected final void pointerDragged(int x, int y) {
		// Unlike pointerPressed, there is no soft-key or title-bar hit test here, so drags over
		// those areas are still forwarded after the shift.
		int tx = y;
		if (game.hasTitleBar()) {
			tx -= App.getPainter().getBoldLineHeight();
		}
		game.onPointerDragged(x, tx);
		super.pointerDragged(x, y);
	}
	
	protected final void pointerReleased(int x, int y) {
		int tx = y;
		if (game.hasTitleBar()) {
			tx -= App.getPainter().getBoldLineHeight();
		}
		game.onPointerReleased(x, tx);
		super.pointerReleased(x, y);
	}

	public final void setTitle(String s) {
		// The platform title is set only on J9 or Intent runtimes; elsewhere the title bar is
		// drawn in paint.
		if (!GameCanvas.supportsTitle()) {
			super.setTitle(s);
		}
	}
	
	// call this to set the left and right labels
	public final void setSoftKeys(String left, String right) {	
		// Plain devices register no commands, and their labels are painted by paint. Otherwise the
		// old commands are removed before new ones are added, so repeated calls do not pile up
		// commands.
		if (!GameCanvas.isPlainDevice()) {
			if (leftCommand != null) {
				this.removeCommand(leftCommand);
				leftCommand = null;
			}
			
			if (rightCommand != null) {
				this.removeCommand(rightCommand);
				rightCommand = null;
			}
			
			if (right != null) {
				int rightPriority = 2;
				if (GameCanvas.isBlackBerry) {
					rightPriority = 1;
				}
				rightCommand = new Command(right, Command.OK, rightPriority);
				this.addCommand(rightCommand);
				
				// On J9 or Intent, an empty-labelled CANCEL command is added next to the right one
				// and fires the left soft key.
				if (GameCanvas.isJ9 || GameCanvas.isIntent) {
					leftCommand = new Command("", Command.CANCEL, 1);
					this.addCommand(leftCommand);
				}
			}
		}
	}

	
	public final void commandAction(Command c, Displayable d) {
		// A command press is replayed as a press and release of the matching soft key, so it takes
		// the same path as a real key; the repeat timer started by keyPressed is cancelled at once
		// by keyReleased.
		if (leftCommand != null && c == leftCommand) {
			this.keyPressed(-21);
			this.keyReleased(-21);
		}
		if (rightCommand != null && c == rightCommand) {
			this.keyPressed(-23);
			this.keyReleased(-23);
		}
	}
	
	
	// True when the runtime is neither BlackBerry, J9 nor Intent
	public static boolean isPlainDevice() {
		return (!GameCanvas.isBlackBerry && !GameCanvas.isJ9 && !GameCanvas.isIntent);
	}
	
	
	public static boolean supportsTitle() {

		return (!GameCanvas.isJ9 && !GameCanvas.isIntent);
    }
	
	protected final void hideNotify() {
		// Stops repeats and clears pressed flags, because a release that happens while hidden may
		// never arrive.
		cancelRepeat();
		leftSoftDown = false;
		rightSoftDown = false;
		super.hideNotify();
	}
	
	private void refreshSoftKeys(boolean forced) {
		ScrollBarPainter painter = App.getPainter();
		int softKeyHeight = painter.getLineHeight();
		// Only the bottom soft-key strip is repainted; forced also flushes the paint at once with
		// serviceRepaints, so the pressed state shows right away.
		this.repaint(0, this.getHeight() - softKeyHeight, this.getWidth(), softKeyHeight);
		if (forced) {
			this.serviceRepaints();
		}
	}

	protected final void paint(Graphics g) {
		try {
			ScrollBarPainter painter = App.getPainter();
			int myWidth = this.getWidth();
			int myHeight = this.getHeight();
			int titleHeight = 0;
			int softKeyHeight = 0;
			String titleString = null;
			String leftString = null;
			String middleString = null;
			String rightString = null;
			int origX = g.getClipX();
			int origY = g.getClipY();
			int origWidth = g.getClipWidth();
			int origHeight = g.getClipHeight();
			
			// Outside full screen, the title bar and soft-key row are reserved, and the content is
			// translated below the title and clipped. For example, height 320 with an 18-pixel
			// title and 16-pixel keys leaves 286 pixels.
			if (!game.isFullScreen()) {
				titleString = game.getTitle();

				if (game.hasTitleBar()) {
					titleHeight = painter.getBoldLineHeight();
				}
				if (game.hasSoftKeys()) {
					leftString = game.getLeftLabel();
					middleString = game.getMenuTitle();
					rightString = game.getRightLabel();
					if (leftString == null)
						leftString = "";
					if (middleString == null)
						middleString = "";
					if (rightString == null)
						rightString = "";
					softKeyHeight = painter.getLineHeight();
				}

				myHeight = myHeight - titleHeight - softKeyHeight;
				// Set clip
				g.translate(0, titleHeight);
				g.clipRect(0, 0, myWidth, myHeight);
			}
			
		    if (Controller.clipIntersects(g, 0, 0, myWidth, myHeight)) {
		    	// Paint the canvas
		    	painter.clearBackground(g);
				g.setFont(painter.getFont());
				g.setColor(0x000080);
				
				int currentX = g.getClipX(), currentY = g.getClipY();
				int currentWidth = g.getClipWidth(), currentHeight = g.getClipHeight();
				game.paint(g);
				// The clip is restored because the controller's paint may change it before the
				// overlay draws.
				g.setClip(currentX, currentY, currentWidth, currentHeight);
				
				if (game.getOverlay() != null && game.getOverlay().isDirty()) {
					g.setFont(painter.getFont());
					g.setColor(0x000080);

					Panel panel = game.getOverlay();
					// The frame is drawn one pixel outside the panel on every side; the panel then
					// paints in its own translated, clipped space.
					painter.drawPanel(g, panel.getOriginX() - 1, panel.getOriginY() - 1, panel.getWidth() + 2, panel.getHeight() + 2);

					int xc = g.getClipX(), yc = g.getClipY();
					int widthc = g.getClipWidth(), heightc = g.getClipHeight();
					g.translate(panel.getOriginX(), panel.getOriginY());
					g.clipRect(0, 0, panel.getWidth(), panel.getHeight());
					panel.paint(g);
					g.translate(-panel.getOriginX(), -panel.getOriginY());
					g.setClip(xc, yc, widthc, heightc);
				}
			}
		    
		    // Restore clip
			g.translate(0, -titleHeight);
			// This restores the original clip, so the title bar and soft keys can draw outside the
			// content area.
			g.setClip(origX, origY, origWidth, origHeight);
			
			// Paint the title bar if present/needed
			if (titleHeight > 0 && Controller.clipIntersects(g, 0, 0, myWidth, titleHeight)) {
				g.clipRect(0, 0, myWidth, titleHeight);
				App.getPainter().drawTitleBar(g, titleString, myWidth, titleHeight);
				g.setClip(origX, origY, origWidth, origHeight);
			}
			
			// Paint the soft keys if present/needed
			if (softKeyHeight > 0) {
				// Full height is used here because myHeight was already reduced by the title and
				// soft-key heights.
				int softKeyTop = this.getHeight() - softKeyHeight;
				if (Controller.clipIntersects(g, 0, softKeyTop, myWidth, softKeyHeight)) {
					g.translate(0, softKeyTop);
					g.clipRect(0, 0, myWidth, softKeyHeight);
					// Clear background
					g.setColor(0x000080);
			        g.fillRect(0, 0, myWidth, softKeyHeight);
					App.getPainter().drawThreeColumnRow(g, leftString, leftSoftDown, middleString, rightString, rightSoftDown, myWidth, softKeyHeight);
					g.translate(0, -softKeyTop);
					g.setClip(origX, origY, origWidth, origHeight);
				}
			}
		} catch (Throwable e) {
			// Any failure during painting is only logged, so the paint call never throws.
			System.out.println("Unhandled exception in paint for " + game);
		}
	}
	
	static Controller getGame(GameCanvas gc)
	{
		return gc.game;
	}
}
