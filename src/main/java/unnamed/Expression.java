/*
 * Models one node of an expression tree, which is a variable, an integer, a real, an operator or a
 * list, with child nodes held in a Vector. Only the value field that matches kind is meaningful,
 * and the getters throw TypeMismatchException for any other kind. Operator nodes keep their code
 * in a MathOp and their operands as children; leaf kinds normally have none. toString gives a
 * tagged debugging dump, while toFormula rebuilds infix text by recursing through the children and
 * adding brackets from operator codes. Real values are formatted through one DisplayOptions
 * instance that is shared by every node.
 */
package unnamed;

import java.util.Vector;

public final class Expression {
   /**
    * Starts empty; the constructors that take children replace it with a new Vector sized to fit
    * them.
    */
   private Vector items = new Vector(2);
   private char varValue;
   private long intValue;
   private double realValue;
   // 0 = variable, 1 = integer, 2 = real, 3 = operator, 4 = list
   private byte kind;
   private MathOp op = new MathOp();
   /**
    * Static and shared by all nodes; toFormula sets its maxLength before each real is formatted.
    */
   private static DisplayOptions formatter;

   public Expression() {
      this.intValue = 0L;
      this.kind = 1;
   }

   /**
    * Creates an operator node with no operands; children are added later with addChild or
    * insertChild.
    */
   public Expression(byte code) {
      this.kind = 3;
      this.op.setCode(code);
   }

   public Expression(long value) {
      this.kind = 1;
      this.intValue = value;
   }

   public Expression(double value) {
      this.kind = 2;
      this.realValue = value;
   }

   public Expression(char value) {
      this.kind = 0;
      this.varValue = value;
   }

   public Expression(byte code, Vector children) {
      this(code, children, false);
   }

   /**
    * With deepCopy each child is cloned recursively through copy(); otherwise the same child
    * objects are shared with the caller's Vector, though the Vector itself is new.
    */
   public Expression(byte code, Vector children, boolean deepCopy) {
      this.setOp(code);
      this.items = new Vector(children.size());

      for(int index = 0; index < children.size(); ++index) {
         this.items.addElement(deepCopy ? ((Expression)children.elementAt(index)).copy() : children.elementAt(index));
      }

   }

   public Expression(byte code, Expression[] children) {
      int index;
      this.setOp(code);
      this.items = new Vector(children.length);

      for(index = 0; index < children.length; ++index) {
         this.items.addElement(children[index]);
      }

   }

   public Expression(byte code, Expression child) {
      this.setOp(code);
      this.items = new Vector();
      this.items.addElement(child);
   }

   /**
    * Only operator and list kinds keep their children; switching to any leaf kind drops them, and
    * codes outside 0..4 throw.
    */
   public final void setListType(byte type) {
      if (type >= 0 && type <= 4) {
         this.kind = type;

         if (this.kind != 3 && this.kind != 4) {
            this.items.removeAllElements();
         }

      } else {
         throw new IllegalArgumentException("Exception.seType(byte)-paraméter egy típus!!");
      }
   }

   /**
    * Stores the caller's Vector itself, so later changes made through either reference affect this
    * node.
    */
   public final void setItems(Vector items) {
      this.items = items;
   }

   /**
    * Children are cleared only when the node was an operator; a list node that becomes an integer
    * keeps its items.
    */
   public final void setInt(long value) {
      if (this.kind == 3) {
         this.items.removeAllElements();
      }

      this.kind = 1;
      this.intValue = value;
   }

   public final void setOp(byte code) {
      this.kind = 3;
      this.op.setCode(code);
   }

   public final long getInt() {
      if (this.kind != 1) {
         throw new TypeMismatchException((byte)1);
      } else {
         return this.intValue;
      }
   }

   public final double getReal() {
      if (this.kind != 2) {
         throw new TypeMismatchException((byte)2);
      } else {
         return this.realValue;
      }
   }

   public final char getVar() {
      if (this.kind != 0) {
         throw new TypeMismatchException((byte)0);
      } else {
         return this.varValue;
      }
   }

   public final MathOp getOp() {
      if (this.kind != 3) {
         throw new TypeMismatchException((byte)3);
      } else {
         return this.op;
      }
   }

   public final boolean hasOp(byte code) {
      return this.kind != 3 ? false : this.op.hasCode(code);
   }

   /**
    * Compares only this node's kind and value, or its operator code, and never looks at children,
    * so PLUS(1;2) and PLUS(3) count as the same. Reals use !=, so a NaN value never matches.
    */
   public final boolean sameAs(Expression other) {
      if (this.kind != other.kind) {
         return false;
      } else if (this.kind == 1 && this.intValue != other.intValue) {
         return false;
      } else if (this.kind == 0 && this.varValue != other.varValue) {
         return false;
      } else if (this.kind == 2 && this.realValue != other.realValue) {
         return false;
      } else {
         return this.kind != 3 || this.op.hasSameCode(other.op);
      }
   }

