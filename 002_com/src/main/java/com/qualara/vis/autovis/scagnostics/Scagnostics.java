package com.qualara.vis.autovis.scagnostics;

import java.util.Arrays;

public class Scagnostics {

	// the data values on which this value depends
	private final String[] variableNames;
	private final int dataLength;
	/**
	 * One lookup table is shared by all instances.
	 */
	private final static ScagnosticsCriticalValues criticalValues = new ScagnosticsCriticalValues();

	/**
	 * <p>
	 * Class constructor.
	 * </p>
	 * @param variableNames
	 */
	public Scagnostics(final String[] variableNames, final int dataLength) {
		this.variableNames = variableNames;
		this.dataLength = dataLength;
		
		// Lower-triangular: row i holds pairs (i,j) with j<i, and row 0 stays null. Three
		// variables give rows null, [1] and [2].
		this.values = new double[variableNames.length][][];
		for(int i = 1; i < this.values.length; i++)
			this.values[i] = new double[i][];
	}

	public double getMaxP() {
		return Scagnostics.criticalValues.getMaxP();
	}
	
	
	/**
	 * Return the variable name at the given index
	 * @param index
	 */
	public String getVariableName(final int index) {
		return this.variableNames[index];
	}
	
	
	/**
	 * <p>
	 * Returns the scagnostics values for a pair of variables
	 * </p>
	 * @param x a variable index into the list of value names
	 * @param y another variable index
	 */
	public double[] getScagnostics(final int x, final int y) {
		// Argument order does not matter, but x and y must differ: row x has no slot x.
		if(x > y) 
			return values[x][y];
		else 
			return values[y][x];
	}
	

	/**
	 * @param x
	 * @param y
	 * @param value
	 */
	public void setValues(final int x, final int y, final double[] value){
		if(x > y)
			this.values[x][y] = value;
		else
			this.values[y][x] = value;
	}

	
	////////////////////////////////////
	// Variables for scagnostics value
	////////////////////////////////////

	private double[][][] values;
	private double[][] probabilities;

	/******************************************************************************
	 * The scagnostic measures with their index into a values array
	 *****************************************************************************/
	public enum Type {
		// the 9 scagnostics names
		OUTLYING(0), SKEWED(1),CLUMPY(2),SPARSE(3),STRIATED(4),CONVEX(5),SKINNY(6),STRINGY(7),MONOTONIC(8);

		/**
		 * Must equal the number of constants, which is also the length expected of each values
		 * entry.
		 */
		public static final int LENGTH = 9;

		public final int index;

		/**
		 * 
		 * @param index
		 */
		private Type(final int index) {
			this.index = index;
		}
	}


	
	
	/**
	 * <p>
	 * Convenience method for debugging
	 * </p>
	 */
	public void debug(){
		for(int i = 0; i < this.variableNames.length; i++){
			final String name1 = this.variableNames[i];
			for(int j = 0; j < i; j++){
				final String name2 = this.variableNames[j];
				System.out.print(name2+"\t"+name1+"\t");
				for(final double v: this.getScagnostics(i, j))
					System.out.print(v+" ");
				System.out.println();
			}
		}
	}


	/**
	 * <p>
	 * Return one minus the smallest p-value of all scagnostic measures.  These
	 * probabilities are predicted from the lookup table based on the
	 * sample size.
	 * </p>
	 * 
	 * @param x
	 * @param y
	 */
	public double getProbability(final String x, final String y){
		return this.getProbability(this.getIndex(x), this.getIndex(y));
	}

	
	/**
	 * <p>
	 * Return one minus the smallest p-value of all scagnostic measures.  These
	 * probabilities are predicted from the lookup table based on the
	 * sample size.
	 * </p>
	 * 
	 * @param x
	 * @param y
	 */
	public double getProbability(final int x, final int y){
		// Built once on first call from the values present then. Later setValues calls are not
		// reflected.
		if (this.probabilities == null)
			this.makeProbabilities();
		if(x > y) 
			return this.probabilities[x][y];
		else 
			return this.probabilities[y][x];
	}

	
	/**
	 * <p>
	 * The structure of the probabilities structure is the same as the
	 * scagnostics data structure, just each element is replaced by
	 * the probability (i.e., one minus the smallest p value) which depends on the
	 * sample size stored in the dataLength variable.
	 * </p>
	 * 
	 */
	private void makeProbabilities(){
		this.probabilities = new double[this.variableNames.length][];
		for(int i = 1; i < this.probabilities.length; i++){
			this.probabilities[i] = new double[i];
			for(int j = 0; j < i; j++){
				// Every pair must be set before the first getProbability, since each values[i][j]
				// is read here.
				this.probabilities[i][j] = 
						1.0 - this.getMinProbability(this.values[i][j], this.dataLength);
			}
		}
	}

	/**
	 * <p>
	 * For any given scagnostics numbers, get the smallest probability
	 * over all measures for the given sample size.
	 * </p>
	 * 
	 * @param scagnostics
	 * @param points
	 */
	private double getMinProbability(final double[] scagnostics, final int points) {
		final double[] probs = new double[scagnostics.length];
		for(final Scagnostics.Type t: Scagnostics.Type.values())
			probs[t.index] = Scagnostics.criticalValues.getProbability(scagnostics[t.index], t, points);
		// After sorting, probs[0] is the smallest p-value, which the caller turns into 1 - p.
		Arrays.sort(probs);
		return probs[0];
	}

	
	private int getIndex(final String name){
		// Exact match, and with duplicate names the first index wins.
		for(int i = 0; i < this.variableNames.length; i++)
			if(this.variableNames[i].equals(name))
				return i;
		throw new IllegalStateException(name + " was not found");
	}

}
