/*
 * Helpers for expression trees: testing whether a tree depends on the variable 'x', flattening
 * nested sums and products, and turning rationals into trees and back. A rational is stored as an
 * integer, as POW(d, -1) for a reciprocal, or as TIMES of the two. toRational, isReciprocal,
 * withoutCoefficient and fromRational all read or write that shape. The class keeps no state of
 * its own, and only containsVariable reads the shared FunctionTable.variables table.
 */
package unnamed;

public final class ExprUtils {
  /**
   * Literals are constants. A variable counts when it is 'x' or names an entry in
   * FunctionTable.variables whose expression contains x, so a chain a -> b -> x gives true. Any
   * other node is true if one of its children is.
   */
  public static boolean containsVariable(Expression expr) {
    if (expr.isInt() || expr.isReal()) return false;
    if (expr.isVar()) return expr.getVar() == 'x' || (FunctionTable.variables.getVariable(expr.getVar()) != null && containsVariable(FunctionTable.variables.getVariable(expr.getVar())));
    for (int i = 0; i < expr.childCount(); ++i) {
      if (containsVariable(expr.getChild(i))) return true;
    }
    return false;
  }

  /**
   * Works bottom-up, so each nested sum or product is already flat when its parent splices it in.
   * A node left with one child takes on that child's contents.
   */
  public static void simplify(Expression node) {
    for (int i = 0; i < node.childCount(); ++i)
      simplify(node.getChild(i));
    // Flatten nested nodes of the same associative operator (PLUS and TIMES)
    if (node.hasOp(MathOp.PLUS)) {
      for (int i = 0; i < node.childCount(); ++i) {
        if (node.getChild(i).hasOp(MathOp.PLUS)) {
          node.spliceChild(i);
          // Steps back so that index i, which now holds the spliced-in content, is checked again.
          --i;
        }
      }
      if (node.childCount() == 1)
        node.copyFrom(node.getChild(0));
    }
    if (node.hasOp(MathOp.TIMES)) {
      for (int i = 0; i < node.childCount(); ++i) {
        if (node.getChild(i).hasOp(MathOp.TIMES)) {
          node.spliceChild(i);
          --i;
        }
      }
      if (node.childCount() == 1)
        node.copyFrom(node.getChild(0));
    }
  }

  /**
   * Reads the shape written by fromRational, so TIMES(3, POW(4, -1)) gives 3 * 1/4 = 3/4. Any
   * other node, such as a variable, counts as 1.
   */
  public static Rational toRational(Expression expr) {
    if (expr.isInt()) return new Rational(expr.getInt());
    // If inverse of a number
    if (expr.hasOp(MathOp.POW) && expr.getChild(0).isInt() && expr.getChild(1).isInt()) {
      // An integer power is accepted only with exponent -1; any other exponent throws.
      if (expr.getChild(1).getInt() != -1L)
        throw new RuntimeException("A KITEV\u0150 -1 kell legyen HIBA! HIBA!");
      return new Rational(1L, expr.getChild(0).getInt());
    }
    // If product
    if (expr.hasOp(MathOp.TIMES)) {
      Rational fract = toRational(expr.getChild(0));
      for (int i = 1; i < expr.childCount(); ++i)
        fract.multiply(toRational(expr.getChild(i)));
      return fract;
    }

    return new Rational(1L);
  }

  /**
   * Integers and reciprocals reduce to 1. In a product, each of the first two children is dropped
   * if it reduces to 1, and children from index 2 on are always kept. So TIMES(3, POW(4, -1), y)
   * gives y, and TIMES(y, 3, 2) gives TIMES(y, 2).
   */
  public static Expression withoutCoefficient(Expression expr) {
    if (expr.isInt()) return new Expression(1L);
    if (isReciprocal(expr)) return new Expression(1L);
    if (expr.hasOp(MathOp.TIMES)) {
      Expression res = new Expression(MathOp.TIMES);
      for (int i = 0; i < expr.childCount(); ++i) {
        Expression r;
        if ((i > 1) ||
            (!(r = withoutCoefficient(expr.getChild(i))).isInt()) ||
            (r.getInt() != 1L))
          res.addChild(expr.getChild(i));
      }
      if (res.childCount() == 0) return new Expression(1L);
      if (res.childCount() == 1) return res.getChild(0);
      return res;
    }
    return expr;
  }

  public static boolean isReciprocal(Expression expr) {
    return expr.hasOp(MathOp.POW) &&
      expr.getChild(0).isInt() &&
      expr.getChild(1).isInt() &&
      (expr.getChild(1).getInt() == -1L);
  }

  public static Expression makeBinary(byte op, Expression x, Expression y) {
    return new Expression(op,new Expression[] { x,y });
  }

  public static Expression makeScaled(byte op, double x, Expression y) {
    return new Expression(MathOp.TIMES,new Expression[] { new Expression(x),y });
  }

  /**
   * 3/4 becomes TIMES(3, POW(4, -1)), 1/4 becomes POW(4, -1), and 0/1 becomes the integer 0.
   */
  public static Expression fromRational(Rational value) {
    if (value.numerator == 1L && value.denominator == 1L) return new Expression(1L);
    if (value.denominator != 1L && value.numerator == 1L) return makeBinary(MathOp.POW, new Expression(value.denominator), new Expression(-1L));
    if (value.denominator == 1L && value.numerator != 1L)
      return new Expression(value.numerator);
    Expression res = new Expression(MathOp.TIMES);
    res.addChild(new Expression(value.numerator));
    res.addChild(makeBinary(MathOp.POW, new Expression(value.denominator), new Expression(-1L)));
    return res;
  }

  /**
   * Leaves that pass sameAs are equal. Operator nodes also need equal child counts and recursively
   * equivalent children.
   */
  public static boolean equivalent(Expression result, Expression expected) {
    if (!result.sameAs(expected)) return false;
    if (!result.isOp()) return true;
    if (result.childCount() != expected.childCount()) return false;
    int maxCount = result.childCount();
    // Ordered operator: children must match position by position
    if (!result.getOp().isCommutative()) {
      for (int i = 0; i < maxCount; ++i)
        if (!equivalent(result.getChild(i), expected.getChild(i)))
          return false;
      return true;
    }
    // Match every child with a distinct child of the other node, in any order
    boolean[] matched = new boolean[maxCount];
    for (int i = 0; i < maxCount; ++i) matched[i] = false;
    for (int ei = 0; ei < maxCount; ++ei) {
      boolean found = false;
      for (int ri = 0; ri < maxCount; ++ri) {
        if (matched[ri]) continue;
        if (equivalent(result.getChild(ei), expected.getChild(ri))) {
          matched[ri] = true;
          found = true;
          break;
        }
      }
      if (!found) return false;
    }
    return true;
  }
}
