/*
 * Attribute table held by columns: attributeNames[j] names the column data[j], which holds
 * numCases values in a String[], float[] or double[]. The methods read these package-level fields
 * directly, so the columns must be filled before they are called. Output uses one of three shapes:
 * a text alias file, a tab-separated dump, or boxed object columns.
 */
package com.qualara.vis.maptool;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataBundle {
    String[] attributeNames;
    boolean[] isCategorical;
    Object[] data;
    int numCases;
    String name;
    String absolutePathName;

    public void setName(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public void setAbsolutePathName(String mapName) {
	this.absolutePathName = mapName;
    }

    public String getAbsolutePathName() {
	return absolutePathName;
    }

    /**
     * Writes one "alias = target" line per case. Both columns must hold String[]. If either name
     * is not found, only the two header lines are written.
     */
    public void dumpAliasFile(String fileName, String aliasName, String targetName) {
	// Find the indices
	int aliasIndex = -1;
	int targetIndex = -1;
	for (int i = 0; i < attributeNames.length; i++) {
	    String attributeName = attributeNames[i];
	    // The else-if means that when aliasName equals targetName only aliasIndex is set, so no
	    // case lines are written. With a repeated name, the last match wins.
	    if (attributeName.equals(aliasName)) {
		aliasIndex = i;
	    } else if (attributeName.equals(targetName)) {
		targetIndex = i;
	    }
	}
	try {
	    FileWriter fw = new FileWriter(fileName);
	    BufferedWriter bw = new BufferedWriter(fw);
	    PrintWriter out = new PrintWriter(bw);
	    Date now = new Date();
	    DateFormat mediumDateFormat = DateFormat.getDateTimeInstance();
	    String dateNowStr = mediumDateFormat.format(now);
	    out
		    .println("# Alias " + aliasName + " for "
			    + targetName + ". #");
	    out.println("# File generated " + dateNowStr + ". #");
	    if (aliasIndex >= 0 && targetIndex >= 0) {
		String[] targetValues = (String[]) data[targetIndex];
		String[] aliasValues = (String[]) data[aliasIndex];
		for (int i = 0; i < numCases; i++) {
		    out.println(aliasValues[i] + " = "
			    + targetValues[i]);
		}
	    }
	    out.close();
	} catch (IOException e) {
	    // Write failures are only logged at INFO and are not rethrown, so callers cannot tell that
	    // the file is missing.
	    Logger.getLogger("com.qualara.spss.maptool").log(Level.INFO,
		    e.toString());
	}
    }

    /**
         * @see java.lang.Object#toString()
         */
    @Override
    public String toString() {
	// Header row of tab-separated names, then one CRLF-terminated row per case.
	StringBuilder sb = new StringBuilder();
	int attributeLength = attributeNames.length;
	for (int i = 0; i < attributeLength; i++) {
	    sb.append(attributeNames[i] + "\t");
	}
	sb.append("\r\n");
	for (int i = 0; i < numCases; i++) {
	    for (int j = 0; j < attributeLength; j++) {
		if (data[j] instanceof double[]) {
		    final double[] data2 = (double[]) data[j];
		    sb.append(data2[i] + "\t");
		} else if (data[j] instanceof float[]) {
		    final float[] data2 = (float[]) data[j];
		    sb.append(data2[i] + "\t");
		} else if (data[j] instanceof String[]) {
		    final String[] data2 = (String[]) data[j];
		    sb.append(data2[i] + "\t");
		}
	    }
	    sb.append("\r\n");
	}
	return new String(sb);
    }

    public String[] getAttributeTypes() {
	String[] attributeTypes = new String[attributeNames.length];
	for (int i = 0; i < attributeTypes.length; i++) {
	    if (data[i] instanceof String[]) {
		attributeTypes[i] = "String";
	    } else if (data[i] instanceof float[]) {
		attributeTypes[i] = "float";
	    } else if (data[i] instanceof double[]) {
		attributeTypes[i] = "double";
	    } else {
		// Any other column type is reported by its class name, for example "[I" for an int[]
		// column.
		attributeTypes[i] = data[i].getClass().getName();
	    }
	}
	return attributeTypes;
    }

    public String[] getAttributeNames() {
	return attributeNames;
    }

    public Object[][] getData() {
	// Convert each attribute column into an array of objects.
	Object[][] result = new Object[data.length][];
	for (int i = 0; i < data.length; i++) {
	    if (data[i] instanceof String[]) {
		// String columns are returned as the same array, so changes through the result reach this
		// bundle.
		result[i] = (String[]) data[i];
	    } else if (data[i] instanceof float[]) {
		float[] dataFloat = (float[]) data[i];
		result[i] = new Float[dataFloat.length];
		for (int x = 0; x < result[i].length; x++) {
		    result[i][x] = new Float(dataFloat[x]);
		}
	    } else if (data[i] instanceof double[]) {
		double[] dataDouble = (double[]) data[i];
		result[i] = new Double[dataDouble.length];
		for (int x = 0; x < result[i].length; x++) {
		    result[i][x] = new Double(dataDouble[x]);
		}
	    } else {
		// Unsupported column types are only logged, and their entry in the result stays null.
		Logger
		.getLogger("com.qualara.spss.maptool")
		.log(
			Level.INFO,
			attributeNames[i] + " "
			+ data[i].getClass().getName());
	    }
	}
	return result;
    }
}
