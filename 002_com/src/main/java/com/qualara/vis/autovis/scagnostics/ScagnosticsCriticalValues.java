package com.qualara.vis.autovis.scagnostics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.XmlSerialization;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Objects of this class represent Scagnostics critical values that yield the
 * probability for given value of the Scagnostics measures for various number
 * of data points. The data for this class is based on precomputed statistics
 * values.
 * 
 * <p>This class provides functionality to read in the xml with the critical values
 * and calculate the approximate probability by interpolating between the critical
 * values.
 * 
 *  
 */
public class ScagnosticsCriticalValues
{
	// *****************************************************************
	// * PRIVATE DATA
	// *****************************************************************
	
	/**
	 * The map between the various N (number of data points) values and the
	 * critical values.
	 */
	protected TreeMap<Integer, TreeMap<Double, Double>[]> criticalValues = new TreeMap<Integer, TreeMap<Double,Double>[]>();
	
	
	/**
	 * The max p value
	 */
	private double maxP;
	
	/**
	 * The largest N for N that we have critical value data for
	 */
	private int maxN;
	
	
	// *****************************************************************
	// * CONSTRUCTORS
	// *****************************************************************
	
	/**
	 * Create a new instance of this class. This will read all the needed
	 * data from the xml file.
	 */
	public ScagnosticsCriticalValues()
	{
		try {
			// Loaded from the class path next to this class, so the file must ship in the same
			// package.
			process(new XmlSerialization().parse(getClass().getResourceAsStream("criticalValues.xml"))
					.getDocumentElement());
		} catch (VisualizationException e) {
			e.printStackTrace();
			// A missing or broken table ends the whole process rather than leaving an empty
			// instance.
			System.exit(-1);
		}
	}
	
	
	// *****************************************************************
	// * PUBLIC FUNCTIONS 
	// *****************************************************************

	
	/**
	 * @return one minus the max p value
	 */
	public double getMaxP()
	{
		return 1d - maxP;
	}
	
	
	
	
	/**
	 * Method for test purposes
	 * @param args
	 */
	public static void main(String[] args)
	{
		ScagnosticsCriticalValues criticalValues = new ScagnosticsCriticalValues();
		
		for (Map.Entry<Integer, TreeMap<Double, Double>[]> entry : criticalValues.criticalValues.entrySet())
		{
			int N = entry.getKey(); 
			// Tables for fewer than 8 points are left out of the printout.
			if (N < 8) continue;
			
			TreeMap<Double, Double>[] values = entry.getValue();
			
			for (int i = 0; i < values.length; i++)
			{
				for (Map.Entry<Double, Double> entry2 : values[i].entrySet())
				{
					Double v = entry2.getKey();
					Double p = entry2.getValue();
					
					System.out.println (N + "," + Scagnostics.Type.values()[i] + "," + v + "," +p);
				}
			}
		}
	}
	
	
	// *****************************************************************
	// * PRIVATE FUNCTIONS
	// *****************************************************************
	
