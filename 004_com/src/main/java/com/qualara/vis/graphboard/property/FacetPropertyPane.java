/*
 * Shows a combo box of facet layout methods for the graph that contains the current hit, and turns
 * the user's choice into a SetFacetLayoutAction applied to the graphboard model. build creates the
 * three-entry combo box and registers the pane as its listener. isTarget offers the pane only for
 * graphs that have faceting children and do not use a coordinate facet layout. updateFromModel
 * selects the entry that matches the graph's layout while propagateChanges is cleared, so that
 * programmatic selection does not feed back into actionPerformed.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * The PropertyPane for choosing the facet layout method.
 */
public class FacetPropertyPane extends PropertyPane implements ActionListener {

    private final static String HELP_ID = "graphboard_orientation"; //$NON-NLS-1$

    private JComboBox layoutMethod;
    private final InternationalizedType method_structured = new InternationalizedType(FacetMethodType.STRUCTURED);
    private final InternationalizedType method_transposed = new InternationalizedType(FacetMethodType.TRANSPOSED);
    private final InternationalizedType method_unstructured = new InternationalizedType(FacetMethodType.UNSTRUCTURED);
    /**
     * Starts false and is only set true at the end of updateFromModel, so actionPerformed ignores
     * every selection event until the pane has been filled from the model once.
     */
    private boolean propagateChanges;

    public FacetPropertyPane(Graphboard graphboard) {
        super("facet", graphboard); //$NON-NLS-1$
        setHelpId(HELP_ID);
    }

    @Override
    public void updateFromModel() {
        // update panel with values from selected element
        FacetLayoutSpecification layout = model.getHitItem().getContainingGraph().getFacetLayoutChild();
        propagateChanges = false;   // disable action listener so that current values are not re-applied
        if (layout != null) {
            // getValue shows any method other than transposed or unstructured as structured.
            layoutMethod.setSelectedItem(getValue(layout.getMethod()));
        }
        else {    // null layout says structured
            layoutMethod.setSelectedItem(method_structured);
        }
        propagateChanges = true;
    }

    private InternationalizedType getValue(FacetMethodType method) {
        if (method == FacetMethodType.TRANSPOSED) {
            return method_transposed;
        }
        else if (method == FacetMethodType.UNSTRUCTURED) {
            return method_unstructured;
        }
        else {
            return method_structured;
        }
    }

    @Override
    protected void build() {
        // The three entries are fixed objects, so setSelectedItem in updateFromModel can select
        // them by identity through getValue.
        layoutMethod = new JComboBox(new Object[] {method_structured, method_transposed, method_unstructured});
        layoutMethod.addActionListener(this);
        UISkin.setUIOnProperty(layoutMethod);
        addGridPanel("layoutMethod", layoutMethod, "facet-layout-ToolTip");   // $NON-NLS-1$ $NON-NLS-2$
    }

    @Override
    protected boolean isTarget(HitInfo hitInfo) {
        if (hitInfo == null) {
            return false;
        }
        GraphSpecification gSpec = hitInfo.getContainingGraph();

        // Needs a containing graph that is faceted; coordinate layouts are excluded because the
        // combo box has no entry for them.
        return gSpec != null && isFaceted(gSpec) && !isCoordinateLayout(gSpec);
    }

    private boolean isCoordinateLayout(GraphSpecification gSpec) {
        FacetLayoutSpecification layoutChild = gSpec.getFacetLayoutChild();
        return layoutChild != null && layoutChild.getMethod() == FacetMethodType.COORDINATES;
    }

    private boolean isFaceted(GraphSpecification gSpec) {
        FacetingSpecification facetingChild = gSpec.getFacetingChild();
        // A faceting child with an empty child array does not count as faceted.
        return facetingChild != null && facetingChild.getChildren().length > 0;
    }

    public void actionPerformed(ActionEvent ae) {
        if (!propagateChanges) {
            return;
        }
        InternationalizedType selectedLayout = (InternationalizedType) layoutMethod.getSelectedItem();
        // With no selection, the structured method is applied, matching how updateFromModel shows
        // a missing layout.
        FacetMethodType method = selectedLayout == null ? FacetMethodType.STRUCTURED : (FacetMethodType) selectedLayout.getType();
        SetFacetLayoutAction action = new SetFacetLayoutAction(method);
        try {
            graphboard.getModel().apply(action);
        }
        catch(NviznModelException ex) {
            // A model rejection is reported, not thrown, so the combo box keeps the user's choice
            // even if it was not applied.
            graphboard.getErrorHandler().handleThrowable(ex);
        }
    }

}
