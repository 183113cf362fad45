package com.qualara.vis.util.stats;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Collection of order statistics
 *
 */
public class OrderStat {
    /**
     * Computes the letter values of the frequency weighted data between start and end,
     * which is assumed to be sorted in ascending order.
     *
     * Note this returns medians if levels = 1.
     *
     * @param levels    number of different quantiles to return
     * @return [2][levels] array containing the p = {0.5, 0.25, 0.125, 0.0625, 0.03125, ....} quantile
     *           in row 0 and the 1 - p quantile in row 1
     */
    public static final double[][] letterValues(double[] data, double[] weight, int start, int end,int levels){
        double[][]q = new double[2][levels];
        // Weighted count truncated to an int, so fractional weights are rounded down; with weights
        // 1.5 and 1.5 the count is 3.
        int k = freqN(data, weight,start,end);
        int n = k;
        int c;
        double k1,k2;
        for(int i=0;i<levels;i++){
            // For k = 7, c = 3 and both picks index 3, giving the middle value; for k = 6 they
            // index 2 and 3, which are averaged.
            c=k/2;
            k1=freqI(data, weight, start, end,c);
            k2=freqI(data, weight, start, end,k-c-1);// The -1 is more natural
            q[0][i]=(k1 +k2)/2d;
            // Mirrors the lower picks from the top end of the n weighted cases, giving the 1 - p
            // quantile.
            k1=freqI(data, weight, start, end,n-k+c);
            k2=freqI(data, weight, start, end,n-c-1);// The -1 is more natural
            q[1][i]=(k1 +k2)/2d;
            // Each level halves the depth, rounding up: 7 gives 4, then 2, then 1.
            k=(k+1)/2;
        }
        return q;
    }

    /**
     * Treats the whole array as sorted ascending; NaNs and non-positive weights add nothing to the
     * total.
     */
    public static double[][] letterValues(double[] data, double[] weight, int numExtremes) {
        double sumwt = sumWT(data, weight);

        double[][] letter = new double[2][numExtremes];
        double lower = .5;
        double upper = .5;

        for (int i = 0; i < numExtremes; i++) {
            letter[0][i] = quantile(data, weight, lower, sumwt);
            letter[1][i] = quantile(data, weight, upper, sumwt);
            // Upper and lower move symmetrically toward the tails: 0.5, 0.75, 0.875 above and 0.5,
            // 0.25, 0.125 below.
            upper = 1 - (1 - upper)/2;
            lower = lower/2;
        }
        return letter;
    }

    private static double quantile(double [] in_y, double[] weight, double x, double sumwt){

        boolean doWeight = weight != null;

        double p1,p2;

        p1 = 0;
        p2 = 0;

        // Stops one short of the end so in_y[i + 1] exists for the boundary average; the last
        // value is the fallback.
        for (int i = 0; i < in_y.length -1; i++) {
            double wt = doWeight ? weight[i] : 1;
            if (!Double.isNaN(in_y[i]) && wt > 0) {
                // A skipped case leaves p2 equal to p1, so it cannot start a new interval.
                p2 = p1 + wt / sumwt;
            }
            // give average if the quantile falls exactly on a boundary
            if (Math.abs(p2 - x) < 1.e-12) {
                int j = i + 1;
                while (j < in_y.length && (Double.isNaN(in_y[j]) || !((doWeight ? weight[j] : 1) > 0))) j++;
                return j < in_y.length ? (in_y[i] + in_y[j]) / 2. : in_y[i];
            }
            if ((p1 < x) && (p2 > x)) {
                return in_y[i];
            }
            p1 = p2;
        }
        return in_y[in_y.length - 1];
    }

    private static double sumWT(double[] data, double[] weight) {
        double sumwt = 0;

        boolean doweight = (weight != null);
        for (int i = 0; i < data.length; i++) {
            double wt = doweight ? weight[i] : 1;

            if (!Double.isNaN(data[i]) && (!doweight || (wt > 0))) {
                sumwt += wt;
            }
        }
        return sumwt;
    }

    /**
     * frequency weighted version of order stat indexed at j, assumes data is sorted in ascending order
     * Note that this doesn't interpolate.
     *
     * @param j double index
     * @return the value at the index, or NaN if the index is beyond the weighted count
     */
    private static double freqI(double[] data, double[] dwt, int start, int end, double j){
        double s = 0;
        boolean scaled = dwt!=null;
        double wt = 1;
        int i;
        for(i=start;i<end;i++){
            if(scaled){
                wt = dwt[i];
            }
            if(!Double.isNaN(data[i])&&(!scaled || wt>0)){
                s += wt;
            }
            // Cumulative weight must strictly exceed j, so index j = 0 with unit weights returns
            // the first counted value.
            if(s>j)break;
        }
        // Reaching end means j lies beyond the weighted total.
        return i==end?Double.NaN:data[i];
    }
    public static final int freqN(double[] data, double[] f, int start, int end){
        double s = 0;
        boolean scaled = f!=null;
        double wt = 1;
        for(int i=start;i<end;i++){
            if(scaled){
                wt = f[i];
            }
            if(!Double.isNaN(data[i])&&(!scaled || wt>0)){
                s += wt;
            }
        }
        return (int)s;
    }

