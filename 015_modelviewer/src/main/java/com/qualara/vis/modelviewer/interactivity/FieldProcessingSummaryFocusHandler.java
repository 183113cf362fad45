package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.adp.FieldProcessingSummaryView;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** focus handler to use if the data referenced is processed by the vis-framework but is prepared by the model-viewer components
 *  adapted to use the Field Processing Summary view
 */
public class FieldProcessingSummaryFocusHandler extends FixedTableViewFocusHandler {

	//////////////////////////////////////////////
	//
	// constructor
	//

	public FieldProcessingSummaryFocusHandler(View view, List<?> overallFocusItems) {
		super(view);
		
		init(overallFocusItems);
	}

	//////////////////////////////////////////////
	//
	// for data set convenience
	//
	@Override
	public Rectangle getFocusRect(VisualizationComponentImpl vc, Collection<HitInfo> hits) {
		Rectangle _foc = null;
		
		Hyperlink hl = view.getDataModel().getCurrentLink(view.getClass());
		if(null != hl)
			for(HitInfo hit : hits) {
				String item = hit.getTextContent();
				// Compared with == on the content, so a match needs the same object, not equal
				// text.
				if(hl.getContent() == ((FieldProcessingSummaryView)view).translateLinkedFPS(item)) {
					_foc = hit.getShapes()[0].getBounds();
					break;
				}
			}
		return _foc;
	}
	
	//////////////////////////////////////////////
	//
	// init
	//
	
	private void init(List<?> overallFocusItems) {
		orderedFocusItems = new ArrayList<Object>();
		// A copy of the list is kept, so later changes to the caller's list are not seen.
		orderedFocusItems.addAll(overallFocusItems);
	}
}
