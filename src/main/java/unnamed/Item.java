package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the items a Screen lists. A subclass measures and paints itself in its own
 * coordinates and reacts to keys and taps while it is selected.
 */
public abstract class Item {

	private boolean visible;
	private boolean focused;
	private boolean highlighted;
	// Where the item was last painted, and its height from the last layout.
	private int x, y, height;

	/**
	 * Measures the item for the given room and keeps its height.
	 * @return {width, height}
	 */
	public final int[] layout(ScrollBarPainter painter, int width, int height) {
		int[] size = measure(painter, width, height);
		this.height = size[1];
		return size;
	}

	/**
	 * Paints the item at (x, y) with the size given. The selection flag gives the item the
	 * focus; the int before the position is not used (items pass their padding).
	 */
	public final void paint(Graphics g, ScrollBarPainter painter, int padding, int x, int y,
			int width, int height, boolean selected) {
		this.x = x;
		this.y = y;
		if (selected != focused) {
			focused = selected;
			if (selected)
				onFocusGained();
			else
				onFocusLost();
		}
		int clipX = g.getClipX(), clipY = g.getClipY();
		int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		g.translate(x, y);
		paint(g, painter, width, height, selected || highlighted);
		g.translate(-x, -y);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	protected abstract void paint(Graphics g, ScrollBarPainter painter, int width, int height,
			boolean focused);

	/**
	 * @return {width, height} the item needs within the room given
	 */
	protected abstract int[] measure(ScrollBarPainter painter, int width, int height);

	/**
	 * @return the height from the last layout
	 */
	public int measureHeight() {
		return height;
	}

	public final void setVisible(boolean visible) {
		if (visible != this.visible) {
			this.visible = visible;
			if (visible)
				onShow();
			else
				onHide();
		}
	}

	public boolean isFocusable() {
		return false;
	}

	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	final void onKey(int keyCode) {
		handleKey(keyCode);
	}

	final void onPointerPressed(int x, int y) {
		handlePointer(x, y);
	}

	public void handleKey(int keyCode) {
	}

	public void handlePointer(int x, int y) {
	}

	protected void onFocusGained() {
	}

	protected void onFocusLost() {
	}

	protected void onShow() {
	}

	protected void onHide() {
	}

	/**
	 * The item's size may have changed: the screen showing it lays out again when painted.
	 */
	protected void invalidate() {
		Controller c = App.getController();
		if (c instanceof Screen)
			((Screen) c).markDirty();
	}

	/**
	 * Asks the controller shown to paint again.
	 */
	protected final void repaint() {
		Controller c = App.getController();
		if (c != null)
			c.refresh();
	}

	public Font getFont() {
		return App.getPainter().getFont();
	}

	/**
	 * @return the border width drawBody leaves around its content
	 */
	protected final int getPadding() {
		return 1;
	}

	/**
	 * Draws a white box with a border at (0, y).
	 * @return the padding inside the border
	 */
	protected final int drawBody(Graphics g, ScrollBarPainter painter, int y, int width,
			int height, boolean focused) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, y, width, height);
		g.setColor(focused ? 0x80FF : 0x80);
		g.drawRect(0, y, width - 1, height - 1);
		return getPadding();
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
}
