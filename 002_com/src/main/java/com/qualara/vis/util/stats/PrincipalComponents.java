/*
 * Principal components of multivariate data: the constructor builds a weighted correlation matrix
 * of the variables (rows of data) and passes it, with the eigenvector and eigenvalue arrays, to
 * Eigen.eigenSymmetric; the getters return those arrays themselves.
 */
package com.qualara.vis.util.stats;

public class PrincipalComponents {
    private final double[][] eigvec;
    private final double[] eigval;

    /**
     * Computes the eigenvectors and eigenvalues of the weighted correlation matrix of the data.
     *
     * @param data  one row of values per variable
     * @param weights case weights, or null
     *
     */
    public PrincipalComponents(double[][] data, double[]weights){

        int n = data.length;
        eigvec = new double[n][n];
        eigval = new double[n];
        double[][] xx = getCorrelation(data, weights);

        Eigen.eigenSymmetric(xx, eigvec, eigval);
    }

    public double[][] getVectors(){
        return eigvec;
    }

    public double[] getEigval(){
        return eigval;
    }

    private double[][] getCorrelation(double[][] data, double[]weights){
        int n = data.length;
        BasicStats b = new BasicStats(data, weights);
        double[][] m = new double[n][n];
        double[][] count = new double[n][n];
        // Columns are cases, so every row needs at least data[0].length values.
        for(int k=0;k<data[0].length;k++){
            for(int i=0;i<n;i++){
                for(int j=0;j<n;j++){
                    double weight = weights == null ? 1 : weights[k];
                    double contribution = (data[i][k] - b.getMean(i))*(data[j][k] - b.getMean(j))*weight;
                    // A NaN in either variable drops case k for this pair only, and count keeps
                    // just the weight actually used.
                    if (!Double.isNaN(contribution)) {
                        m[i][j] += contribution;
                        count[i][j] += weight;
                    }
                }
            }
        }
        for(int i=0;i<n;i++){
            for(int j=0;j<n;j++){
                // Scales each covariance sum by its own pair weight and both SDs; zero weight or
                // SD gives NaN or infinity.
                m[i][j] /= count[i][j]*b.getSD(i)*b.getSD(j);
            }
        }
        return m;
    }
}
