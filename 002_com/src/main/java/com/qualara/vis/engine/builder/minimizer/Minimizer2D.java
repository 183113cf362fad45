package com.qualara.vis.engine.builder.minimizer;

/**
 * Minimizes a function of two variables. This is a fast, dependency-free Simplex 
 * algorithm (Numerical Recipes package).
 */
public class Minimizer2D {
    
    /**
     * Relative tolerance in the function value in order for the routine to be 
     * considered successful. The closer this is to zero, the more accurate the function
     * value returned will be.
     */
    private static final double RELATIVE_TOL = 1E-5f; 
    /**
     * Counts function evaluations, not iterations; when it is passed, NotConvergingException is
     * thrown.
     */
    private int nmax = 5000; // Maximum function evaluations in amoeba method
    private int ndim = 2; // Problem size
    private int mpts = ndim + 1; // Number of vertices in the simplex
                                                            
    /**
     * Runs the simplex algorithm with given constraints. The simplex is started
     * around the given position and then homes in on a minimum, so the result
     * depends on the starting position. Call with several different starting
     * positions if in doubt. 
     * @param p a function to be evaluated at given [d, d] points
     * @param start a two-dimensional start position guess
     * @param stepSize the initial step size in x and y directions
     * @param areaTol the limit of the interval search area before the constraint
     * on the function value takes effect. When the simplex has higher area than this,
     * then it does not terminate just because the function value has not changed 
     * within some relative tolerance - this helps the algorithm escape from flat areas
     * that might be local minima.
     * @return x and y coordinates of an approximation of the minimum point of p
     */
    public double[] minimize(Minimizable p, double[] start, double[] stepSize, double areaTol) throws NotConvergingException {
        
        // run once at this size
        double[][] p0 = runOnce(start, stepSize, p, areaTol);
        
        // run again at a fifth of this size to home in
        p0 = runOnce(p0[0], new double[]{stepSize[0] / 5.0, stepSize[1] / 5.0}, p, areaTol);

        // return
        return p0[0];
    }
    
    /**
     * Sets up the simplex to run the routine with given constraints.
     */
    private double[][] runOnce(double[] start, double[] stepSize, Minimizable p, double areaTol) throws NotConvergingException {
        
        // Three vertices of a 2D simplex; p0[0] is a copy, so the caller's start array is not
        // changed.
        double[][] p0=new double[mpts][];
        p0[0] = start.clone();

        // The other two starting points are offset diagonally from the start point,
        // each moved by step / sqrt(2) in both dimensions.
        double shiftX = stepSize[0] / Math.sqrt(2);
        double shiftY = stepSize[1] / Math.sqrt(2);
        // Both offset points sit above the start in y, one on each side in x, so the triangle is
        // not degenerate.
        p0[1] = new double[]{start[0] + shiftX, start[1] + shiftY};
        p0[2] = new double[]{start[0] - shiftX, start[1] + shiftY};
        double[] y = new double[3];
        y[0] = p.evaluate(p0[0]);
        y[1] = p.evaluate(p0[1]);
        y[2] = p.evaluate(p0[2]);
        
        // main method
        amoeba(p0, y, areaTol, p);
        
        // finished
        return p0;
    }
    
    // The following methods basically move a polygon around to minimise the function value,
    // and then shrink the polygon and do the same.
    
