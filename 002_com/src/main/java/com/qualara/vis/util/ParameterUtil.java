package com.qualara.vis.util;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.Length;

import java.util.Date;

/**
 * ParameterUtil is a set of static util methods combing
 * the methods we had to do all the "getOr" or "setIfNot" stuff.
 *
 */
public class ParameterUtil {

	/**
	 * If valv is null, returns vald, otherwise returns valv.
	 * 
	 * @param valv  Supplied value.
	 * @param vald  Default.
	 */
	public static int get(Integer valv,int vald)
	{
		// A null Integer yields the default rather than a NullPointerException from unboxing.
		return valv == null ? vald : valv.intValue();
	}
	
	/**
	 * If valv is null, returns vald, otherwise returns valv.
	 * 	
	 * @param valv  Supplied value.
	 * @param vald  Default.
	 * @return
	 */
	public static double get(Double valv,double vald)
	{
		return valv == null ? vald : valv.doubleValue();
	}
	
	/**
	 * If valv is null, returns vald, otherwise returns valv.
	 * 	
	 * @param valv  Supplied value.
	 * @param vald  Default.
	 * @return
	 */
	public static float  get(Float valv,float vald)
	{
		return valv == null ? vald : valv.floatValue();
	}
	
	/**
	 * If valv is null, return vald, otherwise return valv.
	 * 
	 * @param valv  Supplied value.
	 * @param vald  Default.
	 * @return
	 */
	public static boolean get(Boolean valv,boolean vald)
	{
		return valv == null ? vald : valv.booleanValue();
	}
	
	/**
	 * If valv is null, return vald, otherwise return valv.
	 * 
	 * @param valv Supplied value.
	 * @param vald Default.
	 * @return
	 */
	public static Length get(Length valv,Length vald)
	{
		// No copy is made; the caller gets the same Length instance it passed in.
		return valv == null ? vald : valv;		
	}

	/**
	 * If valv is null, return vald, otherwise return valv.
	 * 
	 * @param valv Supplied value.
	 * @param vald Default.
	 * @return
	 */
	public static EnumeratedType get(EnumeratedType valv,EnumeratedType vald)
	{
		return valv == null ? vald : valv;		
	}

	/**
	 * Returns date result of supplied value if non-null, else
	 * the default passed in.
	 * 
	 * @param valv Supplied value.
	 * @param vald Default.
	 * @return
	 */
	public static Date getDate(DataValue valv,Date vald)
	{
		// Only a null DataValue selects the default; toDate is called on any non-null value, so
		// its conversion rules apply.
		return valv == null ? vald : valv.toDate();
	}
	
	/**
	 * Returns double result of supplied value if non-null, else
	 * the default passed in.
	 * 
	 * @param valv Supplied value.
	 * @param vald Default.
	 * @return
	 */
	public static double getDouble(DataValue valv,double vald)
	{
		return valv == null ? vald : valv.toDouble();
	}
	
	/**
	 * Returns valv if non-null, else 
	 * the default passed in.
	 * 
	 * @param valv Supplied value.
	 * @param vald Default.
	 * @return
	 */
	public static String get(String valv,String vald)
	{
		// An empty string is not null, so it is returned as is and not replaced by the default.
		return valv == null ? vald : valv;
	}
}
