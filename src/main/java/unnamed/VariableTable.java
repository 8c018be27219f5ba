/*
 * Holds one expression per letter 'a' to 'z', indexed by c - 'a', so other characters throw
 * ArrayIndexOutOfBoundsException, plus one separate double value.
 */
package unnamed;

public final class VariableTable {
    private Expression[] variables;
    private double value = 0;
    public VariableTable() {
        variables = new Expression[26];
    }

    public final void setVariable(char c, Expression value) {
        variables[c - 'a'] = value;
    }

    public final Expression getVariable(char c) {
        return variables[c - 'a'];
    }

    public final void setValue(double val) {
        value = val;
    }

    public final double getValue() {
        return value;
    }
}
