/*
 * Numeric calculus over Expression trees: root finding through ExprOps.findRoot, Gauss–Legendre
 * integration, and symbolic Taylor and Fourier series assembled from repeated derivatives and
 * numeric integrals. solve and integrate compile the tree once into an RpnProgram for repeated
 * evaluation, while evaluateAt walks the tree recursively, resolving other variables through
 * FunctionTable.variables and nested solve/int nodes.
 */
package unnamed;

public final class Calculus {

	
	
	/**
	 * Passes fixed start values 3.0 and 1.0, an iteration limit of 30 and tolerance 1e-6.
	 */
	public static double solve(Expression f) {
		final double epsilon = 1.0E-6;
		double x = 3.0;
		double y = 1.0;
		int n = 30;
		RpnProgram p = new RpnProgram(f);
		return ExprOps.findRoot(p, x, y, n, epsilon);
	}
	


	
	// 20-point Gauss-Legendre quadrature, applied on chunks no wider than 20
	public static double integrate(Expression f, double start, double end) {
		// Wide ranges are split recursively, e.g. [0,50] becomes [0,20] + [20,40] + [40,50].
		// Reversed bounds are never split.
		if (end - start > 20.0) {
			return integrate(f, start, start+20.0) + integrate(f, start+20.0, end);
		}
		// Only the positive half of the symmetric nodes is stored; each is used at +t and −t
		// below.
		double[] nodes = {0.07652652113349734, 0.22778585114164507, 0.37370608871541955, 0.5108670019508271,
				0.636053680726515, 0.7463319064601508, 0.8391169718222188, 0.912234428251326, 0.9639719272779138,
				0.9931285991850949 };
		double[] weights = {0.15275338713072584, 0.14917298647260374, 0.14209610931838204, 0.13168863844917664,
				0.11819453196151841, 0.10193011981724044, 0.08327674157670475, 0.06267204833410907, 0.04060142980038694,
				0.017614007139152118 };
		double range = end - start;
		double result = 0.0;
		RpnProgram p = new RpnProgram(f);
		for (int i = 0; i < nodes.length; i++) {
			// Maps a node t from [-1,1] onto [start,end] as (range·t + start + end)/2.
			result += p.evaluate((range * nodes[i] + start + end) * 0.5) * weights[i];
			result += p.evaluate((-range * nodes[i] + start + end) * 0.5) * weights[i];
		}
		// Multiplying by range/2 rescales the [-1,1] weights to the real interval width.
		return result * range * 0.5;
	}
	
	
	

	/**
	 * Builds f(a) + Σ f⁽ⁱ⁾(a)(x−a)ⁱ/i! for i up to terms, skipping zero coefficients; e.g. eˣ at 0
	 * with 2 terms gives 1 + x + x²/2!. Negative terms yields constant 0.
	 */
	public static Expression taylorSeries(Expression f, double xLevel, int terms)
	{
		if (terms < 0) {
			return new Expression(0L);
		}
		Expression ex = new Expression(MathOp.PLUS);
		Expression tmp = f;
		// The constant term is added even when it is zero.
		ex.addChild(new Expression(evaluateAt(tmp, xLevel)));
		for (int i = 1; i <= terms; i++)
		{
			tmp = ExprOps.derivative(tmp);
			double c = evaluateAt(tmp, xLevel);
			if (c != 0.0)
			{
				Expression xterm;
				if (xLevel == 0.0)
					xterm = new Expression('x');
				else
					xterm = new Expression(MathOp.MINUS, new Expression[] { new Expression('x'), new Expression(xLevel) });
				
				if (i > 1)
				{
					xterm = new Expression(MathOp.POW, new Expression[] { xterm, new Expression((long) i) });
				}
				// A coefficient of exactly 1 is left out rather than written as a product.
				if (c != 1.0)
				{
					xterm = ExprUtils.makeScaled(MathOp.TIMES, c, xterm);
				}
				if (i > 1)
				{
					xterm = ExprUtils.makeBinary(MathOp.DIVIDE, xterm, new Expression(MathOp.FACTORIAL, new Expression(i)));
				}
				ex.addChild(xterm);
			}
		}
		return ex;
	}
	
	


	public static Expression fourierSeries(Expression fx, int terms)
	{
		if (terms < 0) {
			return new Expression(0L);
		}
		Expression ex = new Expression(MathOp.PLUS);
		// n and func are shared nodes inside tmp, so changing n or func's operator changes the
		// integrand in place.
		Expression n = new Expression(1L);
		Expression func = new Expression(MathOp.COS, ExprUtils.makeBinary(MathOp.TIMES, n, new Expression('x')));
		Expression tmp = ExprUtils.makeBinary(MathOp.TIMES, fx, func);
		// Mean value over one period [0, 2π], e.g. f = 3 gives a0 = 3.
		double a0 = integrateFromZero(fx, 0, Math.PI * 2) / (Math.PI * 2);
		if (a0 != 0.0) ex.addChild(new Expression(a0));
		
		for (int i = 1; i <= terms; i++)
		{
			n.setInt(i);
			func.setOp(MathOp.COS);
			// copy() freezes the current cos(n·x) so later mutation of func does not alter stored
			// terms.
			Expression an = ExprUtils.makeScaled(MathOp.TIMES, integrateFromZero(tmp, 0, Math.PI * 2) / Math.PI, func.copy());
			ex.addChild(an);
			// Switching the shared node to SIN turns the same integrand into f·sin(n·x) for bₙ.
			func.setOp(MathOp.SIN);
			Expression bn = ExprUtils.makeScaled(MathOp.TIMES, integrateFromZero(tmp, 0, Math.PI * 2) / Math.PI, func.copy());
			ex.addChild(bn);
		}
		return ex;
	}
			
		
	private static double integrateFromZero(Expression fx, double a, double b)
	{
		Accumulator acc = new Accumulator();
		acc.setValue(Calculus.integrate(fx, 0, b));
		acc.setDigits(24);
		return acc.getValue();
	}
	
	
	/**
	 * Recursive evaluator: constants return themselves, x returns the argument, SOLVE and INT
	 * nodes are computed numerically, and any other node evaluates its children then applies its
	 * operator.
	 */
	private static double evaluateAt(Expression ex, double x)
	{
		if (ex.isInt())
		{
			return ex.getInt();
		}
		if (ex.isReal())
		{
			return ex.getReal();
		}
		if (ex.isVar())
		{
			if (ex.getVar() == 'x')
			{
				return x;
			}
			else
			{
				// A variable not set yields 0.0; a set one is evaluated with the same x, so
				// definitions in terms of x follow it.
				Expression userData = FunctionTable.variables.getVariable(ex.getVar());
				if (userData == null)
				{
					return 0.0;
				}
				else
				{
					return Calculus.evaluateAt(userData, x);
				}
			}
		}
		if (ex.hasOp(MathOp.SOLVE))
		{
			return Calculus.solve(ex);
		}
		if (ex.hasOp(MathOp.INT))
		{
			Accumulator acc = new Accumulator();
			acc.setValue(Calculus.integrate(ex.getChild(0), 
					Calculus.evaluateAt(ex.getChild(1), x), 
					Calculus.evaluateAt(ex.getChild(2), x)));
			acc.setDigits(24);
			return acc.getValue();
		}
		double[] operands = new double[ex.childCount()];
		for (int i = 0; i < ex.childCount(); i++)
		{
			operands[i] = Calculus.evaluateAt(ex.getChild(i), x);
		}
		return ex.getOp().evaluate(operands);
	}
	
	
	
}
