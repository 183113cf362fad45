/*
 * Stacks two views one above the other through CombinedView, using ONE_ABOVE_ANOTHER and 0.55f. It
 * then rewires the layout so that the last container frame has no bottom or height and sits at the
 * top of the first frame. The static factories return null without an npar model. The one-view
 * form adds a StructuredTableView below the given view. Before sources are suffixed, each variable
 * is linked to the data specification named by its "source" attribute.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.view.CombinedView;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NparCombineView extends CombinedView {

	private static final String VARIABLE_SOURCE = "source";

	/**
	 * Returns null when the data model has no npar model, so callers can receive null.
	 */
	public static View makeHypothesisTestCombineView(DataModel dataModel, View primaryView) {	
		if (null == dataModel.getNparModel())
			return null;
		return new NparCombineView(dataModel, primaryView);	
	}
	
	public static View makeHypothesisTestCombineView(DataModel dataModel, View primaryView, View oneView) {	
		if (null == dataModel.getNparModel())
			return null;
		return new NparCombineView(dataModel, primaryView, oneView);	
	}	
	
	//Combine view1 with view2
	NparCombineView(DataModel dataModel, View view1, View view2) {
	   // Called by the two-view factory. The views are stacked in the given order.
	   super(null, dataModel, Arrays.asList(view1, view2), CombineMethod.ONE_ABOVE_ANOTHER, 0.55f);
	}
	
	//Combine view with oneView and table
    NparCombineView(DataModel dataModel, View oneView)
    {
       // The single view is paired with a default StructuredTableView below it, built by
       // getCombineViews.
       super(null, dataModel, getCombineViews(oneView, dataModel), CombineMethod.ONE_ABOVE_ANOTHER, 0.55f);
    }
	
	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
		VisualizationSpecification spec = super.getSpecification(locale);
		
		// The first and last container frames are the same frame when only one exists. At least
		// one frame is required, or the indexing fails.
		ContainerFrameSpecification[] children = spec.findTrueDescendantsOfType(ContainerFrameSpecification.class);
		ContainerFrameSpecification containerOne = children[0];
		ContainerFrameSpecification containerLast = children[children.length - 1];

		// Removing these fixed bottom and height locations leaves the last frame free to be placed
		// by the TOP attachment added below.
		containerOne.remove(containerOne.getLocation(LocationPartType.BOTTOM));
		containerLast.remove(containerLast.getLocation(LocationPartType.BOTTOM));
		containerLast.remove(containerLast.getLocation(LocationPartType.HEIGHT));
		
		LocationSpecification loca = new LocationSpecification();
		loca.setAttachedTo(children[0]);
		loca.setPart(LocationPartType.TOP);
		containerLast.addLocation(loca);
		
		return spec;
	}
		
	@Override
	protected void suffixSources(VisualizationSpecification spec, String suffix) {
		// Each variable is bound to its data specification before super.suffixSources renames the
		// sources.
		for (DataSpecification ds: spec.getDataSpecifications()) {
			ensureSourceVariableHasSourceSpec(spec, ds);
		}
		
		super.suffixSources(spec, suffix);
	}
	
	private void ensureSourceVariableHasSourceSpec(VisualizationSpecification spec, DataSpecification ds) {
		for (VariableSpecification varSpec : spec.getVariableSpecifications()) {
			// String.valueOf turns a missing attribute into "null", so such a variable matches
			// only a data specification whose id is "null".
			if (ds.getId().equals(String.valueOf(varSpec.getAttribute(VARIABLE_SOURCE)))) {
				varSpec.setSource(ds);
			}
		}
	}
	
	private static List<View> getCombineViews (View view, DataModel dataModel) {
	    List<View> list = new ArrayList<View>();
	    list.add(view);
	    // The table is always placed second, below the given view.
	    list.add(new StructuredTableView(dataModel));
	    return list;
 	}
	
}
