/*
 * Maps byte operation codes to names, argument-count rules, numeric results and symbolic
 * derivatives for an expression tree. codeOf turns a function name into a code, and nameOf turns a
 * code back into text for toString and error messages. evaluate and applyFunction work on argument
 * values that are already numbers: simple cases use Math, and most transcendental functions go
 * through an Accumulator. derive builds a new Expression from the argument subtrees and their
 * derivatives from ExprOps.derivative. The numeric order of the codes matters, because
 * acceptsArgCount and isFunctionCode compare codes against COS.
 */
package unnamed;

import java.util.Vector;

/**
 * Operators and functions.
 */
public final class MathOp {
    // Public constants ******************************************************
    // Codes
    public final static byte NEGATIVE = 3;
    /**
     * Codes from NEGATIVE through POW are operators; COS and every larger code except EQUALS count
     * as functions in isFunctionCode, so a new code's value decides its category.
     */
    public final static byte PLUS = 4;
    public final static byte MINUS = 5;
    public final static byte TIMES = 6;
    public final static byte DIVIDE = 7;
    public final static byte POW = 8;
    public final static byte COS = 9;
    public final static byte SIN = 10;
    public final static byte ARCCOS = 11;
    public final static byte PI = 12;
    public final static byte ARCSIN = 13;
    public final static byte TAN = 14;
    public final static byte LN = 15;
    public final static byte ARCTG = 16;
    public final static byte E = 17;
    public final static byte LOG10 = 18;
    public final static byte ABS = 19;
    public final static byte INTG = 20;
    public final static byte FRAC = 21;
    public final static byte SH = 22;
    public final static byte CH = 23;
    public final static byte TH = 24;
    public final static byte ARSH = 25;
    public final static byte ARCH = 26;
    public final static byte ARTH = 27;
    public final static byte EQUALS = 28;
    public final static byte SOLVE = 29;
    public final static byte SQRT = 30;
    public final static byte INT = 31;
    public final static byte EXP = 32;
    public final static byte GRAV = 33;
    public final static byte FACTORIAL = 34;
    public final static byte TAYLOR = 35;
    public final static byte FOURIER = 36;
    public final static byte GCD = 37;
    public final static byte DIFF = 38;
    // Functions
    static String[] functionNames = {
        "pi",     "arccos", "cos",  "sqrt",
        "arcsin", "sin",    "taylor", "arctg",
        "intg",   "tg",     "arsh", "sh",
        "arch",   "ch",     "fourier", "arth",
        "th",     "tan",       "ln",  "log",
        "exp",    "diff",   "gcd",  "int",
        "abs",    "frac", "ans",  "solve",
        "e",      "g" };
    /**
     * Any byte can be stored here, including 0 from the no-argument constructor and -1 when
     * codeOf's unknown-name result is passed in; such codes match no constant, so nameOf returns
     * an empty string for them.
     */
    private byte code;

    public MathOp() {
        this.code = 0;
    }

    public MathOp(byte code) {
        this.code = code;
    }

    /**
     * The narrowing cast keeps only the low 8 bits, so 260 becomes 4, which is PLUS.
     */
    public MathOp(int code) {
        this.code = (byte) code;
    }

    public final byte getCode() {
        return this.code;
    }

    public final void setCode(byte newCode) {
        this.code = newCode;
    }

