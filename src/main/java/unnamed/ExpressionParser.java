/*
 * Turns a text formula into an Expression tree. parse scans the string into a doubly linked chain
 * of ExprNode tokens after the static head node: numbers, letter runs split by parseFunction,
 * operator codes, and bracket and comma markers. evaluate inserts implicit multiplications, marks
 * sign minuses, closes the chain into a ring and checks bracket balance. applyOperators then folds
 * the ring by precedence, with applyOperator merging each binary operator with its two neighbours.
 * parse must run first because evaluate reads the head that parse sets.
 */
package unnamed;

// This class creates an Expression out of a String.
public final class ExpressionParser {

    /**
     * Front node of the token chain, reset by each parse call; once the ring is closed it also
     * serves as the end marker of the top-level range.
     */
    private static ExprNode head;

    public static Expression parse(String str) {
        // An empty input is parsed as the single number 0.
        if (str.equals("")) str = "0";
        // list head
        head = new ExprNode(0);
        ExprNode end = head;
        for (int a = 0; a < str.length(); a++) {
            if (str.charAt(a) >= '0' && str.charAt(a) <= '9') {
                long tmp = 0L;
                int b;
                // Builds the integer part digit by digit, so 305 goes 0, 3, 30, 305; b stops on
                // the first non-digit.
                for (b = a; b < str.length() && (str.charAt(b) >= '0' && str.charAt(b) <= '9'); b++) {
                    tmp = 10 * tmp + str.charAt(b) - '0';
                }
                // A dot switches to a double, and each fractional digit is scaled a tenth smaller
                // than the last, so 12.25 becomes 12 + 0.2 + 0.05; without a dot the value stays a
                // long.
                if (b < str.length() && str.charAt(b) == '.') {
                    double dtmp = tmp;
                    double mult = 0.1;
                    for (b++; b < str.length() && (str.charAt(b) >= '0' && str.charAt(b) <= '9'); b++) {
                        dtmp += (str.charAt(b) - '0') * mult;
                        mult /= 10.0;
                    }
                    // a power of ten as Double.toString writes it, e.g. 1.0E-4
                    if (b + 1 < str.length() && str.charAt(b) == 'E') {
                        int sign = str.charAt(b + 1) == '-' ? -1 : 1, exp = 0;
                        for (b += sign < 0 ? 2 : 1; b < str.length() && (str.charAt(b) >= '0' && str.charAt(b) <= '9'); b++)
                            exp = 10 * exp + (str.charAt(b) - '0');
                        dtmp *= Math.pow(10.0, sign * exp);
                    }
                    end = end.append(new ExprNode(new Expression(dtmp)));
                } else {
                    end = end.append(new ExprNode(new Expression(tmp)));
                }
                // The outer loop adds one, so setting a to b - 1 resumes at the first character
                // after the number.
                a = b - 1;
            } else if (str.charAt(a) >= 'a' && str.charAt(a) <= 'z') {
                int b;
                for (b = a; b < str.length() && (str.charAt(b) >= 'a' && str.charAt(b) <= 'z'); b++) {
                }
                final String funcName = str.substring(a, b);
                // parseFunction returns the last node it appended, so end stays on the chain's
                // tail.
                end = parseFunction(funcName, end, 0);
                a = b - 1;
            } else {
                switch (str.charAt(a)) {
                    case '+':
                        end = end.append(new ExprNode(MathOp.PLUS));
                        break;
                    case '-':
                        end = end.append(new ExprNode(MathOp.MINUS));
                        break;
                    case '*':
                        end = end.append(new ExprNode(MathOp.TIMES));
                        break;
                    case '/':
                        end = end.append(new ExprNode(MathOp.DIVIDE));
                        break;
                    case '^':
                        end = end.append(new ExprNode(MathOp.POW));
                        break;
                    case '=':
                        end = end.append(new ExprNode(MathOp.EQUALS));
                        break;
                    // Brackets and commas are plain op codes 1, 2 and -1, which evaluate and
                    // applyOperators test for directly.
                    case '(':
                        end = end.append(new ExprNode(1));
                        break;
                    case ')':
                        end = end.append(new ExprNode(2));
                        break;
                    case ',':
                        end = end.append(new ExprNode(-1));
                        break;
                    default:
                        throw new GameRuntimeException("Character error:" + str.charAt(a));
                }
            }
        }
        return evaluate();
    }

