/*
 * Points one variable slot at the variable whose id this action carries. The slot is a reference,
 * an aesthetic, a facet variable reference or a dimension of an element. modifyWhole resolves the
 * id against the target specification, changes the slot, and returns the changed specification, or
 * null when nothing changed. For an element dimension, setElementDimensionVariable also clears
 * settings of the matching dimension in the graph's first coordinates and of that dimension's
 * axes.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.ElementVariableReferenceSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

/**
 * Action to replace a variable in a variable position (a reference, an
 * aesthetic or an element dimension). For an element dimension, the
 * dimension's domain, margins and axis settings are reset as well.
 */
public class ReplaceVariableAction extends SpecificationActionOnVariable {

  /**
   * Set only by the element constructor; dimensionIndex selects which of its dimensions changes.
   */
  protected final ElementSpecification element;

  private final ReferenceSpecification reference;

  private final AestheticSpecification aesthetic;

  private final VariableReferenceSpecification facetReference;

  /**
   * Stays -1 unless the element constructor sets it.
   */
  private final int dimensionIndex;

  /**
   * Each constructor sets exactly one of reference, element, aesthetic or facet reference;
   * modifyWhole checks reference, aesthetic, facet reference and element in that order.
   */
  public ReplaceVariableAction(ReferenceSpecification reference,
      String variableID) {
    super(SpecificationActionOnVariable.ACTS_ON_WHOLE);
    setVariableID(variableID);
    this.reference = reference;
    this.element = null;
    this.aesthetic = null;
    this.dimensionIndex = -1;
    this.facetReference = null;
  }

  public ReplaceVariableAction(ElementSpecification element,
      int dimensionIndex, String variableID) {
    super(SpecificationActionOnVariable.ACTS_ON_WHOLE);
    setVariableID(variableID);
    this.element = element;
    this.reference = null;
    this.aesthetic = null;
    this.dimensionIndex = dimensionIndex;
    this.facetReference = null;
  }

  public ReplaceVariableAction(AestheticSpecification aesthetic,
      String variableID) {
    super(SpecificationActionOnVariable.ACTS_ON_WHOLE);
    setVariableID(variableID);
    this.aesthetic = aesthetic;
    this.reference = null;
    this.element = null;
    this.dimensionIndex = -1;
    this.facetReference = null;
  }

  /**
   * Replaces the variable of a facet variable reference.
   */
  public ReplaceVariableAction(VariableReferenceSpecification facetReference,
      String variableID) {
    super(SpecificationActionOnVariable.ACTS_ON_WHOLE);
    setVariableID(variableID);
    this.facetReference = facetReference;
    this.reference = null;
    this.element = null;
    this.aesthetic = null;
    this.dimensionIndex = -1;
  }

  @Override
  public Specification modifyWhole(VisualizationSpecification target)
      throws VisualizationException {
    // The variable is looked up on every call, so an unknown id fails with an exception instead of
    // leaving a slot null.
    VariableSpecification varSpec = getVariable(target);
    if (varSpec == null)
      throw new IllegalStateException("Cannot find variable "
          + this.getVariableID());
    // Each branch below acts only when its slot does not already hold varSpec. When it does,
    // control falls through, the remaining fields are null, and the call returns null.
    if (reference != null && reference.getReference() != varSpec) {
      reference.setReference(varSpec);
      return reference;
    }
    if (aesthetic != null && aesthetic.getVariable() != varSpec) {
      aesthetic.setVariable(varSpec);
      // The domain is cleared together with the variable, so no domain set for the old variable
      // remains on the aesthetic.
      aesthetic.setDomain(null);
      return aesthetic;
    }
    // Only the reference for a null element is compared. A reference that already holds varSpec
    // there is left unchanged, even if it also has per-element references.
    if (facetReference != null && facetReference.getReferenceForElement(null) != varSpec) {
      // A reference holds either one variable or per-element variables; the new variable
      // replaces all of them.
      ElementVariableReferenceSpecification[] elementRefs = facetReference.getElementReferences();
      for (int i = 0; i < elementRefs.length; i++) {
        facetReference.removeElementRef(elementRefs[i]);
      }
      facetReference.setReference(varSpec);
      return facetReference;
    }
    // This branch has no equality check, so the element case always reassigns the variable and
    // clears the dimension settings.
    if (element != null) {
      setElementDimensionVariable(dimensionIndex, varSpec);
      return element;
    }
    return null;
  }

  /**
   * Index 0, 1 or 2 sets X, Y or Z; any other index changes no variable, but the dimension reset
   * below still depends on the index. The element's parent is cast to a graph, and only its first
   * coordinates are used.
   */
  private void setElementDimensionVariable(int index,
      VariableSpecification varSpec) {
    if (index == 0)
      element.setX(varSpec);
    if (index == 1)
      element.setY(varSpec);
    if (index == 2)
      element.setZ(varSpec);
    GraphSpecification graph = (GraphSpecification) (element.getParent());
    CoordinatesSpecification coordinatesSpecifications = graph
        .getCoordinatesSpecifications()[0];
    DimensionSpecification[] dims = coordinatesSpecifications
        .getDimensionSpecifications();
    // A graph with fewer dimensions than index + 1 gets the new variable but no reset.
    if (dims.length > index) {
      // Domain, margins and nice mappings are cleared so none of the old variable's range settings
      // remain on the dimension.
      dims[index].setDomain((DomainSpecification) null);
      dims[index].setLowerMargin(null);
      dims[index].setUpperMargin(null);
      dims[index].setNiceLowerMapping(null);
      dims[index].setNiceUpperMapping(null);
      AxisSpecification[] axisSpecifications = dims[index]
          .getAxisSpecifications();
      for (int i = 0; i < axisSpecifications.length; i++) {
        AxisSpecification axisSpecification = axisSpecifications[i];
        // Every axis of the dimension loses its label, its major tick delta and base, and its
        // minor tick count. A missing tick child is skipped.
        axisSpecification.setLabel((LabelSpecification) null);
        MajorTicksSpecification majorTickChild = axisSpecification
            .getMajorTickChild();
        if (majorTickChild != null) {
          majorTickChild.setDelta(null); // since min and max changed, legacy
                                         // tick info is not applicable
          majorTickChild.setBase(null);
        }
        MinorTicksSpecification minorTickChild = axisSpecification
            .getMinorTickChild();
        if (minorTickChild != null)
          minorTickChild.setNumber(null);
      }
    }
  }

}
