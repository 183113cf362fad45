/*
 * Stacks two views vertically: the first list entry goes on top and the second below.
 * getSpecification builds both specifications and suffixes their source names with _1 and _2 so
 * they cannot clash. It then inserts the top specification into the bottom one at TOP with a 100px
 * height and returns the bottom specification.
 */
package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.action.general.AddVisualizationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.view.CombinedView;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;

import java.util.List;
import java.util.Locale;

/**
 * The combination of the first view (target) above the second view (feature).
 * <p>
 * The top view is added with a fixed length of 100 pixels.
 *
 */
public class FieldMainCombinedView extends CombinedView {

	FieldMainCombinedView(ViewType type, DataModel dataModel, List<View> views) {
		super(type, dataModel, views, CombineMethod.ONE_ABOVE_ANOTHER, 0f);
		// The list must hold at least two views, or get throws IndexOutOfBoundsException.
		target = views.get(0);
		feature = views.get(1);
	}
	
	View target;
	View feature;

	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
    	VisualizationSpecification topSpec = null;
    	VisualizationSpecification bottomSpec = null;
		topSpec = target.getSpecification(locale);
		bottomSpec = feature.getSpecification(locale);
		// Suffixing must happen before the merge, because both specifications then share one
		// whole.
		suffixSources(topSpec, "_1");
		suffixSources(bottomSpec, "_2");

		AddVisualizationAction addVisAction = new AddVisualizationAction(topSpec, LocationPartType.TOP, 
				new Length("100px"), false);
		addVisAction.modifyWhole(bottomSpec);

        return bottomSpec;    
          
	}

}
