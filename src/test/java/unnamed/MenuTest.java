/*
 * Checks how a MenuScreen turns commands into soft keys, a fire action and extra rows. It also
 * checks how its left soft key opens a MenuList overlay of menu items. A listener and each choice
 * append their labels to one shared log, so each test compares the order of actions as one string.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** MenuScreen commands and the MenuList overlay. */
public class MenuTest {

	@BeforeClass
	public static void boot() {
		Phone.start();
	}

	/** What the listeners and choices were sent, in order. */
	final StringBuffer log = new StringBuffer();

	/**
	 * Logs each command's label followed by ';'.
	 */
	final CommandListener2 listener = (c, source) -> log.append(c.getLabel()).append(';');

	/**
	 * A menu item that logs its text when it is selected.
	 */
	ChoiceSource choice(final String text) {
		return new ChoiceSource() {
			public String getText() {
				return text;
			}

			public void select() {
				log.append(text).append(';');
			}
		};
	}

	/**
	 * The screen holds one bordered text item. Its commands and listener are set on the event
	 * thread before it is shown.
	 */
	MenuScreen commands(final Command[] cmds) {
		final MenuScreen[] s = new MenuScreen[1];
		Phone.run(() -> {
			s[0] = new MenuScreen("Команды", new Item[] { new BorderedItem("text") });
			for (int i = 0; i < cmds.length; i++)
				s[0].addCommand(cmds[i]);
			s[0].setListener(listener);
			s[0].show();
		});
		return s[0];
	}

	/**
	 * An OK, a BACK and a SCREEN command, each of priority 1.
	 */
	final Command OK = new Command("Да", Command.OK, 1), BACK = new Command("Нет", Command.BACK, 1),
			HELP = new Command("Помощь", Command.SCREEN, 1);

	@Test
	public void fireAndTheSoftKeyBarSendOkAndBack() {
		commands(new Command[] { OK, BACK });
		String page = Phone.screen();
		assertTrue(page.contains("Нет\n") && page.contains("Да\n"));
		int w = Phone.display().getCurrent().getWidth(), h = Phone.display().getCurrent().getHeight();
		// FIRE sends OK and SOFT_RIGHT sends BACK. A tap near the bottom right sends OK, and one
		// near the bottom left sends BACK.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.tap(w - 10, h - 3);
		Phone.tap(10, h - 3);
		assertEquals("Да;Нет;Да;Нет;", log.toString());
	}

	@Test
	public void aThirdCommandIsARowThatSendsItWhenTappedAndGoesWithRemoveCommand() {
		final MenuScreen s = commands(new Command[] { OK, BACK, HELP });
		assertTrue(Phone.screen().contains("Помощь\n"));
		// The third command becomes item 1, after the bordered text, and tapping it sends the
		// command.
		Item row = s.getItem(1);
		Phone.tap(row.getX() + 5, App.getPainter().getBoldLineHeight() + row.getY() + 2);
		assertEquals("Помощь;", log.toString());
		Phone.run(() -> s.removeCommand(HELP));
		assertFalse(Phone.screen().contains("Помощь\n"));
		// Removing the command removes its row, leaving only the text item.
		assertEquals(1, s.getItemCount());
	}

	@Test
	public void theLeftSoftKeyOpensTheMenuListWhichRunsTheChosenItemOrCloses() {
		final MenuScreen s = commands(new Command[0]);
		Phone.run(() -> {
			s.addMenuItem(choice("Первый"));
			s.addMenuItem(choice("Второй"));
		});
		Phone.press(Phone.SOFT_LEFT);
		// SOFT_LEFT opens the overlay and marks it for repaint.
		assertTrue(s.getOverlay().isDirty());
		String page = Phone.screen();
		assertTrue(page.contains("Первый\n") && page.contains("Второй\n"));
		Phone.press(Phone.DOWN);
		// DOWN then FIRE runs the second item and closes the overlay.
		Phone.press(Phone.FIRE);
		assertEquals("Второй;", log.toString());
		assertNull(s.getOverlay());
		Phone.press(Phone.SOFT_LEFT);
		// SOFT_RIGHT closes a reopened overlay without running anything.
		Phone.press(Phone.SOFT_RIGHT);
		assertNull("closed without running", s.getOverlay());
		assertFalse(Phone.screen().contains("Первый\n"));
		assertEquals("Второй;", log.toString());
	}

	@Test
	public void aSingleMenuItemRunsAtOnce() {
		final MenuScreen s = commands(new Command[0]);
		Phone.run(() -> s.addMenuItem(choice("Один")));
		// With one menu item, SOFT_LEFT runs it at once and opens no overlay.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("Один;", log.toString());
		assertNull(s.getOverlay());
	}
}
