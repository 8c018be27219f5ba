/*
 * Builds small matrices from row arrays and checks products, linear solutions, inverses and
 * determinants. It also checks least-squares solutions from QRDecomposition, comparing each row
 * with a tolerance of 1e-12.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Matrix products, solutions, inverses, determinants and QRDecomposition. */
public class MatrixTest {

	static Matrix m(double[][] a) {
		// Takes the column count from the first row, so the array must have at least one row.
		return new Matrix(a, a.length, a[0].length);
	}

	static void assertMatrix(double[][] expected, Matrix actual) {
		assertEquals(expected.length, actual.getRowCount());
		for (int i = 0; i < expected.length; i++) {
			// The row count is checked first, then each row's entries, which also covers the
			// column count.
			assertArrayEquals(expected[i], actual.getArray()[i], 1e-12);
		}
	}

	/**
	 * Any RuntimeException passes, as long as it carries a message.
	 */
	static void assertFails(Runnable r) {
		try {
			r.run();
			fail();
		} catch (RuntimeException e) {
			assertNotNull(e.getMessage());
		}
	}

	@Test
	public void products() {
		assertMatrix(new double[][] { { 2, 1 }, { 4, 3 } },
				m(new double[][] { { 1, 2 }, { 3, 4 } }).times(m(new double[][] { { 0, 1 }, { 1, 0 } })));
		// A 1×2 matrix times a 1×2 matrix does not fit and must fail.
		assertFails(() -> m(new double[][] { { 1, 2 } }).times(m(new double[][] { { 1, 2 } })));
	}

	@Test
	public void solveAndInverse() {
		double[][] a = { { 2, 1 }, { 1, -1 } };
		// 2x+y = 5 and x−y = 1 give x = 2, y = 1. Afterwards a's first row must still be {2, 1}.
		assertMatrix(new double[][] { { 2 }, { 1 } }, m(a).solve(m(new double[][] { { 5 }, { 1 } })));
		// the operands are left as they were
		assertArrayEquals(new double[] { 2, 1 }, a[0], 0.0);
		// [[2,1],[1,1]] has determinant 1, so its inverse is [[1,−1],[−1,2]].
		assertMatrix(new double[][] { { 1, -1 }, { -1, 2 } }, m(new double[][] { { 2, 1 }, { 1, 1 } }).inverse());
		// rank-deficient: exactly, and only to rounding error
		assertFails(() -> m(new double[][] { { 1, 2 }, { 2, 4 } }).solve(m(new double[][] { { 3 }, { 6 } })));
		assertFails(() -> m(new double[][] { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 } }).inverse());
		assertFails(() -> m(new double[][] { { 1, 2, 3 } }).inverse());
	}

	@Test
	public void determinants() {
		// 1·4 − 2·3 = −2. The anti-diagonal 2,3,4 gives −24, with the sign from one row swap.
		// [[1..9]] must come out exactly 0.
		assertEquals(-2.0, new MatrixDecomposition(m(new double[][] { { 1, 2 }, { 3, 4 } })).determinant(), 0.0);
		assertEquals(-24.0, new MatrixDecomposition(m(new double[][] { { 0, 0, 2 }, { 0, 3, 0 }, { 4, 0, 0 } }))
				.determinant(), 1e-12);
		assertEquals(0.0, new MatrixDecomposition(m(new double[][] { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 } }))
				.determinant(), 0.0);
	}

	@Test
	public void leastSquares() {
		// line through (0,1), (1,2), (2,4): y = 5/6 + 1.5x
		Matrix a = m(new double[][] { { 1, 0 }, { 1, 1 }, { 1, 2 } });
		// The normal equations 3a+3b = 7 and 3a+5b = 10 give b = 1.5 and a = 5/6.
		assertMatrix(new double[][] { { 5.0 / 6 }, { 1.5 } },
				new QRDecomposition(a).solve(m(new double[][] { { 1 }, { 2 }, { 4 } })));
		// A one-row system with a two-row right side must fail.
		assertFails(() -> new QRDecomposition(m(new double[][] { { 1 } })).solve(new Matrix(2, 1)));
	}
}
