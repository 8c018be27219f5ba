package unnamed;

/**
 * A matrix of doubles over an array that may have more rows than the matrix
 * names.
 */
public final class Matrix {
    private double[][] array;
    private int rows;
    private int cols;

    public Matrix(int rows, int cols) {
        this(new double[rows][cols], rows, cols);
    }

    public Matrix(double[][] array, int rows, int cols) {
        this.array = array;
        this.rows = rows;
        this.cols = cols;
    }

    public final double[][] getArray() {
        return this.array;
    }

    public final int getRowCount() {
        return this.rows;
    }

    public final int getColumnCount() {
        return this.cols;
    }

    public final void set(int i, int j, double value) {
        this.array[i][j] = value;
    }

    // A copy of rows r0..r1 and columns c0..c1, bounds included.
    public final Matrix getSubMatrix(int r0, int r1, int c0, int c1) {
        Matrix result = new Matrix(r1 - r0 + 1, c1 - c0 + 1);
        for (int i = r0; i <= r1; ++i) {
            for (int j = c0; j <= c1; ++j) {
                result.array[i - r0][j - c0] = this.array[i][j];
            }
        }
        return result;
    }

    public final Matrix times(Matrix b) {
        if (this.cols != b.rows) {
            throw new RuntimeException("Число столбцов первой матрицы не равно числу строк второй!");
        }
        Matrix result = new Matrix(this.rows, b.cols);
        for (int i = 0; i < this.rows; ++i) {
            for (int j = 0; j < b.cols; ++j) {
                double sum = 0.0;
                for (int k = 0; k < this.cols; ++k) {
                    sum += this.array[i][k] * b.array[k][j];
                }
                result.array[i][j] = sum;
            }
        }
        return result;
    }

    // Least squares solution of this * x = b; QRDecomposition works on copies.
    public final Matrix solve(Matrix b) {
        // QRDecomposition finds only an exact zero on the diagonal of R
        if (!new MatrixDecomposition(this).isFullRank()) {
            throw new RuntimeException("The linear system can not be solved or there are infinite solutions!");
        }
        return new QRDecomposition(getSubMatrix(0, this.rows - 1, 0, this.cols - 1))
                .solve(b.getSubMatrix(0, b.rows - 1, 0, b.cols - 1));
    }

    public final Matrix inverse() {
        if (this.rows != this.cols) {
            throw new RuntimeException("The matrix must be square!");
        }
        Matrix identity = new Matrix(this.rows, this.rows);
        for (int i = 0; i < this.rows; ++i) {
            identity.array[i][i] = 1.0;
        }
        return solve(identity);
    }
}
