/*
 * Lets the user pick how a faceted graph's panels are laid out, and turns each pick into a
 * SetFacetLayoutAction applied to the graphboard model. build fills the combo box, isTarget limits
 * the pane to graphs that have faceting children and no coordinate facet layout, and
 * updateFromModel copies the current method into the combo. build must run before updateFromModel,
 * because it creates layoutMethod. The propagateChanges flag starts false, so no action is applied
 * until the first model update has finished.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.facet.SetFacetLayoutAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Property pane for a facet layout.
 */
public class FacetPropertyPane extends PropertyPane implements ActionListener {
  private static final String HELP_ID = "graphboard_orientation";

  private JComboBox layoutMethod;

  /**
   * Each wrapper is created once and reused, so the items passed to setSelectedItem in
   * updateFromModel are the same objects held by the combo.
   */
  private final InternationalizedType method_structured = new InternationalizedType(FacetMethodType.STRUCTURED);
  private final InternationalizedType method_transposed = new InternationalizedType(FacetMethodType.TRANSPOSED);
  private final InternationalizedType method_unstructured = new InternationalizedType(FacetMethodType.UNSTRUCTURED);

  /**
   * to prevent infinite loop update model while updating from model
   */
  private boolean propagateChanges;

  public FacetPropertyPane(Graphboard graphboard) {
    super("facet", graphboard);
    setHelpId(HELP_ID);
  }

  public void updateFromModel() {
    HitInfo info = model.getHitItem();
    // should be a graph
    GraphSpecification spec = info.getContainingGraph();
    FacetLayoutSpecification layoutSpec = spec.getFacetLayoutChild();
    // The flag is cleared while the selection is set, so the ActionEvent this fires is ignored by
    // actionPerformed instead of being written back to the model.
    propagateChanges = false;
    if (layoutSpec != null) {
      layoutMethod.setSelectedItem(getValue(layoutSpec.getMethod()));
    } else {
      // A graph with no facet layout child is shown as structured.
      layoutMethod.setSelectedItem(method_structured);
    }
    propagateChanges = true;
  }

  /**
   * Maps a method to its combo item; any other value, such as COORDINATES or null, falls through
   * to structured.
   */
  private InternationalizedType getValue(FacetMethodType method) {

    if (method == FacetMethodType.TRANSPOSED) {
      return method_transposed;
    } else if (method == FacetMethodType.UNSTRUCTURED) {
      return method_unstructured;
    } else {
      return method_structured;
    }
  }

  protected void build() {
    // The search covers the whole visualization specification, not only the hit graph, so one
    // table layout anywhere leaves out the unstructured choice.
    if (graphboard.getVisualizationComponent().getVisualization().getSpecification()
        .findDescendantsOfType(TableLayoutSpecification.class).length > 0) {
      // if it is a TableLayout, unstructured is not allowed;
      layoutMethod = new JComboBox(new Object[] {
        method_structured,
        method_transposed
      });
    } else {
      layoutMethod = new JComboBox(new Object[] {
        method_structured,
        method_transposed,
        method_unstructured
      });
    }
    layoutMethod.addActionListener(this);
    UISkin.setUIOnProperty(layoutMethod);
    addGridPanel("layoutMethod", layoutMethod, "facet-layout-ToolTip");
  }

  protected boolean isTarget(HitInfo info) {
    if (info == null) return false;
    // should be a graph
    GraphSpecification spec = info.getContainingGraph();
    if (spec == null) return false;
    // if the coord layout is selected, not allowed
    return isFaceted(spec) && !isCoordinateLayout(spec);
  }

  private boolean isCoordinateLayout(GraphSpecification spec) {
    FacetLayoutSpecification facetLayout = spec.getFacetLayoutChild();
    return facetLayout != null && facetLayout.getMethod() == FacetMethodType.COORDINATES;
  }

  private boolean isFaceted(GraphSpecification spec) {
    FacetingSpecification faceting = spec.getFacetingChild();
    return faceting != null && faceting.getChildren().length > 0;
  }

  @SuppressWarnings("unchecked")
  public void actionPerformed(ActionEvent e) {
    if (!propagateChanges) return;

    // get layout method which, by default, is structured
    InternationalizedType facetMethodType = (InternationalizedType) layoutMethod.getSelectedItem();
    // An empty selection is treated as STRUCTURED.
    FacetMethodType facetMethod = facetMethodType == null ? FacetMethodType.STRUCTURED : (FacetMethodType) facetMethodType.getType();

    // create a new action
    SetFacetLayoutAction action = new SetFacetLayoutAction(facetMethod);

    // apply the action
    try {
      graphboard.getModel().apply(action);
    } catch (NviznModelException ex) {
      // On failure the error goes to the handler and the combo keeps the user's choice.
      graphboard.getErrorHandler().handleThrowable(ex);
    }
  }

}
