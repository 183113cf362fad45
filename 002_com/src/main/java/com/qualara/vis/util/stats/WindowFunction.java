package com.qualara.vis.util.stats;

/**
 * Abstract class for finding data points in a local region.
 */
public abstract class WindowFunction
{
    /**
     * Shared stateless instances: FIXED uses a bandwidth in x, KNN a count of nearest neighbours.
     */
    public static final WindowFunction FIXED = new FixedWindowFunction();
    public static final WindowFunction KNN = new KNNWindowFunction();

    private static class KNNWindowFunction extends WindowFunction
    {
        /** See WindowFunction.win2. */
        public int win2(double[][] pts, double[] weights, double[] u, double[] v, double sx,
                        double rmin, double rmax, int[] bounds, double bw, int nc, int nw)
        {
            // u holds each point's distance from sx and v its original index, so sorting u keeps
            // the indices paired.
            for (int i = 0; i < nc; i++)
            {
                u[i] = Math.abs(pts[0][i] - sx);
                v[i] = i;
            }
            
            double[][] temp = new double[][] { u, v };
            SSort.doubleMatrixSort(temp, 0, nc, 0); // Sort by distance
            
            // Start with an empty range so the first included index sets both bounds.
            int ix1 = nc;
            int ix2 = -1;
            double totalIncluded = 0;
            for (int i = 0; i < nc; ++i)
            {
                int iv = (int) v[i];
                ix1 = Math.min(ix1, iv);
                ix2 = Math.max(ix2, iv);
                // Points are added nearest first until their summed weight reaches nw.
                totalIncluded += weights[iv];
                
                // Subsample point.
                if (totalIncluded >= nw)
                {
                    // This must not exclude any points which are a tie with the furthest point included in the window.
                    for (int j = i + 1; j < nc && u[j] == u[i]; ++j)
                    {
                        int jv = (int) v[j];
                        ix1 = Math.min(ix1, jv);
                        ix2 = Math.max(ix2, jv);
                    }
                    break;
                }
            }
            // The window is the index span from ix1 to ix2, which may also cover points in between
            // that were not among the nearest.
            bounds[0] = ix1;
            bounds[1] = ix2;
            
            return ix2 - ix1 + 1;
        }

        /** See WindowFunction.win3. */
        public int win3(double[][] pts, double[] u, double sx, double sy, double bw, int nc, int nw)
        {
            for(int i = 0; i < nc; i++)
            {
                double d1 = pts[0][i] - sx;
                double d2 = pts[1][i] - sy;
                u[i] = Math.sqrt(d1 * d1 + d2 * d2);
            }
            
            // Sorting by u reorders the columns of pts too, so point rows stay aligned with their
            // distances.
            double[][] us = new double[][] { u, pts[0], pts[1], pts[2] };
            SSort.doubleMatrixSort(us, 0, nc, 0); // Sort by distance

            // The first nw sorted points form the window.
            return nw;
        }

        /** See WindowFunction.computeBandwidth. Not applicable for KNN window.*/
        public double computeBandwidth(double range, int nComplete, double xsd, double proportion,
                                       double bandwidth, boolean marron, KernelFunction kernel)
        {
            // Not used for KNN windows
            return 0;
        }

        /** See WindowFunction.computeNW. */
        public int computeNW(int neighbors, double proportion, int nComplete)
        {
            int nw;
            if (neighbors <= 0)
            {
                if (proportion <= 0) // Not set
                {
                    // With neither neighbours nor proportion set, 55% of the complete cases are
                    // used; for 100 cases that is 55.
                    nw = (int) (0.55 * nComplete);
                }
                else if (proportion < 1.0) // Is proportion
                {
                    nw = (int) (nComplete * proportion);
                }
                else // Is all data
                {
                    nw = nComplete;
                }
            }
            else // An explicit value for the number of neighbors is given
            {
                nw = neighbors;
            }

            // Clamp to 1..nComplete so the window is never empty or larger than the data.
            if (nw < 1)
            {
                nw = 1;
            }
            if (nw > nComplete)
            {
                nw = nComplete;
            }
            return nw;
        }

