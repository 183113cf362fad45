package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.Source;
import com.qualara.vis.action.general.AddVisualizationAction;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.datamodel.StepSummary;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**This class defines the details of StepSummary view for the ADP modeler.*/

public class StepSummaryLinkedViews extends View
{
	/**The method to get a new instance of StepSummaryLinkedViews.
	 * @param DataModel to get View.
	 * @return View that is StepSummaryLinkedView.*/
	
	public static View makeView(DataModel model) 
	{
		// Built with the linked step summary view type.
		return new StepSummaryLinkedViews(ViewType.ADP_STEPSUMMARY_LINKED, model);
	}
	
	private final static String VAR_DISPLAYNAME = "DisplayName";
	private final static String VAR_IMPORTANCE = "Importance";
	private final static String[] SOURCE_VAR_NAMES_1 = new String[] {VAR_DISPLAYNAME, VAR_IMPORTANCE};
	private final static String SOURCE_NAME_1 = "embeddedSource";
	
	/**
	 * The maximum importance is computed once at construction, so later changes to the step
	 * summaries do not update it.
	 */
	private int maxImportance = 0;
	private ComponentNavigation.Method method = ComponentNavigation.Method.SCROLL;
	private StepSummary stepSummary = null;
	private StepSummary.StepKey stepKey = null;
	
	private StepSummaryLinkedTableViews tableViews = null;

	/**Constructor.
	 * @param ViewType to make a new View.
	 * @param DataModel to hold Model Data.*/
	
	public StepSummaryLinkedViews(ViewType type, DataModel model) 
	{
		super(type, model);	
		tableViews = new StepSummaryLinkedTableViews(model);
		// Filled before any specification is built, so the features domain uses the counts present
		// at construction.
		maxImportance = getMaxImportance();		
	}	
	
	//helper method to get String by key and locale.
	private String getString(String key, Locale locale) 
	{	
		return ModelViewerInternationalization.getLocalizedMessage(key, locale);
	}

	/**Method to check whether or not to rebuild each view when DataModelChangeTpe is changed.
	 * @param DataModelChangeType to notify view to be changed or not.
	 * @return RebuildMethod whether or not to rebuild view, in this case rebuild view under GETSTEPSUMMARY type only.
	 * Otherwise return RebuildMethod.NONE.*/
	
	public RebuildMethod needsRebuildForChange(DataModelChangeType type) 
	{		
		if(type == DataModelChangeType.GETSTEPSUMMARY)		
			return RebuildMethod.NORMAL;
		
		// do not rebuild for the other events 
		return RebuildMethod.NONE;
	}

	/**Method to look up the step summary of the current link.
	 * @param Locale to link to resource files.
	 * @return an empty List<Source>.*/
	
	@Override
	public List<Source> getSources(Locale locale) throws VisualizationException 
	{
		// getSources only refreshes the selected step summary and returns no sources;
		// getSpecification relies on this having run first.
		stepSummary =  getStepSummary();	
		return new ArrayList<Source>();	
	}

	/**In this class, getSpecification returns the step tables, or a message when there is nothing to show.
	 * @param Locale to link to resource files.
	 * @return VisualizationSpecification of the tables or of the message.
	 * @exception VisualizationException when failed to obtain the tables' specification.*/

	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException 
	{	
		String message = null;
		// The target step with no model target gets its own message before the general no-summary
		// check.
		if(stepKey == StepSummary.StepKey.Target && dataModel.getTarget() == null)
		{
			//display no target message
			message = getString("stepNoTarget", locale);			
		}
		else if(stepSummary == null)
		{
			message = getString("stepDetailsNote", locale);
		}
		
		// Message views size to fit; the method field is what getMethod reports afterward, so it
		// must be set on every path.
		if(message != null)
		{
			//whatever method==SCROLL you get, this overrides it.
			method = ComponentNavigation.Method.SIZE_TO_FIT;	
			return View.makeNoViewSpecification(message);
		}		
		
		method = ComponentNavigation.Method.SCROLL;		
		
		VisualizationSpecification viewSpec1 = buildTablesVizml(locale);		
		
		// Continuous features add a second table below the first, 300 pixels high; if the first
		// table is empty, the second is shown alone with the first table's title.
		if(stepSummary.getStepKey() == StepSummary.StepKey.ContinuousFeatures)
		{
			VisualizationSpecification viewSpec2 = convertToEmbeddedAction(new StepSummaryLinkedTableViews(dataModel, true), locale);
			if(viewSpec1 == null)
			{
				if(viewSpec2 == null)
				{
					method = ComponentNavigation.Method.SIZE_TO_FIT;
					return View.makeNoViewSpecification(getString("stepTurnedOff", locale));
				}
				String title = tableViews.getTilte(locale);
				new SetPageTitleAction(title, LabelPurposeType.TITLE).modify(viewSpec2);				
				return viewSpec2;
			}
			
			if(viewSpec2 != null)
			{
				AddVisualizationAction action = new AddVisualizationAction(
						viewSpec2, LocationPartType.BOTTOM, new Length("300px"), false);
					
				action.modify(viewSpec1);
			}
		}
		else
		{
			// For other steps, an empty table means the step was turned off.
			if(viewSpec1 == null)
			{
				message = getString("stepTurnedOff", locale);
				method = ComponentNavigation.Method.SIZE_TO_FIT;
				return View.makeNoViewSpecification(message);			
			}
		}

		return viewSpec1;

	}	

	/**Method to obtain which method to handle the part after VisualizationSpecification is created.
	 * @return return what kind of method to process the specification or data of the view.*/
	
	public ComponentNavigation.Method getMethod() 
	{
		return method;
	}	
	
	private VisualizationSpecification buildTablesVizml(Locale locale) throws VisualizationException
	{		
		return convertToEmbeddedAction(tableViews, locale);
	}
	