   /**
    * Deep copy: every descendant is recreated, so the result shares no nodes or Vectors with this
    * tree.
    */
   public final Expression copy() {
      Expression result = new Expression();
      result.varValue = this.varValue;
      result.realValue = this.realValue;
      result.intValue = this.intValue;
      result.kind = this.kind;
      result.op = new MathOp(this.op.getCode());
      result.items = new Vector(this.items.size());

      for(int index = 0; index < this.items.size(); ++index) {
         result.items.addElement(this.getChild(index).copy());
      }

      return result;
   }

   /**
    * Shallow copy: this node gets a new Vector and MathOp, but its child entries are the same
    * objects as the source's.
    */
   public final void copyFrom(Expression source) {
      this.varValue = source.varValue;
      this.realValue = source.realValue;
      this.intValue = source.intValue;
      this.kind = source.kind;
      this.op = new MathOp(source.op.getCode());
      this.items = new Vector(source.items.size());

      for(int index = 0; index < source.items.size(); ++index) {
         this.items.addElement(source.getChild(index));
      }

   }

   public final int childCount() {
      return this.items.size();
   }

   public final void addChild(Expression child) {
      // Inserting at size() appends at the end.
      this.items.insertElementAt(child, this.items.size());
   }

   public final void insertChild(Expression child, int index) {
      this.items.insertElementAt(child, index);
   }

   public final void removeChild(int index) {
      this.items.removeElementAt(index);
   }

   public final void clearChildren() {
      this.items.removeAllElements();
   }

   public final Expression getChild(int index) {
      return (Expression)this.items.elementAt(index);
   }

   public final void setChild(int index, Expression child) {
      this.items.setElementAt(child, index);
   }

   // Replaces the child at the given index by that child's own children.
   public final void spliceChild(int index) {
      // Example: items [a, L, b] where L holds [x, y], index 1: x is inserted at 2 and y at 3,
      // giving [a, L, x, y, b], and then L at 1 is removed, giving [a, x, y, b]. A child with no
      // children is simply removed.
      Expression child = (Expression)this.items.elementAt(index);

      for(int childIndex = 0; childIndex < child.items.size(); ++childIndex) {
         this.items.insertElementAt(child.getChild(childIndex), index + 1 + childIndex);
      }

      this.items.removeElementAt(index);
   }

   /**
    * Children follow the node tag in brackets, separated by ';'; for example an operator with
    * children 1 and x prints the operator's text and then (INT(1);VAR(x)).
    */
   public final String toString() {
      String text;
      switch(this.kind) {
      case 0:
         text = "VAR(" + this.varValue + ")";
         break;
      case 1:
         text = "INT(" + this.intValue + ")";
         break;
      case 2:
         text = "REAL(" + this.realValue + ")";
         break;
      case 3:
         text = this.op.toString();
         break;
      case 4:
         text = "LIST";
         break;
      default:
         text = "?";
      }

      if (this.items.size() > 0) {
         text = text + "(";
      }

      for(int index = 0; index < this.items.size(); ++index) {
         text = text + this.items.elementAt(index).toString();
         if (index == this.items.size() - 1) {
            text = text + ")";
         } else {
            text = text + ";";
         }
      }

      return text;
   }