    private static Expression evaluate() {
        // insert implicit multiplications between adjacent operands
        ExprNode tmp = head.next;
        ExprNode prev = head;
        while (tmp != null) {
            // prev counts as a left operand when it is a value, a constant or a closing bracket,
            // and tmp counts as a right operand when it is a value, a constant or an opening
            // bracket; TIMES goes after prev, so 2(3) becomes 2*(3). prev then jumps to tmp,
            // skipping the new node.
            if ((prev.done || new MathOp(prev.op).isConstant()
                    || (!prev.done && prev.op == 2))
                    && (tmp.done || new MathOp(tmp.op).isConstant()
                    || (!tmp.done && tmp.op == 1))) {
                prev.append(new ExprNode(MathOp.TIMES));
            } else if ((prev.done || new MathOp(prev.op).isConstant()
                    || (!prev.done && prev.op == 2))
                    && !tmp.done && MathOp.isFunctionCode((byte) tmp.op)) {
                // An operand followed by a function name also gets a TIMES, so a number written
                // before a function call multiplies it.
                prev.append(new ExprNode(MathOp.TIMES));
            }
            prev = tmp;
            tmp = tmp.next;
        }

        // a minus that does not follow an operand is a sign
        tmp = head.next;
        prev = head;
        while (tmp != null) {
            // A minus after anything that is not a value, a constant or a closing bracket becomes
            // NEGATIVE, so in 2*-3 it is a sign, while in 2-3 it stays a subtraction.
            if (!tmp.done && tmp.op == MathOp.MINUS
                    && (!prev.done && prev.op != 2
                    && !new MathOp(prev.op).isConstant())) {
                tmp.op = MathOp.NEGATIVE;
            }
            prev = tmp;
            tmp = tmp.next;
        }

        // After the loop, prev is the last node; linking it to head closes a ring, so the backward
        // loops in applyOperators can reach the tail through end.prev.
        head.prev = prev;
        prev.next = head;

        // Counts open brackets: a negative count means a ) came before its (, and a nonzero total
        // at the end means a bracket was left open.
        int cnt = 0;
        tmp = head.next;
        while (tmp != head) {
            if (!tmp.done && tmp.op == 1) {
                cnt++;
            } else if (!tmp.done && tmp.op == 2) {
                cnt--;
                if (cnt < 0)
                    throw new GameRuntimeException("Can not match parantheses!");
            }
            tmp = tmp.next;
        }
        if (cnt != 0) throw new GameRuntimeException("Can not match parantheses!");

        // Reduces everything from the first real node up to head, with head as the exclusive end.
        applyOperators(head.next, head);

        // A list left as the final result, from 1,2 or (1,2), is refused; a list is kept only when
        // a function takes it as its arguments.
        if (head.next.expr.isList())
            throw new GameRuntimeException("Синтаксическая ошибка.");

        return head.next.expr;
    }

