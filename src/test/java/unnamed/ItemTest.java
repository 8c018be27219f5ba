/*
 * Shows one item alone in a MenuScreen on the emulator and drives it with keys, taps and the
 * phone's text box. The tests check the item's state and the text drawn. Wrapping is checked
 * through layout, which answers a width and a height for a given maximum width, and against the
 * painted lines.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** InputField editing, CheckItem toggling and WrappedTextItem wrapping. */
public class ItemTest {

	@BeforeClass
	public static void boot() {
		Phone.start();
	}

	/**
	 * The one-element array carries the screen out of the lambda. The screen is built and shown on
	 * the event thread, and then painted once before it is returned.
	 */
	static MenuScreen shown(final Item item) {
		final MenuScreen[] s = new MenuScreen[1];
		Phone.run(() -> {
			s[0] = new MenuScreen("Элементы", new Item[] { item });
			s[0].show();
		});
		Phone.screen();
		return s[0];
	}

	/** Types text into the phone's text box and chooses one of its commands. */
	static void answer(final String text, String command) throws Exception {
		// The text box is read from the Display, since it is not a Controller.
		final TextBox box = (TextBox) Phone.display().getCurrent();
		Phone.run(() -> box.setString(text));
		Phone.command(command);
	}

	@Test
	public void anInputFieldIsEditedInThePhonesTextBox() throws Exception {
		// The "y1=" label shows as the text box's title, and "x" as its text.
		final InputField field = new InputField("y1=", "x", 64, 0);
		MenuScreen s = shown(field);
		assertTrue(Phone.screen().contains("y1=\nx\n"));
		Phone.press(Phone.FIRE);
		Displayable d = Phone.display().getCurrent();
		assertTrue(d instanceof TextBox);
		assertEquals("y1=", d.getTitle());
		assertEquals("x", ((TextBox) d).getString());
		answer("x/2", "Ок");
		assertEquals("x/2", field.getText());
		assertTrue(Phone.screen().contains("x/2\n"));
		assertSame(s, Phone.current());
		// The tap's y adds the bold line height to the field's y and height less 4, which lands
		// inside the field's last pixels. That reopens the text box. The second command is then
		// chosen, and it leaves the text as it was.
		Phone.tap(20, App.getPainter().getBoldLineHeight() + field.getY() + field.measureHeight() - 4);
		answer("sin(x)", "Mégse");
		assertEquals("x/2", field.getText());
		assertTrue(Phone.screen().contains("x/2\n"));
	}

	@Test
	public void aCheckItemTogglesOnFireOnADigitAndOnATap() {
		final CheckItem check = new CheckItem();
		check.setText("Метки");
		shown(check);
		assertTrue(Phone.screen().contains("Метки\n"));
		// FIRE toggles the check and a digit toggles it back, while DOWN leaves it. A tap inside
		// the item toggles it again.
		Phone.press(Phone.FIRE);
		assertTrue(check.isChecked());
		Phone.press('5');
		assertFalse(check.isChecked());
		Phone.press(Phone.DOWN);
		assertFalse("other keys leave it", check.isChecked());
		Phone.tap(20, App.getPainter().getBoldLineHeight() + check.getY() + 2);
		assertTrue(check.isChecked());
	}

	@Test
	public void wrappedTextBreaksBetweenWordsWithinTheWidthAndAtNewLines() {
		String words = "alpha beta gamma delta epsilon zeta eta theta iota kappa lambda";
		final WrappedTextItem item = new WrappedTextItem(words);
		ScrollBarPainter painter = App.getPainter();
		int line = painter.getFont().getHeight();
		// layout answers {width, height}. At 1000 pixels the words fit on one line.
		assertEquals(line, item.layout(painter, 1000, 1000)[1]);
		int[] narrow = item.layout(painter, 80, 1000);
		// At 80 pixels the text needs at least three lines, whole lines only, none wider than 80.
		assertTrue(narrow[0] <= 80 && narrow[1] >= 3 * line && narrow[1] % line == 0);
		shown(item);
		String[] drawn = Phone.screen().split("\n");
		StringBuffer text = new StringBuffer();
		// Keeps the drawn strings that occur in the word list and joins them, so the title and
		// empty strings are skipped.
		for (int i = 0; i < drawn.length; i++)
			if (words.indexOf(drawn[i]) >= 0 && drawn[i].length() > 0)
				text.append(text.length() > 0 ? " " : "").append(drawn[i]);
		assertEquals("whole words, in order", words, text.toString());
		assertTrue(drawn.length > 1);
		WrappedTextItem paragraphs = new WrappedTextItem("one\ntwo");
		// A newline adds a half-line gap between paragraphs; e.g. with 12-pixel lines the height
		// is 30.
		assertEquals("a new line starts a paragraph", 2 * line + line / 2, paragraphs.layout(painter, 1000, 1000)[1]);
	}

	@Test
	public void aBorderedItemIsAsHighAsItsTextWrappedInsideTheBorder() {
		String words = "alpha beta gamma delta epsilon zeta eta theta iota kappa lambda";
		ScrollBarPainter painter = App.getPainter();
		// For each width from 60 to 199, the bordered item is the text wrapped 4 pixels narrower,
		// plus 4 pixels of height.
		for (int width = 60; width < 200; width++)
			assertEquals(new WrappedTextItem(words).layout(painter, width - 4, 1000)[1] + 4,
					new BorderedItem(words).layout(painter, width, 1000)[1]);
	}
}
