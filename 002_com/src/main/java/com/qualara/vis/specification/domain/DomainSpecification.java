package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.ArrayList;

/**
 * Abstract specification for a domain.
 *
 */
public abstract class DomainSpecification extends AbstractSpecification {

    private static final String DATE = "date";

    /**
     * Constructor for the class
     */
    protected DomainSpecification() {}

    /**
     * Indicates if domain is continuous or categorical.
     * @return true if this is a categorical domain
     */
    public abstract Boolean getCategorical();

    /**
     * Indicate if this domain represents a date.
     * @return true if this domain is a date, false if it is numeric, and null if it is not specified
     */
    public Boolean getDate() {
		 // Null means the date flag was never set, which is distinct from false for numeric.
		 return  getAttributeAsBoolean(DATE);
	}

    /**
     * Indicate if this domain is a date or numeric.
     */
	public void setDate(Boolean date) {
		setAttribute(DATE, date);
	}

    /**
     * It is possible to reuse common domains by reference using ReferenceSpecification
     * with its type set to "domain".  This method will create a reference to the specified domain.
     */
	public void addDomainReference(DomainSpecification domainSpecification) {
        // Adds a reference rather than the domain itself, so several domains can share one
        // definition.
        add(new ReferenceSpecification("domain", domainSpecification));
    }

    /**
     * Get a list of DomainSpecifications that are reference by any child ReferenceSpecifications.
     *
     * @return  DomainSpecification[] of references found in this node
     */
    public DomainSpecification[] getDomainReferences() {
    	// References to anything other than domains, such as variables, are skipped.
    	final ReferenceSpecification[] refSpecs = getChildrenAsArray(ReferenceSpecification.class);
    	final ArrayList list = new ArrayList();
    	for (int i = 0; i < refSpecs.length; i++) {
			final Specification reference = refSpecs[i].getReference();
			if (reference instanceof DomainSpecification) {
				list.add(reference);
			}
		}
    	// An empty result is a zero-length array, never null.
    	final DomainSpecification[] domains = new DomainSpecification[list.size()];
    	return (DomainSpecification[])list.toArray(domains);
    }
    
    /**
     * It is possible to reuse common variables by reference using ReferenceSpecification
     * with its type set to "variable".  This method will create a reference to 
     * the specified variable.
     */
    public void addVariableReference(final VariableSpecification variableSpecification) {
        add(new ReferenceSpecification("variable", variableSpecification));
    }
    
    /**
     * Removes the first child ReferenceSpecification that refers to the given
     * specification instance.  If no such reference exists nothing gets removed.
     */
    public void removeReference(final Specification spec) {
    	final ReferenceSpecification[] refSpecs = getChildrenAsArray(ReferenceSpecification.class);
    	for (int i = 0; i < refSpecs.length; i++) {
    		final ReferenceSpecification refSpec = refSpecs[i];
    		// Matches by identity, not equivalence, so an equal but distinct specification is not
    		// removed.
    		if (refSpec.getReference() == spec) {
    			remove(refSpec);
    			return;
    		}
    	}
    }
    
    /**
     * Get all variables referenced in this node.  Note that this request will only
     * work if the children are ReferenceSpecifications and not regular child
     * specifications.
     */
    public VariableSpecification[] getVariableReferences() {
    	// Only ReferenceSpecification children count; a variable added directly as a child is not
    	// returned.
    	final ReferenceSpecification[] refSpecs = getChildrenAsArray(ReferenceSpecification.class);
    	final ArrayList list = new ArrayList();
    	for (int i = 0; i < refSpecs.length; i++) {
			final Specification reference = refSpecs[i].getReference();
			if (reference instanceof VariableSpecification) {
				list.add(reference);
			}
		}
    	final VariableSpecification[] domains = new VariableSpecification[list.size()];
    	return (VariableSpecification[])list.toArray(domains);
    }


    /**
     * Associate a formatting specification for the display labels of categories and tick marks along its axis.
     * There can be only one formatting specification of this type for a DomainSpecification.
     *
     * @param displayFormat the specification for the display format to set
     */
	public void setDisplayFormatChild(final FormatSpecification displayFormat) {
		// Removing the old format first keeps at most one format child.
		remove(getDisplayFormatChild());
		add(displayFormat);
	}

    /**
     * Get the display format child of this specification
     * @return the specification of the child being retrieved
     */
	public FormatSpecification getDisplayFormatChild() {
		// Returns only the first FormatSpecification child, or null if there is none.
		return getChild(FormatSpecification.class);
	}
}
