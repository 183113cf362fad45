/*
 * Builds the fields page of the model viewer: a features table, with a target table above it when
 * the data model has a target. getSources rebuilds the combined view from the current target and
 * has to run before getSpecification, which reads the combined view chosen there and falls back to
 * the features table alone when it is null. The specification then gets a localized title, a table
 * style, a footnote when more fields are shown than fit on one page, and full width on each
 * top-level frame. getShownFields picks either the final fields or only the recommended features,
 * depending on the data model's flag.
 */
package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.Source;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.FieldExtendedInfo;
import com.qualara.vis.modelviewer.interactivity.FieldsMainFocusHandler;
import com.qualara.vis.modelviewer.interactivity.ViewFocusTraversalHandler;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FieldsMainView extends View
{
	public static View makeView(DataModel dataModel)
	{
		return new FieldsMainView(ViewType.ADP_FIELDSMAIN, dataModel);
	}

	View targetView;
	View featuresView;
	View combinedView;
	
	public RebuildMethod needsRebuildForChange(DataModelChangeType type) 
	{
		// Rebuild only for clicks and filter changes on the fields main view
		if(type.equals(DataModelChangeType.CLICK_FIELD_ON_FIELDMAINVIEW)
				|| type.equals(DataModelChangeType.CLICK_VERSIONTOUSE_ON_FIELDMAINVIEW)
				|| type.equals(DataModelChangeType.FILTER_FIELD_ON_FIELDMAINVIEW))
			return RebuildMethod.NORMAL;
		// Any other change type leaves this view as it is.
		return RebuildMethod.NONE;
	}

	@Override
	public ViewFocusTraversalHandler getFocusTraveralHandler() 
	{
		return focusTraveralHandler;
	}
	private ViewFocusTraversalHandler focusTraveralHandler;
	
	@Override
	public Class getLinkedView() 
	{
		return FieldLinkView.class;
	}

	public FieldsMainView(ViewType type, DataModel dataModel)
	{
		super(type, dataModel);
		// Both sub-views are created once and reused; buildCombinedView wraps these same instances
		// instead of making new ones, so whatever state they hold carries over between rebuilds.
		targetView = new FieldsMainTargetTableView(dataModel);
		featuresView = new FieldsMainFeaturesTableView(dataModel);
		
		focusTraveralHandler = new FieldsMainFocusHandler(this);
		
		// All four palette groups are turned off for this table page.
		paletteBehavior.put("coordinates", GraphboardToolBar.Behavior.UNAVAILABLE);	
		paletteBehavior.put("properties", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("navigation", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("interactions", GraphboardToolBar.Behavior.UNAVAILABLE);
	}

	@Override
	public List<Source> getSources(Locale locale) throws VisualizationException
	{
		// The combined view is rebuilt on each call, so a target added to or removed from the data
		// model since the last call is picked up here.
		buildCombinedView();
		if(combinedView != null)
		{
			return combinedView.getSources(locale);
		}
		// Without a target, only the features table supplies sources.
		return featuresView.getSources(locale);
	}
	
	private void buildCombinedView()
	{
		if(dataModel.getTarget() == null)
		{
			combinedView = null;
		}
		else
		{
			List<View> subViews = new ArrayList<View>();
			subViews.add(targetView);
			subViews.add(featuresView);
			// The order of subViews puts the target table first and the features table second.
			combinedView = new FieldMainCombinedView(this.getType(), dataModel, subViews);
		}
	}
	
	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException
	{
		VisualizationSpecification visualizationSpecification;
		// combinedView is whatever the last getSources call left; before any such call it is null,
		// and only the features table is shown.
		if(combinedView == null)
		{
			visualizationSpecification = featuresView.getSpecification(locale);
		}
		else
		{
			visualizationSpecification = combinedView.getSpecification(locale);
		}

	    String title = ModelViewerInternationalization.getLocalizedMessage("fields", locale);
		new SetPageTitleAction(title, LabelPurposeType.TITLE).modify(visualizationSpecification);
		
		// Table styles
		applyStyle("modelViewerTable.vizstyle", visualizationSpecification);

		// Add the footnote
		int fieldsCount = getFieldsCount(dataModel);
		int limit = dataModel.getPageSize();
		// Example: 120 shown fields with a page size of 50 give a footnote naming the limit 50 and
		// 70 excluded fields; with 50 or fewer fields no footnote is added.
		if (fieldsCount > limit) 
		{
			int excludedFields = fieldsCount - limit;
			String footNote = ModelViewerInternationalization.getLocalizedMessage(
					"footNoteForexcludedFields1", new String[] { String.valueOf(limit), String.valueOf(excludedFields) }, locale);
			new SetPageTitleAction(footNote, LabelPurposeType.FOOTNOTE).modify(visualizationSpecification);
		}
		
		// make both frames stretch full 100% width
		for(Specification spec : visualizationSpecification.getChildren())
		{
			// Only direct children of the specification are widened; nested frames keep their own
			// width.
			if(spec instanceof FrameSpecification)
			{
				LocationSpecification widthLoc = new LocationSpecification(LocationPartType.WIDTH, new Length("100%"));
				((FrameSpecification)spec).addLocation(widthLoc);
			}
		}
		
		return visualizationSpecification;
	}

	public static int getFieldsCount(DataModel dataModel)
	{
		List<FieldExtendedInfo> list = getShownFields(dataModel);
		// A null list counts as zero fields, so getSpecification adds no footnote for it.
		return list == null ? 0 : list.size();
	}

	public static List<FieldExtendedInfo> getShownFields(DataModel dataModel)
	{
		List<FieldExtendedInfo> fieldInfos = null;
		if (dataModel.isIncludeNonRecommendedFields()) {
			fieldInfos = dataModel.getFinalFields();
		} else {
			fieldInfos = dataModel.getRecommendedFeatures();
		}
		return fieldInfos;
	}

	public ComponentNavigation.Method getMethod() 
	{
		return ComponentNavigation.Method.SCROLL;
	}

	@Override
	public List<Controller> getUserController(Locale locale,
			VisualizationComponent vizComponent) 
	{
		// Controllers come from the features table only, even when a target table is shown.
		return featuresView.getUserController(locale, vizComponent);
	}
	
	public View getFeaturesView() 
	{
		return featuresView;
	}
	
	public View getTargetView() 
	{
		return targetView;
	}

	public SpecificationAction getUpdateAction(VisualizationSpecification visualizationSpecification)
	{
		return ViewUtil.getUpdateTableSortAction(visualizationSpecification);
	}
}
