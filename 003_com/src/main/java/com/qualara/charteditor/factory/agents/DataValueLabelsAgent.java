/*
 * Toggles data value labels on chart elements from a menu command and keeps the menu text, enabled
 * state and selection in step with the result. updateMenuItemText asks getShowStatus whether any
 * relevant labeling is visible and stores the opposite in mWantToShow. create reads that flag to
 * show or hide labelings, either on the selected qualified elements or, when none is selected, on
 * every qualified element of the graph. Simple histograms take a path that only switches labeling
 * visibility, while other charts route lines and areas to a point element and, where a toggle
 * variable exists, write per-case show or hide values into toggle data. doSelection then selects
 * the changed labelings or removes them from the selection.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.palettes.VariablePaletteHelper;
import com.qualara.charteditor.util.ColorDecoder;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.StyleCycleMgr;
import com.qualara.charteditor.util.ToggleDataUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.style.LabelInsideType;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.Action;

/**
 * Works on MenuItemEvent specs (see getSpec); one instance keeps the cached action and the show
 * flag across calls, so menu updates and command handling share that state.
 */
public class DataValueLabelsAgent extends AgentWorker implements Constants {
	public DataValueLabelsAgent(IFactory factory) {
		super(factory);
	}

	/**
	 * Handles the labels command and always returns null. Each labeling it touches is collected in
	 * labelings and passed to doSelection, after which the chart and data are marked dirty.
	 * selType ends as the selection type of the last item enumerated, and cases as the result of
	 * the last non-histogram element processed, so with several elements only the last one's cases
	 * drive case-based selection.
	 */
	public Object create(Object object) throws Exception {
		Object retVal = null;
		EventState evtState = (EventState) object;
		MenuItemEvent event = (MenuItemEvent) evtState.getEvent();
		int selType = 0;
		ArrayList labelings = new ArrayList();

		// The cast above already throws for any other event class, so this test only passes over a
		// null event.
		if (event instanceof MenuItemEvent) {
			EditorInfo editorInfo = evtState.getInfo();
			int eventID = event.getID();
			String menuId = event.getActionCommand();

			// Runs for the numeric event id that getAction builds the cached action with, or for a
			// command string equal to the action id.
			if ((eventID == 32734) || menuId.equals(getActionId())) {
				ISelection sm = editorInfo.getSelection();
				VisualizationSpecification vSpec = editorInfo.getVisualizationSpecification();
				GraphSpecification gSpec = TrinityUtil.getGraphSpec(vSpec);
				int[] cases = null;
				boolean isNormal = false;
				// The undo snapshot is taken before any element, labeling or toggle data changes,
				// so undo restores the state from before this toggle.
				editorInfo.getUndoManager().addSpecUndo();
				// On a simple histogram only histogram elements from the selection are handled;
				// isNormal records whether any was found, and if none was, every qualified element
				// of the graph is handled instead.
				if (TrinityUtil.isSimpleHistogramChart(gSpec)) {
					Enumeration valuesItem = sm.elements();
					while (valuesItem.hasMoreElements()) {
						ISelectedItem selItem = (ISelectedItem) valuesItem.nextElement();
						selType = selItem.getSelectionType();
						Specification spec = vSpec.getSpecification(selItem.getName());
						if (ElementUtil.isHistogramElement(spec)) {
							isNormal = true;
							ElementSpecification eSpec = (ElementSpecification) spec;
							// Only areas are redirected to a point element here; a histogram line
							// keeps the labeling on itself.
							if (eSpec instanceof AreaSpecification) {
								eSpec = getPointElementForLineOrArea(eSpec);
							}
							showOrHideLabelingForHistogramElement(eSpec, labelings);
						}
					}
					if (!isNormal) {
						ElementSpecification[] elements = gSpec.getElementSpecifications();
						for (int j = 0; j < elements.length; j++) {
							ElementSpecification eSpec = elements[j];
							if (isQualifiedElement(eSpec)) {
								if (eSpec instanceof AreaSpecification) {
									eSpec = getPointElementForLineOrArea(eSpec);
								}
								showOrHideLabelingForHistogramElement(eSpec, labelings);
							} // end if
						} // end for
					} // end if(!isNormal)
				} else {
					// For other charts each qualified selected element is toggled for its selected
					// cases only, passing the item's selection type on to the toggle lookup.
					Enumeration valuesItem = sm.elements();
					while (valuesItem.hasMoreElements()) {
						ISelectedItem selItem = (ISelectedItem) valuesItem.nextElement();
						selType = selItem.getSelectionType();
						Specification spec = vSpec.getSpecification(selItem.getName());
						int type = selItem.getSelectionType();
						if (isQualifiedElement(spec)) {
							isNormal = true;
							ElementSpecification eSpec = (ElementSpecification) spec;
							// For a non-fit line or an area this yields the sibling named point,
							// creating a marker point when none exists, so labels attach to a
							// point element rather than to the line or area itself.
							eSpec = getPointElementForLineOrArea(eSpec);
							cases = showOrHideLabelingForNonHistogramElement(
									editorInfo, eSpec,
									labelings, false, type);
						}
					}
					// With no qualified element selected, every qualified element is toggled over
					// all its cases, using selection type 0.
					if (!isNormal) {
						ElementSpecification[] elements = gSpec.getElementSpecifications();
						for (int j = 0; j < elements.length; j++) {
							ElementSpecification eSpec = elements[j];
							if (isQualifiedElement(eSpec)) {
								// select marker if an element is line type and
								// not fit line
								eSpec = getPointElementForLineOrArea(eSpec);
								cases = showOrHideLabelingForNonHistogramElement(
										editorInfo, eSpec, labelings, true,
										0);
							}
						}
					}
				}
				// doSelection reads mWantToShow as well, so it must run after the labelings are
				// changed and before anything updates the flag.
				doSelection(editorInfo, labelings, selType, gSpec, cases); // pick
																			// setting
																			// to
																			// be
																			// service
																			// of
																			// labelings
				editorInfo.setChartDirt(true);
				editorInfo.setDataDirty(true);
			}
		}
		return retVal;
	}

