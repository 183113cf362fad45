/*
 * Checks that refactored code gives the same value as before, and throws
 * RefactoringUnequalException when it does not. The overloads cover plain objects (with an
 * optional tolerant comparison), rectangles within a tolerance the caller gives, object arrays and
 * double arrays. Each returns quietly on a match, and the exception message names both values.
 */
package com.qualara.vis.util;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/** Utility to validate behavior during refactoring */
public class Refactoring {

    /**
     * The same reference, including two nulls, always passes. A TolerantlyComparable expected
     * value is checked with a fixed tolerance of 0.001 instead of equals, and a null on only one
     * side fails.
     */
    public static void testExpected(Object expected, Object actual){
        if(expected == actual) return;
        if (expected instanceof TolerantlyComparable) {
        	TolerantlyComparable tol = (TolerantlyComparable)expected;
        	if(tol != null && actual != null && tol.equals(actual,0.001)) return;
        } else {
			if(expected != null && actual != null && expected.equals(actual)) return;
        }
        throw new RefactoringUnequalException("Unequal", expected, actual);
    }
    /**
     * Each of x, y, width and height may differ by up to tolerance, inclusive: with tolerance 0.5,
     * x values 1.0 and 1.5 pass but 1.0 and 1.6 fail. Both rectangles must be non-null unless they
     * are the same reference.
     */
    public static void testExpected(Rectangle2D expected, Rectangle2D actual, float tolerance){
        if(expected == actual) return;
        if (Math.abs(expected.getX() - actual.getX()) > tolerance)
        	throw new RefactoringUnequalException("Unequal", expected, actual);
        if (Math.abs(expected.getY() - actual.getY()) > tolerance)
        	throw new RefactoringUnequalException("Unequal", expected, actual);
        if (Math.abs(expected.getWidth() - actual.getWidth()) > tolerance)
        	throw new RefactoringUnequalException("Unequal", expected, actual);
        if (Math.abs(expected.getHeight() - actual.getHeight()) > tolerance)
        	throw new RefactoringUnequalException("Unequal", expected, actual);
    }

    public static void testExpected(Object[] expected, Object[] actual) {
        // The element loop below only builds a precise message, after Arrays.equals has already
        // found a difference.
        if (Arrays.equals(expected, actual)) return;
        if (expected == null || actual == null) {
        	throw new RefactoringUnequalException("Unequal", expected, actual);
        }
        if(expected.length != actual.length)
            throw new RefactoringUnequalException("Differing length arrays", expected, actual);
        for(int i=0; i<expected.length; i++){
            if(expected[i] == null && actual[i] != null){
            	throw new RefactoringUnequalException("Differing array element @" + i, expected, actual);
            }
            if(expected[i] != null && actual[i] == null){
            	throw new RefactoringUnequalException("Differing array element @" + i, expected, actual);
            }
            if(expected[i] != null && actual[i] != null && !expected[i].equals(actual[i])){
            	throw new RefactoringUnequalException("Differing array element @" + i, expected, actual);
            }
        }

    	// Reached when the loop finds no differing element; it still fails, with a generic
    	// message.
    	throw new RefactoringUnequalException("Array difference", expected, actual);
    }


    public static void testExpected(double[] expected, double[] actual){
        // Arrays.equals compares doubles by their bit patterns, so NaN matches NaN but 0.0 does
        // not match -0.0.
        if (Arrays.equals(expected, actual)) return;

        if (expected == null || actual == null)
            throw new RefactoringUnequalException("Unequal", expected, actual);

        if(expected.length != actual.length)
            throw new RefactoringUnequalException("Differing length arrays", expected, actual);

        for(int i=0; i<expected.length; i++){
            final double eli = expected[i];
            final double ali = actual[i];
            if(PointArray.compareDoubles(eli, ali) != 0){
                // The two elements are passed boxed, so the message shows the differing values
                // rather than the whole arrays.
                throw new RefactoringUnequalException("Differing array element @" + i, Double.valueOf(eli), Double.valueOf(ali));
            }
        }

    	throw new RefactoringUnequalException("Array difference", expected, actual);
    }

    public static class RefactoringUnequalException extends RuntimeException{
    	private RefactoringUnequalException(String message, Object expected, Object actual) {
			super("Refactoring error: " + message + ". Was " + actual + ", expected " + expected);
		}
    }

}
