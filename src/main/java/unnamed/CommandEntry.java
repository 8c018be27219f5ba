/*
 * Draws a command's label as a selectable row, filled with colour while focused. Key code -8 or
 * any tap passes the command, with its MenuScreen, to that screen's listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A MenuScreen row for a command that has no soft key; choosing it sends the command to the
 * screen's listener.
 */
public final class CommandEntry extends Item {

	public final Command command;
	private final MenuScreen screen;

	public CommandEntry(MenuScreen screen, Command command) {
		this.screen = screen;
		this.command = command;
	}

	protected void paint(Graphics g, ScrollBarPainter painter, int width, int height,
			boolean focused) {
		if (focused) {
			g.setColor(0x80FF);
			g.fillRect(0, 0, width, height);
		}
		g.setColor(focused ? 0xFFFFFF : 0x80);
		g.setFont(painter.getFont());
		g.drawString(command.getLabel(), 2, 2, Graphics.LEFT | Graphics.TOP);
	}

	protected int[] measure(ScrollBarPainter painter, int width, int height) {
		// Adding 4 to the font height leaves 2 pixels above and below the label, which paint draws
		// at y = 2.
		return new int[] { width, painter.getFont().getHeight() + 4 };
	}

	public boolean isFocusable() {
		return true;
	}

	public void handleKey(int keyCode) {
		if (keyCode == -8)
			choose();
	}

	public void handlePointer(int x, int y) {
		choose();
	}

	private void choose() {
		// The screen's listener must be set before a row is chosen.
		screen.listener.onCommand(command, screen);
	}
}