	/**
	 * Returns the element unchanged unless it is an area or a line that is not a fit line. In that
	 * case it returns the first specification named point under the element's parent, or a newly
	 * created marker point when there is none.
	 */
	private ElementSpecification getPointElementForLineOrArea(ElementSpecification eSpec) {
		ElementSpecification retSpec = eSpec;
		if ((eSpec instanceof LineSpecification
				&& !TrinityUtil.isFitLineElement((LineSpecification) eSpec))
				|| eSpec instanceof AreaSpecification) {
			retSpec = (ElementSpecification) TrinityUtil.getFirstSpecByName((AbstractSpecification) eSpec.getParent(), "point");
			
			if (retSpec == null) {
				retSpec = createMarkerPoint(eSpec);
			}
		}
		return retSpec;
	}

	// creates a marker point for line type (line, spline, schema, area,...)
	// element spec
	private PointSpecification createMarkerPoint(ElementSpecification lineSpec) {
		// The marker reuses the line's x and y, draws no symbol with a transparent color and a
		// black secondary color, and is added to the graph before its style is set and the data
		// children are copied.
		VisualizationSpecification vSpec = lineSpec.getTop();
		PointSpecification pointSpec = new PointSpecification();
		pointSpec.setX(lineSpec.getX());
		pointSpec.setY(lineSpec.getY());

		StyleSpecification pointStyle = new StyleSpecification();

		pointStyle.setVisible(new Boolean(true));
		pointStyle.setSecondaryColor(Color.black);
		pointStyle.setSymbol(SymbolType.NONE);
		pointStyle.setColor(ColorDecoder.getColor("transparent"));

		TrinityUtil.getGraphSpec(vSpec).addElement(pointSpec);

		TrinityUtil.setStyleForSpecification(vSpec, pointSpec, pointStyle, "");

		VariablePaletteHelper.copyDataElementChildren(vSpec, lineSpec,
				pointSpec, false, true, false, false);

		// A color aesthetic copied from the line is switched to affect the secondary color, not
		// the transparent primary color set above.
		ColorAestheticSpecification colorAest = (ColorAestheticSpecification) TrinityUtil
				.findFirstDescendantOfType(pointSpec,
						ColorAestheticSpecification.class);
		if (colorAest != null) {
			colorAest.setAffect(ColorAffectType.SECONDARY);
		}

		// Only the first statistic of the line is cloned onto the point; a line with no statistics
		// leaves the point without one.
		StatisticSpecification[] stats = lineSpec.getStatistics();
		if (stats.length > 0)
			pointSpec
					.addStatistic((StatisticSpecification) stats[0].clone());

		return pointSpec;

	}