        /** See WindowFunction.adjustBandwidthForFurthestPoint. */
        public double adjustBandwidthForFurthestPoint(double sx, double[][] pts, int ix1, int ix2, double bw, int nc)
        {
            // Widen 1% past the furthest point in the window; if that is under a thousandth of the
            // data range, use a hundredth of the range so the bandwidth is never near zero.
            double v = Math.max(sx - pts[0][ix1], pts[0][ix2] - sx) * 1.01;
            double range = pts[0][pts[0].length-1] - pts[0][0];
            if (v < range / 1000)
            {
                return range / 100;
            }
            else
            {
                return v;
            }
        }

        /** See WindowFunction.adjustXForBandwidthDetermination. */
        public double adjustXForBandwidthDetermination(double sx, double[] pt)
        {
            // Clamp sx into the first..last value of pt.
            return Math.max(pt[0], Math.min(sx, pt[pt.length-1]));
        }

        /** See WindowFunction.compute3DBandwidth. */
        public double compute3DBandwidth(double[] u, int nw, double bw)
        {
            // The bandwidth becomes the distance of the nw-th nearest point, and distances are
            // scaled by it, so the window's points fall within 0..1.
            bw = u[nw-1];
            for (int i = 0; i < nw; ++i)
            {
                u[i] /= bw;
            }
            return bw;
        }

    }
    
    private static class FixedWindowFunction extends WindowFunction
    {
        /** See WindowFunction.win2. */
        public int win2(double[][] pts, double[] weights, double[] u, double[] v, double sx,
                        double rmin, double rmax, int[] bounds, double bw, int nc, int nw)
        {
//             Find window of near points ix1:ix2
            double x1 = sx - bw - 1.e-15;
            // The tiny margin keeps points lying exactly on the window edge inside it.
            double x2 = sx + bw + 1.e-15;
//             this covers the potential problem of including thousands
//             of overlapping points and the window being very small,
//             but may possibly exclude some points which ought to be in it.

            if(bw < (rmax-rmin)/2)
            {
//                 nearx finds an approximate location of sx
                int ix = nearx(pts, sx, rmin, rmax, nc);
                bounds[0] = ix;
                bounds[1] = ix;
 
//                 check to see if the nearest point is out of the window
                if(Math.abs(pts[0][ix]-sx) > bw)
                { 
                    return 0; 
                } 
//                 nearx is inexact
//                 At this point pts[0][ix] is in the window.
//                 Find extreme points in the window not necessarily contiguous

//                 reduce ix1 until it is either 0 or in the left side
//                 of the window
                int ix1, ix2;
                // Walk left, then right, while points stay inside; the last step past the edge is
                // undone.
                for(ix1=ix;(ix1>0) && (pts[0][ix1]>=x1); ix1--);
                if(pts[0][ix1]<x1) ix1++;
                for(ix2=ix;ix2<nc-1 && (pts[0][ix2]<=x2);ix2++);
                if(pts[0][ix2]>x2) ix2--;
                nw = ix2-ix1+1;
                
                bounds[0] = ix1; bounds[1] = ix2;
            } 
            else
            { 
                // *** use entire data
                int ix1, ix2;
                // Skip points left of x1 from the start and right of x2 from the end.
                for(ix1 = 0; ix1 < nc-1 && pts[0][ix1] < x1; ix1++);
                for(ix2 = nc-1; ix2 > 0 && pts[0][ix2] > x2; ix2--);
                nw  = ix2-ix1+1;
                bounds[0] = ix1;
                bounds[1] = ix2;
            } // distinction between long window and short window
            return nw;
        }

        /** See WindowFunction.win3. */
        public int win3(double[][] pts, double[] u, double sx, double sy, double bw, int nc, int nw)
        {
            for(int i = 0; i < nc; i++)
            {
                // Distances are scaled by bw, so the window holds those below 1.
                double d1 = (pts[0][i] - sx) / bw;
                double d2 = (pts[1][i] - sy) / bw;
                u[i] = Math.sqrt(d1 * d1 + d2 * d2);
            }

            double[][] us = new double[][] { u, pts[0], pts[1], pts[2] };
            SSort.doubleMatrixSort(us, 0, nc, 0);  // Sort by distance
            
            // After sorting, nw counts the leading points with scaled distance below 1.
            for(nw = 0; nw < nc && u[nw] < 1; nw++); // Find subsample
            return nw;
        }

