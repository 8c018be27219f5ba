package unnamed;

/**
 * A real number that can be rounded to binary digits, raised to powers, put
 * through the functions of MathOp and formatted for the display.
 */
public final class Accumulator {
    private double value;
    // true when the last format needed an exponent
    private boolean exponential;
    // decimal exponent of the first digit found by the last call of digits
    private int exponent;

    public final void setValue(double newValue) {
        this.value = newValue;
    }

    public final double getValue() {
        return this.value;
    }

    /**
     * Rounds to n binary digits after the point, so that a value a few
     * units of the last place away from a round one becomes that one.
     */
    public final void setDigits(int n) {
        double scale = 1.0;
        for (int i = 0; i < n; ++i) {
            scale *= 2.0;
        }
        // from 2^52 on a double holds no digit after the point anyway
        if (Math.abs(this.value * scale) < 4503599627370496.0) {
            this.value = Math.rint(this.value * scale) / scale + 0.0;
        }
    }

    // Rounds to a whole number.
    public final void reduce() {
        this.value = Math.rint(this.value);
    }

    // Raises the value to the n-th power.
    public final void pow(int n) {
        double base = n < 0 ? 1.0 / this.value : this.value;
        double result = 1.0;
        for (int k = n < 0 ? -n : n; k > 0; k >>= 1) {
            if ((k & 1) != 0) {
                result *= base;
            }
            base *= base;
        }
        this.value = result;
    }

    // An integer Expression when the value is whole, else a real one.
    public final Expression toExpression() {
        if (this.value == Math.floor(this.value) && Math.abs(this.value) < 9.0E18) {
            return new Expression((long) this.value);
        }
        return new Expression(this.value);
    }

    public final boolean isExponential() {
        return this.exponential;
    }

    public final void pow(Accumulator power) {
        this.value = Math.pow(this.value, power.value);
    }

    public final void exp() {
        this.value = Math.exp(this.value);
    }

    public final void ln() {
        this.value = Math.log(this.value);
    }

    public final void log10() {
        this.value = Math.log10(this.value);
    }

    public final void asin() {
        this.value = Math.asin(this.value);
    }

    public final void acos() {
        this.value = Math.acos(this.value);
    }

    public final void atan() {
        this.value = Math.atan(this.value);
    }

    public final void sinh() {
        this.value = Math.sinh(this.value);
    }

    public final void cosh() {
        this.value = Math.cosh(this.value);
    }

    public final void tanh() {
        this.value = Math.tanh(this.value);
    }

    public final void asinh() {
        double a = Math.abs(this.value);
        a = Math.log(a + Math.sqrt(a * a + 1.0));
        this.value = this.value < 0.0 ? -a : a;
    }

    public final void acosh() {
        this.value = Math.log(this.value + Math.sqrt(this.value * this.value - 1.0));
    }

    public final void atanh() {
        this.value = 0.5 * Math.log((1.0 + this.value) / (1.0 - this.value));
    }

    /**
     * Text of the value in at most options.maxLength characters with at most
     * options.significantDigits significant digits: plain notation with the trailing
     * zeros dropped (fewer digits after the point when all do not fit), or
     * exponent notation ("1.5E-7") when that shows more digits.
     */
    public final String format(DisplayOptions options) {
        this.exponential = false;
        if (Double.isNaN(this.value) || Double.isInfinite(this.value)) {
            return String.valueOf(this.value);
        }
        if (this.value == 0.0) {
            return "0";
        }
        double abs = Math.abs(this.value);
        String sign = this.value < 0.0 ? "-" : "";
        int all = Math.max(1, Math.min(17, options.significantDigits));
        String plain = null;
        int plainDigits = 0;
        for (int n = all; n >= 1 && plain == null; --n) {
            String d = digits(abs, n);
            String text = sign + plain(d, options.decimalPoint);
            // fewer digits may only cut digits after the point
            if (text.length() <= options.maxLength && (n == all || n - 1 - this.exponent >= 0)) {
                if (n == all) {
                    return text;
                }
                plain = text;
                plainDigits = n;
            }
        }
        String scientific = null;
        for (int n = all; n >= 1 && scientific == null; --n) {
            String d = digits(abs, n);
            String text = sign + d.charAt(0) + (d.length() > 1 ? options.decimalPoint + d.substring(1) : "")
                    + "E" + this.exponent;
            if (text.length() <= options.maxLength || n == 1) {
                scientific = text;
                if (plain != null && plainDigits >= n) {
                    return plain;
                }
            }
        }
        this.exponential = true;
        return scientific;
    }

    // Plain text of the digits d with this.exponent the exponent of the first.
    private String plain(String d, char point) {
        StringBuffer buffer = new StringBuffer();
        if (this.exponent < 0) {
            buffer.append('0').append(point);
            for (int i = -1; i > this.exponent; --i) {
                buffer.append('0');
            }
            buffer.append(d);
        } else {
            for (int i = 0; i <= this.exponent; ++i) {
                buffer.append(i < d.length() ? d.charAt(i) : '0');
            }
            if (d.length() > this.exponent + 1) {
                buffer.append(point).append(d.substring(this.exponent + 1));
            }
        }
        return buffer.toString();
    }

    // The n significant digits of abs > 0 rounded half up, trailing zeros dropped; sets this.exponent.
    private String digits(double abs, int n) {
        String text = Double.toString(abs);
        int mark = text.indexOf('E');
        int point = text.indexOf('.');
        StringBuffer d = new StringBuffer(text.substring(0, point))
                .append(text.substring(point + 1, mark < 0 ? text.length() : mark));
        this.exponent = point - 1 + (mark < 0 ? 0 : Integer.parseInt(text.substring(mark + 1)));
        while (d.length() > 1 && d.charAt(0) == '0') {
            d.deleteCharAt(0);
            --this.exponent;
        }
        if (d.length() > n) {
            boolean up = d.charAt(n) >= '5';
            d.setLength(n);
            for (int i = n - 1; up && i >= 0; --i) {
                up = d.charAt(i) == '9';
                d.setCharAt(i, up ? '0' : (char) (d.charAt(i) + 1));
            }
            if (up) {
                d.insert(0, '1');
                ++this.exponent;
            }
        }
        int length = d.length();
        while (length > 1 && d.charAt(length - 1) == '0') {
            --length;
        }
        return d.toString().substring(0, length);
    }
}
