/*
 * Works on expression trees: numeric evaluation, symbolic differentiation with respect to x,
 * algebraic simplification, sign and fraction display form, and a secant root finder. simplify
 * first calls simplifyNested to rewrite subtraction, negation and division into PLUS, TIMES and
 * POW with -1 factors or exponents. It then simplifies children bottom-up and applies per-operator
 * rules, so those rules only need to handle that reduced set. canonicalizeSign reverses the
 * reduced form into NEGATIVE and DIVIDE nodes. simplify and canonicalizeSign change the tree they
 * are given in place, and evaluate reads variable values from the shared FunctionTable.variables
 * table.
 */
package unnamed;

import java.util.Vector;

public final class ExprOps {
    // Secant method between a and b.
    public static double findRoot(RpnProgram program, double a, double b, int iterations, double error) {
        double fb = 0;
        int i;
        double c;
        double fa = program.evaluate(a);
        fb = program.evaluate(b);

        // Stops once the two latest estimates are within error of each other or after iterations
        // steps; each step shifts b into a and the secant point into b, so only one new evaluation
        // is made per step.
        for (i = 0; i < iterations && Math.abs(a - b) > error; i++) {
            c = b - (fb * (b - a) / (fb - fa));
            a = b;
            fa = fb;
            b = c;
            fb = program.evaluate(b);
        }
        // If the loop ran out of steps before the estimates closed in, the result is NaN rather
        // than the last estimate; iterations of 0 with a and b further apart than error gives NaN
        // at once.
        if (Math.abs(a - b) > error)
            b = Double.NaN;
        return b;
    }

    /**
     * Recursively computes the numeric value of e: constants directly, variables through the
     * shared table, SOLVE and INT through Calculus, and any other operator by evaluating every
     * child first and passing the values to the operator.
     */
    public static double evaluate(Expression e) {
        Expression f;
        double[] c;
        if (e.isInt())
            return e.getInt();
        else if (e.isReal())
            return e.getReal();
        else if (e.isVar()) {
            f = FunctionTable.variables.getVariable(e.getVar());
            // An unset variable evaluates as 0 instead of failing.
            if (f == null)
                return 0;
            // The stored value is itself an expression, so it is evaluated again on every lookup.
            return evaluate(f);
        } else if (e.hasOp(MathOp.SOLVE)) {
            // An equation l = r is solved as l - r, whose root is where both sides match; any
            // other argument is solved as given.
            return Calculus.solve(
                e.getChild(0).hasOp(MathOp.EQUALS) ?
                    ExprUtils.makeBinary(MathOp.MINUS, e.getChild(0).getChild(0),
                    e.getChild(0).getChild(1)) : e.getChild(0));
        } else if (e.hasOp(MathOp.INT)) {
            Accumulator temp;
            temp = new Accumulator();
            // Children 1 and 2 are evaluated to give the bounds, while child 0 stays symbolic as
            // the integrand.
            temp.setValue(Calculus.integrate(e.getChild(0),
                evaluate(e.getChild(1)), evaluate(e.getChild(2))));
            // The integral passes through an Accumulator with 24 digits set before its value is
            // read back.
            temp.setDigits(24);
            return temp.getValue();
        } else {
            // Operands keep the children's order, so c[i] is the value of child i.
            c = new double[e.childCount()];
            for (int i = 0; i < e.childCount(); i++)
                c[i] = evaluate(e.getChild(i));
            return e.getOp().evaluate(c);
        }
    }

    /**
     * Differentiates with respect to x only: numbers and every other variable give 0, x gives 1,
     * and operator nodes defer to their operator's derive rule.
     */
    public static Expression derivative(Expression e) {
        if (e.isInt())
            return new Expression(0);
        else if (e.isReal())
            return new Expression(0);
        else if (e.isVar()) {
            if (e.getVar() == 'x')
                return new Expression(1);
            else
                return new Expression(0);
        } else {
            Expression[] c;
            // Children are copied before being handed to derive, so the rule can build or alter
            // its result from them without changing e.
            c = new Expression[e.childCount()];
            for (int i = 0; i < e.childCount(); i++) {
                c[i] = e.getChild(i).copy();
            }
            return e.getOp().derive(c);
        }
    }

