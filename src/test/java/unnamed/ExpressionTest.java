/*
 * Checks the calculator line and the expression library through their public entry points.
 * FunctionTable.evaluate answers text lines, keeps variables and the last answer, and throws
 * RuntimeExceptions whose messages are compared. FunctionTable.parse yields programs evaluated at
 * an x. The derivative, simplify and canonicalizeSign steps are checked by their formula text. The
 * number formats and Rational arithmetic are checked on their own.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Parsing and evaluation, the calculator line, graph programs, derivative and simplification, formats, Rational. */
public class ExpressionTest {

	static Expression x() {
		return new Expression('x');
	}

	static Expression pow(Expression base, long n) {
		return new Expression(MathOp.POW, new Expression[] { base, new Expression(n) });
	}

	/** A derivative as the calculator's diff answers it. */
	static Expression diff(Expression e) {
		// The three steps change d in place, in the order the calculator's diff uses.
		Expression d = ExprOps.derivative(e);
		ExprOps.simplify(d);
		ExprOps.canonicalizeSign(d);
		return d;
	}

	static String calc(String line) {
		return FunctionTable.evaluate(line);
	}

	static double eval(String text) {
		return ExprOps.evaluate(ExpressionParser.parse(text));
	}

	/**
	 * Returns the message of the RuntimeException the line throws, and fails the test when none is
	 * thrown.
	 */
	static String error(String line) {
		try {
			FunctionTable.evaluate(line);
		} catch (RuntimeException e) {
			return e.getMessage();
		}
		fail("no error for " + line);
		return null;
	}

	@Test
	public void calculatorRoundsAnswers() {
		// 16 significant digits, rounded: not 0.30000000000000004
		assertEquals("0.3", calc("0.1+0.2"));
		// 10^40 comes back in the short exponent form "1E40".
		assertEquals("1E40", calc("10^40"));
	}

	@Test
	public void parsedEvaluation() {
		// 2(3+4) multiplies implicitly to 14. 3−2−1 groups from the left to 0, not 2. In 2^-1*12
		// the minus belongs to the exponent, so 0.5 × 12 = 6. An empty line evaluates to 0.
		assertEquals(14.0, eval("2(3+4)"), 0.0);
		assertEquals(0.0, eval("3-2-1"), 0.0);
		assertEquals(6.0, eval("2^-1*12"), 0.0);
		assertEquals(2.0 * Math.PI, eval("2pi"), 0.0);
		assertEquals(1.0, eval("ln(e)"), 0.0);
		assertEquals(0.0, eval(""), 0.0);
	}

	@Test
	public void variablesAndLastAnswer() {
		assertEquals("5", calc("a=5"));
		// a variable keeps its expression, worked out when used
		calc("b=a*a");
		calc("a=3");
		// b is worked out from a's current value, 3 × 3 = 9, and that answer becomes the last
		// answer.
		assertEquals("9", calc("b"));
		assertEquals(9.0, FunctionTable.lastAnswer(), 0.0);
	}

	@Test
	public void errorMessages() {
		// An unmatched bracket, an empty argument and an unknown character each have their own
		// message.
		assertEquals("Can not match parantheses!", error("2)+(3"));
		assertEquals("Синтаксическая ошибка.", error("sin()"));
		assertEquals("Character error:#", error("2#3"));
		String[] college = { "exp(1)", "diff(x)", "int(x,0,1)", "taylor(x,0,1)", "fourier(x,1)", "solve(x=1)",
				"gcd(4,6)", "log(2)", "sh(1)" };
		for (int i = 0; i < college.length; i++) {
			// The function name is the text before '(', appended to the college-only message.
			String name = college[i].substring(0, college[i].indexOf('('));
			assertEquals("This function is not in the Normal version only in College version: " + name,
					error(college[i]));
		}
	}

	@Test
	public void graphPrograms() {
		// x²+sin x at 2 is 4 + sin 2. x^(−2) at 2 is 0.25, and x^0.5 at 9 is 3.
		assertEquals(4 + Math.sin(2), FunctionTable.parse("x^2+sin(x)").evaluate(2), 1e-15);
		assertEquals(0.25, FunctionTable.parse("x^(-2)").evaluate(2), 0.0);
		assertEquals(3.0, FunctionTable.parse("x^0.5").evaluate(9), 0.0);
		// a stored function of x inside a graph
		calc("c=x+1");
		// c = x+1 evaluated at x = 2 is 3, so 2c is 6.
		assertEquals(6.0, FunctionTable.parse("2c").evaluate(2), 0.0);
	}