	/**
	 * Returns the MenuItemEvent class, the event type that create casts its event to.
	 */
	public Class getSpec() throws ClassNotFoundException {
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}

	/**
	 * Built on the first matching getAction call and shared afterwards; updateEnableState and
	 * updateMenuItemText both change this one instance.
	 */
	private ChartEditorAction cachedAction = null;
	/**
	 * True when the next command should show labels and false when it should hide them. It is set
	 * only by updateMenuItemText, as the inverse of getShowStatus, and stays false until that is
	 * first called, so a create before then hides labels.
	 */
	private boolean mWantToShow;

	protected String getActionId() {
		return "ShowDataValueLabels";
	}

	/**
	 * Returns null for any other id. The action is created with the EditorInfo of the first
	 * matching call and keeps it; later calls with another EditorInfo get the same cached action.
	 */
	public Action getAction(String actionId, EditorInfo editorInfo) {
		Action action = null;

		if (actionId.equals(getActionId())) {
			if (cachedAction == null) {
				cachedAction = new ChartEditorAction(editorInfo, getActionId(), 32734);
				cachedAction.configureAction(true);
			}
			action = cachedAction;
		}
		return action;
	}

    // takes a set of rows/cases or columns/variables and returns true if any of the given cases is marked with toggle value "0"
    // we take a set of cases even if only one case is to be evaluated for consistency
    // if cases or toggle equals null then true is returned
    private boolean isAnyCaseLabeled (int[] cases, DataResolverEx dataResolver, SourceVariableSpecification toggle) {
    	String caseValue = null;
    	boolean status = false;
    	
    	if( toggle == null || cases == null)
    		status = true;
		else {
			// The loop stops at the first case whose value is "0" and returns true; otherwise the
			// result comes from the last case, where an empty value gives true and a null value or
			// any other text gives false. Example: values "1" then "0" give true, values "" then
			// "1" give false, and an empty cases array gives false.
			for( int i= 0; i < cases.length; i++) {
		    	caseValue = ToggleDataUtil.getDataValue( dataResolver, toggle, cases[i]);
		    	if(caseValue != null && caseValue.length() >0) {
		    		if (caseValue.length() > 0) {
		    			status = caseValue.equals("0");
		    			if (status) break;
		    		}
				} else {
					status = caseValue == null ? false : true;
				}
			}
			
		}
	    return status;
    }
    
    // iterates through selected elements and gets selected cases from the first selected element with selected cases that is a qualified spec
    public int [] getSelectedCases( EditorInfo editorInfo, DataSpecification source) {
		ISelection selection = editorInfo.getSelection(); // iterate over selection
		VisualizationSpecification vSpec = editorInfo.getVisualizationSpecification();
	    Enumeration e = selection.elements();
	    int[] cases = null;
	    
	    // Only qualified elements are asked for cases; the first that returns a non-null array
	    // wins, and null comes back when none does or the selection is empty.
	    while (e.hasMoreElements()) {
	    	ISelectedItem si = (ISelectedItem) e.nextElement();
	    	if (!isQualifiedElement(vSpec.getSpecification(si.getName()))) continue;
	    	cases = StyleCycleMgr.getSelectedCasesByItem( si, vSpec);
	    	if( cases != null) break;
	    }
	    
		return(cases);
	}
    
