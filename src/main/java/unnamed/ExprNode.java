package unnamed;

/**
 * A node of ExpressionParser's doubly linked list: an operator code not yet
 * applied, or an expression already built.
 */
final class ExprNode {
    int op;
    boolean done;
    Expression expr;
    ExprNode next;
    ExprNode prev;

    ExprNode(int op) {
        this.op = op;
        this.done = false;
    }

    ExprNode(Expression expr) {
        this.expr = expr;
        this.done = true;
    }

    // Links n right after this node and returns it.
    ExprNode append(ExprNode n) {
        n.prev = this;
        n.next = this.next;
        if (this.next != null) {
            this.next.prev = n;
        }
        this.next = n;
        return n;
    }

    // Joins the node before this one straight to n: this node and the ones up to n drop out.
    ExprNode link(ExprNode n) {
        this.prev.next = n;
        n.prev = this.prev;
        return n;
    }

    // Unlinks this node.
    void remove() {
        if (this.prev != null) {
            this.prev.next = this.next;
        }
        if (this.next != null) {
            this.next.prev = this.prev;
        }
    }
}
