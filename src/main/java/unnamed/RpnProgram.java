/*
 * Compiles an Expression tree once into a postfix token list and evaluates it many times for one
 * variable's value. flatten walks the tree depth-first and emits Double literals, Byte codes, and
 * nested RpnProgram objects for SOLVE; evaluate replays these tokens on a stack. Constant subtrees
 * are folded during compilation. Other variables are replaced by their FunctionTable.variables
 * definitions at construction, so later changes to them are not seen. evaluate reuses two argument
 * arrays held by the instance, so calls on one instance share them.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * A program in reverse polish notation (RPN). Fast to evaluate.
 */
public final class RpnProgram {
    // Special token codes
    private static final byte RPN_ARG = 0;
    /**
     * Special codes are zero or negative, below NEGATIVE's 3, so evaluate's switch can tell them
     * from MathOp codes.
     */
    private static final byte RPN_INT_POW = -1;
    private static final byte RPN_SQRT = -2;

    /**
     * Reused for one- and two-argument calls, so applyFunction receives the same array object on
     * each call.
     */
    private double[] singleArg = new double[1];
    private double[] pairArgs = new double[2];
    private char variable;
    private Vector tokens = new Vector();

    public RpnProgram(Expression expr) {
        this(expr, 'x');
    }

    /**
     * Lets SOLVE compile its body with 'y' as the variable.
     */
    private RpnProgram(Expression expr, char var) {
        this.variable = var;
        flatten(expr);
    }

    private void flatten(Expression expr) {
        Expression replacement;
        // Push constants and variables
        if (expr.isInt()) {
            this.tokens.addElement(new Double(expr.getInt()));
            return;
        }
        if (expr.isReal()) {
            this.tokens.addElement(new Double(expr.getReal()));
            return;
        }
        if (expr.isVar()) {
            // Push argument value onto the stack
            if (expr.getVar() == variable) {
                this.tokens.addElement(new Byte(RPN_ARG));
            } else {
                // A defined variable is compiled inline from its expression, recursively.
                replacement = FunctionTable.variables.getVariable(expr.getVar());
                if (replacement != null) {
                    flatten(replacement);
                } else {
                    // Undefined variable; just replace with 0
                    this.tokens.addElement(new Double(0.0));
                }
            }
            return;
        }
        // Evaluate if no variable
        if (!ExprUtils.containsVariable(expr)) {
            // Constant subtrees are evaluated once here, so evaluate sees only a literal.
            this.tokens.addElement(new Double(ExprOps.evaluate(expr)));
            return;
        }
        byte code = expr.getOp().getCode();
        Vector children = expr.getItems();
        // Check for special cases
        Vector replacedTokens = null;
        // Powers with a constant integer or 1/2 exponent get their own tokens
        if (code == MathOp.POW && !ExprUtils.containsVariable((Expression)children.elementAt(1))) {
            double number = ExprOps.evaluate((Expression)children.elementAt(1));
            if (Math.floor(number) == number) {
                flatten((Expression)children.elementAt(0));
                replacedTokens = new Vector();
                replacedTokens.addElement(new Double(number));
                replacedTokens.addElement(new Byte(RPN_INT_POW));
            } else if (number == 0.5) {
                flatten((Expression)children.elementAt(0));
                replacedTokens = new Vector();
                replacedTokens.addElement(new Byte(RPN_SQRT));
            }
        } else if (code == MathOp.SOLVE) {
            replacedTokens = new Vector();
            // Only the first child is emitted, as a nested program in 'y', followed by the SOLVE
            // code with no argument count.
            replacedTokens.addElement(new RpnProgram((Expression)children.elementAt(0), 'y'));
            replacedTokens.addElement(new Byte(MathOp.SOLVE));
        }
        if (replacedTokens != null) {
            for (int i=0;i<replacedTokens.size();++i) {
                this.tokens.addElement(replacedTokens.elementAt(i));
            }
            return;
        }
        // Flatten children
        for (int i = 0; i < expr.childCount(); ++i) {
            flatten(expr.getChild(i));
        }
        // Add function code
        this.tokens.addElement(new Double(expr.childCount()));
        this.tokens.addElement(new Byte(expr.getOp().getCode()));
    }

    public final double evaluate(double x) {
        Double a, b;
        Object tok;
        Stack stack = new Stack();
        for (int i = 0; i < this.tokens.size(); ++i) {
            tok = this.tokens.elementAt(i);
            // Determine if token is a function, constant or the argument
            if (!(tok instanceof Byte)) {
                stack.push(tok);
                continue;
            }
            byte code = ((Byte)tok).byteValue();
            // Check for special codes
            switch (code) {
                case RPN_ARG:
                    stack.push(new Double(x));
                    break;
                case RPN_INT_POW: {
                    b = (Double)stack.pop();
                    a = (Double)stack.pop();
                    double exponent = b.doubleValue();
                    double base = a.doubleValue();
                    // Negative exponent: use the reciprocal of the base
                    if (exponent < 0.0) {
                        base = 1.0 / base;
                        exponent = -exponent;
                    }
                    double d = 1.0;
                    for (int j=0;j<exponent;++j) {
                        d *= base;
                    }
                    stack.push(new Double(d));
                    break;
                }
                case RPN_SQRT:
                    stack.push(new Double(
                            Math.sqrt(((Double)stack.pop()).doubleValue())
                    ));
                    break;
                case MathOp.SOLVE: {
                    RpnProgram program = (RpnProgram)stack.pop();
                    // The nested program is passed to ExprOps.findRoot with fixed arguments, and
                    // the returned root replaces it on the stack.
                    stack.push(new Double(ExprOps.findRoot(program,0.0,1.0,20,0.0001)));
                    break;
                }
                default: {
                    int argCount = ((Double)stack.pop()).intValue();
                    double[] array;
                    if (argCount == 1) {
                        array = this.singleArg;
                    } else if (argCount == 2) {
                        array = pairArgs;
                    } else {
                        array = new double[argCount];
                    }
                    // Arguments fill from the end because the last one is on top: for 5, 3, count
                    // 2, MINUS the array becomes [5, 3], which gives 2.
                    for (int j = (argCount - 1); j >= 0; --j) {
                        array[j] = ((Double)stack.pop()).doubleValue();
                    }
                    stack.push(new Double(MathOp.applyFunction(code, array)));
                }
            }
        }
        // A well-formed token list leaves exactly one value here, which is the result.
        return ((Double)stack.pop()).doubleValue();
    }
}
