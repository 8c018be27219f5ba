package unnamed;

/**
 * The calculator's variables, last answer and edition flag, and the entry
 * points that turn a typed line into an answer or a graph program.
 */
public final class FunctionTable {
    public static VariableTable variables = new VariableTable();
    private static boolean normal = true;

    public static boolean isNormal() {
        return normal;
    }

    public static void setNormal(boolean isNormal) {
        normal = isNormal;
    }

    public static double lastAnswer() {
        return variables.getValue();
    }

    public static RpnProgram parse(String text) {
        return new RpnProgram(ExpressionParser.parse(text));
    }

    /**
     * Evaluates one calculator line: "name=expr" stores the expression, diff,
     * taylor and fourier answer with a formula, anything else with its value.
     */
    public static String evaluate(String text) {
        Expression e = ExpressionParser.parse(text);
        Expression result;
        if (e.hasOp(MathOp.EQUALS) && e.getChild(0).isVar()) {
            variables.setVariable(e.getChild(0).getVar(), e.getChild(1));
            return e.getChild(1).toFormula();
        } else if (e.hasOp(MathOp.DIFF)) {
            result = ExprOps.derivative(e.getChild(0));
            ExprOps.simplify(result);
            ExprOps.canonicalizeSign(result);
            return result.toFormula();
        } else if (e.hasOp(MathOp.TAYLOR)) {
            result = Calculus.taylorSeries(e.getChild(0), ExprOps.evaluate(e.getChild(1)),
                    (int) ExprOps.evaluate(e.getChild(2)));
            return result.toFormula();
        } else if (e.hasOp(MathOp.FOURIER)) {
            result = Calculus.fourierSeries(e.getChild(0), (int) ExprOps.evaluate(e.getChild(1)));
            return result.toFormula();
        }
        double value = ExprOps.evaluate(e);
        variables.setValue(value);
        Accumulator acc = new Accumulator();
        acc.setValue(value);
        return acc.format(new DisplayOptions());
    }
}
