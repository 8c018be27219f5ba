/*
 * Holds a mutable fraction of two longs, reduced to lowest terms with a positive denominator by
 * normalize after the two-value constructor, add and multiply. toString prints n, or n/d when the
 * denominator is not 1. The public fields can also be set directly, and that skips normalize.
 */
package unnamed;

/**
 * Racionális szám megvalósítás számláló/nevező párt használva.
 * - Nem szálbiztos megvalósítás
 */
public final class Rational {
	
	// a szám számláló és nevező része
	public long numerator;
	public long denominator;

	public Rational(long numerator) {
		this.numerator = numerator;
		this.denominator = 1;
	}

	public Rational() {
		this.numerator = 0;
		this.denominator = 1;
	}

	public Rational(long numerator, long denominator) {
		// A zero denominator is rejected only here.
		if (denominator == 0)
			throw new IllegalArgumentException();
		this.numerator = numerator;
		this.denominator = denominator;
		normalize();
	}

	/**
	 * Moves the sign to the numerator and divides both by their greatest common divisor; 4/-6
	 * becomes -4/6, the loop finds 2, and the result is -2/3, while 0/5 reduces to 0/1.
	 */
	private void normalize() {
		// nevező mindig pozitív lesz, az előjelet a számláló viseli
		if (denominator < 0) {
			numerator = -numerator;
			denominator = -denominator;
		}

		// egyszerűsítés a legnagyobb közös osztóval, Euklideszi algoritmussal
		long a = numerator < 0 ? -numerator : numerator;
		long b = denominator;

		while (b != 0) {
			long t = b;
			b = a % b;
			a = t;
		}

		numerator /= a;
		denominator /= a;
	}


	public final String toString() {
		// egész szám
		if (denominator == 1)
			return Long.toString(numerator);

		// nem egészrész is jelen van
		return new StringBuffer().append(Long.toString(numerator)).append("/")
				.append(denominator).toString();
	}

	public final void add(Rational o) {
		// Cross-multiplies over the product of the denominators: 1/2 + 1/3 gives (3 + 2)/6 = 5/6.
		numerator = numerator * o.denominator + denominator * o.numerator;
		denominator *= o.denominator;

		normalize();
	}

	public final void multiply(Rational o) {
		// Multiplies the numerators and denominators, then reduces: 2/3 times 3/4 gives 6/12 =
		// 1/2.
		numerator *= o.numerator;
		denominator *= o.denominator;

		normalize();
	}
}