    /**
     * Reduces the nodes from start up to, but not including, end until start alone holds the
     * result. The backward passes include start, while the forward binary passes begin at
     * start.next because a binary operator needs a left operand.
     */
    private static void applyOperators(ExprNode start, ExprNode end) {

        // parantheses
        ExprNode openBracket = start;
        int bracketCounter = 0;
        // Only pairs at depth zero recurse on their inside, and that call handles any nested
        // pairs. The ( node then takes the inner result, the inner node and the ) are cut out, and
        // the scan resumes from the ( node.
        for (ExprNode i = start; i != end; i = i.next) {
            if (!i.done && i.op == 1) {
                if (bracketCounter == 0) openBracket = i;
                bracketCounter++;
            } else if (!i.done && i.op == 2) {
                bracketCounter--;
                if (bracketCounter == 0) {
                    applyOperators(openBracket.next, i);
                    openBracket.done = true;
                    openBracket.expr = openBracket.next.expr;
                    openBracket.next.link(i.next);
                    i = openBracket;
                }
            }
        }

        // functions
        for (ExprNode i = end.prev; i != start.prev; i = i.prev) {
            if (!i.done && MathOp.isFunctionCode((byte) i.op)) {
                i.done = true;
                i.expr = new Expression((byte) i.op);
                // Constants take no argument, while other functions need a finished node to their
                // right. A single value must be allowed as one argument; a comma list passes its
                // children as the items after a count check.
                if (!i.expr.getOp().isConstant()) {
                    if (!i.next.done)
                        throw new GameRuntimeException("The following function has a bad argument list: "
                                + i.expr.getOp().toString());

                    if (!i.next.expr.isList()) {
                        if (!i.expr.getOp().acceptsArgCount(1)){
                            throw new GameRuntimeException("The following function has a bad argument list: "
                                    + i.expr.getOp().toString());
                        }
                        i.expr.addChild(i.next.expr);
                    } else {
                        if (!i.expr.getOp().acceptsArgCount(i.next.expr.childCount())) {
                            throw new GameRuntimeException("The following function has a bad number of arguments: "
                                    + i.expr.getOp().toString());
                        }
                        i.expr.setItems(i.next.expr.getItems());
                    }
                    i.next.remove();
                }
            }
        }

        // unary minus
        for (ExprNode i = end.prev; i != start.prev; i = i.prev) {
            if (!i.done && i.op == MathOp.NEGATIVE) {
                // A sign whose operand is followed by ^ is left for later so the power binds
                // first: -2^2 becomes -(2^2).
                if (!i.next.next.done && i.next.next.op == MathOp.POW)
                    continue;
                i.done = true;
                i.expr = new Expression(MathOp.NEGATIVE);
                if (!i.next.done)
                    throw new GameRuntimeException("Знак минус имеет плохую операнда.");
                i.expr.addChild(i.next.expr);
                i.next.remove();
            }
        }

        // power
        for (ExprNode i = start.next; i != end; i = i.next) {
            if (!i.done && i.op == MathOp.POW) {
                i = applyOperator(i).prev;
            }
        }

        // unary minus (if power did not take care of it...)
        for (ExprNode i = end.prev; i != start.prev; i = i.prev) {
            if (!i.done && i.op == MathOp.NEGATIVE) {
                i.done = true;
                i.expr = new Expression(MathOp.NEGATIVE);
                if (!i.next.done)
                    throw new GameRuntimeException("Знак минус имеет плохую операнда.");
                i.expr.addChild(i.next.expr);
                i.next.remove();
            }
        }

        // multiplicative
        for (ExprNode i = start.next; i != end; i = i.next) {
            if (!i.done && i.op == MathOp.TIMES) {
                i = applyOperator(i).prev;
            } else if (!i.done && i.op == MathOp.DIVIDE) {
                i = applyOperator(i).prev;
            }
        }

        // additive
        for (ExprNode i = start.next; i != end; i = i.next) {
            if (!i.done && i.op == MathOp.PLUS) {
                i = applyOperator(i).prev;
            } else if (!i.done && i.op == MathOp.MINUS) {
                i = applyOperator(i).prev;
            }
        }

        // Equality
        for (ExprNode i = start.next; i != end; i = i.next) {
            if (!i.done && i.op == MathOp.EQUALS) {
                i = applyOperator(i).prev;
            }
        }

        // argument list
        {
            // The first comma wraps start and the value after it in a new list of type 4, and
            // later commas append to it, so 1,2,3 gives one list of three. Each comma and its
            // value are then unlinked.
            boolean first = true;
            for (ExprNode i = start.next; i != end; i = i.next) {
                if (!i.done && i.op == -1) {
                    if (i.next.done) {
                        if (!first) {
                            start.expr.addChild(i.next.expr);
                        } else {
                            if (start.done) {
                                Expression tmp = new Expression();
                                // list type
                                tmp.setListType((byte) 4);
                                tmp.addChild(start.expr);
                                tmp.addChild(i.next.expr);
                                start.expr = tmp;
                                first = false;
                            } else
                                throw new GameRuntimeException("Error in list!");
                        }
                        i = i.link(i.next.next).prev;
                    } else
                        throw new GameRuntimeException("Error in list!");
                }
            }
        }

        // All passes together must leave exactly one finished node, start, directly before end.
        if (!start.done || start.next != end)
            throw new GameRuntimeException("Синтаксическая ошибка.");
    }

    /**
     * Both neighbours of op must be finished operands. A new node with op's code takes the left
     * and then the right operand as children and is stored in the left node; op and its right
     * operand are then unlinked, and the node after them is returned.
     */
    private static ExprNode applyOperator(ExprNode op) {
        final Expression expr = new Expression((byte) op.op);
        if (!op.prev.done || !op.next.done) {
            throw new GameRuntimeException("The following operator has a bad operand: "
                    + new MathOp(op.op).toString());
        }
        expr.addChild(op.prev.expr);
        expr.addChild(op.next.expr);
        op.prev.expr = expr;
        return op.link(op.next.next);
    }

    /**
     * Splits a lowercase run into known names and single letters, appending after end and
     * returning the last node. Names are tried in table order from startIndex, and at the first
     * hit the text before it is split using only later names, since earlier ones were absent and
     * this match is the first. The text after it is split again from this name on. ans becomes a
     * numeric operand holding the last answer.
     */
    private static ExprNode parseFunction(final String str, ExprNode end, final int startIndex) {
        ExprNode prev = end;
        for (int a = startIndex; a < MathOp.functionNames.length; a++) {
            final int index = str.indexOf(MathOp.functionNames[a]);
            if (index != -1) {
                prev = parseFunction(str.substring(0, index), prev, a + 1);
                prev = prev.append(MathOp.functionNames[a].equals("ans")
                        ? new ExprNode(new Expression(FunctionTable.lastAnswer()))
                        : new ExprNode(MathOp.codeOf(MathOp.functionNames[a])));
                prev = parseFunction(str.substring(index + MathOp.functionNames[a].length()),
                        prev, a);
                return prev;
            }
        }

        // Each letter that no name matches becomes its own node, so ab yields a and b, which
        // evaluate joins with TIMES.
        for (int a = 0; a < str.length(); a++) {
            prev = prev.append(new ExprNode(new Expression(str.charAt(a))));
        }
        return prev;
    }

}
