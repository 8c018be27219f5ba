/*
 * Starts the MIDlet on the emulator through Phone before each test, switches to state 3 and
 * empties the calculator. The tests then press keys and check the screen text. They cover the
 * splash, pause and resume, evaluation, editing at the cursor, variables, error messages with
 * their Back path, and the function menu.
 */
package evtefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.Phone;

/** The start, the calculator and its function menu, on the phone's keys. */
public class CalculatorTest {
	private CalcScreen calc;

	@Before
	public void showEmptyCalculator() {
		Phone.start();
		Phone.run(new Runnable() {
			public void run() {
				StateController.setState(3);
				// The cast fails if state 3 does not show a CalcScreen.
				calc = (CalcScreen) Phone.current();
				calc.setText("");
			}
		});
	}

	// types the entry, confirms it and gives the answer the history shows
	private static String answer(String entry) {
		Phone.type(entry);
		Phone.press(Phone.FIRE);
		String screen = Phone.screen();
		// The history shows the entry, then a line starting with '>' that holds the answer. For
		// "2+3*4\n>14\n" this returns "14". The answer line must end with a newline, or indexOf
		// returns -1 and substring throws.
		assertTrue(screen, screen.contains(entry + "\n>"));
		int start = screen.lastIndexOf("\n>") + 2;
		return screen.substring(start, screen.indexOf('\n', start));
	}

	@Test
	public void startsWithTheSplashAndAKeyOpensTheCalculator() throws Exception {
		assertTrue(Phone.splash, Phone.splash.contains("www.app.example\nНормальное издание\n"));
		assertTrue(Phone.splash, Phone.splash.contains("нажмите кнопку"));
		assertTrue(Phone.first instanceof CalcScreen);
		// a pause and resume by the system, as for a call, keeps the running program
		MIDletAccess midlet = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		// Pausing and resuming the app must not bring back the splash, and the same calculator
		// must stay current.
		midlet.pauseApp();
		midlet.startApp();
		Phone.screen();
		assertTrue(!(Phone.display().getCurrent() instanceof SplashCanvas));
		assertSame(calc, Phone.current());
	}

	@Test
	public void evaluatesEntries() {
		assertEquals("14", answer("2+3*4"));
		assertEquals("14", answer("2(3+4)"));
		// Power binds tighter than the leading minus, so the result is -(2^2).
		assertEquals("-4", answer("-2^2"));
		assertEquals("4", answer("sqrt(16)"));
		assertEquals("0", answer("sin(pi)"));
		assertEquals("0.3333333333333333", answer("1/3"));
		assertEquals("", calc.getText());
	}

	@Test
	public void editsAtTheCursorAndDeletesWhileTheKeyIsHeld() {
		Phone.type("1234");
		// Two LEFT presses put the cursor after "12", and SOFT_RIGHT deletes the character before
		// it, giving "134". Typing "5" inserts at the cursor, giving "1534". Holding the key
		// repeats the delete, removing "5" and then "1".
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("134", calc.getText());
		Phone.type("5");
		assertEquals("1534", calc.getText());
		Phone.hold(Phone.SOFT_RIGHT, 700);
		assertEquals("34", calc.getText());
	}

	@Test
	public void keepsVariablesAndTheLastAnswer() {
		answer("a=5");
		assertEquals("10", answer("a*2"));
		// ans holds 10 from the line before.
		assertEquals("11", answer("ans+1"));
	}

	@Test
	public void showsErrorsAndReturnsWithTheEntryKept() throws Exception {
		String[][] cases = { { "(2+3", "Can not match parantheses!" },
				{ "2+", "The following operator has a bad operand: +" },
				{ "exp(1)", "This function is not in the Normal version only in College version: exp" } };
		for (int i = 0; i < cases.length; i++) {
			calc.setText("");
			Phone.type(cases[i][0]);
			Phone.press(Phone.FIRE);
			// Newlines are replaced because the message screen wraps long messages over several
			// lines.
			assertTrue(Phone.screen(), Phone.screen().replace('\n', ' ').contains(cases[i][1]));
			// SOFT_RIGHT is Back on the message screen. It returns to the calculator with the
			// entry still in place.
			Phone.press(Phone.SOFT_RIGHT);
			assertSame(calc, Phone.current());
			assertEquals(cases[i][0], calc.getText());
		}
	}

	@Test
	public void insertsFromTheFunctionMenu() {
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.screen().startsWith("Тригонометрия\nГипербола\n"));
		// The first FIRE opens "Тригонометрия", and the second inserts its first entry.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertSame(calc, Phone.current());
		assertEquals("sin(", calc.getText());

		// Back in a sub-menu returns to its parent with the sub-menu selected
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.screen().startsWith("sh\nch\n"));
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.screen().startsWith("Тригонометрия\nГипербола\n"));
		// Index 1 is "Гипербола", the sub-menu just left.
		assertEquals(1, ((unnamed.Screen) Phone.current()).getSelectedIndex());

		// "Назад" at the top returns to the calculator unchanged
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(calc, Phone.current());
		assertEquals("sin(", calc.getText());
	}
}
