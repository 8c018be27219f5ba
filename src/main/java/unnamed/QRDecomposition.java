package unnamed;

public final class QRDecomposition {
    private double[][] qr; //array for internal storage of decomposition
    private int rows;
    private int cols;
    private double[] rDiag;//array for internal storage of diagonal of R

    /**
    * Creates a new instance of QRDecomposition
    */
    public QRDecomposition(Matrix A) {
    	qr = A.getArray();
    	rows = A.getRowCount();
    	cols = A.getColumnCount();
    	rDiag = new double[cols];
    	double nrm;
    	for (int k = 0; k < cols; k++) {
                //compute 2-norm of k-th column without under/overflow
                nrm = 0.0;
                for (int i = k; i<rows; i++) {
			nrm = hypot(nrm, qr[i][k]);
		}
                if (nrm != 0.0) { //Form k-th Householder vector
                	if (qr[k][k] < 0.0) {
				nrm = -nrm;
			}
			for (int i = k; i < rows; i++) {
				qr[i][k] /= nrm;
			}
			qr[k][k] += 1.0;
                    	for (int j = k+1; j < cols; j++) { //Apply transformation to remaining columns
				double s = 0.0;
				for (int i = k; i < rows; i++) {
					 s += qr[i][k]*qr[i][j];
				}
				s = -s/qr[k][k];
				for (int i = k; i < rows; i++) {
					qr[i][j] += s*qr[i][k];
				}
                    	}
                }
                rDiag[k] = -nrm;
    	}
    }

/**
 * Is the matrix full rank?
 */
    private boolean isFullRank() {
    	for (int j = 0; j < cols; j++) {
    		if (rDiag[j] == 0.0) {
			return false;
   		}
    	}
		return true;
    }

/**
   Least squares solution of A*X = B
   @param B right hand side
   @return Matrix X that minimizes the two norm of Q*R*X-B.
*/

    public final Matrix solve(Matrix B) {
    	if (B.getRowCount() != rows) {
    		throw new IllegalArgumentException("The row dimensions must agree!");
    	}
    	if (!this.isFullRank()) {
 		  throw new RuntimeException("The linear system can not be solved or there are infinite solutions!");
 	  	}

    	int bCols = B.getColumnCount();
    	double[][] x = B.getArray();
    	
    	//Compute Y = transpose(Q)*B

    	for (int k = 0; k < cols; k++) {
        	for (int j = 0; j < bCols; j++) {
             		double s = 0.0;
                  	for (int i = k; i < rows; i++) {
                              	s += qr[i][k]*x[i][j];
                   	}
                  	s = -s/qr[k][k];
                  	for (int i = k; i < rows; i++) {
                    		x[i][j] += s*qr[i][k];
                  	}
        	}
    	}
		    	//Solve R*X = Y;

    	for (int k = cols-1; k >= 0; k--) {
   	  	for(int j=0; j<bCols; j++) {
  		  	x[k][j] /= rDiag[k];
      			}

      			for(int i=0; i< k; i++) {
      		  		for(int j=0; j<bCols; j++) {
	          	  			x[i][j] -= x[k][j]*qr[i][k];
      			    	}
      			}
		    	}
		
		return (new Matrix(x, cols, bCols)).getSubMatrix(0,cols-1,0,bCols-1);
    	}

/**
   Hypotenuse
*/

	private static double hypot(double a, double b) {
      		double r;
      		if (Math.abs(a) > Math.abs(b)) {
         		r = b/a;
         		r = Math.abs(a)*Math.sqrt(1+r*r);
      		}
      		else if (b != 0) {
         		r = a/b;
         		r = Math.abs(b)*Math.sqrt(1+r*r);
      		}
      		else {
         		r = 0.0;
      		}
      		return r;
   	}

}
