/*
 * Drives the whole calculator MIDlet in the headless emulator through its keys, soft keys and text
 * boxes. Before each test the emulator is started once and put in state 3, from whose menu
 * mainMenu reaches the main menu. Function fields are written by returning to state 2, opening a
 * field's text box and choosing its "Ок" command. The graph's ranges and trace line are checked
 * through GraphCanvas getters and the painted text. The last test exits the MIDlet and restarts it
 * in the same emulator, so that what was saved in its in-memory record stores is read back.
 */
package evtefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Phone;

/** The main menu, the graphs and the settings kept over a restart, on the phone's keys. */
public class ScreensTest {
	@Before
	public void showCalculator() {
		Phone.start();
		state(3);
	}

	/**
	 * StateController.setState must run on the event thread. Phone.run waits for it, so the new
	 * screen is current when state returns.
	 */
	static void state(final int n) {
		Phone.run(new Runnable() {
			public void run() {
				StateController.setState(n);
			}
		});
	}

	private static MainScreen engine() {
		// Goes through the current MIDlet each time, so after a restart it returns the new
		// instance's MainScreen.
		return SLMIDlet.getEngine((SLMIDlet) MIDletBridge.getCurrentMIDlet());
	}

	// the main menu through the calculator's menu
	private static void mainMenu() {
		Phone.press(Phone.SOFT_LEFT);
		// Six DOWN presses from the top of the calculator's menu reach its main-menu entry. The
		// check covers the first five rows of the main menu.
		for (int i = 0; i < 6; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.screen().startsWith("Калькулятор\nГрафик\nМатрица\nГлавное меню\nВыход\n"));
	}

	private static void choose(int row) {
		// Counts DOWN presses from the first row, so it relies on a newly shown list highlighting
		// its top row.
		for (int i = 0; i < row; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
	}

	// writes a function field through the phone's text box
	private static void enter(int field, final String text) throws Exception {
		// Returning to state 2 first makes field count from the top row whatever screen was shown.
		state(2);
		for (int i = 0; i < field; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// FIRE on a field opens the phone's TextBox. Its text is set on the event thread, then
		// "Ок" stores it in the field.
		final TextBox box = (TextBox) Phone.display().getCurrent();
		Phone.run(new Runnable() {
			public void run() {
				box.setString(text);
			}
		});
		Phone.command("Ок");
	}

	@Test
	public void mainMenuOpensEachState() {
		mainMenu();
		choose(0);
		assertTrue(Phone.current() instanceof CalcScreen);
		mainMenu();
		choose(1);
		assertEquals("График", Phone.current().getTitle());
		// SOFT_RIGHT leaves the graph screen for the main menu, and SOFT_LEFT below leaves the
		// matrix editor for it too.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("Главное меню", Phone.current().getTitle());
		choose(2);
		assertTrue(Phone.current() instanceof MatrixEditor);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("Главное меню", Phone.current().getTitle());
	}

	// the value the trace line shows after name=
	private static String traced(String name) {
		// (?s) lets .* span newlines, and the greedy leading .* picks the last "name=" on screen.
		// The value runs to the next space or newline. With no match the whole screen comes back
		// unchanged, and parseDouble on it fails.
		return Phone.screen().replaceAll("(?s).*" + name + "=(\\S+)[ \n].*", "$1");
	}

	@Test
	public void drawsZoomsPansAndTraces() throws Exception {
		enter(0, "sin(x)");
		enter(1, "x/2");
		// "2+" cannot be drawn. SOFT_LEFT shows the operand error, and dismissing it returns to
		// the function list with the text kept.
		enter(2, "2+");
		Phone.press(Phone.SOFT_LEFT);
		String message = Phone.screen().replace('\n', ' ');
		assertTrue(message, message.contains("The following operator has a bad operand: +"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("График", Phone.current().getTitle());
		assertTrue(Phone.screen().contains("2+"));
		// With the bad field cleared the graph draws. Its axis label "1" shows, and there is no
		// trace line yet.
		enter(2, "");
		Phone.press(Phone.SOFT_LEFT);
		GraphCanvas graph = (GraphCanvas) Phone.current();
		String screen = Phone.screen();
		assertTrue(screen, screen.contains("\n1\n") && !screen.contains("x="));

		double width = graph.getXMax() - graph.getXMin();
		// '*' widens the x range 1.5 times and '#' undoes it, e.g. 10 becomes 15, then 10 again.
		// RIGHT moves xMin by a third of the width, 10/3 here, and LEFT moves it back.
		Phone.press('*');
		assertEquals(width * 1.5, graph.getXMax() - graph.getXMin(), 1e-9);
		Phone.press('#');
		assertEquals(width, graph.getXMax() - graph.getXMin(), 1e-9);
		double left = graph.getXMin();
		Phone.press(Phone.RIGHT);
		assertEquals(left + width / 3, graph.getXMin(), 1e-9);
		Phone.press(Phone.LEFT);

		// FIRE starts a trace, and at its first point the shown y of the first function reads the
		// same as x.
		Phone.press(Phone.FIRE);
		double x = Double.parseDouble(traced("x"));
		assertEquals(traced("x"), traced("y"));
		// RIGHT moves the trace to a larger x, and DOWN switches to the next function at that x.
		// The shown values are rounded, hence the tolerance of 0.001 against sin(x) and x/2.
		Phone.press(Phone.RIGHT);
		String sin = traced("y");
		Phone.press(Phone.DOWN);
		String half = traced("y");
		double next = Double.parseDouble(traced("x"));
		assertTrue(next > x);
		assertEquals(Math.sin(next), Double.parseDouble(sin), 0.001);
		assertEquals(next / 2, Double.parseDouble(half), 0.001);
		// A second FIRE ends the trace and removes its line.
		Phone.press(Phone.FIRE);
		assertTrue(!Phone.screen().contains("x="));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("График", Phone.current().getTitle());

		// functions drawn anew end a trace left open, and down pans again
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT_RIGHT);
		enter(1, "");
		Phone.press(Phone.SOFT_LEFT);
		double bottom = graph.getYMin();
		Phone.press(Phone.DOWN);
		assertTrue(!Phone.screen().contains("x="));
		assertTrue(graph.getYMin() < bottom);
	}

	@Test
	public void keepsTheGraphSettingsOverARestart() throws Exception {
		enter(0, "x^2");
		enter(1, "");
		enter(2, "1/x");
		// The theme and labels are set directly on the engine's graph before the MIDlet is left
		// through the main menu's SOFT_RIGHT.
		engine().graph.setTheme(1);
		engine().graph.setShowLabels(false);
		state(3);
		mainMenu();
		Phone.press(Phone.SOFT_RIGHT);
		// the launcher takes the MIDlet's place on its own thread
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof SLMIDlet; i++)
			Phone.sleep(50);
		// The MIDlet is replaced on another thread, so up to 100 waits of 50 ms precede this
		// check.
		assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof SLMIDlet));
		// Restarts in the same emulator with the "memory" record stores kept, so the fields, theme
		// and labels setting must come back as saved.
		Phone.restart();
		MainScreen engine = engine();
		assertEquals("x^2", engine.fields[0].getText());
		assertEquals("", engine.fields[1].getText());
		assertEquals("1/x", engine.fields[2].getText());
		assertEquals(1, engine.graph.getTheme());
		assertTrue(!engine.graph.isShowLabels());
		// The emulator and its record stores outlive this test, so the labels setting is put back.
		engine.graph.setShowLabels(true);
	}
}
