package com.qualara.vis.autovis.scagnostics;

import com.qualara.vis.util.Range;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class MonteCarloScagnostics
	{
	/*
	 * Constants
	 */
	// p-values for which critical values will be stored.
	private static final double[] CRIT = {.1,.05,.01,.005,.001,5e-4,1e-4,5e-5,1e-5,5e-6,1e-6,5e-7,1e-7,5e-8,1e-8,5e-9,1e-9};
    private static final Random random = new Random();

	/**
	 * Smallest p-value for which critical values are stored
	 */
	private final static double MAX_P = 1e-5;
	/**
	 * Upper limit for the simulated scatterplot sizes
	 */
	private static final int N_MAX = 5000;



	/**
	 * Just a batch job
	 * 
	 * @param argv filename
	 * @throws IOException
	 */
	public static void main(String[] argv) throws IOException {
		// Low priority keeps this long batch from starving other work.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		FileWriter fw = new FileWriter(argv[0]);
		PrintWriter pw = new PrintWriter(fw);
		final int simulations = 499999;
		System.out.println("Running "+simulations+" simulations for max(p) = "+MAX_P);
		System.out.println("Simulating for scatterplots  up to size "+N_MAX);
		pw.print("<MonteCarlo simulations=\"");
		pw.print(simulations);
		pw.print("\" maxp=\"");
		pw.print(MAX_P);
		pw.print("\" maxN=\"");
		pw.print(N_MAX);
		pw.println("\">");
		
		// DecimalFormat to display up to 6 decimal places
		NumberFormat nf = new DecimalFormat();
		nf.setMaximumFractionDigits(6);

		// Doubling happens before use, so the sizes run 4, 8, ..., 8192. The test precedes the
		// doubling, so the last size exceeds N_MAX.
		int n = 2;
		while(n<=N_MAX){
			n = n*2;
			System.out.println("Simulating for size "+n);
			MonteCarloScagnostics mcs = new MonteCarloScagnostics(n,simulations);
			mcs.build();
 			pw.print("<criticalValues N=\"");
 			pw.print(n);
 			pw.println("\">");
			for(Scagnostics.Type t: Scagnostics.Type.values()){
 				pw.print("<scagnostic name=\"");
 				pw.print(t);
 				pw.println("\">");
 				 				
 				// print all critical values
 				Map<Double, Double> criticalValues = mcs.getCriticalValues(t);
 				for(Map.Entry<Double, Double> e : criticalValues.entrySet()){
 		 			pw.print("<value p=\"");
 					// The map is keyed by critical value, so p comes from the entry's value and v
 					// from its key.
 					pw.print(e.getValue());
 					pw.print("\" v=\"");
 					pw.print(nf.format(e.getKey()));
 					pw.println("\"/>");
  				}
 				pw.println("</scagnostic>");
 			}
			pw.println("</criticalValues>");
		}
		pw.println("</MonteCarlo>");
		pw.close();
		fw.close();
	}
	
	

	
	/*
	 * State
	 */
	private final int simulations;
	private final int size;
	protected Map<Double,Double>[] criticalValues;



    /**
     * Construct the simulation for scatterplots of a given size.
     * @param size number of points per scatterplot
     * @param simulations number of simulated scatterplots
     */
    public MonteCarloScagnostics(int size, int simulations)
    	{
        this.size = size;
        this.simulations = simulations;
    	}

    /**
     * Pre-compute all measures
     */
    private void build()
    	{	
    		// create the simulated scatter plots and their results
			double[][] accums = this.makeSimulatedResults();
			// compute critical values from these values
			this.criticalValues = new Map[9];
			for(int i = 0; i<9; i++){
	    		double[] ci = accums[i];
	    		Arrays.sort(ci);
				this.criticalValues[i] = this.makeCriticalValues(ci);
			}
    	}

    /**
     * Create a lot of bin and compute the scagnostics,
     * then fill the arrays accums
     */	
	private double[][] makeSimulatedResults() {
		double[][] accums = new double[9][this.simulations];
		// Needs simulations of at least 10. Otherwise this is zero, the division inside the try
		// throws, and every column stays 0.
		final int progress = this.simulations/10;
		final Binner b = new Binner();
  		for(int j = 0; j<this.simulations; j++) {
			try {
		 		if(j/progress != (j+1)/progress) 
		 			System.out.print(".");
				// next scatter
				final double[] xx = new double[this.size];
				final double[] yy = new double[this.size];
				// Even runs are Gaussian and odd runs uniform.
				this.makeScatter(xx,yy,j%2);
				BinnedData bd = b.binHex(xx,yy,40);
				final Triangulation tri = new Triangulation();
				double[] vals = tri.compute(bd,false);
				// next round the accums...
				for(int i = 0; i<9; i++) {
					accums[i][j] = vals[i];
					}
	  		}
			catch (Throwable e) {}
  		}
		System.out.println();
		return accums;
	}

	/**
	 * Fill xx and yy with a random scatter (Gaussian or uniform),
	 * rescaled to 0...1
	 */
	private void makeScatter(final double[] xx, final double[] yy, final int dist)  {
		Range xRange = Range.EMPTY;
		for(int i = 0; i < this.size; i++){
			if(dist==0 ||(dist==2&&i%2==0)){
				xx[i] = MonteCarloScagnostics.random.nextGaussian();
				yy[i] = MonteCarloScagnostics.random.nextGaussian();
			} else  {
				xx[i] = MonteCarloScagnostics.random.nextDouble();
				yy[i] = MonteCarloScagnostics.random.nextDouble();
			}
			// One range covers both x and y, so both axes share a scale and the aspect is kept.
			xRange = xRange.union(xx[i]).union(yy[i]);
		}
		for(int i=0;i<this.size;i++) {
			xx[i] = xRange.toZeroOne(xx[i]);
			yy[i] = xRange.toZeroOne(yy[i]);
		}
		
	}


    /**
     *  Maps the value at the upper p-quantile of the sorted results
     *  to each p-value down to MAX_P
     */
    private TreeMap<Double,Double> makeCriticalValues(double[] accum) {
    	TreeMap<Double,Double> critical = new TreeMap<Double,Double>();
    	Arrays.sort(accum);
		for(int i=0;CRIT[i]>=MAX_P;i++){
			final double pValue = CRIT[i];
			// With 499999 runs, p=.1 reads accum[449999] and p=1e-5 reads accum[499994].
			final int index =  (int) Math.round(this.simulations*pValue);
			// If two p-values share a critical value, the smaller p, put later, replaces the
			// earlier one.
			critical.put(accum[this.simulations-index], pValue);
		}	
		return critical;
   }
    
    /**
     * Access to critical values
     * @param t
     */
    private Map<Double,Double> getCriticalValues(final Scagnostics.Type t){
    	return this.criticalValues[t.index];
    }
}