    public static void simplify(Expression e) {
        Expression t;
        Expression inner;

        // Numbers and variables have nothing to reduce and are left unchanged.
        if (!e.isOp())
            return;

        // Rewriting MINUS, NEGATIVE and DIVIDE across the whole subtree first means the rules
        // below see only PLUS, TIMES and POW in their place.
        simplifyNested(e);

        // Children are simplified before the parent's rules run, so every rule below works on
        // already reduced operands.
        for (int i = 0; i < e.childCount(); i++) {
            simplify(e.getChild(i));
        }

        ExprUtils.simplify(e);

        // Exact values of ln at e and of sin and cos at pi and integer 0 become integers; other
        // arguments leave the node as it is.
        if (e.hasOp(MathOp.LN)) {
            if (e.getChild(0).hasOp(MathOp.E)) {
                e.setInt(1);
                return;
            }

        } else if (e.hasOp(MathOp.SIN)) {
            if (e.getChild(0).hasOp(MathOp.PI)) {
                e.setInt(0);
                return;
            } else if (e.getChild(0).isInt() && e.getChild(0).getInt() == 0) {
                e.setInt(0);
                return;
            }
        } else if (e.hasOp(MathOp.COS)) {
            if (e.getChild(0).hasOp(MathOp.PI)) {
                e.setInt(-1);
                return;
            } else if (e.getChild(0).isInt() && e.getChild(0).getInt() == 0) {
                e.setInt(1);
                return;
            }
        } else if (e.hasOp(MathOp.POW)) {
            // The base tests come before the exponent tests, so 0^0 becomes 0 here, not 1.
            if (e.getChild(0).isInt() && e.getChild(0).getInt() == 1) {
                e.setInt(1);
                return;
            } else if (e.getChild(0).isInt() && e.getChild(0).getInt() == 0) {
                e.setInt(0);
                return;
            } else if (e.getChild(1).isInt() && e.getChild(1).getInt() == 1) {
                // x^1 collapses by copying the base into this node.
                e.copyFrom(e.getChild(0));
                return;
            } else if (e.getChild(1).isInt() && e.getChild(1).getInt() == 0) {
                e.setInt(1);
                return;
            } else if (e.getChild(0).isInt() && e.getChild(1).isInt()) {
                long num = e.getChild(0).getInt();
                boolean negative;
                // The exponent is narrowed to int, so values outside the int range are truncated
                // by the cast.
                int power = (int)e.getChild(1).getInt();
                negative = power < 0;
                if (negative)
                    power = -power;
                Accumulator a;
                a = new Accumulator();
                a.setValue(num);
                a.pow(power);
                if (negative) {
                    e.setOp(MathOp.POW);
                    e.getChild(0).copyFrom(a.toExpression());
                    e.getChild(1).setInt(-1);
                } else
                    e.copyFrom(a.toExpression());
                return;
            }
        } else if (e.hasOp(MathOp.PLUS)) {
            // Collect like terms: rational coefficient per distinct base.
            Vector rationals;
            Vector rbases;

            rationals = new Vector();
            rbases = new Vector();
            for (int i = 0; i < e.childCount(); i++) {
                Expression b;

                // b is the term with its rational coefficient stripped; terms with equivalent
                // bases share one slot and their coefficients are summed, e.g. 2x + 3x gives base
                // x with 5.
                b = ExprUtils.withoutCoefficient(e.getChild(i));
                int j;
                for (j = 0; j < rationals.size(); j++) {
                    if (ExprUtils.equivalent((Expression)rbases.elementAt(j), b)) {
                        Rational sum;

                        // The stored Rational is added to in place; setElementAt then puts back
                        // the same object.
                        sum = (Rational)rationals.elementAt(j);
                        sum.add(ExprUtils.toRational(e.getChild(i)));
                        rationals.setElementAt(sum, j);
                        break;
                    }
                }
                // No equivalent base was found, so the term opens a new slot.
                if (j == rationals.size()) {
                    rationals.addElement(ExprUtils.toRational(e.getChild(i)));
                    rbases.addElement(b);
                }
            }
            // The sum is rebuilt from the slots; a coefficient of 0 or a base equal to the integer
            // 0 drops the slot.
            e.clearChildren();
            for (int i = 0; i < rationals.size(); i++) {
                Rational r;

                r = (Rational)rationals.elementAt(i);
                if (r.numerator == 0)
                    continue;
                else if (((Expression)rbases.elementAt(i)).isInt() &&
                    ((Expression)rbases.elementAt(i)).getInt() == 0)
                    continue;
                else {
                    Expression p;

                    // Each term is built as numerator × denominator^-1 × base, leaving out factors
                    // of 1 and integer bases, e.g. 3/2 with base x gives TIMES(3, 2^-1, x).
                    p = new Expression(MathOp.TIMES);
                    if (r.numerator != 1)
                        p.addChild(new Expression(r.numerator));
                    if (r.denominator != 1)
                        p.addChild(ExprUtils.makeBinary(MathOp.POW,
                            new Expression(r.denominator), new Expression(-1)));
                    if (((Expression)rbases.elementAt(i)).isInt()) {}
                    else
                        p.addChild((Expression)rbases.elementAt(i));
                    // With every factor left out, the slot was a coefficient of 1 on an integer
                    // base, so the term is 1.
                    if (p.childCount() == 0)
                        e.addChild(new Expression(1));
                    else if (p.childCount() == 1)
                        e.addChild(p.getChild(0));
                    else {
                        ExprUtils.simplify(p);
                        e.addChild(p);
                    }
                }
            }
            // A single surviving term replaces the sum; no terms at all means the sum was 0.
            if (e.childCount() == 1)
                e.copyFrom(e.getChild(0));
            else if (e.childCount() == 0)
                e.setInt(0);
            return;
        } else if (e.hasOp(MathOp.TIMES)) {
            // Collect the integer factors and sum the exponents per distinct base.
            long constant;
            Vector bases;
            Vector exponents;
            long num = 1, den = 1;

            bases = new Vector();
            exponents = new Vector();
            for (int i = 0; i < e.childCount(); i++) {
                Expression b;

                b = e.getChild(i);
                // Integer factors multiply into num and factors accepted by isReciprocal multiply
                // child 0's integer into den; both are plain long products that wrap on overflow.
                if (b.isInt())
                    num *= b.getInt();
                else if (ExprUtils.isReciprocal(b))
                    den *= b.getChild(0).getInt();
                else {
                    Expression exponent;

                    exponent = null;
                    // Other factors are split into base and exponent, a plain factor taking
                    // exponent 1; exponents of equivalent bases gather under one PLUS node, so x ·
                    // x^2 yields x^(1+2).
                    if (b.hasOp(MathOp.POW)) {
                        exponent = b.getChild(1);
                        b = b.getChild(0);
                    } else
                        exponent = new Expression(1);

                    int j;
                    for (j = 0; j < bases.size(); j++) {
                        if (ExprUtils.equivalent((Expression)bases.elementAt(j), b)) {
                            ((Expression)exponents.elementAt(j)).addChild(exponent);
                            break;
                        }
                    }
                    if (j == bases.size()) {
                        exponents.addElement(new Expression(MathOp.PLUS,
                            exponent));
                        bases.addElement(b);
                    }
                }
            }
            e.clearChildren();
            // num and den are reduced by their gcd, e.g. 6 and 4 become 3 and 2; with num 0 the
            // gcd is den, leaving 0 and 1.
            constant = gcd(num, den);
            num /= constant;
            den /= constant;
            if (num != 1)
                e.addChild(new Expression(num));
            if (den != 1)
                e.addChild(ExprUtils.makeBinary(MathOp.POW, new Expression(den), new Expression(-1)));
            // The product is 0 if the integer part is 0 or any collected base is the integer 0.
            boolean zero = num == 0;
            for (int i = 0; i < bases.size(); i++) {
                if (((Expression)bases.elementAt(i)).isInt() && ((Expression)bases.elementAt(i)).getInt() == 0) {
                    zero = true;
                    break;
                }
                // Each exponent sum is simplified; one that reduces to integer 0 drops the factor,
                // and one that reduces to 1 leaves the bare base.
                simplify((t = (Expression)exponents.elementAt(i)));
                if (t.isInt() && t.getInt() == 0) {}
                else if (t.isInt() && t.getInt() == 1)
                    e.addChild((Expression)bases.elementAt(i));
                else
                    e.addChild(ExprUtils.makeBinary(MathOp.POW,
                        (Expression)bases.elementAt(i), t));
            }
            // Zero overrides everything collected; otherwise a single factor replaces the product
            // and no factors at all means 1.
            if (zero) {
                e.setInt(0);
                return;
            } else if (e.childCount() == 1) {
                e.copyFrom(e.getChild(0));
            } else if (e.childCount() == 0) {
                e.setInt(1);
            }
            // Distribute the rational factor over an inner sum.
            if (e.hasOp(MathOp.TIMES)) {
                // If what remains after the coefficient is a sum, the coefficient is multiplied
                // into each term and the new sum is simplified again, e.g. 2·(x + 1) becomes 2·x +
                // 2·1 before the PLUS rules run.
                inner = ExprUtils.withoutCoefficient(e);
                if (inner.hasOp(MathOp.PLUS)) {
                    Rational r;
                    r = ExprUtils.toRational(e);
                    e.clearChildren();
                    e.setOp(MathOp.PLUS);
                    // The one coefficient node t is placed under every new product; a coefficient
                    // of exactly 1 adds the terms unchanged.
                    t = ExprUtils.fromRational(r);
                    for (int i = 0; i < inner.childCount(); i++) {
                        if (r.numerator == 1 && r.denominator == 1)
                            e.addChild(inner.getChild(i));
                        else
                            e.addChild(ExprUtils.makeBinary(MathOp.TIMES, t,
                                inner.getChild(i)));
                    }
                    simplify(e);
                }
            }
            return;
        }
    }

