/*
 * Unchecked exception, constructed with or without a message string.
 */
package unnamed;

public final class EvalException extends RuntimeException {

    EvalException(String s) {
        super(s);
    }

    EvalException() {
    }
}
