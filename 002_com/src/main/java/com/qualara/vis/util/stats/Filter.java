package com.qualara.vis.util.stats;

/**
 * An object of this class recognises (filters) cases
 * that contain non-missing numeric values, and copies
 * these cases to a complete data matrix that shares the
 * same number of columns as the incomplete matrix.  The
 * method numValidData() tells how much storage is needed
 * in the complete matrix for cases to be copied to.  Each
 * copied case has isComplete()==true.
 * */
class Filter {
    private double[][] data;
    private double[] weight;

    /**
     * @param w can be null
     * */
    public Filter(double[][] x, double[] w) {
        super();
        this.data = x;
        this.weight = w;
    }
    
    /**
     * Sum of all valid weights.
     * */
    public final double numValidData() {
        double n = 0;
        for (int i = 0; i < data[0].length; i++) {
            if (isComplete(i)) {
                n += getWeight(i);
            }
        }
        return n;
    }
    
    /**
     * @param xc matrix that will contain the complete data
     * @param wc array that will contain the used weights
     * @param cases array to be filled with the case ids of valid entries
     * @return number of cases copied
     * */
    public final int copyValidData(double[][] xc, double[] wc, int[] cases) {
        int k = 0;
        for (int i = 0; i < data[0].length; i++) {
            if (isComplete(i)) {
                copyRow(xc, wc, cases, i, k);
                k++;
            }
        }
        return k;
    }
    
    /**
     * A case is valid iff its weight is strictly
     * positive and every input value is non-missing.
     * */
    private boolean isComplete(int i) {
        // A zero, negative or NaN weight excludes the case, because NaN > 0 is false and NaN is
        // also not positive.
        if (!(getWeight(i) > 0))
            return false;
        for (int j = 0; j < data.length; j++) {
            if (Double.isNaN(data[j][i]))
                return false;
        }
        return true;
    }
    
    /**
     * Get the weight of a given case.
     * */
    private double getWeight(int i) {
        return (weight != null) ? weight[i] : 1d;
    }
    
    private void copyRow(double[][] xc, double[] wc, int[] cases, int i, int k) {
        for (int j = 0; j < data.length; j++) {
            xc[j][k] = data[j][i];
        }
        if (weight != null)
            wc[k] = weight[i];
        cases[k] = i;
    }
}
