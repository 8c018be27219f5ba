/*
 * Copies a matrix and factors the copy in place by Gaussian elimination, swapping rows to the
 * largest pivot. It keeps the permutation sign and whether every pivot cleared the tolerance.
 * determinant multiplies that sign by the diagonal, and Matrix.solve checks isFullRank before
 * calling QRDecomposition.
 */
package unnamed;

/**
 * LU decomposition with partial pivoting; a pivot within rounding error of
 * zero, relative to the largest element, counts as zero.
 */
public final class MatrixDecomposition {
    private double[][] lu;
    private int rows;
    private int cols;
    // sign of the row permutation
    private int sign = 1;
    private boolean fullRank;

    public MatrixDecomposition(Matrix a) {
        this.rows = a.getRowCount();
        this.cols = a.getColumnCount();
        // getSubMatrix copies the elements, so swapping and eliminating here never changes the
        // caller's matrix.
        this.lu = a.getSubMatrix(0, this.rows - 1, 0, this.cols - 1).getArray();
        double largest = 0.0;
        for (int i = 0; i < this.rows; ++i) {
            for (int j = 0; j < this.cols; ++j) {
                largest = Math.max(largest, Math.abs(this.lu[i][j]));
            }
        }
        // For a 3×3 matrix whose largest element is 10, the tolerance is 3 · 2.22e-16 · 10 ≈
        // 6.7e-15.
        double tolerance = Math.max(this.rows, this.cols) * 2.220446049250313E-16 * largest;
        // A matrix with more columns than rows, or with all elements zero, starts out not full
        // rank. In the all-zero case the tolerance is 0.
        this.fullRank = this.rows >= this.cols && largest > 0.0;
        for (int k = 0; k < this.rows && k < this.cols; ++k) {
            int pivot = k;
            for (int i = k + 1; i < this.rows; ++i) {
                if (Math.abs(this.lu[i][k]) > Math.abs(this.lu[pivot][k])) {
                    pivot = i;
                }
            }
            if (pivot != k) {
                double[] row = this.lu[pivot];
                this.lu[pivot] = this.lu[k];
                this.lu[k] = row;
                // Each swap flips the sign. For [[0,1],[1,0]] one swap gives sign -1 and diagonal
                // 1, 1, so the determinant is -1.
                this.sign = -this.sign;
            }
            if (Math.abs(this.lu[k][k]) <= tolerance) {
                this.fullRank = false;
                // A pivot this small is not divided by: its column is skipped without elimination,
                // and the rank flag stays false.
                continue;
            }
            for (int i = k + 1; i < this.rows; ++i) {
                double factor = this.lu[i][k] / this.lu[k][k];
                // The multiplier is stored below the diagonal as the L part, and the rows above
                // and right of it become U.
                this.lu[i][k] = factor;
                for (int j = k + 1; j < this.cols; ++j) {
                    this.lu[i][j] -= factor * this.lu[k][j];
                }
            }
        }
    }

    // Are the columns independent?
    final boolean isFullRank() {
        return this.fullRank;
    }

    // Determinant of a square matrix; 0 when it is singular.
    public final double determinant() {
        if (this.rows != this.cols) {
            throw new IllegalArgumentException("The matrix must be square!");
        }
        if (!this.fullRank) {
            return 0.0;
        }
        double result = this.sign;
        for (int i = 0; i < this.rows; ++i) {
            result *= this.lu[i][i];
        }
        return result;
    }
}