    // returns true if any labeling of the selected qualified elements (or of all qualified elements if none is selected) is visible
    public boolean getShowStatus(EditorInfo editorInfo) {
		ISelection selection = editorInfo.getSelection(); // iterate over selection
		VisualizationSpecification vSpec = editorInfo.getVisualizationSpecification();
		GraphSpecification gSpec = TrinityUtil.getGraphSpec(vSpec);
	    boolean isNormal = false;
	    boolean ansValue = false;
	    
	    // Outside simple histograms only selected qualified elements are checked, each line or
	    // area through its point element and against its selected cases; the first visible
	    // labeling ends the search.
	    if (!TrinityUtil.isSimpleHistogramChart(gSpec)) {
	    	Enumeration e = selection.elements();

	    	while (e.hasMoreElements()) {
	    		ISelectedItem si = (ISelectedItem) e.nextElement();
	    		Specification qSpec = vSpec.getSpecification(si.getName());
	    		if (isQualifiedElement(qSpec)) {
	    			isNormal = true;
	    			ElementSpecification eSpec = (ElementSpecification) qSpec;
	    			if (eSpec instanceof LineSpecification || eSpec instanceof AreaSpecification) {
	    				eSpec = ToggleDataUtil.getPointElementForLine(eSpec, false);
	    			}
	    			if (hasAnyVisibleLabeling(editorInfo, eSpec, false)) {
	    				ansValue = true;
	    				break;
	    			}
	    		}
	    	}
	    } else {
	    	// For a simple histogram the selection is ignored: every histogram element in the
	    	// graph is checked, and only the visibility of its first labeling counts, with no
	    	// toggle data consulted.
	    	ElementSpecification[] elements = gSpec.getElementSpecifications();
			for (int j = 0; j < elements.length; j++) {
				ElementSpecification eSpec = elements[j];
				if (ElementUtil.isHistogramElement(eSpec)) {
					isNormal = true;
					// handle the histogram
					LabelingSpecification labeling = ElementUtil.findLabeling(eSpec, 0);
					if (labeling != null) {
						ansValue = ElementUtil.isVisible(labeling, "");
						if (ansValue) break;	
					}
				}

			} // end for
	    } // end else
	    
	    // Reached when nothing was checked above, because no qualified element was selected or the
	    // histogram had no histogram element; every qualified element is then checked over all its
	    // cases.
	    if (!isNormal) {
			ElementSpecification[] elements = gSpec.getElementSpecifications();
			for (int j = 0; j < elements.length; j++) {
				ElementSpecification eSpec = elements[j];
				if (isQualifiedElement(eSpec)) {
					if (eSpec instanceof LineSpecification || eSpec instanceof AreaSpecification) {
						eSpec = ToggleDataUtil.getPointElementForLine(eSpec, false);
					}
					// return 'true' if any 'labeling' is visible in chart
					if (hasAnyVisibleLabeling(editorInfo, eSpec, true)) {
						return ansValue = true;
					}
				} // end if
			} // end for
		} // end if(!isNormal)
		return ansValue;
	}
	
	/**
	 * @return menu item text for label show/hide items
	 */
	public String updateMenuItemText(EditorInfo editorInfo) {
		// The menu offers the opposite of the current state: when any labeling shows, mWantToShow
		// becomes false and the hide text is used. create relies on this flag, so this must run
		// before the command fires.
		mWantToShow = getShowStatus(editorInfo) == false ? true : false;
		String titleStr = null;
        if(mWantToShow == true){
        	titleStr = UILocale.getLabel( getActionId() + "_LABEL");
        }
        else{
          titleStr = UILocale.getLabel( getActionId() + "_HIDE");
        }
        
        // When the locale has no text for the key, the action name and tooltip keep their previous
        // text, yet the possibly null title is still returned.
        if( titleStr != null && titleStr.length() > 0) {
        	getAction(getActionId(), editorInfo).putValue(Action.NAME, titleStr);
        	getAction(getActionId(), editorInfo).putValue(Action.SHORT_DESCRIPTION, titleStr);
        }
        
        return(titleStr);// return title string
	}
	
	/**
	 * Gives a new labeling a number format based on its source variable; it returns with no change
	 * when the labeling already has a format child or its variable is not a source variable.
	 */
	private void handleNumberFormat( LabelingSpecification labeling) {
		NumberFormatSpecification formatSpec = null;
		
		VariableSpecification varSpec = labeling.getVariable();
		
		if( labeling.getFormatChild() != null || varSpec == null || !(varSpec instanceof SourceVariableSpecification))
			return;

		SourceVariableSpecification sVarSpec = (SourceVariableSpecification) varSpec;
		String source = sVarSpec.getSourceName();
		FormatSpecification format = sVarSpec.getDisplayFormatChild();
		if (format != null && (format instanceof NumberFormatSpecification))
			formatSpec = (NumberFormatSpecification) format.clone();
		else {
			// Without a number display format on the variable a fresh format is built: "$COUNT"
			// gets zero fraction digits at both bounds, "$PERCENT" gets two at both bounds plus a
			// "%" suffix, and any other source keeps the format's defaults.
			formatSpec = new NumberFormatSpecification();
			
			if( source.equals("$COUNT")) {
				formatSpec.setMinimumFractionDigits( new Integer(0));
				formatSpec.setMaximumFractionDigits( new Integer(0));
				
			} else if( source.equals("$PERCENT")) {
				formatSpec.setMinimumFractionDigits( new Integer(2));
				formatSpec.setMaximumFractionDigits( new Integer(2));
				formatSpec.setSuffix("%");
			}
			
			// The built format is attached only when the variable's categorical flag is not
			// Boolean.TRUE.
			if( sVarSpec.getCategorical() != Boolean.TRUE)
				labeling.setFormatChild( formatSpec);	
		}		
	
	
	}
	
