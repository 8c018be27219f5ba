/*
 * Shows a vertically scrolling list of Items and manages which one is selected, how far the list
 * is scrolled, and page scrolling by key or by touch. Adding, removing or clearing items, and
 * changing the title, soft keys or full-screen mode, only set layoutDirty. The layout is rebuilt
 * later by paint, needsScrollbar or setSelectedIndex. That layout fills itemSizes and itemOffsets,
 * which paint, scrollPage and the pointer handler all read in content coordinates and shift by
 * scrollOffset. A 6-pixel strip on the right is kept for the scrollbar whenever the content is
 * taller than the area that shows it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Screen extends Controller {
	/**
	 * Items in top-to-bottom display order; index i here matches index i of itemSizes and
	 * itemOffsets after a layout.
	 */
	private Vector items = new Vector();
	
	/**
	 * -1 means no selection; layoutItems turns it into 0, and getSelectedIndex already reports it
	 * as 0.
	 */
	private int selectedIndex = -1;

	/**
	 * margin is the left inset and the top offset of the first item; spacing is the gap added
	 * after every item, including the last.
	 */
	private int margin = 5, spacing = margin;
	/**
	 * Content y shown at the top of the content area, kept within 0 and (total height - content
	 * height) by setSelectedIndex and scrollPage.
	 */
	private int scrollOffset = 0;
	/**
	 * Width each item reported from its layout, used only for the pointer hit test.
	 */
	private int[] itemSizes = null;
	/**
	 * One entry per item plus a final one: entry i is the top of item i and the last is the total
	 * content height; with margin 5, spacing 5 and item heights 20 and 30 it is [5, 30, 65].
	 */
	private int[] itemOffsets = null;
	/**
	 * Set by every change that can move items; only paint clears it, so until the next paint
	 * needsScrollbar rebuilds the layout on each call.
	 */
	private boolean layoutDirty;

	public Screen() {
		setSoftKeys("Mégse", "Ок");
	}
	/**
	 * Rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
	 */
	private static int roundToInt(double value) {
		return (int) Math.floor(value + 0.5);
	}

	
	public final void onHide() {
		// Hides every item so that none stays marked visible once the screen is gone.
		for (Enumeration e = items.elements(); e.hasMoreElements();)
			((Item) e.nextElement()).setVisible(false);

		super.onHide();
	}

	
	public final void addItem(Item item) {
		layoutDirty = true;
		items.addElement(item);
		
	}

	
	public final void removeItem(Item item) {
		// indexOf returns -1 for an item that is not in the list, and removeItemAt ignores
		// negative indexes, so removing an unknown item does nothing.
		removeItemAt(items.indexOf(item));

	}

	
	public final void removeItemAt(int index) {
		if (index >= 0) {
			items.removeElementAt(index);
			// Keeps the selection on the same item: removing index 2 while index 4 is selected
			// leaves index 3 selected, and removing the selected item clears the selection.
			if (selectedIndex == index)
				selectedIndex = -1;
			else if (selectedIndex > index)
				--selectedIndex;

			layoutDirty = true;
		}
	}

	
	public final void clear() {
		items.removeAllElements();
		selectedIndex = -1;
		layoutDirty = true;
	
	}

	
	final Vector getEntries() {
		return items;
	}

	
	public final int getItemCount() {
		return items.size();

	}

	
	public final Item getItem(int index) {
		Item item = null;

		if (index >= 0 && index < items.size())
			item = (Item) items.elementAt(index);

		return item;

	}

	
	public final int getSelectedIndex() {
		if (selectedIndex < 0)
			return 0;
		
		return selectedIndex;
	}

	
	public final void setSelectedIndex(int itemNumber) {
		// Scrolls so the chosen item's top, less one spacing, is at the top of the view, then
		// limits the scroll to the overflow; with offsets [5, 30, 65] and content height 40,
		// selecting 1 gives 30 - 5 = 25, and the limit 65 - 40 is also 25.
		if (itemNumber < 0 || itemNumber >= items.size())
			throw new IndexOutOfBoundsException(String.valueOf(itemNumber));
		
		selectedIndex = itemNumber;

		if (layoutDirty || itemOffsets == null)
			layoutItems(App.getPainter(), getWidth(), getContentHeight());

		if (itemNumber == 0)
			scrollOffset = 0;
		else
			scrollOffset = itemOffsets[itemNumber] - spacing;
		
		// Overflow is the total content height minus the visible height; zero or less means
		// everything fits and the list stays at the top.
		int height = itemOffsets[itemOffsets.length - 1]
				- getContentHeight();

		if (height <= 0)
			scrollOffset = 0;
		else if (scrollOffset > height) {
			scrollOffset = height;
		}
	}

	
	protected final synchronized void paint(Graphics g) {
		// Rebuilds the layout before drawing and tries to keep the selected item at the same
		// screen position.
		if(layoutDirty)
		{
			recalculate();
			layoutDirty = false;
		}

		// Felrajzoljuk a scrollbart
		ScrollBarPainter painter = App.getPainter();
		int height = getContentHeight();
		
		if(needsScrollbar())
			painter.drawScrollBar(g, 0, 0, super.getWidth(), height,
					scrollOffset, itemOffsets[itemOffsets.length - 1]);
		
		int width = getWidth();
		int bottomY = scrollOffset + height;
		int i = 0;

		// Rajzoljuk az elemeket
		for (Enumeration e = items.elements(); i < itemOffsets.length - 1; ++i) {
			Item item = (Item) e.nextElement();
			int offset = itemOffsets[i];
			// The item's own bottom, leaving out the spacing gap that follows it.
			int endOffset = itemOffsets[i + 1] - spacing;

			if (offset >= bottomY)
				item.setVisible(false);
			else if (endOffset <= scrollOffset)
				item.setVisible(false);
			else {
				item.setVisible(true);

				int x = margin;
				int y = offset - scrollOffset;
				
				// Reuses height for the item height; bottomY was already taken from the content
				// height, so later items are not affected.
				height = endOffset - offset;

				
				// Items outside the Graphics clip stay marked visible but are not drawn.
				if (!clipIntersects(g, x, y, width, height))
					continue;
				item.paint(g, painter, 0, x, y, width, height,
						i == selectedIndex);
			}
		}

	}

	
	public final void clearSpacing(int spacing) {
		if (this.spacing != 0) {
			this.spacing = 0;
			layoutDirty = true;
		}
	}

	
	public final int getWidth() {
		// The width items may use: the canvas width less both margins and less 6 more when a
		// scrollbar shows, e.g. 240 - 10 - 6 = 224.
		int width = super.getWidth();

		width -= 2 * margin;
		if (needsScrollbar())
			width -= 6;

		return width;
	}

	
	private synchronized boolean needsScrollbar() {
		// Lays out at the full inner width first. If the content then overflows, it lays out again
		// 6 pixels narrower so items leave room for the bar; the second layout only runs when this
		// call did the first one.
		int height = getContentHeight();
		int width = super.getWidth() - 2 * margin;
		boolean layouted = false;
		ScrollBarPainter painter = App.getPainter();

		if (layoutDirty || itemOffsets == null) {
			layoutItems(painter, width, height);
			layouted = true;
		}

		if (itemOffsets[itemOffsets.length - 1] > height) {
			if (layouted)
				
				layoutItems(painter, width - 6, height);
			return true;
		}

		return false;
	}

	
	public final void markDirty() {
		layoutDirty = true;
	}

	
	private synchronized void recalculate() {
		// Records how far the selected item's top sits below the top of the view and lays
		// everything out from scratch. It then sets scrollOffset so the item appears at that same
		// distance again; e.g. top 65 with scroll 25 is 40 down, and a new top of 80 gives scroll
		// 40. The result is not limited to the overflow.
		int selected = 0, offset = 0;

		if (itemOffsets != null) {
			if (selectedIndex >= 0)
				selected = selectedIndex;

			offset = itemOffsets[selected] - scrollOffset;
		}

		itemSizes = null;
		itemOffsets = null;
		scrollOffset = 0;
		needsScrollbar();

		// With the first item selected, the list simply stays at the top after relayout.
		if (selected != 0) {
			selectedIndex = selected;
			scrollOffset = itemOffsets[selected] - offset;
		}
	}

	private synchronized void layoutItems(ScrollBarPainter painter, int width,
			int height) {
		itemSizes = new int[items.size() + 1];
		itemOffsets = new int[itemSizes.length];

		int offset = margin;
		int i = 0;

		for (Enumeration e = items.elements(); e.hasMoreElements(); ++i) {
			itemOffsets[i] = offset;

			int[] size = ((Item) e.nextElement()).layout(painter, width,
					height);
			itemSizes[i] = size[0];

			offset += (size[1] + spacing);
		}

		if (selectedIndex < 0)
			selectedIndex = 0;

		itemOffsets[itemOffsets.length - 1] = offset;

	}

	private void scrollPage(boolean direction) {
		// Ha nem méretezett újra, akkor újraméretezés
		if (layoutDirty || itemOffsets == null)
			needsScrollbar();

		// Üres listán nem ugrálunk
		if (items.size() == 0)
			return;

		int height = getContentHeight();
		int lastItemHeight = itemOffsets[itemOffsets.length - 1] - height;
		int lastOffset = scrollOffset + height;
		// The paging step, e.g. a 200-pixel content area gives 180.
		int scrollValue = height * 9 / 10;
		int oldSelection = selectedIndex, newSelection;

		if (direction) {
			// Going down, measures from the bottom of the view when something is selected.
			int offset = selectedIndex < 0 ? scrollOffset : scrollOffset
					+ getContentHeight();
			int requiredOffset = offset + scrollValue;

			final int size = items.size();
			newSelection = size - 1;
			// Searches forward. At the first item whose bottom passes the target it picks that
			// item if it is next to the old selection, otherwise the one before it; a selectable
			// item met earlier wins; with no match the last item is chosen.
			for (int i = selectedIndex + 1; i < size; ++i) {
				int itemOffset = itemOffsets[i + 1]; // végső offset kell

				if (itemOffset > requiredOffset) {
					
					if (i - 1 == selectedIndex)
						newSelection = i;
					else
						newSelection = i - 1;

					break;
				}

				Item item = getItem(i);
				if (item.isFocusable()) {
					newSelection = i;
					break;
				}
			}
		} else {
			newSelection = 0;
			if (selectedIndex > 0) {
				int offset = scrollOffset - scrollValue;

				// Mirror of the forward search, comparing item tops against a target above the
				// view; with no match the first item is chosen.
				for (int i = selectedIndex - 1; i >= 0; --i) {
					int itemOffset = itemOffsets[i]; // kezdő offset kell

					if (itemOffset < offset) {
						
						if (i + 1 == selectedIndex)
							newSelection = i;
						else
							newSelection = i + 1;

						break;
					}

					Item item = getItem(i);
					if (item.isFocusable()) {
						newSelection = i;
						break;
					}
				}
			}
		}

		selectedIndex = newSelection;
		// When everything fits there is nothing to scroll, so only the new selection is repainted.
		if (!needsScrollbar()) {
			refresh();
			return;
		}

		int verticalAmount;
		if (direction) {
			// If the old selection already reached below the view, a full step is taken. Otherwise
			// the list scrolls by how far the new item's bottom lies past the old one's, or not at
			// all when the new item is already fully inside.
			if (itemOffsets[oldSelection + 1] > lastOffset)
				verticalAmount = scrollValue;
			else {
				int currentItemOffset = itemOffsets[selectedIndex];
				int currentEndOffset = itemOffsets[selectedIndex + 1];

				if (currentItemOffset > scrollOffset
						&& currentEndOffset < lastOffset)
					verticalAmount = 0;
				else
					verticalAmount = currentEndOffset
							- itemOffsets[oldSelection + 1];
			}
		} else {
			// Going up: a full step if the old selection started above the view, all the way to
			// the top for item 0, or just enough to bring the new item's top, less spacing, into
			// view.
			if (oldSelection >= 0 && itemOffsets[oldSelection] < scrollOffset)
				verticalAmount = scrollValue;
			else if (selectedIndex == 0)
				verticalAmount = scrollOffset;
			else {
				int itemStart = itemOffsets[selectedIndex] - spacing;
				verticalAmount = scrollOffset - itemStart;

				if (itemStart >= scrollOffset)
					verticalAmount = 0;
			}
		}

		// The amount is limited to one step, given a sign for the direction, and the result is
		// kept within 0 and the overflow.
		if (verticalAmount > scrollValue)
			verticalAmount = scrollValue;
		if (!direction)
			verticalAmount = -verticalAmount;

		scrollOffset += verticalAmount;
		if (scrollOffset < 0)
			scrollOffset = 0;
		else if (scrollOffset > lastItemHeight)
			scrollOffset = lastItemHeight;

		refresh();

	}

	
	public final void setFullScreen(boolean fullScreenMode) {
		super.setFullScreen(fullScreenMode);
		
		layoutDirty = true;
	}

	
	public final void setSoftKeys(String leftText, String rightText) {
		super.setSoftKeys(leftText, rightText);
		layoutDirty = true;
	}

	
	public void setTitle(String title) {
		super.setTitle(title);
		layoutDirty = true;
	}

	// Billentyűleütés kezelése
	
	protected void onKey(int keyCode)	{
		// The selected item gets the key first; codes -1 and -6 then page up and down, and the
		// base handler runs last.
		Item item = getItem(selectedIndex);

		if(item != null)
			item.onKey(keyCode);
		// lapozás a -1 és -6 kódú billentyűkkel
		if (keyCode == -1)
			scrollPage(false);
		else if (keyCode == -6)
			scrollPage(true);

		super.onKey(keyCode);
		
	}

	
	protected final void onKeyDown(int keyCode) {
		getItem(selectedIndex);
		
		super.onKeyDown(keyCode);
	
	}

	
	protected final void onKeyRepeat(int keyCode) {
		getItem(selectedIndex);
		
		super.onKeyRepeat(keyCode);
	}

	
	protected final void onPointerPressed(int x, int y) {

		boolean scrolled = false;
		
		// A tap in the rightmost 6 canvas pixels pages instead of selecting. The thumb length is
		// height squared over total height, at least 12, and its position is proportional to
		// scrollOffset. A tap above the thumb's middle pages up; e.g. height 200, total 400 and
		// scroll 100 give thumb 100 at 50, so taps with y below 100 go up.
		if (needsScrollbar() && x >= getCanvasWidth() - 6) {
			scrolled = true;

			
			int height = getContentHeight();
			int lastHeight = itemOffsets[itemOffsets.length - 1];
			int totalScroll = lastHeight - height;
			
			int scrollBarHeight = roundToInt(height * ((double)height / lastHeight));
			int minHeight = 12;
			
			if (scrollBarHeight < minHeight)
				scrollBarHeight = minHeight;
			
			int scrollBarRadius = scrollBarHeight / 2;
			int scrollBarPosition = roundToInt((double)scrollOffset/totalScroll * (double)(height - scrollBarRadius*2));
			
			if(y < scrollBarRadius + scrollBarPosition)
				scrollPage(false);
			else
				scrollPage(true);
			
			
			
		}

		if (!scrolled) {
			// Converts the tap to content coordinates and selects the item whose box, excluding
			// its trailing spacing and anything right of its laid-out width, contains it; taps on
			// gaps or margins leave the selection at -1.
			int pointerY = y + scrollOffset;
			int selection = -1;

			for (int i = 0; i < itemOffsets.length - 1; ++i) 	{
				int offset = itemOffsets[i];
				int secondOffset = itemOffsets[i + 1];
				int leftOffset = margin;
				int rightOffset = margin + itemSizes[i];

				if (pointerY >= offset &&  pointerY < secondOffset - spacing &&  x >= leftOffset && x < rightOffset)
					selection = i;

				// Items are in increasing y order, so the scan stops at the first item whose
				// spacing-inclusive bottom lies below the tap.
				if (pointerY < secondOffset)
					break;
			}

			selectedIndex = selection;

			Item item = getItem(selectedIndex);
			// The item receives the tap relative to its own getX and getY.
			if (item != null)
				item.onPointerPressed(x - item.getX(), y - item.getY());
		}

		super.onPointerPressed(x, y);
		
	}

	
	protected final void onPointerDragged(int x, int y) {
		getItem(selectedIndex);
		
		super.onPointerDragged(x, y);
	
	}

	
	protected final void onPointerReleased(int x, int y) {
		getItem(selectedIndex);
		
		super.onPointerReleased(x, y);
	}

}