   public final String toFormula() {
      StringBuffer buffer = new StringBuffer();
      if (this.kind == 0) {
         return String.valueOf(this.getVar());
      } else if (this.kind == 2) {
         Accumulator accumulator = new Accumulator();
         accumulator.setValue(this.getReal());
         // Changes the shared formatter for every later call as well, not only for this one.
         Expression.formatter.maxLength = 6;
         buffer = new StringBuffer(accumulator.format(Expression.formatter));
         // Negative reals are wrapped in brackets; negative integers below get the same treatment,
         // so -3 becomes (-3).
         if (this.getReal() < 0.0D) {
            buffer.insert(0, '(').append(')');
         }

         return buffer.toString();
      } else if (this.kind == 1) {
         if (this.getInt() < 0L) {
            buffer.append("(");
            buffer.append(String.valueOf(this.getInt()));
            buffer.append(')');
         } else {
            buffer.append(String.valueOf(this.getInt()));
         }

         return buffer.toString();
      } else if (this.kind == 4) {
         // A list with children a and b becomes "(a,b)". The trailing comma is trimmed only when
         // something was appended, so an empty list gives "()".
         buffer = new StringBuffer("(");

         for(int index = 0; index < this.items.size(); ++index) {
            buffer.append(this.getChild(index).toFormula()).append(',');
         }

         if (this.items.size() > 0) buffer.setLength(buffer.length() - 1);
         buffer.append(')');
         return buffer.toString();
      } else if (!this.op.hasCode(MathOp.E) && !this.op.hasCode(MathOp.PI)) {
         if (this.items.size() == 0) {
            return "0";
         } else {
            int index;
            if (this.op.hasCode(MathOp.NEGATIVE)) {
               buffer.append('-');
               // The operand is bracketed when it is one of the infix or negation operators and
               // its code is at most MINUS's code.
               appendArgPrec(buffer, this.getChild(0), MathOp.MINUS);
            } else if (this.op.hasCode(MathOp.PLUS)) {
               buffer.append(this.getChild(0).toFormula());

               for(index = 1; index < this.items.size(); ++index) {
                  buffer.append('+');
                  int start = buffer.length();
                  // Each later summand is bracketed when it is an infix or negation operator whose
                  // code is at most 2.
                  appendArg(buffer, this.getChild(index), 2);
                  // "+-x" collapses to "-x"
                  if (buffer.charAt(start) == '-') {
                     // Removes the '+' just written when the summand's text starts with '-', so a
                     // "+-x" sequence reads as "-x". Bracketed negatives begin with '(' and are
                     // left unchanged.
                     buffer.deleteCharAt(start - 1);
                  }
               }
            } else if (this.op.hasCode(MathOp.MINUS)) {
               // Only the first two children are printed. Because MINUS's code is at most itself,
               // a right operand that is itself a subtraction keeps its brackets, as in a-(b-c).
               buffer.append(this.getChild(0).toFormula());
               buffer.append('-');
               appendArgPrec(buffer, this.getChild(1), MathOp.MINUS);
            } else if (this.op.hasCode(MathOp.TIMES)) {
               appendArg(buffer, this.getChild(0), MathOp.MINUS);

               for(index = 1; index < this.items.size(); ++index) {
                  buffer.append('*');
                  appendArg(buffer, this.getChild(index), MathOp.MINUS);
               }
            } else if (this.op.hasCode(MathOp.DIVIDE)) {
               appendArg(buffer, this.getChild(0), MathOp.MINUS);
               buffer.append('/');
               // Using the DIVIDE threshold on the right side brackets a nested division, as in
               // a/(b/c), while the left side uses the lower MINUS threshold.
               appendArgPrec(buffer, this.getChild(1), MathOp.DIVIDE);
            } else if (this.op.hasCode(MathOp.POW)) {
               // Base and exponent are bracketed exactly when they are one of the six infix or
               // negation operators; leaves and function-style operators are written bare.
               this.appendExpr(buffer, !this.getChild(0).needsBrackets(), this.getChild(0));
               buffer.append('^');
               this.appendExpr(buffer, !this.getChild(1).needsBrackets(), this.getChild(1));
            } else if (this.op.hasCode(MathOp.FACTORIAL)) {
               this.appendExpr(buffer, !this.getChild(0).needsBrackets(), this.getChild(0));
               buffer.append('!');
            } else {
               // Any other operator prints in function form, as its text followed by its first
               // child in brackets.
               buffer.append(this.op.toString()).append('(').append(this.getChild(0).toFormula()).append(')');
            }

            return buffer.toString();
         }
      } else {
         return this.op.toString();
      }
   }

   private void appendArg(StringBuffer buffer, Expression argument, int precedence) {
      appendArgPrec(buffer, argument, (byte)precedence);
   }

   private void appendArgPrec(StringBuffer buffer, Expression argument, byte precedence) {
      // Brackets are added only when the argument is an operator whose code is at most the
      // threshold and that is in needsBrackets' list. Leaves return true from needsBrackets, so
      // they are never bracketed here.
      this.appendExpr(buffer, (!argument.isOp() || argument.getOp().getCode() <= precedence) && !argument.needsBrackets(), argument);
   }

   private void appendExpr(StringBuffer buffer, boolean bracketed, Expression argument) {
      String text = argument.toFormula();
      if (bracketed) {
         buffer.append('(').append(text).append(')');
      } else {
         buffer.append(text);
      }

   }

   /**
    * Returns false only for the six operators that toFormula writes infix or with a leading '-'.
    * Callers pass its negation as the "bracketed" flag, so true here means the text is written
    * without brackets.
    */
   private boolean needsBrackets() {
      if (!this.isOp()) {
         return true;
      } else {
         byte code = this.op.getCode();
         return code != MathOp.TIMES && code != MathOp.MINUS && code != MathOp.PLUS && code != MathOp.DIVIDE
               && code != MathOp.POW && code != MathOp.NEGATIVE;
      }
   }

   public final long asLong() {
      if (this.kind == 1) {
         return this.intValue;
      } else if (this.kind == 3 && this.op.hasCode(MathOp.NEGATIVE)) {
         // Unwraps nested negations recursively: NEGATIVE(NEGATIVE(INT 5)) gives 5. Negating
         // Long.MIN_VALUE wraps back to itself under Java long arithmetic.
         return -this.getChild(0).asLong();
      } else {
         throw new TypeMismatchException("this is not an integer");
      }
   }

   public final boolean isVar() {
      return this.kind == 0;
   }

   public final boolean isInt() {
      return this.kind == 1;
   }

   public final boolean isReal() {
      return this.kind == 2;
   }

   public final boolean isList() {
      return this.kind == 4;
   }

   public final boolean isOp() {
      return this.kind == 3;
   }

   /**
    * Returns the live Vector, so changes made by the caller alter this node's children directly.
    */
   public final Vector getItems() {
      return this.items;
   }

   static {
      formatter = new DisplayOptions();
   }
}
