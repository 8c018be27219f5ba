/*
 * Unchecked exception for a wrong value type; the byte constructor builds its message from a type
 * code through desc.
 */
package unnamed;

public final class TypeMismatchException extends RuntimeException {

	TypeMismatchException(String msg) {
		super(msg);
	}

	TypeMismatchException(byte type) {
		super("type must be a(n) " + desc(type));
	}
	
	TypeMismatchException() {
		super();
	}

	/**
	 * Codes 0 to 3 give a type name; any other code gives empty text.
	 */
	private static String desc(byte type) {
		String s = "";
		
		switch (type) {
		case 0:
			s = "variable";
			break;
		case 1:
			s = "integer";
			break;
		case 2:
			s = "real number";
			break;
		case 3:
			s = "function";
			break;
		}
		
		return s;
	}

}