    /**
     * pi, e and g are the codes that take no arguments, both here and in acceptsArgCount.
     */
    public final boolean isConstant() {
        if (this.code == PI || this.code == E || this.code == GRAV) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Constants need exactly 0 arguments, INT and TAYLOR need 3, and FOURIER and GCD need 2. SOLVE
     * accepts 1 or 2, and other functions need exactly 1, so cos with 2 arguments returns false.
     * Codes below COS are accepted with any count unchecked: MINUS with 3 passes here, though
     * applyFunction reads only args[0] and args[1].
     */
    public final boolean acceptsArgCount(int count) {
        if (isConstant()) {
            if (count == 0) {
                return true;
            } else {
                return false;
            }
        }
        // This covers the operators NEGATIVE to POW, and also 0 and negative codes.
        if (this.code < COS) {
            return true;
        }
        if (this.code == INT) {
            if (count == 3) {
                return true;
            } else {
                return false;
            }
        }
        if (this.code == TAYLOR) {
            if (count == 3) {
                return true;
            } else {
                return false;
            }
        }
        if (this.code == FOURIER) {
            if (count == 2) {
                return true;
            } else {
                return false;
            }
        }
        if (this.code == GCD) {
            if (count == 2) {
                return true;
            } else {
                return false;
            }
        }
                // Check special cases
                if (count == 2 && this.code == SOLVE) {
                    return true;
                }
        // SOLVE with a count other than 2 falls through to here, so it is also accepted with one
        // argument.
        if (count == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for SOLVE, INT, FACTORIAL and DIFF as well, since only the code's size is
     * checked; operators, 0 and negative codes return false.
     */
    public static boolean isFunctionCode(byte code) {
        if (code >= COS && code != EQUALS) {
            return true;
        }
        return false;
    }

    /**
     * PLUS and TIMES are the two codes that applyFunction folds over any number of arguments.
     */
    public final boolean isCommutative() {
        if (this.code == PLUS || this.code == TIMES) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares only the codes; a null argument throws NullPointerException.
     */
    public final boolean hasSameCode(MathOp other) {
        if (this.code == other.code) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasCode(byte c) {
        if (this.code == c) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Evaluates a mathematical operation.
     */
    public final double evaluate(double[] argVals) {
        // Check if need high precision
        if (this.code == COS || this.code == SIN) {
            // Math.cos or Math.sin already produces the value in double precision; it is then
            // stored in an Accumulator set to 50 digits, and the returned double comes from
            // getValue.
            Accumulator result = new Accumulator();
            result.setValue(applyFunction(this.code, argVals));
            result.setDigits(50);
            return result.getValue();
        } else {
            return applyFunction(this.code, argVals);
        }
    }

    /**
     * The args must already be numbers, with as many elements as the code reads. PLUS and TIMES
     * fold every element, so an empty array gives 0.0 or 1.0. MINUS and DIVIDE read the first two,
     * and constants ignore args. DIVIDE follows IEEE rules, so 1/0 gives Infinity.
     */
    public static double applyFunction(byte code, double[] args) {
        Accumulator acc;
        switch (code) {
            case PLUS: {
                double result = 0.0;
                for (int i = 0; i < args.length; ++i) {
                    result += args[i];
                }
                return result;
            }
            case MINUS:
                return args[0] - args[1];
            case NEGATIVE:
                return -args[0];
            case TIMES: {
                double result = 1.0;
                for (int i = 0; i < args.length; ++i) {
                    result *= args[i];
                }
                return result;
            }
            case DIVIDE:
                return args[0] / args[1];
            case COS:
                return Math.cos(args[0]);
            case SIN:
                return Math.sin(args[0]);
            case PI:
                return Math.PI;
            case TAN:
                return Math.tan(args[0]);
            case E:
                return Math.E;
            case INTG:
                // Rounds toward negative infinity, so -2.5 gives -3.
                return Math.floor(args[0]);
            case FRAC:
                // Uses floor rather than truncation, so the result lies in [0, 1) for finite
                // input: -2.5 - (-3) = 0.5.
                return args[0] - Math.floor(args[0]);
            case ABS:
                return Math.abs(args[0]);
            case GCD:
                // The casts truncate toward zero, so 12.9 and 8.2 become 12 and 8, and the long
                // result 4 is widened back to double.
                return ExprOps.gcd((long)args[0], (long)args[1]);
            case SQRT:
                return Math.sqrt(args[0]);
            case GRAV:
                // Fixed constant returned with no argument use, like PI and E.
                return 6.67428e-11;
            default: {
                // The remaining functions are computed by an accumulator holding the first argument
                acc = new Accumulator();
                acc.setValue(args[0]);
                switch (code) {
                    case EXP:
                        acc.exp();
                        return acc.getValue();
                    case POW: {
                        // The exponent gets its own Accumulator, and pow changes acc in place to
                        // hold the power.
                        Accumulator exponent = new Accumulator();
                        exponent.setValue(args[1]);
                        acc.pow(exponent);
                        return acc.getValue();
                    }
                    case ARCCOS:
                        acc.acos();
                        return acc.getValue();
                    case ARCSIN:
                        acc.asin();
                        return acc.getValue();
                    case LN:
                        acc.ln();
                        return acc.getValue();
                    case ARCTG:
                        acc.atan();
                        return acc.getValue();
                    case LOG10:
                        acc.log10();
                        return acc.getValue();
                    case SH:
                        acc.sinh();
                        return acc.getValue();
                    case CH:
                        acc.cosh();
                        return acc.getValue();
                    case TH:
                        acc.tanh();
                        return acc.getValue();
                    case ARSH:
                        acc.asinh();
                        return acc.getValue();
                    case ARCH:
                        acc.acosh();
                        return acc.getValue();
                    case ARTH:
                        acc.atanh();
                        return acc.getValue();
                    default:
                        // Codes with no case in either switch end here, including SOLVE, INT,
                        // TAYLOR, FOURIER, DIFF, FACTORIAL and EQUALS; the message uses nameOf,
                        // which is empty for unnamed codes.
                        throw new EvalException("The following function could not be evaluated: " + nameOf(code));
                }
            }
        }
    }

    /**
     * Parses a math function string.
     */
    public static byte codeOf(String operatorName) {
        // In Normal mode only cos, arccos, ln, sin, arcsin, pi, tan or tg, arctg, sqrt, abs, e and
        // g are recognised, and any other name throws GameRuntimeException instead of returning
        // -1. Matching is exact and case-sensitive, so "Cos" is not found.
        if (FunctionTable.isNormal()) {
            if (operatorName.equals("cos")) {
                return COS;
            } else if (operatorName.equals("arccos")) {
                return ARCCOS;
            } else if (operatorName.equals("ln")) {
                return LN;
            } else if (operatorName.equals("sin")) {
                return SIN;
            } else if (operatorName.equals("arcsin")) {
                return ARCSIN;
            } else if (operatorName.equals("pi")) {
                return PI;
            } else if (operatorName.equals("tan") || operatorName.equals("tg")) {
                return TAN;
            } else if (operatorName.equals("arctg")) {
                return ARCTG;
            } else if (operatorName.equals("sqrt")) {
                return SQRT;
            } else if (operatorName.equals("abs")) {
                return ABS;
            } else if (operatorName.equals("e")) {
                return E;
            } else if (operatorName.equals("g")) {
                return GRAV;
            } else {
                // Here unknown names and names found only in the full list are both rejected with
                // this exception.
                throw new GameRuntimeException("This function is not in the Normal version only in College version: " + operatorName);
            }
        }
        // In the full mode "log" maps to LOG10 and both "tan" and "tg" map to TAN; "ans" and any
        // other unmatched name return -1, so callers must check for it.
        if (operatorName.equals("arccos")) {
            return ARCCOS;
        } else if (operatorName.equals("cos")) {
            return COS;
        } else if (operatorName.equals("sin")) {
            return SIN;
        } else if (operatorName.equals("arcsin")) {
            return ARCSIN;
        } else if (operatorName.equals("pi")) {
            return PI;
        } else if (operatorName.equals("abs")) {
            return ABS;
        } else if (operatorName.equals("tan") || operatorName.equals("tg")) {
            return TAN;
        } else if (operatorName.equals("arctg")) {
            return ARCTG;
        } else if (operatorName.equals("taylor")) {
            return TAYLOR;
        } else if (operatorName.equals("fourier")) {
            return FOURIER;
        } else if (operatorName.equals("log")) {
            return LOG10;
        } else if (operatorName.equals("ln")) {
            return LN;
        } else if (operatorName.equals("exp")) {
            return EXP;
        } else if (operatorName.equals("sh")) {
            return SH;
        } else if (operatorName.equals("arsh")) {
            return ARSH;
        } else if (operatorName.equals("ch")) {
            return CH;
        } else if (operatorName.equals("arch")) {
            return ARCH;
        } else if (operatorName.equals("th")) {
            return TH;
        } else if (operatorName.equals("arth")) {
            return ARTH;
        } else if (operatorName.equals("e")) {
            return E;
        } else if (operatorName.equals("g")) {
            return GRAV;
        } else if (operatorName.equals("sqrt")) {
            return SQRT;
        } else if (operatorName.equals("diff")) {
            return DIFF;
        } else if (operatorName.equals("intg")) {
            return INTG;
        } else if (operatorName.equals("frac")) {
            return FRAC;
        } else if (operatorName.equals("solve")) {
            return SOLVE;
        } else if (operatorName.equals("int")) {
            return INT;
        } else if (operatorName.equals("gcd")) {
            return GCD;
        } else {
            return -1;
        }
    }

    /**
     * Codes without a name, such as 0 or -1, print as an empty string.
     */
    public final String toString() {
        return nameOf(this.code);
    }

    /**
     * MINUS and NEGATIVE both give "-", so the text alone doesn't tell unary from binary minus;
     * any unlisted code gives "".
     */
    private static String nameOf(byte code) {
        switch (code) {
            case PLUS:
                return "+";
            case MINUS:
                return "-";
            case NEGATIVE:
                return "-";
            case EQUALS:
                return "=";
            case TIMES:
                return "*";
            case DIVIDE:
                return "/";
            case DIFF:
                return "diff";
            case FACTORIAL:
                return "!";
            case POW:
                return "^";
            case COS:
                return "cos";
            case SIN:
                return "sin";
            case ARCCOS:
                return "arccos";
            case PI:
                return "pi";
            case E:
                return "e";
            case ARCSIN:
                return "arcsin";
            case GRAV:
                return "g";
            case TAN:
                return "tan";
            case LN:
                return "ln";
            case ARCTG:
                return "arctg";
            case LOG10:
                return "log";
            case EXP:
                return "exp";
            case ABS:
                return "abs";
            case INTG:
                return "intg";
            case FRAC:
                return "frac";
            case SH:
                return "sh";
            case ARSH:
                return "arsh";
            case CH:
                return "ch";
            case ARCH:
                return "arch";
            case TH:
                return "th";
            case ARTH:
                return "arth";
            case SQRT:
                return "sqrt";
            case SOLVE:
                return "solve";
            case TAYLOR:
                return "taylor";
            case FOURIER:
                return "fourier";
            case INT:
                return "int";
            case GCD:
                return "gcd";
            default:
                return "";
        }
    }

    /**
     * Derivatives of every argument are computed first, even for branches that ignore them, such
     * as the constants. The result is a new tree that is not simplified, and it places args and
     * deriv nodes directly into constructors and makeBinary; only the v^2 term of DIVIDE goes
     * through copy(). Codes without a case, such as ABS, GCD or SOLVE, leave result null and throw
     * EvalException.
     */
    public final Expression derive(Expression[] args) {
        double d;
        Expression m, n;
        Expression result = null;
        Expression[] deriv;
        // Generate list of the derivated terms
        deriv = new Expression[args.length];
        for (int i = 0; i < args.length; ++i) {
            deriv[i] = ExprOps.derivative(args[i]);
        }
        // Generate the derivated expression
        switch (this.code) {
            case NEGATIVE:
                result = new Expression(NEGATIVE, deriv[0]);
                break;
            case TIMES: {
                // u*v ==> u'*v + u*v'
                result = new Expression(PLUS);
                // The list starts as the original factors; each pass swaps in one derivative,
                // builds that product, then restores the factor. For u*v*w this gives u'*v*w +
                // u*v'*w + u*v*w'.
                Vector factors = new Vector(args.length);
                for (int j=0;j<args.length;++j) {
                    factors.addElement(args[j]);
                }
                for (int i = 0; i < args.length; ++i) {
                    factors.setElementAt(deriv[i], i);
                    Expression factor = new Expression(TIMES, factors, true);
                    result.addChild(factor);
                    // Without this restore the next term would carry two derivative factors.
                    factors.setElementAt(args[i], i);
                }
                break;
            }
            case DIVIDE:
                // (u'*v - u*v') / v^2
                result = new Expression(DIVIDE);
                // The numerator subtracts u*v' from u'*v, and the denominator raises v to the
                // power 2.
                m = new Expression(MINUS);
                m.addChild(ExprUtils.makeBinary(TIMES, deriv[0], args[1]));
                m.addChild(ExprUtils.makeBinary(TIMES, args[0], deriv[1]));
                result.addChild(m);
                n = new Expression(POW);
                n.addChild(args[1].copy());
                n.addChild(new Expression(2L));
                result.addChild(n);
                break;
            case PLUS:
                // u+v ==> u'+v'
                result = new Expression(this.code);
                for (int i = 0; i < args.length; ++i) {
                    result.addChild(deriv[i]);
                }
                break;
            case MINUS:
                // u-v ==> u'-v'
                result = new Expression(this.code);
                result.addChild(deriv[0]);
                result.addChild(deriv[1]);
                break;
            case SQRT:
                // (1/2) * u' * 1/sqrt(u)
                result = new Expression(TIMES);
                // The one-half factor is an exact Rational rather than 0.5, giving (1/2) * u' *
                // (1/sqrt(u)).
                result.addChild(ExprUtils.fromRational(new Rational(1L, 2L)));
                result.addChild(deriv[0]);
                result.addChild(ExprUtils.makeBinary(DIVIDE, new Expression(1L), new Expression(SQRT, args[0])));
                break;
            case COS:
                // -u' * sin(u)
                result = combineWith(SIN, args[0], new Expression(NEGATIVE, deriv[0]));
                break;
            case SIN:
                // u' * cos(u)
                result = combineWith(COS, args[0], deriv[0]);
                break;
            case ARCSIN:
                // derivedPower(1, 1, u) builds u' / (1 - 1*u^2)^(1/2) and takes u' itself from
                // ExprOps.derivative.
                result = derivedPower(1, 1, args[0]);
                break;
            case TAN:
                // (u' / (cos(u))^2)
                result = new Expression(TIMES);
                result.addChild(deriv[0]);
                m = new Expression(COS, args[0]);
                // The cosine is raised to the power -2 instead of being used as a divisor, giving
                // u' * cos(u)^-2.
                result.addChild(ExprUtils.makeBinary(POW, m, new Expression(-2L)));
                break;
            case ARCCOS:
                // -u' / (1 - u^2)^(1/2)
                result = new Expression(NEGATIVE, derivedPower(1, 1, args[0]));
                break;
            case LN:
                // u' / u
                result = ExprUtils.makeBinary(DIVIDE, deriv[0], args[0]);
                break;
            case EXP:
                // u' * exp(u)
                result = combineWith(EXP, args[0], deriv[0]);
                break;
            case LOG10:
                // u'/(u*ln(10))
                result = ExprUtils.makeBinary(DIVIDE, deriv[0], ExprUtils.makeBinary(TIMES, args[0], new Expression(LN, new Expression(10L))));
                break;
            case ARCTG:
                // u' / ( u^2 + 1 )
                result = new Expression(DIVIDE);
                result.addChild(deriv[0]);
                // The denominator is written as 1 + u^2.
                result.addChild(ExprUtils.makeBinary(PLUS, new Expression(1L), ExprUtils.makeBinary(POW, args[0], new Expression(2L))));
                break;
            case SH:
                // u' * cosh(u)
                result = combineWith(CH, args[0], deriv[0]);
                break;
            case CH:
                // u' * sinh(u)
                result = combineWith(SH, args[0], deriv[0]);
                break;
            case TH:
                // u'/( cosh(u)^2 )
                result = new Expression(TIMES);
                result.addChild(deriv[0]);
                result.addChild(ExprUtils.makeBinary(POW, new Expression(CH, args[0]), new Expression(-2L)));
                break;
            case ARSH:
                // u' / ( 1 + u^2 )^(1/2)
                result = derivedPower(1, -1, args[0]);
                break;
            case ARCH:
                // u' / ( u^2 - 1 )^(1/2)
                result = derivedPower(-1, -1, args[0]);
                break;
            case ARTH:
                // u' / ( 1 - u^2 )
                result = new Expression(DIVIDE);
                result.addChild(deriv[0]);
                result.addChild(ExprUtils.makeBinary(MINUS, new Expression(1L), ExprUtils.makeBinary(POW, args[0], new Expression(2L))));
                break;
            case GRAV:
                // The constant codes have zero derivative, so their unused deriv entries are
                // dropped.
                result = new Expression(0L);
                break;
            case PI:
                result = new Expression(0L);
                break;
            case E:
                result = new Expression(0L);
                break;
            case INTG:
                // floor is piecewise constant, so its derivative is taken as 0 everywhere.
                result = new Expression(0L);
                break;
            case FRAC:
                // frac(u) is u - floor(u), so its derivative is u' wherever floor is constant.
                result = deriv[0];
                break;
            case POW:
                // u^v ==> v*(u^(v-1)) * u'   or
                // u^v ==> exp(v*ln(u)) * d (v*ln(u))
                result = new Expression(TIMES);
                // A real constant exponent uses the power rule with double arithmetic, so u^2.5
                // gives 2.5 * u' * u^1.5.
                if (args[1].isReal()) {
                    d = args[1].getReal();
                    result.addChild(new Expression(d));
                    result.addChild(deriv[0]);
                    result.addChild(ExprUtils.makeBinary(POW, args[0], new Expression(d - 1.0)));
                } else if (args[1].isInt()) {
                    long decExp = args[1].getInt();
                    result.addChild(new Expression(decExp));
                    result.addChild(deriv[0]);
                    result.addChild(ExprUtils.makeBinary(POW, args[0], new Expression(decExp - 1L)));
                } else {
                    // A non-constant exponent differentiates ln(u)*v and multiplies it by u^v,
                    // which is rebuilt from the same args array.
                    n = ExprUtils.makeBinary(TIMES, new Expression(LN, args[0]), args[1]);
                    result.addChild(ExprOps.derivative(n));
                    result.addChild(new Expression(POW, args));
                }
                break;
            default:
                break;
        }
        if (result == null) {
            throw new EvalException("The following function could not be derivated: " + nameOf(this.code));
        }
        return result;
    }

    // Builds a new expression in the form (a*f(b))
    private static Expression combineWith(byte opCode, Expression b, Expression a) {
        // The factor a comes first and f(b) second; derive passes the derivative as a.
        Expression expr = new Expression(TIMES);
        expr.addChild(a);
        expr.addChild(new Expression(opCode, b));
        return expr;
    }

    // Builds a new expression in the form ( u' / (k1 - k2*u^2)^(1/2) )
    private static Expression derivedPower(int k1, int k2, Expression u) {
        Expression sumPow, powerOperand;
        Expression u2, k2uu, exponent;
        Expression expr;
        // Differentiates u again through ExprOps.derivative instead of taking derive's deriv
        // array. With k1 = 1 and k2 = 1 the result is u' / (1 - 1*u^2)^(1/2).
        expr = new Expression(DIVIDE);
        // The exponent is built as the division 1/2, not a 0.5 literal; RpnProgram later evaluates
        // it to 0.5 and emits its square-root token.
        exponent = ExprUtils.makeBinary(DIVIDE, new Expression(1L), new Expression(2L));
        u2 = new Expression(2L);
        k2uu = new Expression(k2);
        k2uu =  ExprUtils.makeBinary(TIMES, k2uu, ExprUtils.makeBinary(POW,u,u2));
        powerOperand = ExprUtils.makeBinary(MINUS, new Expression(k1), k2uu);
        sumPow = ExprUtils.makeBinary(POW, powerOperand, exponent);
        expr.addChild(ExprOps.derivative(u));
        expr.addChild(sumPow);
        return expr;
    }
}