    public static final double mode(double[][] data, double[] f, int start, int end, int col) {
        double  xi, 		// current values
                oldx, 		// old values for marching
                wt=1, 			// current weight
                fmax;
        double fmode;
        double sumwt=0;

        // The first value seeds the run even if it is NaN; it then only holds zero weight until a
        // real value appears.
        oldx=data[col][start];
        fmax=0.0; fmode=Double.NaN;
        for(int i=start; i<end; i++) {
            xi=data[col][i];
            if(f!=null) wt=f[i];
            if( !Double.isNaN(xi) && (wt>0) )  {
                if (xi != oldx)  { // new x value
                    // A tie with the current best clears the mode, but a later strictly heavier
                    // run restores it.
                    if (sumwt>fmax)   { fmax=sumwt; fmode=oldx; }
                    else if (sumwt==fmax) fmode=Double.NaN;
                    sumwt=wt; oldx=xi;
                } else 	{// same value of x
                    sumwt+=wt;
                }
            } //  if( !Double.isNan(xi)
        } // for(i=start...)
        // account for the last run of values
        if (sumwt>fmax) { fmax=sumwt; fmode=oldx; }
        else if (sumwt==fmax) fmode=Double.NaN;
        return fmode;
    }

    public static double medianAbsoluteDeviation(double[][] data, double[] f, int start, int end, int col, double med) {
        double wt = 1;
        // Sized for every case in the range; only the first nd entries are filled and sorted.
        double[] deviation = new double[end - start];
        int nd = 0;
        for (int i = start; i < end; i++) {
            double xi=data[col][i];
            if (f != null) wt = f[i];
            if (!Double.isNaN(xi) && (wt > 0)) {
                // Deviations are scaled by weight rather than repeated, unlike the
                // frequency-weighted medians above.
                deviation[nd++] = Math.abs(xi - med) * wt;
            }
        }
        Arrays.sort(deviation, 0, nd);
        int k = nd / 2;
        // Picks the one or two middle entries; an empty selection fails on index 0.
        int c = nd - k - 1;
        return (deviation[k] + deviation[c]) / 2;
    }

    /**
     * Returns the monotonic regression
     * y = monotonicRegression(x,y)
     * @param in_x independent values (need not be ordered)
     * @param in_y dependent values
     * @return monotonically regression response yhat
     */
    public static double[] monotonicRegression(double[] in_x, double[] in_y) {
        /**
         * Monotonic Least Squares Regression
         *
         * This function fits a monotonic curve to noisy discrete data.
         * INPUT
         *	in_x            - Independent variable (need not be ordered)
         *	in_y            - Dependent   variable
         * OUTPUT
         *	y 	        - Monotonically increasing curve from left to right (ascending order)
         *               	  over the range in_x(1) to in_x(n).
         * ALGORITHM
         * The code is based on the Pool-Adjacent-Violators (PAV) algorithm.
         *
         * Variable	Role
         * blk	Number of values in each block
         * ord	Order vector for in_x
         * in_x	Independent variable
         * in_y	Dependent variable
         * tmp  1) As work vector for ordered version of in_y;
         *	2) Ordered (by blocks) regression curve
         * y	Block sums while pooling; finally the unordered regression curve that is
         *      monotonically increasing
         * n	Dimension of configuration
         * ibhat Mean of block values (i.e. value of step)
         */
        double[] y = new double[in_x.length];

        // Works on a sorted copy of y and scatters the fit back to the original case order at the
        // end.
        int[] ord = indexedArraySort(in_x,0,in_x.length);
        int n = in_x.length;
        double[] tmp = new double[n];
        int[] blk = new int[n];

        for (int i = 0; i < n; i++)
            tmp[i] = in_y[ord[i]];

        int kk = -1; // end of the current block, zero offset here
        int ii = -1; // index of the current block, zero offset here
        while (true) {
            int start = kk + 1; // start of the current block
            if (start > n - 1)
                break;
            kk = start;
            ii++;
            blk[ii] = 1;
            // y is reused as block sums indexed by block number until the final scatter overwrites
            // it.
            y[ii] = tmp[kk];

            // pool forward while the next value does not increase
            while (kk <= n - 2 && !(tmp[kk + 1] > tmp[kk])) {
                kk++;
                blk[ii]++;
                y[ii] += tmp[kk];
                double ibhat = y[ii] / blk[ii];
                for (int i = start; i <= kk; i++)
                    tmp[i] = ibhat;
            }

            // pool backward while the block does not exceed the previous one
            while (start >= 1 && ii >= 1 && !(tmp[start] > tmp[start - 1])) {
                // Moves start to the first case of the previous block before the two are merged.
                start -= blk[ii - 1];
                blk[ii - 1] += blk[ii];
                y[ii - 1] += y[ii];
                ii--;
                double ibhat = y[ii] / blk[ii];
                for (int i = start; i <= kk; i++)
                    tmp[i] = ibhat;
            }
        }

        for (int i = 0; i < n; i++)
            y[ord[i]] = tmp[i];
        return y;
    }

    /**
     * Returns the indices of in_x in ascending order of their values, NaN last.
     */
    private static int[] indexedArraySort(double[] in_x, int lo, int hi){

        final double[] x = in_x;
        Integer[] o = new Integer[hi - lo];
        for(int i = 0; i<o.length;i++){
            // Indexes run from zero over the slice, so lo and hi beyond 0 and length would not
            // line up with x.
            o[i] = new Integer(i);
        }


        Arrays.sort(o, lo, hi, new Comparator(){

            @Override
            public int compare(Object object1, Object object2) {
                int i = ((Integer)object1).intValue();
                int j = ((Integer)object2).intValue();
                // NaN comparisons are all false, so NaNs reach the explicit checks below and sort
                // last.
                if (x[i] > x[j]){
                    return 1;
                }else if (x[i] < x[j]){
                    return -1;
                }else if(Double.isNaN(x[i]) && Double.isNaN(x[j])){
                    return 0;
                }else if (Double.isNaN(x[i])){
                    return 1;
                }else if (Double.isNaN(x[j])){
                    return -1;
                }
                return 0;
            }
        });

        int[] res = new int[o.length];
        for(int i = 0; i<res.length;i++){
            res[i] = o[i].intValue();
        }
        return res;
    }

}
