package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A Controller's menu of ChoiceSources, shown over the screen as an overlay panel: up and down
 * move in it, FIRE or the left soft key runs the selected choice, any other key closes it.
 */
public final class MenuList extends Panel {

	private final Vector items = new Vector();
	private int selected = 0;

	public void add(ChoiceSource choice) {
		items.addElement(choice);
	}

	public void remove(ChoiceSource choice) {
		items.removeElement(choice);
	}

	public int size() {
		return items.size();
	}

	public ChoiceSource get(int index) {
		return (ChoiceSource) items.elementAt(index);
	}

	public Vector getItems() {
		return items;
	}

	/**
	 * Sizes the panel to its items: a row each, as wide as the widest text, within the bounds.
	 */
	public void setSize(int maxWidth, int maxHeight) {
		ScrollBarPainter painter = App.getPainter();
		Font font = painter.getFont();
		int width = 0;
		for (int i = 0; i < items.size(); i++)
			width = Math.max(width, font.stringWidth(get(i).getText()));
		setWidth(Math.min(maxWidth, width + 2 * 4));
		setHeight(Math.min(maxHeight, items.size() * painter.getLineHeight()));
	}

	/**
	 * Shows the menu again with the first item selected.
	 */
	public void reset() {
		selected = 0;
		invalidate();
	}

	public void paint(Graphics g) {
		ScrollBarPainter painter = App.getPainter();
		int lineHeight = painter.getLineHeight();
		// The first row shown keeps the selected one inside the panel.
		int first = Math.max(0, selected - getHeight() / lineHeight + 1);
		g.setFont(painter.getFont());
		for (int i = first; i < items.size(); i++) {
			int y = (i - first) * lineHeight;
			if (i == selected) {
				g.setColor(0x80FF);
				g.fillRect(0, y, getWidth(), lineHeight);
				g.setColor(0xFFFFFF);
			} else
				g.setColor(0x80);
			g.drawString(get(i).getText(), 4, y + 1, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void handleKey(int key) {
		if (key == -1) {
			if (selected > 0)
				selected--;
			invalidate();
		} else if (key == -6) {
			if (selected < items.size() - 1)
				selected++;
			invalidate();
		} else {
			// Closes the menu; FIRE and the left soft key also run the choice.
			super.handleKey(key);
			if ((key == -8 || key == -21) && selected < items.size())
				get(selected).select();
		}
	}
}