    /**
     * Rewrites the subtree bottom-up: a - b becomes a + (-1)·b, -a becomes (-1)·a, a / b becomes a
     * · b^-1, (a^m)^n becomes a^(m·n), and (a·b)^n becomes a^n · b^n.
     */
    private static void simplifyNested(Expression e) {
        Expression t;
        Expression inner;

        if (!e.isOp())
            return;

        // Children are rewritten first, so the cases below see already rewritten operands.
        for (int i = 0; i < e.childCount(); i++)
            simplifyNested(e.getChild(i));

        ExprUtils.simplify(e);

        if (e.hasOp(MathOp.MINUS)) {
            e.setOp(MathOp.PLUS);
            e.setChild(1, ExprUtils.makeBinary(MathOp.TIMES,
                new Expression(-1), e.getChild(1)));
            ExprUtils.simplify(e);
        } else if (e.hasOp(MathOp.NEGATIVE)) {
            e.setOp(MathOp.TIMES);
            e.insertChild(new Expression(-1),0);
            ExprUtils.simplify(e);
        } else if (e.hasOp(MathOp.DIVIDE)) {
            e.setOp(MathOp.TIMES);
            e.setChild(1, ExprUtils.makeBinary(MathOp.POW,
                e.getChild(1), new Expression(-1)));
            // The new b^-1 node is rewritten again so a product in the denominator is split too,
            // e.g. a/(b·c) ends as a · (b^-1 · c^-1).
            simplifyNested(e.getChild(1));
        } else if (e.hasOp(MathOp.POW)) {
            if (e.getChild(0).hasOp(MathOp.POW)) {
                t = e.getChild(0).getChild(1);
                e.setChild(0, e.getChild(0).getChild(0));
                // Only the new exponent m·n needs rewriting; the inner base was already processed
                // as a child.
                e.setChild(1, ExprUtils.makeBinary(MathOp.TIMES, t, e.getChild(1)));
                simplifyNested(e.getChild(1));
                return;
            } else if (e.getChild(0).hasOp(MathOp.TIMES)) {
                // The exponent t is placed under every new power, so those powers share that node.
                t = e.getChild(1);
                inner = e.getChild(0);
                e.setOp(MathOp.TIMES);
                e.clearChildren();
                for (int i = 0; i < inner.childCount(); i++) {
                    Expression power;
                    simplifyNested((power = ExprUtils.makeBinary(MathOp.POW, inner.getChild(i), t)));
                    e.addChild(power);
                }
            }
        }
    }

