/*
 * Extends the structured table view for nonparametric results with a numbered footnote. After the
 * base table is customized, footnote text is placed against the last graph for the Wald-Wolfowitz
 * runs and Moses algorithms. Separately, the rows whose "row" relabel value is "TestStatistic" get
 * a superscript "1" affix. The affix is added for every algorithm, but the footnote text only for
 * those two.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StructuredTableEnhancedView extends StructuredTableView {

    /**
     * Captured at construction; its selected algorithm is read on every customizeTable call.
     */
    private NparModel nparModel;
	
	protected StructuredTableEnhancedView(DataModel dataModel) {
		super(dataModel);
		this.nparModel = dataModel.getNparModel();
	}

	@Override
	protected void customizeTable(VisualizationSpecification vizSpec, Locale locale)
			throws VisualizationException {
		// The base customization runs first, and the footnote and indicator are then added to the
		// resulting specification.
		super.customizeTable(vizSpec, locale);
    	final Algorithm algorithm = nparModel.getSelectedAlgorithm();
    	if (algorithm.getName() == Algorithm.AlgorithmName.IWaldWolfowitzRuns) {
    		addFootnote(vizSpec, ModelViewerInternationalization.getLocalizedMessage("IWaldWolfowitzRunsFootnote", locale), locale);
    	}
    	else if (algorithm.getName() == Algorithm.AlgorithmName.IMoses) {
    		addFootnote(vizSpec, ModelViewerInternationalization.getLocalizedMessage("IMosesFootnote", locale), locale);
    	}
    	// The superscript indicator is added for every algorithm, even when no footnote text was
    	// added above.
    	addFootnoteIndicator(vizSpec);
	}
	
    private void addFootnoteIndicator(VisualizationSpecification vizSpec){
    	// Collects every key of the "row" relabel map whose value is "TestStatistic". If several
    	// keys match, all of them are marked; if none match, the where clause gets an empty array.
    	final Map<String, String> relabelMap = getVariableRelabelMap(vizSpec, "row");
    	final List<String> positions = new ArrayList<String>();
    	for (final String key : relabelMap.keySet()) {
    		final String value = relabelMap.get(key);
    		if(value.equals("TestStatistic")) {
    			positions.add(key);
    		}
    	}
    	final String statisticID = "row";
    	final VariableSpecification statisticVariable = (VariableSpecification) vizSpec.getSpecification(statisticID);
        // The selection nests a where inside an intersect inside a union, the form setCellFormat
        // takes, so the format applies only to cells whose "row" value is in positions.
        final WhereSpecification positiveWhere = new WhereSpecification(statisticVariable , positions.toArray(new String[positions.size()]));
        final IntersectSpecification intersect = new IntersectSpecification();
    	final UnionSpecification union = new UnionSpecification();
    	final FormatSpecification positiveFormat = new FormatSpecification();
    	intersect.addWhere(positiveWhere);
    	union.addIntersect(intersect);
        // The format appends a superscript "1" affix, matching the number at the start of the
        // footnote text.
        positiveFormat.addAffix(new AffixSpecification("1", true, TextPositionType.SUPERSCRIPT));
        setCellFormat(union, positiveFormat, vizSpec, getCellPropertyTarget(vizSpec));
    }
    
    private void addFootnote(final VisualizationSpecification vizSpec, final String noticeText, Locale locale) {
    	final GraphSpecification[] graphSpecs = vizSpec.findDescendantsOfType(GraphSpecification.class);
    	// The footnote is anchored to the last graph found in the specification.
    	final GraphSpecification lastGraphSpec = graphSpecs[graphSpecs.length - 1];
    	final LabelFrameSpecification labelSpec = new LabelFrameSpecification();
    	final LabelSpecification label = new LabelSpecification();
    	// The label text is a superscript "1" followed by the notice, pairing it with the cell
    	// affix.
    	final TextSpecification textNumber = new TextSpecification("1");
    	textNumber.setPosition(TextPositionType.SUPERSCRIPT);
    	label.addText(textNumber);
    	label.addText(new TextSpecification(noticeText));
    	labelSpec.setLabelChild(label);
    	TextStyle style = new StyleSpecification();
        style.setTextAlignment(TextAlignmentType.CENTER);
        style.setFontBold(false);
        label.setStyle(style);
    	// Top, left and width are taken from the last graph, with the flag set only for the top
    	// location; the height location has no target.
    	labelSpec.addLocation(ViewUtil.createLocationSpecificationWithTarget(
    			LocationPartType.TOP, lastGraphSpec, true));
    	labelSpec.addLocation(ViewUtil.createLocationSpecificationWithTarget(
    			LocationPartType.LEFT, lastGraphSpec, false));
    	labelSpec.addLocation(ViewUtil.createLocationSpecificationWithTarget(
    			LocationPartType.WIDTH, lastGraphSpec, false));
    	labelSpec.addLocation(ViewUtil.cteateLocationSpecification(
    			LocationPartType.HEIGHT, null));
    	vizSpec.addFrame(labelSpec);
    }
    /*
     *  fetch the targeted cell property in row "TestStatistic"
     */
    private Specification getCellPropertyTarget(VisualizationSpecification vizSpec){
    	
    	// The row variable's facet index is reduced by one to index the facet levels, so index 1
    	// selects the first level. The major tick of that level's first axis is returned as the
    	// cell property target.
    	final GraphSpecification graph = ActionHelper.getDefaultTargetGraph(vizSpec);
    	FacetDimensionAssignment assignment = new FacetDimensionAssignment(graph.getFacetingChild());
    	VariableSpecification rowVariable = ActionHelper.getVariableByID(graph.getTop(), "row");
    	int level = assignment.variableToFacetIndex(rowVariable);
    	return graph.getFacetLayoutChild().getFacetLevels()[level - 1].getAxis()[0].getMajorTickChild();
    }
}
