/*
 * Reports a named reference that could not be resolved, keeping the referring item, the
 * reference's name and its value.
 */
package com.qualara.vis.exception;

public class UnresolvableReferenceException extends VisualizationSpecificationException {
	
	private final String referer;
	private final String referenceName;
	private final String reference;
	
	public String getMessage () {
		// A null reference value gets the "Null reference" wording; otherwise name and value are
		// joined by '=', so ("map", "color", "red") gives "Cannot find reference 'color=red'
		// defined in 'map'".
		if ( reference == null ) {
			return "Null reference '" + referenceName + "' defined in '" + referer + "'";
		}
		else {
			return "Cannot find reference '" + referenceName + "=" + reference + "' defined in '" + referer + "'";
		}
	}
	
	public UnresolvableReferenceException ( String referer, String referenceName, String reference ) {
		this.referer = referer;
		this.referenceName = referenceName;
		this.reference = reference;
	}

	public String getReferer() {
		return referer;
	}

	public String getReferenceName() {
		return referenceName;
	}

	public String getReference() {
		return reference;
	}

}