	/**
	 * Enables the cached action only when no point identification, lasso or rescale mode is
	 * active, no text editor is open and getEnableState allows it; before the action exists this
	 * call changes nothing.
	 */
	public void updateEnableState(EditorInfo editorInfo) {
		
		boolean inIdMode = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode() || RescaleChartAgent.inRescaleChartMode();
		boolean textEdit = editorInfo.getTextEditor() != null ? true : false;
		boolean noneQualifiedItemSelected = false;
		noneQualifiedItemSelected = !getEnableState(editorInfo);
		
		boolean enable = !inIdMode && !textEdit && !noneQualifiedItemSelected;
		if (cachedAction != null) {
			cachedAction.setEnabled(enable);
		}
	}
	
	/**
	 * Despite the variable name, the result is the enable flag: false when there is no selection
	 * model, the chart is a true 3D bar chart, or isChartInDiagonalSelected holds; otherwise true
	 * when any element of the graph qualifies, whether or not it is selected.
	 */
	public boolean getEnableState(EditorInfo editorInfo) {
		GraphSpecification gSpec = null;
		VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
		gSpec = TrinityUtil.getGraphSpec(visSpec);
		boolean emptySelection = false;
		boolean isAcceptable = false;

		if ((SelectionModel) editorInfo.getSelection() == null) {
			emptySelection = false;
		} else if (TrinityUtil.isTrue3DBarChart(gSpec)) {
			emptySelection = false;
		} else if( isChartInDiagonalSelected(editorInfo))
		{
			emptySelection = false;
		} else {
			ElementSpecification[] elements = gSpec.getElementSpecifications();
			for (int i = 0; i < elements.length; i++) {
				if (isQualifiedElement(elements[i])) {
					isAcceptable = true;
					break;
				}
			}
			emptySelection = isAcceptable;
		} // end else
		return emptySelection;
	}

	/**
	 * Qualifying elements are points, intervals, schemas, areas and lines that are not normal
	 * curves; null or non-element specifications never qualify.
	 */
	private boolean isQualifiedElement(Specification selectedSpec) {
		boolean isAcceptable = false;
		if (selectedSpec instanceof ElementSpecification) {
			ElementSpecification eSpec = (ElementSpecification) selectedSpec;
			isAcceptable = eSpec instanceof PointSpecification
					|| eSpec instanceof IntervalSpecification
					|| (eSpec instanceof LineSpecification && !TrinityUtil
							.isNormalCurve((LineSpecification) selectedSpec))
					|| eSpec instanceof SchemaSpecification
					|| eSpec instanceof AreaSpecification;
		}
		return isAcceptable;
	}
	
	
	// returns true if any labeling for this element is visible - handles toggle data as well
	// if allCases == true all cases of the element are evaluated, otherwise only the selected cases
	private boolean hasAnyVisibleLabeling (EditorInfo editorInfo, Specification qSpec, boolean allCases) {
		boolean ansValue = false;
		if( qSpec == null || !(qSpec instanceof ElementSpecification)) {
			return ansValue;
		}
		ElementSpecification eSpec = (ElementSpecification) qSpec;
		// Only the first labeling is examined. Without a toggle variable the answer is that
		// labeling's visibility alone; with one, the labeling must also be visible and
		// isAnyCaseLabeled must hold for the chosen cases, where null cases leave just the
		// visibility.
		LabelingSpecification labeling = ElementUtil.findLabeling(eSpec, 0);
		DataResolverEx dataResolver = EditorInfo.getDataResolver();
		
		if (labeling != null) {
			ansValue = ElementUtil.isVisible(labeling, "");
			SourceVariableSpecification toggle = ToggleDataUtil.getToggleVariable( dataResolver, null, labeling, false);

			if( toggle != null) {
				
				DataSpecification source = toggle.getSource();
				
				// test for existence of a 0 value in the collection of data that represents the applicable value list
				// and which corresponds to the existence of data on the element
				int[] cases = allCases ? StyleCycleMgr.getCases(eSpec, null) : getSelectedCases( editorInfo, source);
				ansValue = isAnyCaseLabeled( cases, dataResolver, toggle) && ansValue;
			}

		}
		return ansValue;
	}
	