	/**
	 * Process the DOM to fill this instance with data
	 * @param documentElement
	 */
	private void process(Element documentElement) 
	{
		// Both root attributes are required; a missing one makes parseDouble or parseInt throw.
		maxP = Double.parseDouble(documentElement.getAttribute("maxp"));
		maxN = Integer.parseInt(documentElement.getAttribute("maxN"));
		NodeList list = documentElement.getElementsByTagName("criticalValues");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element elem = (Element)list.item(i);
			int N = Integer.parseInt(elem.getAttribute("N"));
			NodeList list2 = elem.getElementsByTagName("scagnostic");
			for (int j = 0; j < list2.getLength(); j++)
			{
				process(N, (Element)list2.item(j));
			}
		}
	}
	
	/**
	 * Method to get the critical values for a Scagnostics measure value for a 
	 * given number of data points. This function tries to interpolate between
	 * various critical values data if no direct data is available.
	 * 
	 * @param v The Scagnostics measure value.
	 * @param type The measure type to get the probability for
	 * @param n The number of data points to get the probability for, also the size of the binned data.
	 * @return The approximate probability.
	 */
	public double getProbability(double v, Scagnostics.Type type, int n)
	{
		int n0 = Integer.MIN_VALUE;
		int n1 = Integer.MAX_VALUE;
		// Keys come in ascending order: n0 ends as the largest N not above n, and n1 as the first
		// N not below n, or the largest N if n lies past all of them.
		for (int n2 : criticalValues.keySet())
		{
			n1 = n2;
			if (n2 <= n) n0 = n2;
			if (n2 >= n) break;
		}
		
		// below the smallest tabulated N, use the smallest table
		if (n0 == Integer.MIN_VALUE) n0 = n1;
		
		// interpolate between two points
		if (n0 != n1 && n1 >= n)
		{
			double p1 = getProbability(v, type, criticalValues.get(n0)); 
			double p2 = getProbability(v, type, criticalValues.get(n1));
			
			double r1 = n1 - n;
			double r2 = n - n0;
			
			return (r1 * p1 + r2 * p2) / (n1 - n0);
		}
		else
		{
			// Reached on an exact match, or when n lies above or below every tabulated N; below
			// them all, n0 has been set to the smallest N.
			TreeMap<Double, Double>[] values = criticalValues.get(n0);
		
			return getProbability(v, type, values);
		}
	}
	
	
	/**
	 * Helper method to perform the interpolation for a single Scagnostics Measure 
	 * type for values of v. This is very basic interpolation assuming a linear
	 * dependency between the critical values.
	 * @param v The values to look up the probability for
	 * @param type The Scagnostics measure type
	 * @param values The list of critical values
	 * @return The approximate probability of not randomness at all.
	 */
	private double getProbability(double v, Scagnostics.Type type, TreeMap<Double, Double>[] values)
	{
		TreeMap<Double, Double> measureData = values[type.index];
		
		Double v1 = null;
		Double v2 = null;
		
		// Same ascending scan over the critical values: v1 is the last value not above v, and v2
		// the first value not below v.
		for(Double v3 : measureData.keySet())
		{
			v2 = v3;
			if (v3 <= v) v1 = v3;
			if (v3 >= v) break;
		}
		
		// A value below the smallest tabulated critical value is given a fixed 0.5.
		if (v1 == null) return 0.5;
		// An exact hit is a table lookup; a value past the largest entry falls through to
		// extrapolation.
		if (v2 != null && v1.equals(v2) && v1.doubleValue() == v) return measureData.get(v1);
		if (v2 == null || v1.equals(v2)) 
		{
			return extrapolate(v, measureData);
		}
		
		double p1 = measureData.get(v1);
		double p2 = measureData.get(v2);
		
		double r1 = v2 - v;
		double r2 = v - v1;
		
		
		// Linear in v, e.g. values 0.2 and 0.4 with v 0.25 weight p1 by 3/4 and p2 by 1/4.
		return (r1 * p1 + r2 * p2) / (v2 - v1);
	}


	/**
	 * Linear extrapolation along the line through (1, 0) and the largest
	 * critical value with its probability.
	 */
	private double extrapolate(double v, TreeMap<Double, Double> measureData) 
	{
		ArrayList<Double> list = new ArrayList<Double>(measureData.keySet());
		
		double maxV = list.get(list.size() - 1);
		double p = measureData.get(maxV);
		
		// Slope of the line through (maxV, p) and (1, 0); the result is rico*(v-1), so v = 1 gives
		// 0. maxV equal to 1 divides by zero.
		double rico = p / (maxV - 1);
		
		return rico * v - rico;		
	}

	/**
	 * Helper method to load the critical values from the DOM
	 * @param N
	 * @param elem
	 */
	private void process(int N, Element elem) 
	{
		String type = elem.getAttribute("name");
		NodeList values = elem.getElementsByTagName("value");
		for (int i = 0; i < values.getLength(); i++) 
		{
			Element valueElement = (Element)values.item(i);
			double p = Double.parseDouble(valueElement.getAttribute("p"));
			double v = Double.parseDouble(valueElement.getAttribute("v"));
			// The XML name must match a Scagnostics.Type constant exactly, otherwise valueOf
			// throws.
			store(N, Scagnostics.Type.valueOf(type), p, v);
		}
	}
	
	/**
	 * Store a single critical value for the given N and measure type
	 * @param N
	 * @param type
	 * @param p
	 * @param v
	 */
	@SuppressWarnings("unchecked")
	private void store(int N, Scagnostics.Type type, double p, double v) 
	{
		TreeMap<Double,Double>[] nData = criticalValues.get(N);
		if (nData == null)
		{
			// One map per measure type, indexed by type.index; this assumes at most nine types.
			nData = new TreeMap[9];
			for (int i = 0; i < nData.length; i++)
			{
				nData[i] = new TreeMap<Double, Double>();
			}
			criticalValues.put(N, nData);
		}
		// Keyed by measure value, so a repeated v for the same N and type keeps the last p read.
		nData[type.index].put(v, p);
	}
}