    /**
     * Turns the reduced form back into a readable one in place: negative numbers and products led
     * by a negative integer become NEGATIVE nodes, and ^-1 factors become DIVIDE nodes, then each
     * child is processed the same way.
     */
    public static void canonicalizeSign(Expression e) {
        Expression neg;

        if (!e.isOp()) {
            if ((e.isInt() && e.getInt() < 0) || (e.isReal() && e.getReal() < 0)) {
                if (e.isInt())
                    neg = new Expression(-e.getInt());
                else
                    neg = new Expression(-e.getReal());
                // The number node becomes NEGATIVE holding the absolute value, e.g. -3 becomes
                // NEGATIVE(3); it returns before the child loop, and its child is already
                // non-negative.
                e.setOp(MathOp.NEGATIVE);
                e.addChild(neg);
            }
            return;
        }
        // A leading -1 is dropped and the remaining product moves under NEGATIVE, e.g. (-1)·x·y
        // becomes NEGATIVE(x·y).
        if (e.hasOp(MathOp.TIMES) && e.getChild(0).isInt() && e.getChild(0).getInt() == -1) {
            e.removeChild(0);
            neg = new Expression();
            neg.copyFrom(e);
            e.clearChildren();
            e.setOp(MathOp.NEGATIVE);
            ExprUtils.simplify(neg);
            e.addChild(neg);
        } else if (e.hasOp(MathOp.TIMES) && e.getChild(0).isInt() && e.getChild(0).getInt() < 0) {
            e.getChild(0).setInt(-e.getChild(0).getInt());
            neg = new Expression();
            neg.copyFrom(e);
            e.clearChildren();
            e.setOp(MathOp.NEGATIVE);
            e.addChild(neg);
        } else if (e.hasOp(MathOp.TIMES)) {
            Vector v;
            v = new Vector();

            // Factors raised to -1 are pulled out as denominators; i is stepped back after each
            // removal so the factor that slides into slot i is still checked.
            for (int i = 0; i < e.childCount(); i++) {
                if (e.getChild(i).hasOp(MathOp.POW) && e.getChild(i).getChild(1).isInt()
                    && e.getChild(i).getChild(1).getInt() == -1) {
                    v.addElement(e.getChild(i).getChild(0));
                    e.removeChild(i);
                    i--;
                }
            }
            if (v.size() > 0) {
                Expression one;
                // If every factor was a denominator the numerator is 1, e.g. x^-1 · y^-1 becomes
                // 1/(x·y).
                one = e.childCount() > 0 ? new Expression() :
                    new Expression(1);
                if (e.childCount() > 0)
                    one.copyFrom(e);
                Expression prod = new Expression(MathOp.TIMES, v);
                e.clearChildren();
                e.setOp(MathOp.DIVIDE);
                e.addChild(one);
                e.addChild(prod);
                ExprUtils.simplify(e);
            }
        } else if (e.hasOp(MathOp.POW)) {
            // A lone x^-1 becomes 1/x.
            if (e.getChild(1).isInt() && e.getChild(1).getInt() == -1) {
                e.setChild(1, e.getChild(0));
                e.setChild(0, new Expression(1));
                e.setOp(MathOp.DIVIDE);
            }
        }
        // Children are processed after the rewrite, so new NEGATIVE or DIVIDE operands get the
        // same treatment, e.g. the product under a NEGATIVE can still turn into a fraction.
        for (int i = 0; i < e.childCount(); i++)
            canonicalizeSign(e.getChild(i));
    }

    /**
     * Euclid's algorithm on absolute values, e.g. 6 and 4 step through (4, 2) and (2, 0) to give
     * 2; gcd(0, b) is |b| and gcd(0, 0) is 0.
     */
    public static long gcd(long a, long b) {
        if (a < 0)
            a = -a;
        if (b < 0)
            b = -b;
        while(b != 0)
        {
            long r;
            r = b;
            b = a % b;
            a = r;
        }
        return a;
    }
}
