/*
 * Groups settings for a statistics run as public mutable fields with no methods, so any code in
 * the package reads and writes them directly. No check ties one field to another, and nothing is
 * set up on construction.
 */
package com.qualara.vis.util.stats;

import com.qualara.vis.util.Copyright;

@Copyright(value = 
				"\r\n\r\n" +
				"Licensed Materials - Property of Contoso\r\n\r\n" +
				"Contoso Products: Visualization Platform\r\n\r\n" +
				"(C) Copyright Contoso 2003, 2011\r\n\r\n" +
				"US Government Users Restricted Rights - Use, duplication or\r\n" +
				"disclosure restricted by GSA ADP Schedule Contract with Contoso.\r\n\r\n")
class StatParms {
	/**
	 * Until a caller assigns them, int and double fields hold zero and boolean fields hold false.
	 */
	public int numVariables;
	public int numConditionals;
	public int numAesthetics;
	/**
	 * Array fields start as null, so each must be assigned before it is indexed.
	 */
	public boolean[] isCategorical;
	public int statisticsMethod;
	public int[] aestheticsMethod;
	public int[] aestheticsType;
	public double denominator;
	// per variable
	public double[] scaleMin;
	/**
	 * Nothing here checks that these per-variable arrays match each other's length or
	 * numVariables.
	 */
	public double[] scaleMax;
	public double[] scaleDelta;
	public int distribution;
	public double df1;
	public double df2;
	public double alpha;
	public int trimPercent;
	public int iterations;
	public int location;
	public int robust;
	public boolean deleteEmptyBins;
	// histogram
	public int[] numBin;
	public double[] sizBin;
	public int binLoc;
	
	// hexbin
	public int[] numGrid;
	
	// box plot
	public boolean notch;
	
	public int schemaStyle;
	
	public int edgeStyle;
	public int numKnot;
	
	public int numBlend;
	
	// density
	public int kernel;
	public int window;
	
	// loess
	public int smoother;
	public int degree;
	public double[] cutpoints;
	public int neighbors;
	public double proportion;
	public double bandwidth;
	public boolean marron;
	public boolean bounded;
	public boolean firstep;
	
	// clustering
	public int clusterMethod;
	
	public int matrixType;
	public int nBlendCases;
}