    // Original Numerical Recipes method.
    private void amoeba(double[][] p,double[] y, double extentTolerance, Minimizable func) throws NotConvergingException{
        double relativeSize;  
        double[] psum=new double[2];
        int nfunc,nnext=0;
        
        int ihigh, ilow;
        
        nfunc=0;
        getpsum(psum, p);
        while (true) {
            ilow=0;
            // First we must determine which point is the highest (worst), next-highest,
            // and lowest (best), by looping over the points in the simplex.
            if (y[0]>y[1]) {
                ihigh=0;
                nnext=1;
            } else {
                ihigh=1;
                nnext=0;
            }
            for (int i=0;i<mpts;i++) {
                if (y[i] <= y[ilow]) ilow=i;
                if (y[i] > y[ihigh]) {
                    nnext=ihigh; // next-highest point
                    ihigh=i;
                } else if (y[i] > y[nnext]) {
                    if (i != ihigh) nnext=i;
                }
            }
            
            // Compute the fractional range from highest to lowest and return if satisfactory.
            // We do this by measuring y range in proportion to current absolute y size
            relativeSize = 2.0*Math.abs(y[ihigh]-y[ilow])/(Math.abs(y[ihigh])+Math.abs(y[ilow])+1E-6);
            double extent = Math.max(getExtentOfPInOneDimension(p, 0), getExtentOfPInOneDimension(p, 1));
            // Either the simplex has become narrower than extentTolerance in both axes, or the
            // values have flattened; either ends the loop.
            if (extent < extentTolerance || relativeSize < RELATIVE_TOL) {
                // Termination criterion.
                break;
            }
            
            // if still here
            if (nfunc >= nmax) throw new NotConvergingException();
            
            // Begin a new iteration. First extrapolate by a factor -1, i.e. reflect the simplex
            // from the high point.
            nfunc += 2;
            // Reflecting through the opposite face corresponds to fac -1.
            double ytry = amotry(p,y,psum,func,ihigh,-1.0);
            
            if (ytry <= y[ilow]) {
                // Gives a result better than best point, so try a second extrapolation by a factor 2
                ytry=amotry(p,y,psum,func,ihigh,2.0);
            } else if (ytry >= y[nnext]) {
                // The reflected point is no better than the second-highest,
                // so try an intermediate point
                double ysave=y[ihigh];
                // A contraction halfway between the high point and the centroid of the other
                // vertices.
                ytry=amotry(p,y,psum,func,ihigh,0.5);
                if (ytry >= ysave) {
                    // Can't seem to get rid of that high point. Better contract around the lowest (best) point.
                    for (int i=0;i<mpts;i++) {
                        if (i != ilow) {
                            for (int j=0;j<ndim;j++) {
                                p[i][j]=(p[i][j]+p[ilow][j])/2.0;
                                // psum is briefly reused as scratch space for the new vertex and
                                // then recomputed below.
                                psum[j]=p[i][j];
                            }
                            y[i]=func.evaluate(psum);
                        }
                    }
                    nfunc += ndim;
                    // Recompute psum.
                    getpsum(psum, p);
                }
            } else {
                // Offsets the two counted earlier, since only the reflection was evaluated.
                --nfunc; // Only one function evaluation was made in this iteration
            }
        } // while true

        // Put the best location of this iteration into the first element of the output
        double temp = y[0]; 
        // Swaps the best vertex and its value into index 0, which is where runOnce and minimize
        // read the result.
        y[0]=y[ilow]; 
        y[ilow]=temp;
        for (int i=0;i<ndim;i++) {
            temp=p[0][i];
            p[0][i]=p[ilow][i];
            p[ilow][i]=temp;
        }
    }
    
    /**
     * Returns the range of the simplex along one dimension - how much all points vary in
     * this dimension.
     */
    private double getExtentOfPInOneDimension(double[][] p, int dimension) {
        int min = 0;
        int max = 0;
        for (int i = 1; i < mpts; i++) {
            if (p[i][dimension] < p[min][dimension]) min = i; 
            if (p[i][dimension] > p[max][dimension]) max = i; 
        }
        return p[max][dimension] - p[min][dimension];
    }
    
    /**
     * This is a service function to amoeba.
     */
    private void getpsum(double[] psum, double[][] p) {
        for (int j=0;j<ndim;j++) {
            psum[j] = 0.0;
            for (int i=0;i<mpts;i++) 
                psum[j] += p[i][j];
        }
    }
    
    /**
     * Another service function to amoeba. Extrapolates by a factor fac through the face of the
     * simplex across from the highest point (index ihigh), tries it, and replaces the high point
     * if the new point is better.
     */
    private double amotry(double[][] p,double[] y,double[] psum,Minimizable func,int ihigh, double fac) {
        double[] ptry=new double[ndim];
        // For ndim 2 and fac -1, fac1 is 1 and fac2 is 2, so ptry equals psum minus 2 times high,
        // which is twice the centroid of the other two vertices minus the high point.
        double fac1=(1.0-fac)/ndim;
        double fac2=fac1-fac;
        for (int j=0;j<ndim;j++) ptry[j]=psum[j]*fac1-p[ihigh][j]*fac2;
        double ytry=func.evaluate(ptry);
        if (ytry < y[ihigh]) {
            y[ihigh]=ytry;
            for (int j=0;j<ndim;j++) {
                // Updates psum incrementally instead of recomputing it with getpsum.
                psum[j] += ptry[j]-p[ihigh][j];
                p[ihigh][j]=ptry[j];
            }
        }
        return ytry;
    }
    
}