	private VisualizationSpecification convertToEmbeddedAction(StepSummaryLinkedTableViews tableViews, Locale locale
	) throws VisualizationException
	{
		List<Source> sources = tableViews.getSources(locale);
		// Null or empty sources mean nothing to show, and callers treat null as that.
		if(sources == null || sources.size() == 0)
		{
			return null;
		}
		
		VisualizationSpecification viewSpec = tableViews.getSpecification(locale);			
		(new ConvertToEmbeddedAction(sources)).modifyWhole(viewSpec);
		
		return viewSpec;
	}
	
	private VisualizationSpecification buildFeaturesVizml(Locale locale) throws VisualizationException
	{
		String resourceName = "StepSummaryLinkedFeatures.xml";
		VisualizationSpecification spec = makeSpecFromResource(resourceName);
				
		DefineSourceVariableAction relabelAction = null;	
		SourceVariableSpecification[] sources = spec.findDescendantsOfType(SourceVariableSpecification.class);		
		for(SourceVariableSpecification source : sources)
		{
			// Only the source variable named DisplayName gets the relabeling and tooltips, and
			// only the first match, because of the break below.
			if(!SOURCE_VAR_NAMES_1[0].equals(source.getSourceName()))
			{
				continue;
			}			
			
			RelabelSpecification input = new RelabelSpecification("stepImportanceInput", getString("stepImportanceInput", locale));
			RelabelSpecification output = new RelabelSpecification("stepImportanceOutput", getString("stepImportanceOutput", locale));
			FormatSpecification format = source.getDisplayFormatChild();
			if(format == null)
			{
				format = new FormatSpecification();
				source.setDisplayFormatChild(format);
			}
			format.addRelabeling(input);
			format.addRelabeling(output);

			relabelAction = new DefineSourceVariableAction(VAR_IMPORTANCE, false, SOURCE_NAME_1, source.getId());	
			
			GraphSpecification[] graphSpecifications = spec.findDescendantsOfType(GraphSpecification.class);
			// This assumes the resource holds at least one graph; an empty array throws here.
			final GraphSpecification graphSpecification = graphSpecifications[0];
			
			// create tooltips
			ViewUtil.addTooltips(new DefineSourceVariableAction[]{relabelAction}, graphSpecification, spec);
			
			break;
		}

		// The resource must define labelFrame; a missing id gives null and the next line fails.
		LabelFrameSpecification labelFrame = (LabelFrameSpecification)spec.getSpecification("labelFrame");
		String label_1 = getString("stepImportanceTitle", locale);
		labelFrame.getLabelChild().getTextSpecifications()[0].setText(label_1);
		
		List<Source> sources1 = getFeauresSource();
		ConvertToEmbeddedAction convertSourceAction = (new ConvertToEmbeddedAction(sources1));
		convertSourceAction.modifyWhole(spec);
		
		IntervalDomainSpecification domain = (IntervalDomainSpecification) spec.getSpecification("domain2");
		if(domain != null)
		{
			if((domain.getChildren().length > 0) && domain.getChildren()[0] instanceof RangeSpecification)
			{
				((RangeSpecification)domain.getChildren()[0]).setMax(new DataValue(maxImportance));
			}
		}
		
		return spec;
		
	}
	
	private List<Source> getFeauresSource()
	{
		List<Source> sources1 = new ArrayList<Source>();
		List<String[]> source1Data = new ArrayList<String[]>();
		
		// With no summary an empty source with the same variables is still supplied, so the
		// embedding finds its source.
		if(stepSummary == null)
		{
			sources1.add(new ArraySource(SOURCE_VAR_NAMES_1, source1Data, SOURCE_NAME_1));
		}
		else
		{
			int numOfInputFeatures = stepSummary.getNumOfInputFeatures();
			int numOfOutputFeatures = stepSummary.getNumOfOutputFeatures();
			
			// Each row pairs a relabel key with a count; the keys match the relabelings added in
			// buildFeaturesVizml.
			String[] importancesInput = new String[] {"stepImportanceInput", String.valueOf(numOfInputFeatures)};
			String[] importancesOutput = new String[] {"stepImportanceOutput", String.valueOf(numOfOutputFeatures)};
			source1Data.add(importancesInput);
			source1Data.add(importancesOutput);
			
			sources1.add(new ArraySource(SOURCE_VAR_NAMES_1, source1Data, SOURCE_NAME_1));	
		}
		
		return sources1;
	}
	
	private StepSummary.StepKey getCurrentStepKey()
	{
		// With no current link, stepKey becomes null and getStepSummary only matches a summary
		// whose key is null.
		Hyperlink hyperLink = dataModel.getCurrentLink(StepSummaryView.class);
		stepKey = null;
		if(hyperLink != null)			
		{
			String name = hyperLink.getContent().toString();
			stepKey  = StepSummaryView.translateLinkedSSV(name);			
		}
		return stepKey;
	}
	
	private StepSummary getStepSummary()
	{		
		stepKey = getCurrentStepKey();		
		
		for(StepSummary step : dataModel.getStepSummaries())
		{
			if(step.getStepKey() == stepKey)
				return step;
		}
		return null;
	}
	
	/**
	 * Takes the largest input or output count over all steps, plus one. Example: counts 5 and 12
	 * give 13, so the top bar stays below the axis maximum. With no steps it returns 1.
	 */
	private int getMaxImportance()
	{
		maxImportance = 0;
		for(StepSummary step : dataModel.getStepSummaries())
		{
			maxImportance = Math.max(step.getNumOfInputFeatures(), maxImportance);
			maxImportance = Math.max(step.getNumOfOutputFeatures(), maxImportance);
		}
		maxImportance++;
		return maxImportance;
	}

}
