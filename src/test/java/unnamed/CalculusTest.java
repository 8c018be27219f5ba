/*
 * Builds expression trees by hand and checks the numbers they evaluate to for integrals and roots.
 * It also checks the formula text of Taylor and Fourier series built from them.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Integrals, roots, Taylor and Fourier series. */
public class CalculusTest {

	/**
	 * One shared variable node, reused as an operand in many trees.
	 */
	static final Expression X = new Expression('x');

	static Expression square(Expression e) {
		return new Expression(MathOp.POW, new Expression[] { e, new Expression(2L) });
	}

	/**
	 * The bounds are stored as integer constant nodes after the integrand.
	 */
	static Expression integral(Expression f, long a, long b) {
		return new Expression(MathOp.INT, new Expression[] { f, new Expression(a), new Expression(b) });
	}

	@Test
	public void integrals() {
		// ∫₀³ x² dx = 27/3 = 9 and ∫₀¹ x dx = 1/2, both expected with no error at all.
		assertEquals(9.0, ExprOps.evaluate(integral(square(X), 0, 3)), 0.0);
		assertEquals(0.5, ExprOps.evaluate(integral(X, 0, 1)), 0.0);
		// a range wider than 20 is summed in pieces
		assertEquals(9000.0, Calculus.integrate(square(X), 0, 30), 1e-9);
	}

	@Test
	public void roots() {
		Expression equation = ExprUtils.makeBinary(MathOp.EQUALS, square(X), new Expression(4L));
		// SOLVE on x² = 4 is expected to find the root 2.
		assertEquals(2.0, ExprOps.evaluate(new Expression(MathOp.SOLVE, equation)), 1e-9);
		// x^2+1 has no root
		RpnProgram none = new RpnProgram(ExprUtils.makeBinary(MathOp.PLUS, square(X), new Expression(1L)));
		// findRoot answers NaN when it finds no root.
		assertTrue(Double.isNaN(ExprOps.findRoot(none, 3, 1, 30, 1e-6)));
	}

	@Test
	public void taylorSeries() {
		// sin about 0 up to order 5 keeps the zero constant term and writes the negative
		// coefficient in brackets.
		assertEquals("0+x+(-1)*x^3/3!+x^5/5!", Calculus.taylorSeries(new Expression(MathOp.SIN, X), 0, 5).toFormula());
		// x² about 1 is 1 + 2(x−1) + 2(x−1)²/2!, since f(1)=1, f'(1)=2 and f''=2.
		assertEquals("1+2*(x-1)+2*(x-1)^2/2!", Calculus.taylorSeries(square(X), 1, 3).toFormula());
		// A negative order gives the formula "0".
		assertEquals("0", Calculus.taylorSeries(X, 0, -1).toFormula());
	}

	@Test
	public void fourierSeries() {
		Expression f = Calculus.fourierSeries(X, 2);
		// For f = x with two terms, a0 shows as 3.1416, b1 = −2 and b2 = −1. At x = 1 the series
		// is π − 2 sin 1 − sin 2.
		assertEquals("3.1416+0*cos(1*x)+(-2)*sin(1*x)+0*cos(2*x)+(-1)*sin(2*x)", f.toFormula());
		assertEquals(Math.PI - 2 * Math.sin(1) - Math.sin(2), new RpnProgram(f).evaluate(1), 1e-6);
	}
}
