/*
 * Builds a specification that points at another one through its single ref attribute, which holds
 * either a specification object or an id string. The XML element is named after the kind of target
 * plus the Reference suffix, such as variableReference. Each constructor removes the id attribute
 * after setup, so the reference carries only ref. clone rebuilds the reference from the target's
 * id and picks the kind from the target's class.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;

/**
 * Reference specifications are used to reference any other specification via an id.
 * An example usage is referencing a VariableSpecification.
 */
public class ReferenceSpecification extends AbstractSpecification {

    private static final String REFERENCE_POSTFIX = "Reference";

    private static final String REFERENCE_ATTRIBUTE = "ref";

    public static final String VARIABLE = "variable";

    public static final String DOMAIN = "domain";

    public static final String DIMENSION = "dimension";
    
    public static final String STYLE = "style";

    /**
     * Attribute names passed to the superclass constructor; the list holds only ref.
     */
    static final Collection referenceAttributes = Arrays.asList(new String[] { REFERENCE_ATTRIBUTE });

    public ReferenceSpecification(AbstractSpecification spec) {
        // The element name comes from the target's makeName result.
        this(spec.makeName(), spec);
    }

    ReferenceSpecification(String name) {
        // The cast selects the String overload and leaves ref null.
        this(name, (String) null);
    }

    public ReferenceSpecification(String name, AbstractSpecification variable) {
        super(referenceAttributes);
        setSpecification(name, variable);
        removeAttribute("id");
    }

    public ReferenceSpecification(String name, String variable) {
        super(referenceAttributes);

        xmlName = name + REFERENCE_POSTFIX;
        setAttribute(REFERENCE_ATTRIBUTE, variable);
        removeAttribute("id");
    }

    public Specification getReference() {
        return getAttributeAsSpecification(REFERENCE_ATTRIBUTE);
    }

    public void setReference(AbstractSpecification variable) {
        setAttribute(REFERENCE_ATTRIBUTE, variable);
    }

    void setSpecification(String name, AbstractSpecification variable) {
        xmlName = name + REFERENCE_POSTFIX;
        setAttribute(REFERENCE_ATTRIBUTE, variable);
    }

    public AbstractSpecification clone(boolean sameId) {

        // Only the four kinds below are recognised. Any other target, or a null one, makes clone
        // return null.
        Specification spec = getReference();
        ReferenceSpecification result = null;

        if (spec instanceof VariableSpecification) {
            // The copy refers to its target by id string rather than by object.
            result = new ReferenceSpecification(VARIABLE, spec.getId());
        }
        else if (spec instanceof StyleSpecification) {
            result = new ReferenceSpecification(STYLE, spec.getId());
        }
        else if (spec instanceof DomainSpecification) {
            result = new ReferenceSpecification(DOMAIN, spec.getId());
        }
        else if (spec instanceof DimensionSpecification) {
            result = new ReferenceSpecification(DIMENSION, spec.getId());
        }
        return result;
    }

}