        /** See WindowFunction.computeBandwidth. For fixed windows. */
        public double computeBandwidth(double range, int nComplete, double xsd,
                double proportion, double bandwidth, boolean marron, KernelFunction kernel)
        {
            double result;
            if (bandwidth > 0) // A bandwidth was specified.
            {
                result = bandwidth;
            }
            else if (proportion <= 0) // If no proportion is set, use default.
            {
                // Default bandwidth is 2 * n^-0.2; for n = 32 that gives 2 * 0.5 = 1.
                result = 2 * Math.pow(nComplete, -0.2) * 1;
            }
            else // A proportion was specified.
            {
                result = proportion * range;
            }

            if (marron)
            {
                result = result * kernel.getMarronAdjustment();
            }

            // Only an explicit bandwidth is divided by xsd; default and proportion results are
            // left unscaled.
            if (bandwidth > 0) // A bandwidth was specified.
            {
                result = result / xsd; // Normalize.
            }
            return result;
        }

        /** See WindowFunction.adjustBandwidthForFurthestPoint. Not applicable for fixed windows.*/
        public double adjustBandwidthForFurthestPoint(double sx, double[][] pts, int ix1, int ix2, double bw, int nc)
        {
            return bw;
        }

        /** See WindowFunction.computeNW. Not applicable for fixed windows.*/
        public int computeNW(int neighbors, double proportion, int nComplete)
        {
            return 0;
        }

        // Finds the index of the point in xy[0] closest to sx.
        // Starts from an interpolated guess, assuming rmax > rmin and
        // that xy[0] is sorted, then searches right or left.
        private int nearx(double[][] xy, double sx, double rmin, double rmax, int n)
        {
            double zn1 = n -1;
            // Linear interpolation guess: with n = 11, rmin 0, rmax 10 and sx 4, ix starts at 4.
            int ix = (int) (zn1 * (sx -rmin) /(rmax -rmin));
            if ( ix < 0 ) ix = 0;
            if ( ix >= xy[ 0].length ) ix = xy[ 0].length -1;
            
            if(xy[ 0][ix] == sx )
            {
                return ix;
            }
            //
            // otherwise search right or left for x[ix] closest to sx
            //
            else if(xy[ 0][ix] < sx )
            {
                // Move right to the first point not below sx, then step back if the previous point
                // is closer.
                for( ; ix < n-1 && xy[ 0][ix] < sx; ix++ ); // as far right as possible.
                if( sx - xy[ 0][ix-1] < xy[ 0][ix] - sx ) ix--;
            }
            else // xy[ 0][ix] > sx
            {
                // Move left to the last point not above sx, then step forward if the next point is
                // closer.
                for( ; ix > 0 && xy[ 0][ix] > sx; ix-- );
                if( sx - xy[ 0][ix] > xy[ 0][ix+1] - sx ) ix++;
            }
            return ix;
        }

        /** See WindowFunction.adjustXForBandwidthDetermination. */
        public double adjustXForBandwidthDetermination(double sx, double[] pt)
        {
            return sx;
        }

        /** See WindowFunction.compute3DBandwidth. */
        public double compute3DBandwidth(double[] u, int nw, double bw)
        {
            return bw;
        }
    }

    public abstract int win2(double[][] pts, double[] weights, double[] u, double[] v, double sx,
                             double rmin, double rmax, int[] bounds, double bw, int nc, int nw);
    
    public abstract int win3(double[][] pts, double[] u, double sx, double sy, double bw, int nc, int nw);

    public abstract double computeBandwidth(double range, int nComplete, double xsd,
            double proportion, double bandwidth, boolean marron, KernelFunction kernel);

    public abstract int computeNW(int neighbors, double proportion, int nComplete);

    public abstract double compute3DBandwidth(double[] u, int nw, double bw);

    public abstract double adjustBandwidthForFurthestPoint(double sx, double[][] pts, int ix1, int ix2, double bw, int nc);

    public abstract double adjustXForBandwidthDetermination(double sx, double[] pt);
}
