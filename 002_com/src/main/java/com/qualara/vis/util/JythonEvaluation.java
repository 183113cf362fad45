package com.qualara.vis.util;

import com.qualara.vis.exception.VisualizationUninstalledFeatureException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This class is designed to allow evaluation of formulas written in terms of Jython, in a pseudo-vector-oriented sense.
 * The values the user might want to provide to the expression are set as fields, either double arrays or String
 * arrays.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. " +
		"2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP " +
		"Schedule Contract with Example Vendor Inc.\r\n\r\n")
public class JythonEvaluation {
	private HashMap<String, Object> data;
	private Integer length;
	private Object interpreter;
	private Method exec;
	private Method eval;
	private Method set;
	private Method pyObjectisSequenceMethod;
	private Method pyObjectToJava;

	/**
	 * Normal constructor. Uses reflection to construct a jython interpreter instance, if jython library exists.
	 * @exception VisualizationUninstalledFeatureException - Java Python Library is not available.
	 */
	public JythonEvaluation() throws VisualizationUninstalledFeatureException {
		data = new HashMap<String, Object>();
		try {
			// Jython is loaded by reflection so this class compiles and loads without it; a
			// missing jar becomes VisualizationUninstalledFeatureException.
			final Class interpreterClass = Class.forName("org.python.util.PythonInterpreter");
			final Class pyObjectClass = Class.forName("org.python.core.PyObject");
			interpreter = interpreterClass.newInstance();
			exec = interpreterClass.getMethod("exec", String.class);
			eval = interpreterClass.getMethod("eval", String.class);
			set = interpreterClass.getMethod("set", String.class, Object.class);
			pyObjectisSequenceMethod = pyObjectClass.getMethod("isSequenceType");
			pyObjectToJava = pyObjectClass.getMethod("__tojava__", Class.class);
		}
		catch (ClassNotFoundException e) {
			throw new VisualizationUninstalledFeatureException("Java Python Library");
		}
		catch (IllegalAccessException e) {
			Log.severe("Unable to acess jython interpreter constructor ");
		} catch (InstantiationException e) {
			Log.severe("Unable to instantiate jython interpreter ");
		}
		catch (NoSuchMethodException e) {
			Log.severe("Unable to find jython interpreter method: " + e.getMessage());
		}

		// Simple mean, var, sd functions, along with NaN.
		exec("def mean(x): return sum(x)/len(x)");
		// Infinity minus infinity gives a NaN value in Jython.
		exec("NaN = 1e300*1e300-1e300*1e300");
		// var divides by len(x), the population variance, while IntList.stddev divides by n-1.
		exec("def var(x): __mean = mean(x); return sum(map(lambda x:(x-__mean)*(x-__mean), x))/len(x)");
		exec("def sd(x): return pow(var(x), 0.5)");
		// This utility function returns the difference of the ith diff element, and the i-N diff element, where N is
		// usually an index that determines temporal frequency, like day-of-week. Facilitates seasonal differencing.
		exec("def diff(v,i, N):\n\tif i<N: return NaN\n\telse: return v[i] - v[i-N]");
	}

	/**
	 * Set a data table field as a double[].
	 * @param name the name of the data field.
	 * @param value the values of the data field.
	 */
	public void setData(String name, double[] value) {
		data.put(name, value);
	}

	/**
	 * Set a data table field as a String[].
	 * @param name the name of the data field.
	 * @param value the values of the data field.
	 */
	public void setData(String name, String[] value) {
		data.put(name, value);
	}

	/**
	 * Clear the data.
	 */
	public void clearData() {
		// Currently a no-op.
	}

	/**
	 * Evaluate some arbitrary jython code via reflection.
	 * @param string the Jython expression
	 */
	public void exec(String string) {
		try {
			exec.invoke(interpreter, new Object[] { string });
		}
		catch (IllegalAccessException e) {
			Log.severe("Unable to acess jython interpreter exec ");
		}
		catch (InvocationTargetException e) {
			Log.severe("Error calling jython with string: " + string + ", message = "
			      + e.toString());
		}
	}

