/*
 * Turns binning on or off for chart elements when the matching menu command is chosen. create
 * takes a MenuItemEvent, records an undo step and calls binningElement. On a scatterplot that is
 * not a dot plot, binningElement groups points into hexagonal aggregate cells sized by a count
 * summary. On other charts it adds or removes a bin statistic on the independent axes of every
 * element that is not a line. Whether a run bins or unbins comes from mIsBinElem, which
 * updateMenuItemText sets from hasUnBinnedElements. The public static helpers edit statistics,
 * aesthetics, point styles and legend or label frames directly in the specification tree.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ColorDecoder;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.StyleCycleMgr;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.WhiteSpaceManager;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.ColorComponentAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorComponentType;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;

public class BinElementAgent extends AgentWorker implements Constants {
	/**
	 * Built lazily on the first matching getAction call and reused after that; updateEnableState
	 * and updateMenuItemText change this one instance.
	 */
	ChartEditorAction mCachedAction = null;
	/**
	 * True means the next run bins and false means it unbins. It is set only in
	 * updateMenuItemText, so binningScatterplot and binningIndepVars act on the value from the
	 * most recent call to that method.
	 */
	private boolean	mIsBinElem = false;
	private String mBinElement = null;
	private String mUnBinElement = null;
	/**
	 * Ids of the specs changed in the current run, handed to postSelectionUpdate so the same items
	 * are selected afterwards. It is cleared at the start of each binningElement.
	 */
	private Vector mItemsToSelect = new Vector();

	/**
	 * Property names and values understood by applyBinStatChange: kLocation, kGrid and the x and y
	 * bin keys select which setting to change, and kGrid, kHexagonal and kRectangular are the
	 * values they take.
	 */
	static String kBinned = "binned";
	static String kBinMarker = "binMarker";
	static String kXaxisBins = "bins-x";
	static String kYaxisBins = "bins-y";
	static String kZaxisBins = "bins-z";
	static String kTrue = "true";
	static String kFalse = "false";
	static String kIntensity = "intensity";
	static String kSize = "size";
	static String kCentroid = "centroid";
	static String kHexagonal = "hex";
	static String kRectangular = "square";
	static String kLocation = "location";
	static String kGrid = "grid";
	static String kSaturation = "saturation";
	static String kBrightness = "brightness";
	/**
	 * Extension key that updateIndepBinningLegendFrame uses to find the statistics label frame to
	 * delete.
	 */
	static String kStatSummary = "statisticsSummary";

	/**
	 * Constructor.
	 * @param factory The editor's modification Interface.
	 */
	public BinElementAgent(IFactory factory) {
		super(factory);
		// Both menu labels are looked up once here, so updateMenuItemText only has to choose
		// between them.
		mBinElement = UILocale.getLabel("BinElement_LABEL");
		mUnBinElement = UILocale.getLabel("BinElement_HIDE");

	}	

	/**
	 * Process stuff.
	 * @param data Object that must be of type "EventState"
	 * @return The processed object - in this case null.
	 */
	public Object create(Object data) throws Exception {
	Object result = null;
	EventState state = (EventState)data;
	ActionEvent event = state.getEvent();
	if (event instanceof MenuItemEvent) {
		EditorInfo info = state.getInfo();
		int evtId = event.getID();
		String command = event.getActionCommand();
		// The numeric id checked here is the one getAction passes to ChartEditorAction, so both
		// the action's own events and menu events that carry the "BinElement" command reach
		// binningElement.
		if (evtId == 32787 || command.equals("BinElement")) {
			// The undo snapshot is taken before the specification changes, so undo restores the
			// chart as it was before binning or unbinning.
			info.getUndoManager().addSpecUndo();
			binningElement(info);
			info.setChartDirt(true);
		}
	}
		// Always null, because the work is done on the specification held by EditorInfo.
		return result;
	}	

	/**
	 * Returns the event class this Agent handles.
	 * @return The expected event class.
	 */
	public Class getSpec () throws ClassNotFoundException {
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}

	/**
	 * Return the "actionid" for this Agent's action.
	 * @return The associated action's "actionid".
	 */
	protected String getActionId() { 
		return "BinElement";
	}

	/**
	 * Returns the action relating to the agent.
	 * @param actionId The requested action's "actionid".
	 * @param info The EditorInfo set relating to the editor's
	 *  current state.
	 * @return The cached action if the id matches, otherwise null.
	 */
	public Action getAction(String actionId, EditorInfo info) {
		// Any other action id gives null, so the editor can ask each agent in turn and only this
		// one answers "BinElement".
		if (actionId.equals(getActionId())) {
			if (mCachedAction == null) {
				mCachedAction = new ChartEditorAction(info, getActionId(), 32787);
				mCachedAction.configureAction(true);
			}
			return mCachedAction;
		}
		return null;
	}

	public void updateEnableState(EditorInfo info) {

	   // The action is disabled while point identification, lasso selection or rescale mode is
	   // active, or while a text editor is open, whatever getEnableState would report.
	   boolean inIDMode = DataIdentificationAgent.inPointIDMode();
	   inIDMode |= LassoSelectAgent.inLassoSelectMode();
	   inIDMode |= RescaleChartAgent.inRescaleChartMode();
	   boolean locked = info.getTextEditor() != null;
	   boolean assertion = !(inIDMode || locked) && getEnableState(info);
	   // Before getAction has created the action there is nothing to update, so the call does
	   // nothing.
	   if (mCachedAction != null) {
	      mCachedAction.setEnabled(assertion);
	   }
	}

	public boolean getEnableState(EditorInfo info) {
		// Bin Element enabled when:
			//		- chart is not aggregated, pie or box plot,
			//		- has independent scale axis
			//		- interval elements show count/percent (or have no y)
		boolean enable = false; 
		VisualizationSpecification vizSpec = info.getVisualizationSpecification();
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vizSpec);

		if (!TrinityUtil.isAggregatedChart(vizSpec) &&
			!TrinityUtil.isPieChart(graphSpec) &&
			!TrinityUtil.isBoxPlotChart(vizSpec) &&
			hasIndependentScaleAxis(vizSpec))
			enable = true;

		if (enable) {
			// Checked only after the chart-type and axis tests pass. It can still turn enable back
			// to false when some interval has a y variable whose summary is not a count or
			// percent.
			enable = hasIntervalCountOrFreq(graphSpec);
		}
		return enable;
	}

	public String updateMenuItemText(EditorInfo info) {
		// Refreshing mIsBinElem here lets this toggle decide the next create: if any relevant
		// element is unbinned the label offers binning, otherwise it offers to remove binning.
		mIsBinElem= hasUnBinnedElements(info);
		String labelText = (mIsBinElem)? mBinElement: mUnBinElement;
		mCachedAction.putValue(Action.NAME, labelText);
		mCachedAction.putValue(Action.SHORT_DESCRIPTION, labelText);
		return labelText;
	}

	public boolean hasUnBinnedElements(EditorInfo info) {
		boolean hasUnBinnedElements = false;
		VisualizationSpecification vizSpec = info.getVisualizationSpecification();
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vizSpec);
		// Scatterplots are judged as a whole through TrinityUtil.isPointBinning. Other charts are
		// judged element by element, looking for bin statistics.
		if (!TrinityUtil.isScatterplotChart(graphSpec)){
			ISelection selection = info.getSelection();
			// With a selection, only the selected specs that are not lines are checked. The first
			// one without a BinStatisticSpecification below it returns true at once.
			if(hasElementSelected(vizSpec, selection)) {
				for (Enumeration e = selection.elements(); e.hasMoreElements(); ) {
					VESelectedItem selectedItem = (VESelectedItem)e.nextElement();
					String id = selectedItem.getName();
					if(id != null && id.length() != 0) {
						Specification spec = vizSpec.getSpecification(id);
						if (!(spec instanceof LineSpecification)) {
							StatisticSpecification[] statistics = (StatisticSpecification[]) spec.findDescendantsOfType(BinStatisticSpecification.class);
							hasUnBinnedElements = (statistics.length == 0);
							if (hasUnBinnedElements) {
								return hasUnBinnedElements;
							}
						}
					}
				}
				
			} else {
				// Check if entire chart is binned
				ElementSpecification[] elements = vizSpec.findDescendantsOfType(ElementSpecification.class);
				// With no element selected, every element in the chart is checked, lines included.
				// One element without a bin statistic is enough to return true.
				for (int i = 0; i < elements.length; i++) {
					StatisticSpecification[] statistics = (StatisticSpecification[]) elements[i].findDescendantsOfType(BinStatisticSpecification.class);
					hasUnBinnedElements = (statistics.length == 0);
					if (hasUnBinnedElements) {
						return hasUnBinnedElements;
					}
				}
			}
		} else {
			// Check is points in scatterplot is binned
			hasUnBinnedElements = !TrinityUtil.isPointBinning(vizSpec);
		}
		return hasUnBinnedElements;
	}

	protected boolean hasIndependentScaleAxis(VisualizationSpecification vizSpec) {
        boolean hasIndependentScaleAxis = false;
        // Only the first element in the chart is looked at. Either its x or its z independent
        // variable may qualify the axis as a scale.
        ElementSpecification eSpec = TrinityUtil.getFirstElementSpec(vizSpec);
        VariableSpecification indepVar = getIndependentVariableByRole(eSpec, "x");
        if (indepVar != null) {
            // This compares the reference with Boolean.FALSE, so a variable whose categorical flag
            // is null does not count as a scale.
            if (indepVar.getCategorical() == Boolean.FALSE) {
                hasIndependentScaleAxis = true;
            }
        }
        indepVar = getIndependentVariableByRole(eSpec, "z");
        if (indepVar != null) {
            if (indepVar.getCategorical() == Boolean.FALSE) {
                hasIndependentScaleAxis = true;
            }
        }
        return hasIndependentScaleAxis;
    }
	
    public static VariableSpecification getIndependentVariableByRole(ElementSpecification eSpec, String role) {
    	VariableSpecification indepVar = null;
    	// A cluster variable on the dimension for this role takes priority. The element's own x or
    	// z is used only when no such variable exists.
    	DimensionSpecification dimSpec = TrinityUtil.getDimensionSpecByRole(eSpec.getTop(), role);
    	if (dimSpec != null) {
    		indepVar = dimSpec.getClusterVariable();
    	}
    	if (indepVar == null) {
    	    // Only the roles "x" and "z" have a fallback. Any other role with no cluster variable
    	    // gives null.
    	    if ("x".equals(role)) {
    	        indepVar = eSpec.getX();
    	    } else if ("z".equals(role)) {
    	        indepVar = eSpec.getZ();
    	    }
    	}
    	if (indepVar == null) {
    		CETracer.println("VariableUtil:can't find independent variable");
    	}
    	return indepVar;

    }
    
	protected void binningElement(EditorInfo info) throws Exception {
		// Ids left over from an earlier run must not leak into this run's selection update.
		mItemsToSelect.clear();
		VisualizationSpecification vizSpec = info.getVisualizationSpecification();
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vizSpec);
		// Dot plots are scatterplots too, but they go to the independent-variable branch so they
		// get a bin statistic with a DOT grid instead of hexagonal point aggregation.
		if (TrinityUtil.isScatterplotChart(graphSpec) && !TrinityUtil.isDotPlotChart(graphSpec)) {
			ISelection selection = info.getSelection();
			// When at least one non-line element is selected, only selected items are changed.
			// Otherwise every PointSpecification in the chart is changed.
			if(hasElementSelected(vizSpec, selection)) {
				for (Enumeration e = selection.elements(); e.hasMoreElements(); ) {
					VESelectedItem selectedItem = (VESelectedItem)e.nextElement();
					String id = selectedItem.getName();
					if(id != null && id.length() != 0) {
						Specification spec = vizSpec.getSpecification(id);
						// Selected items that are not points, such as intervals or other specs,
						// are skipped on this path.
						if (spec instanceof PointSpecification) {
							binningScatterplot(info, (PointSpecification)spec);
						}
					}
				}
			} else {
				PointSpecification[] elements = vizSpec.findDescendantsOfType(PointSpecification.class);
				for (int i = 0; i < elements.length; i++) {
					binningScatterplot(info, elements[i]);
				}

			}
			// The numeric arguments passed to postSelectionUpdate differ between the scatterplot
			// path here and the element path below.
			postSelectionUpdate(info, 1, 18, mItemsToSelect);
		} else {
			ISelection selection = info.getSelection();
			// The same rule as on the scatterplot path, except that any element type other than a
			// line is changed, not just points.
			if(hasElementSelected(vizSpec, selection)) {
				for (Enumeration e = selection.elements(); e.hasMoreElements(); ) {
					VESelectedItem selectedItem = (VESelectedItem)e.nextElement();
					String id = selectedItem.getName();
					if(id != null && id.length() != 0) {
						Specification spec = vizSpec.getSpecification(id);
						if (spec instanceof ElementSpecification &&
							!(spec instanceof LineSpecification)) {
							binningIndepVars(info, (ElementSpecification)spec);
						}
					}
				}
			} else {
				ElementSpecification[] elements = vizSpec.findDescendantsOfType(ElementSpecification.class);
				for (int i = 0; i < elements.length; i++) {
					if (!(elements[i] instanceof LineSpecification)) {
						binningIndepVars(info, elements[i]);
					}
				}

			}
			postSelectionUpdate(info, 1, 8, mItemsToSelect);
		}
	}
	private void binningScatterplot(EditorInfo info, PointSpecification pSpec) {
		mItemsToSelect.add(pSpec.getId());
		// The point style is read before any change because applyBinSizeStyle takes its size range
		// from it.
		StyleSpecification style = pSpec.getStyle("");
		VisualizationSpecification vSpec = info.getVisualizationSpecification();
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(vSpec);
		// Unbinning removes the bin statistic and the size aesthetic together with its legend
		// target, then restores the default unbinned point colors.
		if (!mIsBinElem) {
			removeBinning(pSpec);
			SizeAestheticSpecification sizeAes = (SizeAestheticSpecification) TrinityUtil.findFirstDescendantOfType(pSpec, SizeAestheticSpecification.class);
			TrinityUtil.deleteLegendTargetFor(vSpec, sizeAes);
			if (sizeAes != null) {
				pSpec.remove(sizeAes);
			}
			updatePointStyle(mIsBinElem, pSpec);
		} else {
			BinStatisticSpecification binStat = null;
			StatisticSpecification[] stats = pSpec.getStatistics();
			// An existing bin statistic is reused only when it is the first statistic, the
			// position addBinStatistic gives it.
			StatisticSpecification statSpec = (stats.length > 0)? stats[0] : null;
			if(statSpec != null && statSpec instanceof BinStatisticSpecification) {
				binStat = (BinStatisticSpecification) statSpec;
			}
			if (binStat == null) {
				binStat = new BinStatisticSpecification();
				binStat.setMethod(BinMethodType.AGGREGATE);
				// A new statistic starts with zero counts on each axis: two for a 2D chart and
				// three for 3D.
				int[] binCount = new int[]{0,0};
				if (TrinityUtil.is3DChart(graphSpec)) {
					binCount = new int[] {0,0,0};
				}
				binStat.setBinCount(binCount);
				addBinStatistic(pSpec, binStat);
			}
			applyBinStatChange(kGrid, binStat, kLocation);
			applyBinStatChange(kHexagonal, binStat, kGrid);
			// These calls overwrite the counts: the x call sets the array to {0}, then the y call
			// copies that first entry and gives {0, 0}.
			applyBinStatChange("0", binStat, kXaxisBins);
			applyBinStatChange("0", binStat, kYaxisBins);
			if (TrinityUtil.is3DChart(graphSpec)) {
				applyBinStatChange("0", binStat, kZaxisBins);
			}
			applyBinSizeStyle(pSpec, style);
			// A count-based size replaces any color-component encoding, so the color aesthetic is
			// removed along with its legend target.
			ColorComponentAestheticSpecification colorComp = (ColorComponentAestheticSpecification) TrinityUtil.findFirstDescendantOfType(pSpec, ColorComponentAestheticSpecification.class);
			TrinityUtil.deleteLegendTargetFor(vSpec, colorComp);
			if (colorComp != null) {
				pSpec.remove(colorComp);
			}
			updatePointStyle(mIsBinElem, pSpec);
		}
		// Runs on both paths, either adding or updating the bin legend frame or deleting it, so
		// the legend matches the new state.
		updateScatterBinningLegendFrame(pSpec, mIsBinElem);
	}

	private void binningIndepVars(EditorInfo info, ElementSpecification eSpec) {
		mItemsToSelect.add(eSpec.getId());
		if (mIsBinElem) {
			StatisticSpecification[] stats = (StatisticSpecification[]) eSpec.findDescendantsOfType(BinStatisticSpecification.class);
			// An element that is already binned is left as it is. That keeps a second bin
			// statistic from being stacked on it.
			if (stats.length > 0) {
				return;
			}
			BinStatisticSpecification binStat = new BinStatisticSpecification();
            VariableSpecification vSpecX = getIndependentVariableByRole(eSpec, "x");
            VariableSpecification vSpecZ = getIndependentVariableByRole(eSpec, "z");
            // x is listed as dimension 1 and z as dimension 3. When neither variable is found, no
            // dimensions are set on the statistic.
            if (vSpecX != null && vSpecZ != null) {
                binStat.setDimensions(new int[]{1, 3});
            } else if (vSpecX != null) {
                binStat.setDimensions(new int[]{1});
            } else if (vSpecZ != null) {
                binStat.setDimensions(new int[]{3});
            }
			if (eSpec instanceof IntervalSpecification) {
				// Interval elements need a summary to draw bar heights from bins. A COUNT summary
				// is added only when they have no summary yet.
				if (eSpec.findDescendantsOfType(SummaryStatisticSpecification.class).length == 0) {
					SummaryStatisticSpecification summaryStat = new SummaryStatisticSpecification();
					summaryStat.setMethod(SummaryType.COUNT);
					eSpec.addStatistic(summaryStat);
				}
			}
			GraphSpecification graph = eSpec.findAncestorOfType(GraphSpecification.class);
			// Dot-plot elements get a DOT grid so the bins draw as stacked dots.
			if (graph != null && TrinityUtil.isDotPlotElement(graph, eSpec)) {
				binStat.setGridType(GridType.DOT);
			}
			addBinStatistic(eSpec, binStat);
		} else {
			// Unbinning deletes every bin statistic on the element together with its styles. Other
			// statistics, such as the summary, are kept.
			StatisticSpecification[] stats = eSpec.getStatistics();
			for (int i = 0; i < stats.length; i++) {
				if (stats[i] instanceof BinStatisticSpecification) {
					TrinityUtil.deleteSpecWithStyles(stats[i]);
				}
			}
			DescriptionGroupSpecification[] desgSpecArray = info.getVisualizationSpecification().
													findDescendantsOfType(DescriptionGroupSpecification.class);
			for (int i = 0; i < desgSpecArray.length; i++) {
				// Label frames whose description group targets this element are removed too. These
				// are the frames updateIndepBinningLegendFrame builds.
				if (desgSpecArray[i].getTarget() == eSpec) {
					LabelFrameSpecification frameSpec = desgSpecArray[i].findAncestorOfType(LabelFrameSpecification.class);
					if (frameSpec != null) {
						TrinityUtil.deleteSpecWithStyles(frameSpec);
					}
				}
			}
		}
	}

	public static void removeBinning(PointSpecification pSpec) {
		StatisticSpecification[] stats = pSpec.getStatistics();
		// The cast relies on the bin statistic being first, as addBinStatistic places it.
		BinStatisticSpecification binStat = (stats.length > 0)? (BinStatisticSpecification) stats[0] : null;
		pSpec.remove(binStat);
		int immutables = StyleCycleMgr.getImmutables(pSpec); 
		// Clears the 0x20 bit that applyBinStyle sets for a size aesthetic. Nothing is done when
		// the immutables value is zero.
		if(immutables != 0) {
			immutables = immutables & ~0x20;
			StyleCycleMgr.setImmutables(pSpec, immutables, true);
		}
	}

	public static void applyBinSizeStyle(PointSpecification pSpec, StyleSpecification style) {
		String min = "10%";
		String max = "100%";
		if (pSpec != null && style != null) {
			Length lenUnit = style.getSize();
			if (lenUnit != null) {
				float fMax = lenUnit.getValue();
				if (fMax > 0) {
					// The cast applies before the division, so a size of 20 gives 20 / 10 = 2 and
					// the range becomes "2" to "20.0" with the unit's text appended. A size of 9.5
					// gives 9 / 10 = 0, which is raised to the floor of 1.
					int iMin = (int)fMax/10;
					iMin = ((iMin < 1)? 1 : iMin); 
					max = fMax+lenUnit.getUnit().toString();
					min = iMin+lenUnit.getUnit().toString();
				}
			}
		}

		// Without a style or a positive size the range stays at the defaults of 10% to 100%. A
		// null comp asks applyBinStyle for a size aesthetic.
		applyBinStyle(pSpec, null, min, max);
	}

	public static void updatePointStyle(boolean isBinElem, PointSpecification pSpec) {
		StyleSpecification style = pSpec.getStyle("");
		if(style != null) {
			// Binned points get both fill and secondary color from the style's resolved color.
			// Unbinned points get a fully transparent fill with a black secondary color.
			if (isBinElem) {
				String colorStr = ColorDecoder.getProperStyleColor(style);
				if (colorStr != null && colorStr.length() > 0) {
					style.setColor(ColorDecoder.getColor(colorStr));
					style.setSecondaryColor(ColorDecoder.getColor(colorStr));
				}
			} else {
				style.setColor(new Color(0,0,0,0));
				style.setSecondaryColor(Color.black);
			}
		}
	}

	public static void applyBinStyle(PointSpecification specification, String comp, String min, String max) {
		// A null comp means a size aesthetic; any other value means a color-component aesthetic.
		// An existing aesthetic of that kind is left unchanged.
		AestheticSpecification aes = (AestheticSpecification)TrinityUtil.findFirstDescendantOfType(specification, (comp == null)? SizeAestheticSpecification.class: ColorComponentAestheticSpecification.class);
		if (aes == null) {
			// The aesthetic is built only when the point has an x variable. An expression variable
			// is first reduced to its first operand.
			VariableSpecification baseVar = specification.getX();
			if (baseVar != null) {
				baseVar = getFirstVar(baseVar);
				aes = (comp == null)? new SizeAestheticSpecification() : new ColorComponentAestheticSpecification();
				if (comp == null) {
					((SizeAestheticSpecification)aes).setLow(new Length(min));
					((SizeAestheticSpecification)aes).setHigh(new Length(max));
				} else {
					// Any comp other than kBrightness, kSaturation included, gives a saturation
					// component. min and max are parsed as doubles, so they must be numeric text.
					ColorComponentType type = (comp.equals(kBrightness))? ColorComponentType.BRIGHTNESS : ColorComponentType.SATURATION;
					((ColorComponentAestheticSpecification)aes).setType(type);
					((ColorComponentAestheticSpecification)aes).setLow(new Double(min));
					((ColorComponentAestheticSpecification)aes).setHigh(new Double(max));
					((ColorComponentAestheticSpecification)aes).setAffect(ColorAffectType.BOTH);
				}
				StatisticSpecification[] stats = (StatisticSpecification[]) specification.findDescendantsOfType(SummaryStatisticSpecification.class);
				// The new aesthetic is bound to the variable, given a COUNT summary and attached
				// only when the point has no summary statistic yet.
				if (stats.length == 0) {
					SummaryStatisticSpecification summaryStat = new SummaryStatisticSpecification(SummaryType.COUNT);
					aes.setVariable(baseVar);
					aes.setSummaryChild(summaryStat);
					specification.addAesthetic(aes);
				}
				int immutables = StyleCycleMgr.getImmutables(specification); 
				if(immutables != 0) {
					// A size aesthetic sets bit 0x20 and a color component clears it. This is the
					// bit removeBinning later clears.
					immutables = (comp == null)? immutables | 0x20 : immutables & ~0x20;
					StyleCycleMgr.setImmutables(specification, immutables, true);

				}
			}
		}
	}

	public static VariableSpecification getFirstVar(VariableSpecification vSpec) {
		String idList = null;
		if (vSpec != null && vSpec instanceof ExpressionVariableSpecification) {
			String expressionStr = ((ExpressionVariableSpecification)vSpec).getExpression();
			if (expressionStr != null && expressionStr.length() > 0) {
				// Splits on spaces, plus signs and slashes, so an expression "a + b" gives the
				// first token "a". That token is then looked up as a spec id in the top
				// specification.
				StringTokenizer t = new StringTokenizer(expressionStr, " +/");
				if (t.hasMoreTokens()) {
					idList = t.nextToken();
				}
				vSpec = (VariableSpecification)vSpec.getTop().getSpecification(idList);
			}
		}
		return vSpec;
	}

	void applyBinStatChange(String val, BinStatisticSpecification binStat, String propName) {
		// A null value resets every existing bin count to zero in place, then stores the array
		// back.
		if (val == null && binStat.getBinCount() != null) {
			int[] binCount = binStat.getBinCount();
			for (int i = 0; i < binCount.length; i++) {
				binCount[i] = 0;
			}
			binStat.setBinCount(binCount);
		}
		if (val != null && val.length() > 0) {
			if (propName.equals(kLocation)) {
				binStat.setLocation((val.equals(kGrid))? BinLocationType.GRID : BinLocationType.CENTROID);
			} else if (propName.equals(kGrid)) {
				binStat.setGridType((val.equals(kRectangular))? GridType.SQUARE : GridType.HEX);
			} else if (propName.equals(kXaxisBins)) {
				// The x count always replaces the whole array with a single entry. The y count
				// keeps entry 0 and appends its own value. Property names other than the four
				// checked here change nothing.
				binStat.setBinCount(new int[] {Integer.parseInt(val)});
			} else if (propName.equals(kYaxisBins)) {
				if (binStat.getBinCount() != null) {
					binStat.setBinCount(new int[] {binStat.getBinCount()[0] , Integer.parseInt(val)});
				} else {
					binStat.setBinCount(new int[] {Integer.parseInt(val) });
				}
			}
		}
	}
	public static void updateScatterBinningLegendFrame(PointSpecification pSpec, boolean isBinElem) {
		// Looked up before the branch, but used only when removing the frame.
		LegendSpecification foundSpec = (LegendSpecification)ExtensionResolver.getSpecByExtensionKey(pSpec.getTop(), "frameLegendBin");
		if (isBinElem) {
			LegendSpecification legendFrame = 
				FrameUtil.addDefaultLegendFrameAsNeeded(pSpec, VariableUtil.getFirstSubgroupAestheticSpec(pSpec), true, UILocale.getLabel("ScatterBinLegendTitle"), true);
			SizeAestheticSpecification sizeAes = 
				(SizeAestheticSpecification) TrinityUtil.findFirstDescendantOfType(pSpec, SizeAestheticSpecification.class);
			ColorComponentAestheticSpecification ccAes = 
				(ColorComponentAestheticSpecification) TrinityUtil.findFirstDescendantOfType(pSpec, ColorComponentAestheticSpecification.class);
			LegendTargetSpecification target = null;
			if (sizeAes != null && 
				FrameUtil.findLegendTargetFor(pSpec.getTop(), sizeAes) == null) {
				target = new LegendTargetSpecification();
				target.setTarget(sizeAes);
				legendFrame.addLegendTarget(target);
			}
			if (ccAes != null && 
				FrameUtil.findLegendTargetFor(pSpec.getTop(), ccAes) == null) {
					target = new LegendTargetSpecification();
					target.setTarget(ccAes);
					legendFrame.addLegendTarget(target);
			}
			// The chart is laid out again around the legend so the plot area makes room for it. On
			// removal the same call runs before the frame is deleted.
			WhiteSpaceManager.layoutChartByLegend(legendFrame,false);
		} else {
			if (foundSpec != null) {
				WhiteSpaceManager.layoutChartByLegend(foundSpec,true);
				TrinityUtil.deleteSpecWithStyles(foundSpec);
			}
		}
	}
	public static void updateIndepBinningLegendFrame(ElementSpecification eSpec, boolean isBinElem) {
		VisualizationSpecification vSpec = eSpec.getTop();
		LabelFrameSpecification foundSpec = (LabelFrameSpecification)ExtensionResolver.getSpecByExtensionKey(vSpec, kStatSummary);
		if (isBinElem) {
			// The frame is transparent and placed by percentages, from 77% to 98% horizontally and
			// 69% to 95% vertically.
			LabelFrameSpecification labelFrame = new LabelFrameSpecification();
			StyleSpecification style = new StyleSpecification();
			style.setColor(new Color(0,true));
			style.setSecondaryColor(new Color(0,true));
			labelFrame.setStyle(style);
			labelFrame.addLocation(FrameUtil.createLocationSpec(LocationPartType.LEFT, "77%"));
			labelFrame.addLocation(FrameUtil.createLocationSpec(LocationPartType.RIGHT, "98%"));
			labelFrame.addLocation(FrameUtil.createLocationSpec(LocationPartType.TOP, "69%"));
			labelFrame.addLocation(FrameUtil.createLocationSpec(LocationPartType.BOTTOM, "95%"));
			LabelSpecification labelSpec = new LabelSpecification();
			labelFrame.setLabelChild(labelSpec);
			labelSpec.setStyle(new StyleSpecification());
			StyleSpecification textFrameStyle = new StyleSpecification();
			textFrameStyle.setColor(new Color(0,true));
			textFrameStyle.setSecondaryColor(new Color(0,true));
			labelSpec.setTextFrameStyle(textFrameStyle);
			DescriptionGroupSpecification groupSpec = new DescriptionGroupSpecification();
			labelSpec.addDescriptionGroup(groupSpec);
			groupSpec.setTarget(eSpec);
			// Each text line is followed by a formatted value: the mean with up to 2 decimals and
			// a "$" prefix, the standard deviation with up to 3, and N from the "mean" property
			// with no decimals.
			groupSpec.addText(new TextSpecification("\nMean ="));
			groupSpec.addDescription(createDescription("mean", 2, 0, "$"));
			groupSpec.addText(new TextSpecification("\nStd. Dev. ="));
			groupSpec.addDescription(createDescription("stdev", 3, 0, "$"));
			groupSpec.addText(new TextSpecification("\nN ="));
			groupSpec.addDescription(createDescription("mean", 0, -1, null));

			vSpec.addFrame(labelFrame);

		} else {
			if (foundSpec != null) {
				TrinityUtil.deleteSpecWithStyles(foundSpec);
			}
		}
	}
	protected static DescriptionSpecification createDescription(String propName, int maxFracDigits, int minFracDigits, String prefix) {
		DescriptionSpecification descSpec = new DescriptionSpecification(propName);
		NumberFormatSpecification formSpec = new NumberFormatSpecification();
		formSpec.setMaximumFractionDigits(new Integer(maxFracDigits));
		// A negative minimum, as in the N line's -1, leaves the minimum fraction digits unset. A
		// null prefix leaves the prefix unset.
		if (minFracDigits >= 0) {
			formSpec.setMinimumFractionDigits(new Integer(minFracDigits));
		}
		if (prefix != null) {
			formSpec.setPrefix(prefix);
		}
		descSpec.setFormat(formSpec);
		return descSpec;
	}

	protected boolean hasElementSelected(VisualizationSpecification vizSpec, ISelection selection) {
		boolean hasElementSelected = false;
		// An empty selection gives false without looping. Otherwise the loop stops at the first
		// item whose id resolves to an element that is not a line.
		if(selection.size() > 0) {
			for (Enumeration e = selection.elements(); e.hasMoreElements(); ) {
				VESelectedItem selectedItem = (VESelectedItem)e.nextElement();
				String id = selectedItem.getName();
				if(id != null && id.length() != 0) {
					Specification spec = vizSpec.getSpecification(id);
					if (spec instanceof ElementSpecification &&
							!(spec instanceof LineSpecification)) {
						hasElementSelected = true;
						break;
					}
				}
			}
		}
		return hasElementSelected;
	}

	public static void addBinStatistic(ElementSpecification eSpec, BinStatisticSpecification binStat) {

		// Every current statistic is removed, the bin statistic is added, then the old ones are
		// added back in their original order. For example, [COUNT summary] becomes [bin, COUNT
		// summary], which puts the bin statistic first where the other methods read it.
		StatisticSpecification[] statSpec = eSpec.getStatistics();
		StatisticSpecification[] stats = statSpec;
		for(int i = 0; i < stats.length; i++) {
			eSpec.remove(stats[i]);
		}
		eSpec.addStatistic(binStat);

		stats = statSpec;
		for(int i = 0; i < stats.length; i++) {
			eSpec.addStatistic(stats[i]);
		}
	}

	protected boolean hasIntervalCountOrFreq(GraphSpecification graphspec) {
		boolean bRet = true;
		IntervalSpecification[] iSpecArray = graphspec.findDescendantsOfType(IntervalSpecification.class);
		// True when no interval has a y variable. Once one does, the result is false unless some
		// interval with a y has a COUNT or PERCENT first summary, which ends the loop with true.
		for (int i = 0; i < iSpecArray.length; i++) {
			if (iSpecArray[i].getY() != null) {
				bRet = false;
				SummaryStatisticSpecification[] ssSpecArray = iSpecArray[i].findDescendantsOfType(SummaryStatisticSpecification.class);
				if (ssSpecArray.length > 0) {
					SummaryType method = ssSpecArray[0].getMethod();
					if (method == SummaryType.COUNT || method == SummaryType.PERCENT) {
						bRet = true;
						break;
					}
				}
			}
		}
		return bRet;
	}
}