	/**
	 * Works on labeling visibility only, without toggle data. When showing, a hidden first
	 * labeling is made visible and a missing one is created with a COUNT summary, font size 7.0,
	 * black color, text not inside and a white secondary color; when hiding, an existing one is
	 * made invisible. Any non-null labeling, even one already in the wanted state, is added to
	 * labelings.
	 */
	private void showOrHideLabelingForHistogramElement(
			ElementSpecification eSpec, ArrayList labelings) {
		LabelingSpecification labeling = ElementUtil.findLabeling(eSpec,
				0);
		if (mWantToShow) {
			if (labeling != null && !ElementUtil.isVisible(labeling, "")) {
				ElementUtil.setVisibility(labeling, "", true);
			} else if( labeling == null) {
				labeling = ToggleDataUtil.getLabeling( eSpec, true, false);
				// create a labeling with summary child = 'COUNT' by default
				SummaryStatisticSpecification ss = labeling.getSummaryChild();
				if( ss != null)
				ss.setMethod(SummaryType.COUNT);
				StyleSpecification gs = new StyleSpecification();
				gs.setFontSize( new Length("7.0") );
				gs.setColor( Color.black );
				gs.setTextInside( LabelInsideType.FALSE );
				gs.setSecondaryColor( Color.white );
				TrinityUtil.setStyleForSpecification(eSpec.getTop(), labeling, gs, "");
				eSpec.addAesthetic(labeling);
			}
		} else if (labeling != null) { // hide
			// An element without a labeling has nothing to hide and is skipped.
			ElementUtil.setVisibility(labeling, "", false);
		}
		if (labeling != null)
			labelings.add(labeling);
	}
	
	/**
	 * Returns the cases whose toggle values were set, or null when no toggle variable is found.
	 */
	private int [] showOrHideLabelingForNonHistogramElement(
			EditorInfo editorInfo, ElementSpecification eSpec,
			ArrayList labelings, boolean allCases, int selItemType) {
		
		DataResolverEx dataResolver = EditorInfo.getDataResolver();
		int[] cases = null;
		VisualizationSpecification vSpec = eSpec.getTop();

		// Interval elements that are not range charts, or that carry an error bar chart, are
		// passed to getLabeling as interval candidates when a labeling has to be created.
		boolean intervalCandidate = eSpec instanceof IntervalSpecification
		&& (!TrinityUtil.hasIntervalRangeChart(eSpec) || TrinityUtil
				.hasErrorBarChart(eSpec));
		
		LabelingSpecification labeling = ToggleDataUtil.getLabeling(eSpec, false, false);
		
		// A missing labeling is created hidden and given a number format, so the toggle logic
		// below decides what shows.
		if (labeling == null) {
			labeling = ToggleDataUtil.getLabeling(eSpec, true, intervalCandidate);
			// now make invisible
			ElementUtil.setVisibility(labeling, "", false);
			// picks proper format specification for variable used for label
			// data source
			if (labeling != null)
				handleNumberFormat(labeling);
			
			eSpec.addAesthetic(labeling);
		}
		if (labeling != null) {
			// The toggle variable is looked up first without the view; if none is found, a second
			// lookup passes the view and sets the last argument to true only for selection types 2
			// and 3.
			SourceVariableSpecification toggle = ToggleDataUtil.getToggleVariable(dataResolver, null, labeling, false);
			if (toggle == null) {
				toggle = ToggleDataUtil.getToggleVariable( dataResolver, vSpec, labeling, (selItemType == 2 ? true : (selItemType == 3 ? true : false)));
				
			} 
			if (toggle != null) {
				
				DataSpecification source = toggle.getSource();
				
				// With toggle data every labeling of the element is made visible and the show or
				// hide choice goes into the toggle variable per case instead; for example, hiding
				// with selected cases {3, 5} keeps the labelings visible and writes false into the
				// toggle data for cases 3 and 5.
				cases = allCases ? 	StyleCycleMgr.getCases(eSpec, null) : getSelectedCases( editorInfo, source);
				setVisibilityForAllLabelings(eSpec, true);
				ToggleDataUtil.setToggle(dataResolver, toggle, cases, mWantToShow);
			} else {
				// no toggle data: set the visibility of all labelings
				setVisibilityForAllLabelings(eSpec, mWantToShow);
			}
	
			// Added whether or not its state changed, so doSelection sees every labeling this pass
			// touched.
			labelings.add(labeling);
		}
		return cases;
	}

