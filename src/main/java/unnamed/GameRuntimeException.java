/*
 * Unchecked exception with an optional message; final, so no subclasses.
 */
package unnamed;

public final class GameRuntimeException extends RuntimeException {

	public GameRuntimeException(String message) {
		super(message);
	}

	public GameRuntimeException() {
		super();
	}
}
