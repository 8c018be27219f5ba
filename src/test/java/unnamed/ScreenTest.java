/*
 * Drives a menu screen through Phone's simulated keys and taps and checks which row is selected,
 * which row holds the focus and which rows the screen text shows. Each test builds its list with
 * shown from Row items whose focusability can be switched off; a list with no focusable rows acts
 * as text, which keys page through instead of stepping. The focused helper scans the rows' own
 * flags, and canvasY turns an item's painted position into a tap coordinate.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Screen lists: selection by keys, paging, and taps. */
public class ScreenTest {

	@BeforeClass
	public static void boot() {
		Phone.start();
	}

	static MenuScreen shown(final Item[] items) {
		// A one-element array lets the lambda hand the screen back, because a local captured by a
		// lambda must be effectively final.
		final MenuScreen[] s = new MenuScreen[1];
		Phone.run(() -> {
			s[0] = new MenuScreen("Список", items);
			s[0].show();
		});
		// The screen is read once before returning, as focused also does, so the list has been
		// shown before tests press keys or read item positions.
		Phone.screen();
		return s[0];
	}

	/** A row that draws its label and keeps whether it has the focus. */
	static class Row extends Item {
		final String label;
		boolean focused, focusable = true;

		Row(String label) {
			this.label = label;
		}

		protected void paint(javax.microedition.lcdui.Graphics g, ScrollBarPainter p, int w, int h, boolean f) {
			// Anchor 20 is TOP plus LEFT in the lcdui Graphics constants, so the label starts at
			// the row's top left corner.
			g.drawString(label, 0, 0, 20);
		}

		protected int[] measure(ScrollBarPainter p, int w, int h) {
			// Each row fills the offered width and is four pixels taller than one text line.
			return new int[] { w, p.getLineHeight() + 4 };
		}

		public boolean isFocusable() {
			return focusable;
		}

		protected void onFocusGained() {
			focused = true;
		}

		protected void onFocusLost() {
			focused = false;
		}
	}

	static Item[] rows(int n) {
		Item[] items = new Item[n];
		for (int i = 0; i < n; i++)
			items[i] = new Row("row " + i);
		return items;
	}

	static int focused(Screen s) {
		Phone.screen();
		int found = -1;
		for (int i = 0; i < s.getItemCount(); i++)
			if (((Row) s.getItem(i)).focused) {
				// At most one row may hold the focus; the result stays -1 when none does.
				assertEquals("one focused row", -1, found);
				found = i;
			}
		return found;
	}

	/** Canvas y of a point inside item i, as painted last. */
	static int canvasY(Screen s, int i) {
		// The bold line height is added to the item's y, and two more pixels fall inside the item:
		// an item at y 40 with a bold line of 16 gives 58.
		return App.getPainter().getBoldLineHeight() + s.getItem(i).getY() + 2;
	}

	@Test
	public void keysMoveTheSelectionAndScrollTheListWithIt() {
		MenuScreen s = shown(rows(30));
		assertTrue(Phone.screen().contains("row 0\n"));
		assertFalse(Phone.screen().contains("row 29\n"));
		assertEquals(0, focused(s));
		Phone.press(Phone.DOWN);
		assertEquals(1, s.getSelectedIndex());
		assertEquals("the focus moves with the selection", 1, focused(s));
		for (int i = 0; i < 28; i++)
			Phone.press(Phone.DOWN);
		assertEquals(29, s.getSelectedIndex());
		assertTrue(Phone.screen().contains("row 29\n"));
		assertFalse(Phone.screen().contains("row 0\n"));
		// Pressing down on the last row leaves the selection at 29.
		Phone.press(Phone.DOWN);
		assertEquals("stays on the last row", 29, s.getSelectedIndex());
		for (int i = 0; i < 30; i++)
			Phone.press(Phone.UP);
		assertEquals(0, s.getSelectedIndex());
		assertTrue(Phone.screen().contains("row 0\n"));
	}

	@Test
	public void keysSkipItemsThatTakeNoFocus() {
		Item[] items = rows(3);
		((Row) items[1]).focusable = false;
		MenuScreen s = shown(items);
		Phone.press(Phone.DOWN);
		assertEquals(2, s.getSelectedIndex());
		Phone.press(Phone.UP);
		assertEquals(0, s.getSelectedIndex());
	}

	@Test
	public void aTapSelectsTheRowUnderItAndATapBesideRowsSelectsNone() {
		MenuScreen s = shown(rows(5));
		Phone.tap(20, canvasY(s, 3));
		assertEquals(3, s.getSelectedIndex());
		assertEquals(3, focused(s));
		// At x 1 the tap falls in the margin beside the rows, so no row keeps the focus.
		Phone.tap(1, canvasY(s, 3));
		assertEquals("the margin is no row", -1, focused(s));
	}

	static Item[] text(int n) {
		Item[] items = rows(n);
		for (int i = 0; i < n; i++)
			((Row) items[i]).focusable = false;
		return items;
	}

	@Test
	public void keysPageThroughTextByNearlyAScreen() {
		MenuScreen s = shown(text(30));
		Phone.press(Phone.DOWN);
		// With no focusable rows, one press scrolls by nearly a screen, so the selection moves
		// past row 3.
		assertTrue(s.getSelectedIndex() > 3);
		String page = Phone.screen();
		assertFalse(page.contains("row 0\n"));
		assertTrue(page.contains("row " + s.getSelectedIndex() + "\n"));
		Phone.press(Phone.UP);
		assertEquals(0, s.getSelectedIndex());
		assertTrue(Phone.screen().contains("row 0\n"));
	}

	@Test
	public void keysPageFromNoSelectionAndOverARowAddedSinceThePaint() {
		final MenuScreen s = shown(text(30));
		// A margin tap leaves no selection, and up from there still pages to row 0.
		Phone.tap(1, canvasY(s, 3));
		Phone.press(Phone.UP);
		assertEquals(0, s.getSelectedIndex());
		for (int i = 0; i < 30 && s.getSelectedIndex() < 29; i++)
			Phone.press(Phone.DOWN);
		assertEquals(29, s.getSelectedIndex());
		// This row is added after the last paint, yet down still reaches it.
		Phone.run(() -> s.addItem(new Row("row 30")));
		Phone.press(Phone.DOWN);
		assertEquals(30, s.getSelectedIndex());
	}

	@Test
	public void aTapOnTheScrollBarPagesDownBelowTheThumbAndUpAboveIt() {
		MenuScreen s = shown(text(30));
		// Two pixels from the right edge the tap lands on the scroll bar; top is the bold line
		// height above the list.
		int x = Phone.display().getCurrent().getWidth() - 2, top = App.getPainter().getBoldLineHeight();
		Phone.tap(x, top + s.getContentHeight() - 3);
		assertFalse(Phone.screen().contains("row 0\n"));
		Phone.tap(x, top + 1);
		assertTrue(Phone.screen().contains("row 0\n"));
	}
}