	// For selection to establish menu setting to "Hide" if
	// current state of labelings is visible
	private void doSelection(EditorInfo editorInfo,
			ArrayList labelings, int selectionType, GraphSpecification gSpec, int[] cases) {
		ISelection sm = editorInfo.getSelection();
		LabelingSpecification labeling = null;
		String id = null;
		// When showing, the current selection is replaced by the new labelings: one whole-labeling
		// item each for selection types 0 and 1 or any simple histogram, otherwise one case item
		// per entry of cases, the same array being used for every labeling.
		if (mWantToShow) { // when menu is turned "On", we should implicitly
							// select
							// corresponding labeling
			sm.clear(false); // previous selection must be cleared first
			for (int i = 0; i < labelings.size(); i++) {
				labeling = ((LabelingSpecification) labelings.get(i));
				id = ((ElementSpecification) labeling.getParent()).getId();
				if (selectionType == 1 || 
						selectionType == 0 || 
						TrinityUtil.isSimpleHistogramChart(gSpec)) {
					ItemInfo info = ItemInfo.makeItemInfo(id, ItemInfo.PART_KEY, "Labeling");
					VESelectedItem item = new VESelectedItem(id, "labeling", new int[0],
							0);
					item.setSelectionType(1);
					item.setItemInfo(info);
					editorInfo.getSelection().add(item, true, false);
				} else { // if selectionType is case-based... then only select those cases involved in the toggle setting
					if( cases != null) {
						for( int iCase = 0; iCase < cases.length; iCase++) {
							int[] iCases = new int[1];
							iCases[0] = cases[iCase];
							// not sure this addresses selection of category values properly!!
							VESelectedItem item = new VESelectedItem(id, labeling.getParent().getParent().getId(), iCases, -1);
							HashMap avMap = new HashMap();
							avMap.put(ItemInfo.PART_KEY, "Labeling");
							avMap.put(ItemInfo.CASES_KEY, iCases);
							item.setItemInfo(ItemInfo.makeItemInfo(id, avMap));
							item.setSelectionType( 3);
							sm.add(item, true, false);
						}
					}
				}

			}
			// Modification required here not to recommend the labels palette
			// for any and all
			// element types
			IPaletteManager palMgr = editorInfo.getPaletteMgr();
			palMgr.showPaletteWin();
			palMgr.refreshPalettes();
			palMgr.setSelectedPalette( 29);
		} else {
			// When hiding, only the Labeling part of each labeled element is removed from the
			// selection, through the SelectionModel removal call.
			Specification specParent = null;
			for (int i = 0; i < labelings.size(); i++) {
				labeling = ((LabelingSpecification) labelings.get(i));
				specParent = (AbstractSpecification) labeling.getParent();
				((SelectionModel) sm).remove((AbstractSpecification) specParent,
						"Labeling");

			}

		}
	}
	
	/**
	 * Unlike the first-labeling lookups elsewhere, this reaches every LabelingSpecification below
	 * the element, at any depth.
	 */
	private void setVisibilityForAllLabelings(ElementSpecification eSpec,
			boolean val) {
		LabelingSpecification[] ls = null;
		ls = eSpec
				.findDescendantsOfType(LabelingSpecification.class);
		for (int j = 0; j < ls.length; j++) {
			ElementUtil.setVisibility(ls[j], "", val);
		}

	}
}
