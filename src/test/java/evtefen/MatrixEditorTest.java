/*
 * Drives the matrix editor through the emulated phone's keys. Each test shows a fresh editor on
 * the emulator's event thread, types rows with the keypad and confirms them with fire. It picks
 * entries of the operations menu by counting down presses, then checks the painted screen text,
 * and checks that the editor is current again after a result or a dismissed message.
 */
package evtefen;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.Phone;

/** The matrix editor on the phone's keys. */
public class MatrixEditorTest {
	/**
	 * Set on the event thread in showNewEditor and read later on the test thread. Phone.run waits
	 * for its runnable to finish, so the field is set before any test body runs.
	 */
	private MatrixEditor editor;

	@Before
	public void showNewEditor() {
		Phone.start();
		// The editor must be built and shown on the emulator's event thread. Phone.run blocks
		// until that is done.
		Phone.run(new Runnable() {
			public void run() {
				editor = new MatrixEditor();
				editor.show();
			}
		});
	}

	// types the rows, a new row on down, and confirms them
	private static void confirm(String[] rows) {
		// Every row after the first is preceded by DOWN, which starts a new row. The one FIRE at
		// the end confirms the whole matrix.
		for (int i = 0; i < rows.length; i++) {
			if (i > 0)
				Phone.press(Phone.DOWN);
			Phone.type(rows[i]);
		}
		Phone.press(Phone.FIRE);
	}

	private static void assertShows(String text) {
		String screen = Phone.screen();
		// Newlines become spaces so that a phrase drawn across several lines still matches. The
		// whole screen is the failure message.
		assertTrue(screen, screen.replace('\n', ' ').contains(text));
	}

	@Test
	public void transposes() {
		confirm(new String[] { "1 2", "3 4" });
		// Confirming a matrix lists the operations menu, with the transpose entry highlighted
		// first.
		assertShows("Перестановка Умножить Решить Инверсия Определитель Операции");
		// FIRE on the first entry transposes and returns to the editor, so [[1,2],[3,4]] reads
		// back as 1 3 / 2 4.
		Phone.press(Phone.FIRE);
		assertSame(editor, Phone.current());
		assertShows("1 3 2 4 Матрица");
	}

	@Test
	public void startsANewDigitAfterAMove() {
		// The second '1' follows a DOWN, so it starts a new entry instead of cycling the same key.
		// Confirming and then transposing turns the column 1 / 1 into the single row "1 1".
		Phone.press('1');
		Phone.press(Phone.DOWN);
		Phone.press('1');
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertShows("1 1 Матрица");
	}

	@Test
	public void multipliesByTheNextMatrix() {
		confirm(new String[] { "1 2", "3 4" });
		// One DOWN selects the second entry, multiply. The next confirm enters the right operand,
		// so [[1,2],[3,4]]×[[0,1],[1,0]] = [[2,1],[4,3]].
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		confirm(new String[] { "0 1", "1 0" });
		assertSame(editor, Phone.current());
		assertShows("2 1 4 3 Матрица");
	}

	@Test
	public void showsProductsPastTheIntRangeAndBelowAThousandthAndReadsThemAgain() {
		confirm(new String[] { "100000" });
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		confirm(new String[] { "100000" });
		// 100000 × 100000 = 10^10 is past the int maximum of 2147483647, yet it is shown in full.
		assertShows("10000000000 Матрица");
		// Clears the editor directly from the test thread between the two cases.
		editor.setText("");
		confirm(new String[] { "0.01" });
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		confirm(new String[] { "0.01" });
		// 0.01 × 0.01 = 1e-4 is shown in exponent form. Transposing this 1×1 result then has to
		// read "1.0E-4" back as the same value.
		assertShows("1.0E-4 Матрица");
		Phone.press(Phone.FIRE);
		assertShows("Операции");
		Phone.press(Phone.FIRE);
		assertShows("1.0E-4 Матрица");
	}

	@Test
	public void refusesCollegeOperationsInTheNormalEdition() {
		// Rows 2 to 4 of the menu are refused in the normal edition. SOFT_RIGHT dismisses the
		// message back to the editor, and setText("") empties it for the next row.
		for (int row = 2; row <= 4; row++) {
			confirm(new String[] { "1 2", "3 4" });
			for (int i = 0; i < row; i++)
				Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE);
			assertShows("Эта функция недоступна в нормальной версии только в колледже версии!");
			Phone.press(Phone.SOFT_RIGHT);
			assertSame(editor, Phone.current());
			editor.setText("");
		}
	}

	@Test
	public void reportsBadRows() {
		// FIRE with nothing typed reports empty matrices.
		Phone.press(Phone.FIRE);
		assertShows("Пустые матрицы!");
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(editor, Phone.current());
		// Rows of two entries and one entry report the mismatch between rows 1 and 2. After
		// dismissal the typed entries are still in the editor.
		confirm(new String[] { "1 2", "3" });
		assertShows("Число элементов в 1. и 2. строки не равны!");
		Phone.press(Phone.SOFT_RIGHT);
		assertSame(editor, Phone.current());
		assertShows("1 2 3 Матрица");
	}
}