	@Test
	public void derivativeAndSimplification() {
		Expression d = diff(pow(x(), 3));
		// d(x³) = 3x², which is 12 at x = 2. d(√x) = 1/(2√x), which is 0.25 at x = 4.
		assertEquals("3*x^2", d.toFormula());
		assertEquals(12.0, new RpnProgram(d).evaluate(2), 0.0);
		assertEquals(0.25, new RpnProgram(diff(new Expression(MathOp.SQRT, x()))).evaluate(4), 0.0);
		Expression e = ExprUtils.makeBinary(MathOp.TIMES, new Expression(2L),
				ExprUtils.makeBinary(MathOp.PLUS, x(), new Expression(1L)));
		ExprOps.simplify(e);
		// 2(x+1) is distributed to 2x+2.
		assertEquals("2*x+2", e.toFormula());
		e = ExprUtils.makeBinary(MathOp.TIMES, ExprUtils.makeBinary(MathOp.DIVIDE, new Expression(2L), new Expression(3L)),
				ExprUtils.makeBinary(MathOp.PLUS, x(), new Expression(1L)));
		ExprOps.simplify(e);
		ExprOps.canonicalizeSign(e);
		// (2/3)(x+1) becomes 2x/3 + 2/3 once the signs are put in canonical form.
		assertEquals("2*x/3+2/3", e.toFormula());
		// a power of two integers is worked out: d(x/2^3) = 1/8, not 1/2
		assertEquals("1/8", diff(ExprUtils.makeBinary(MathOp.DIVIDE, x(), pow(new Expression(2L), 3))).toFormula());
		// d(1/x) is written as −x^(−2).
		assertEquals("-x^(-2)", diff(ExprUtils.makeBinary(MathOp.DIVIDE, new Expression(1L), x())).toFormula());
		// The product rule on sin·cos gives cos² − sin².
		assertEquals("cos(x)^2-sin(x)^2", diff(ExprUtils.makeBinary(MathOp.TIMES,
				new Expression(MathOp.SIN, x()), new Expression(MathOp.COS, x()))).toFormula());
		// frac(2x)' = 2
		assertEquals(2.0, new RpnProgram(diff(new Expression(MathOp.FRAC,
				ExprUtils.makeBinary(MathOp.TIMES, new Expression(2L), x())))).evaluate(0.3), 0.0);
		try {
			// abs has no derivative rule, so an EvalException names it.
			ExprOps.derivative(new Expression(MathOp.ABS, x()));
			fail();
		} catch (EvalException ex) {
			assertEquals("The following function could not be derivated: abs", ex.getMessage());
		}
	}

	@Test
	public void narrowFormats() {
		DisplayOptions o = new DisplayOptions();
		o.maxLength = 4;
		o.significantDigits = 2;
		Accumulator a = new Accumulator();
		a.setValue(12345);
		// With room for 4 characters and 2 significant digits, 12345 becomes "1E4" in exponent
		// form. 9.96 rounds to 10 and stays plain.
		assertEquals("1E4", a.format(o));
		assertTrue(a.isExponential());
		a.setValue(9.96);
		assertEquals("10", a.format(o));
		assertFalse(a.isExponential());
		o.maxLength = 6;
		o.significantDigits = 16;
		o.decimalPoint = ',';
		a.setValue(Math.PI);
		// With 6 characters and a comma point, π shows as 3,1416. −1/3e5 ≈ −3.33e−6 shows as
		// "−3E-6".
		assertEquals("3,1416", a.format(o));
		a.setValue(-1 / 3e5);
		assertEquals("-3E-6", a.format(o));
	}

	@Test
	public void rationals() {
		Rational r = new Rational(1, 2);
		r.add(new Rational(1, 3));
		// 1/2 + 1/3 = 5/6, and 5/6 × (−3/5) = −15/30 = −1/2. 4/−6 is reduced with the sign moved
		// to the numerator, −2/3. A zero denominator throws IllegalArgumentException.
		assertEquals("5/6", r.toString());
		r.multiply(new Rational(-3, 5));
		assertEquals("-1/2", r.toString());
		assertEquals("-2/3", new Rational(4, -6).toString());
		assertEquals("0", new Rational(0, 5).toString());
		try {
			new Rational(1, 0);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