	private Object eval(String string) {
		try {
			return eval.invoke(interpreter, new Object[] { string });
		}
		catch (IllegalAccessException e) {
			Log.severe("Unable to acess jython interpreter exec ");
		}
		catch (InvocationTargetException e) {
			Log.severe("Error calling jython with string: " + string + ", message = "
			      + e.toString());
			// An invoke failure returns an error String instead of a Python object, which
			// convertPyObject logs and turns into null.
			return "Error: " + e.toString();
		}
		return "Error";
	}

	private void set(String name, Object val) {
		try {
			set.invoke(interpreter, new Object[] { name, val });
		}
		catch (IllegalAccessException e) {
			Log.severe("Unable to acess jython interpreter exec ");
		}
		catch (InvocationTargetException e) {
			Log.severe("Error calling jython with string: " + name + ", message = "
			      + e.toString());
		}
	}

	/**
	 * Evaluates the expression, provided that the expression expresses a pointwise transformation x->y, but has fields
	 * available to it via their names (but get these as possibly auxiliary arrays, see below).
	 * @param expression the Jython expression
	 * @return the transformed values.
	 */
	public Object[] evaluate(String expression) {
		// Builds "def _f(_i_,v): return expr" and "map(_f, range(n),v_)"; each field is bound
		// under its name plus "_", so the expression sees the element as v and the whole array as
		// v_.
		StringBuilder def = new StringBuilder();
		StringBuilder eval = new StringBuilder();
		def.append("def _f(_i_");
		eval.append("map(_f, range(");
		eval.append(getLength());
		eval.append(')');
		for (String field : data.keySet()) {
			set(field + '_', data.get(field));
			def.append(',');
			eval.append(',');
			def.append(field);
			eval.append(field).append('_');
		}
		def.append("): return ");
		def.append(expression);
		eval.append(')');
		exec("try: del _f\nexcept NameError: pass");
		exec(def.toString());
		return convertPyObject(eval(eval.toString()));
	}

	/**
	 * Convert a jython data object which may be a scalar to an array of values.
	 */
	private Object[] convertPyObject(Object object) {
		try {
			if ((Boolean) pyObjectisSequenceMethod.invoke(object)) {
				return (Object[]) pyObjectToJava.invoke(
				      object,
				      new Object[] { Object[].class });
			}
			else {
				Object element = pyObjectToJava.invoke(
				      object,
				      new Object[] { Object.class });
				// A scalar result is repeated once for every index, so callers always get an array
				// of the evaluation length.
				Object[] toreturn = new Object[getLength()];
				Arrays.fill(toreturn, element);
				return toreturn;
			}
		}
		catch (IllegalAccessException e) {
			Log.severe("Unable to acess jython interpreter exec ");
		}
		catch (InvocationTargetException | IllegalArgumentException e) {
			Log.severe("Error calling jython: " + e.toString());
		}
		return null;
	}

	/**
	 * Set the length limit on evaluations.
	 * @param length int the maximum upper limit of various expressions
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Returns the maximum index at which expressions will be evaluated, if it can be determined, or throws an
	 * IllegalStateException if it cannot.
	 */
	private int getLength() {
		// An explicit length takes priority; otherwise the length of some data array is used, and
		// which one is unspecified when several are set.
		if (length != null) {
			return length;
		}
		for (Object probe : data.values()) {
			if (probe instanceof double[]) {
				return ((double[]) probe).length;
			}
			if (probe instanceof String[]) {
				return ((String[]) probe).length;
			}
		}
		throw new IllegalStateException("Cannot return an array with no idea of length");
	}

	/**
	 * Test harness main.
	 * @param args the command arguments.
	 * @throws VisualizationUninstalledFeatureException - Java Python Library is not available.
	 */
	public static void main(String[] args) throws VisualizationUninstalledFeatureException {
		JythonEvaluation eval = new JythonEvaluation();
		eval.setData("v", new double[] { 1, 2, 3, 2, 2, 2 });
		Object[] out = eval.evaluate("(v-mean(v_))/sd(v_)");
		eval.clearData();
		System.out.println(Arrays.toString(out));
	}
}
