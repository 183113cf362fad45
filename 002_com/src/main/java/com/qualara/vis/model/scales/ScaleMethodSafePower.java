/*
 * Power scale defined for every real value: the distance from the origin plus one is raised to the
 * exponent, one is taken away, and the result is mirrored below the origin, so the origin maps to
 * 0.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;

class ScaleMethodSafePower extends ScaleMethodPower {
    ScaleMethodSafePower(double exp) {
        super(exp);
    }

    public double transform(double val) {
        // With exponent 2 and origin 0, 2 maps to 9 - 1 = 8 and -2 maps to -8. With a negative
        // exponent the signs flip so the output still rises with val; with exponent -1, 1 maps to
        // 0.5 and -1 maps to -0.5, and outputs stay between -1 and 1.
        if (exponent > 0.0){
            if (val < origin) {
                return -Math.pow(1 + origin - val, exponent) + 1.0;
            } else {
                return Math.pow(1 + val - origin, exponent) - 1.0;
            }
        }
        else{
        	if(val < origin){
                return Math.pow(1 + origin - val, exponent) - 1;
        	}
        	else{
                return -Math.pow(1 + val - origin, exponent) + 1;
        	}
        }
    }
    
    double inverseTransform(double cv) {
    	// Reverses each branch of transform: with exponent 2, -8 gives 1 - 3 = -2; with exponent
    	// -1, 0.5 gives -1 + 2 = 1.
    	if (exponent > 0.0){
	        if (cv < 0.0) {
	            return 1 + origin - Math.pow(1 - cv, 1/exponent);
	        } else {
	            return origin - 1 + Math.pow(1 + cv, 1/exponent);
	        }
    	}
    	else{
    		if(cv < 0.0){
    			return 1 + origin - Math.pow(1 + cv,1/exponent);
    		}
    		else {
    			return origin - 1 + Math.pow(1-cv, 1/exponent);
    		}
    		
    	}
    }

	ScaleMethod merge(ScaleMethod other) throws VisualizationException {
		if (other instanceof ScaleMethodSafePower) {
            // The merge keeps the larger exponent and the smaller origin, and accepts only another
            // ScaleMethodSafePower.
            ScaleMethodSafePower merged = new ScaleMethodSafePower(Math.max(exponent, ((ScaleMethodSafePower)other).exponent));
            merged.setOrigin(Math.min(origin, other.origin));
            return merged;
        }
        throw new ScaleMergeException();
	}
}
