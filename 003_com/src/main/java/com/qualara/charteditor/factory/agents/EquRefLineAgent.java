/*
 * Adds a straight-line function guide running from the low corner to the high corner of the
 * chart's data range, in response to the EquRefLine menu command or command id 32716. create takes
 * an undo snapshot and calls addEquRefLine. When a line was added, create selects it by the id
 * that addEquRefLine leaves in mRefLineId, then requests a render and shows the palette.
 * addEquRefLine takes the x and y range from the scale of each dimension's first axis; for SPLOM
 * charts it uses the raw data columns of the first element's variables instead. It turns the two
 * corner points into a slope-intercept expression. updateEnableState and getEnableState decide
 * whether the cached menu and toolbar actions are enabled.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.datamodel.DataResolver;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.Action;

public class EquRefLineAgent extends AgentWorker implements Constants {
	/**
	 * Created lazily by getAction and getActionEx and then reused; updateEnableState changes only
	 * the actions already created.
	 */
	private ChartEditorAction mCachedAction = null;
	private ChartEditorAction mCachedActionEx = null;
	/**
	 * Id of the guide added by the latest addEquRefLine call, or null if none was added; create
	 * reads it to select the new line.
	 */
	private String mRefLineId= null;
	/**
	 * Symbols of the UI locale, used by removeLocale to turn a locale decimal separator or minus
	 * sign in the expression back into '.' and '-'.
	 */
	private DecimalFormatSymbols mSymbol = null; // Locale related.
	
	public EquRefLineAgent(IFactory factory) {
		super(factory);
		mSymbol = new DecimalFormatSymbols(UILocale.getLocale());
	}
	
	public Object create(Object obj) throws Exception {
		EventState state = (EventState) obj;
        MenuItemEvent event = (MenuItemEvent) state.getEvent();

        if (event instanceof MenuItemEvent) {
            EditorInfo info = state.getInfo();
            int cmdId = event.getID();
            String cmdStr = event.getActionCommand();           
                        
            if(cmdId == 32716 || cmdStr.equals("EquRefLine")) {
                try {
                	// The snapshot is taken before the attempt, so it is recorded even when no
                	// line is added.
                	info.getUndoManager().addSpecUndo();
                	
                	if(addEquRefLine(info)) {
	                	info.setChartDirt(true);
	                	
	                	// The added reference line should be selected.
	                	ISelection selection = info.getSelection();
	                    // The selection is replaced with just the new guide, built from its id
	                    // with an empty index array.
	                    selection.clear(false);
	                    ItemInfo rInfo = ItemInfo.makeItemInfo(mRefLineId);
	                    VESelectedItem item = new VESelectedItem(mRefLineId, null, new int[0], 0, rInfo, null);
	                    item.setSelectionType(1);
	                    selection.add(item, true);
                	}
                } catch (Exception e) {
                    // Failures are only traced; the render request and palette display below still
                    // run.
                    CETracer.printStackTrace(e, MyEditor.debug);
                }
                
                info.setRenderNeeded(true);
                IPaletteManager paletteManager = info.getPaletteMgr();
                paletteManager.showPaletteWin();
                paletteManager.setSelectedPalette(27);
            }
		}	
		return null;
	}

	/**
	 * Get event spec for this agent
	 * 
	 * @return Class
	 */
	public Class getSpec() throws ClassNotFoundException {
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}

	protected String getActionId() {
		return "EquRefLine";
	}

	public Action getAction(String cmdStr, EditorInfo info) {
		Action action = null;
		
        if (cmdStr.equals(this.getActionId())) {
	        if (mCachedAction == null) {
	            // Both cached variants carry the same action id and command id, so either one
	            // reaches create through the same check.
	            mCachedAction = new ChartEditorAction(info, this.getActionId(), 32716);
	            mCachedAction.configureAction(true);
	        }
	        action = mCachedAction;           
        }
        return action;
    }

	public Action getActionEx(String cmdStr, EditorInfo info, String iconStr) {
		Action action = null;
		
        if (cmdStr.equals(this.getActionId())) {
	        if (mCachedActionEx == null) {
	            mCachedActionEx = new ChartEditorAction(info, this.getActionId(), 32716);
	            mCachedActionEx.configureActionEx(true, iconStr);
	        }
	        action = mCachedActionEx;           
        }
        return action;
    }

	/**
	 * Enables the actions only when no point-ID, lasso or rescale mode is active, no text editor
	 * is open, getEnableState allows it, and every element has both x and y variables without a
	 * date/time format.
	 */
	public void updateEnableState(EditorInfo info) {
		int dataId = 0;
		
		if(DataIdentificationAgent.inPointIDMode()) {
			dataId = 1;
		}
        // Check lasso mode.  Always disable in Lasso mode.
        if(LassoSelectAgent.inLassoSelectMode()) {
            dataId = 1;
        }
        if(RescaleChartAgent.inRescaleChartMode()) {
            dataId = 1;
        }
        
        int editorDirt = 0;
        if( info.getTextEditor() != null ) {
            editorDirt = 1;
        }            
        
		boolean enableState = false;
		if( (dataId == 0) && (editorDirt == 0) ) {
			enableState = getEnableState(info);
		}

		if (enableState){
			// if it has date/time format, disable the action.
			ElementSpecification [] elems = info.getVisualizationSpecification().findDescendantsOfType(ElementSpecification.class);
			for(int i=0; i<elems.length; i++){
				ElementSpecification elem = elems[i];
				VariableSpecification xVariable = elem.getX();
				VariableSpecification yVariable = elem.getY();
				if((xVariable == null) || (yVariable== null)) { enableState = false; break;}
				if(xVariable.findDescendantsOfType(DateTimeFormatSpecification.class).length > 0) {enableState = false; break;} 
				if(yVariable.findDescendantsOfType(DateTimeFormatSpecification.class).length > 0) { enableState = false; break;}
			}
		}
		
		// Only actions that already exist are updated.
		if(mCachedAction != null)
        	mCachedAction.setEnabled(enableState);
        if(mCachedActionEx != null)
        	mCachedActionEx.setEnabled(enableState);
	}

	/**
	 * Requires a graph specification. Rejects 3D, single-axis, histogram, categorical-x and pie
	 * charts, and the case where isChartInDiagonalSelected reports true.
	 */
	public boolean getEnableState(EditorInfo info) {
		GraphSpecification graphSpec = getGraphSpecification(info);
		if(graphSpec == null) {
			return false;
		}
		
		ElementSpecification [] elemSpecs = graphSpec.getElementSpecifications();

	    return !(TrinityUtil.is3DChart(graphSpec))&&
	            !(TrinityUtil.hasSingleAxis(graphSpec)) &&
	            !(isHistogramPresent(elemSpecs)) &&
	            !(TrinityUtil.hasCategoricalXAxis(graphSpec)) &&
	            !(isChartInDiagonalSelected(info)) &&
	            !(TrinityUtil.isPieChart(graphSpec));
	}
	
	private GraphSpecification getGraphSpecification(EditorInfo info) {
		VisualizationSpecification vizSpec = info.getVisualizationSpecification();
		if(vizSpec != null) {
			return TrinityUtil.getGraphSpec(vizSpec);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns true as soon as TrinityUtil reports any interval element as a histogram; an empty
	 * array gives false.
	 */
	private boolean isHistogramPresent(ElementSpecification [] elements){
		for(int i=0; i<elements.length; i++){
			if(elements[i] instanceof IntervalSpecification){
				if(TrinityUtil.isHistogramElement((IntervalSpecification)elements[i]))
					return true;	
			}
		}
		return false;
	}
	
	/*
	 * Add the equation refline with formula. 
	 */
	protected boolean addEquRefLine(EditorInfo info) throws Exception {
		GraphSpecification graphSpecification = getGraphSpecification(info);
		// Reset first, so a failed attempt never leaves the id of an earlier line for create to
		// select.
		mRefLineId = null;
		
		if(graphSpecification == null) {
			return false;
		}
		
        VisualizationSpecification vizSpec = info.getVisualizationSpecification();        
		DimensionSpecification xDimDS = TrinityUtil.getDimensionSpecByRole(vizSpec, "x");	
		ItemInfo xInfo = getAxisItemInfo(xDimDS, info);	
		
	    DimensionSpecification yDimDS = TrinityUtil.getDimensionSpecByRole(vizSpec, "y");
		ItemInfo yInfo = getAxisItemInfo(yDimDS, info);
		
		String xMin = null;
		String xMax = null;
		String yMin = null;
		String yMax = null;
		// Up to four fraction digits are kept for the intercept. For example, 0.333333 becomes
		// "0.3333" and 2.0 becomes "2".
		DecimalFormat df = new DecimalFormat("0.####");
		
		boolean isSPLOMChart = TrinityUtil.isSPLOMChart(vizSpec);
		
		// SPLOM charts read the range from the data itself, and any missing bound aborts.
		if(isSPLOMChart){
			MinMax minMaxX= new MinMax();
			MinMax minMaxY = new MinMax();
			getMatrixMinMax(info, minMaxX, minMaxY);
			
			xMin = minMaxX.min;
			xMax = minMaxX.max;
			yMin = minMaxY.min;
			yMax = minMaxY.max;
			
			if(xMin == null || xMax == null || yMin == null || yMax == null){
				return false;
			}
		}else{
			if((xInfo == null) || (yInfo == null)) {
				info.getDebugOutputWindow().println("Error getting ItemInfo for equation refline");
				return false;
			}
		
			// Other charts take the bounds as strings from the scale item info of each axis
			// baseline.
			xMin = (String)xInfo.get(ItemInfo.SCALE_MINIMUM_KEY);
			xMax = (String)xInfo.get(ItemInfo.SCALE_MAXIMUM_KEY);
		
			yMin = (String)yInfo.get(ItemInfo.SCALE_MINIMUM_KEY);
			yMax = (String)yInfo.get(ItemInfo.SCALE_MAXIMUM_KEY);
		}
		
		if(xMin!=null && xMin.length()>0 && xMax!=null && xMax.length()>0 && 
		   yMin!=null && yMin.length()>0 && yMax!=null && yMax.length()>0) {
			
			// Equal x bounds would make the slope divide by zero, so no line is added; this string
			// comparison catches only identical text.
			if(xMax.equals(xMin)) {
				return false;
			}
			double xMinV = Double.parseDouble(xMin);
			double xMaxV = Double.parseDouble(xMax);
			double yMinV = Double.parseDouble(yMin);
			double yMaxV = Double.parseDouble(yMax);

			// Convert the equation from 2 points.
			double noK = yMaxV-yMinV;
			double noD = xMaxV-xMinV; 
			// The line passes through (xMin, yMin) and (xMax, yMax). For x from 0 to 10 and y from
			// 5 to 25, the slope is 20/10 = 2 and the intercept is (10*5 - 0*25)/10 = 5.
			double Slope = noK/noD; // a
			double Intercept = (xMaxV * yMinV - xMinV * yMaxV)/(xMaxV - xMinV); // b
			// The slope is written as the plain decimal string of the double, so no exponent
			// appears. The example gives 2.0 * x + 5, and a negative intercept such as -3 gives
			// 2.0 * x + -3.
			String refLineExp = BigDecimal.valueOf(Slope).toPlainString() + " * x + " + df.format(Intercept);

			// A graph with no element gets no guide.
			if(graphSpecification.getElementSpecifications().length < 1) {
				return false;
			}

			info.getUndoManager().addSpecUndo();
			// Normalize locale-specific symbols in the expression.
			refLineExp = removeLocale(refLineExp);
					
			FunctionGuideSpecification specs = new FunctionGuideSpecification();
			specs.setValue(refLineExp);
			
			Integer segment = new Integer(5);
			specs.setSegments(segment);
			if(isSPLOMChart){
				StyleSpecification diagonalStyle = new StyleSpecification();
				diagonalStyle.setVisible(Boolean.FALSE);
				// In a matrix, the guide is hidden in every cell whose two facet values are equal.
				ConditionalStyleSpecification facetStyleCondition = new ConditionalStyleSpecification(diagonalStyle, "facet1==facet2");
				specs.addFacetStyle(facetStyleCondition);
			}
			
			StyleSpecification style = new StyleSpecification();
			specs.setStyle(style);
			// The id is read from the new guide and kept so that create can select it.
			mRefLineId = specs.getId();
			graphSpecification.addGuide(specs);
		
			return true;
		}
	
		return false;
	}
	
	private ItemInfo getAxisItemInfo(DimensionSpecification dimensionSpec, EditorInfo info) throws Exception{
		ItemInfo itemInfo = null;
		// Only the first axis of the dimension is used. If there are no axes, null is returned,
		// which stops addEquRefLine for non-matrix charts.
		AxisSpecification[] axes = dimensionSpec.getAxisSpecifications();

		if( (axes == null) || (axes.length == 0) ) {
			return null;
		}
		
		AxisSpecification axis = axes[0];
        
		// find the axis' baseline and use its itemInfo
		itemInfo = ItemPickHelper.getInstance().getItemInfoById(axis.getId(), "baseline", info);

		return itemInfo;       
	}
	
	// Get the min/max value from the first element in the splom chart.
	private void getMatrixMinMax(EditorInfo info, MinMax minMaxX, MinMax minMaxY){
		VisualizationSpecification spec = info.getVisualizationSpecification(); 
		ElementSpecification firstElement = TrinityUtil.getFirstElementSpec(spec);

		if(firstElement!= null){
			VariableSpecification xVariablSpec = firstElement.getX();
			VariableSpecification yVariablSpec = firstElement.getY();
			// Each variable is an expression whose first source id comes before '/'. Both ids must
			// be found, otherwise the MinMax holders stay null.
			String xFirstExpressVar = getFirstExpressVariableId(xVariablSpec);
			String yFirstExpressVar = getFirstExpressVariableId(yVariablSpec);
			
			if(xFirstExpressVar!=null && yFirstExpressVar!=null){
				
				// The ids are looked up as source variables to get their data column names.
				SourceVariableSpecification xSourceVar = (SourceVariableSpecification)spec.getSpecification(xFirstExpressVar);
				SourceVariableSpecification ySourceVar = (SourceVariableSpecification)spec.getSpecification(yFirstExpressVar);
				String xSourceName = xSourceVar.getSourceName();
				String ySourceName = ySourceVar.getSourceName();
				
				DataResolverEx dataResolver = EditorInfo.getDataResolver();
				// Data comes from the editor's data resolver when it holds any, otherwise from the
				// first embedded source; embedded columns that are not string arrays are skipped.
				if(dataResolver != null && dataResolver.size() > 0) {
					String[]xData = dataResolver.getColumn(xSourceName);
					String[]yData = dataResolver.getColumn(ySourceName);
					getMinMax(xData, minMaxX);
					getMinMax(yData, minMaxY);
				}else{
					EmbeddedSourceSpecification esrSpec = TrinityUtil.findFirstEmbeddedSourceSpec(spec);
					
					if(esrSpec != null) {
						Object[] data = esrSpec.getData();
						int columnIndex = DataResolver.getColumnBySourceName(esrSpec, xSourceName);	
						if(data[columnIndex] instanceof String[]){
							String[] xData = (String[])data[columnIndex];
							getMinMax(xData, minMaxX);
						}
						columnIndex = DataResolver.getColumnBySourceName(esrSpec, ySourceName);
						if(data[columnIndex] instanceof String[]){
							String[] yData = (String[])data[columnIndex];
							getMinMax(yData, minMaxY);
						}
					}	
				}
			}
		}
	}
	
	// Get the min and max wthin the array.
	private void getMinMax(String[] dataArray, MinMax minMaxV){

		// Null, non-numeric and NaN entries are skipped, and the first valid value seeds both
		// bounds. For example, 3, abc, null, -1, 7 gives min -1.0 and max 7.0; if no entry is
		// valid, the holder is left as it was.
		if(dataArray != null && dataArray.length!= 0){
			double min = 0;
			double max = 0;
			boolean found = false;
			
			for(int j=0; j<dataArray.length; j++){
				if(dataArray[j] == null){
					continue;
				}
				double dV;
				try {
					dV = Double.parseDouble(dataArray[j]);
				} catch (NumberFormatException e) {
					continue;
				}
				if(Double.isNaN(dV)){
					continue;
				}
				if(!found || dV < min){
					min = dV;
				}
				if(!found || dV > max){
					max = dV;
				}
				found = true;
			}
			
			if(found){
				minMaxV.min = String.valueOf(min);
				minMaxV.max = String.valueOf(max);
			}
		}
	}
	
	// Get the corresponding variable string within the ExpressionVariable.
	private String getFirstExpressVariableId(VariableSpecification varSpec){
		String retId = null;
		if(varSpec instanceof ExpressionVariableSpecification){
			String xExpression = ((ExpressionVariableSpecification)varSpec).getExpression();
			if(xExpression != null) {
				// expression="p10105/p10105" or = "p10105/"
				int idx = xExpression.indexOf('/');
				// idx > 0 requires text before the slash: " a /b" gives "a", while "/b" or text
				// without '/' gives null.
				if(idx > 0){
					retId = xExpression.substring(0, idx);
					retId = retId.trim();
				}
			}
		}
		
		return retId;
	}
	
    /**
     * Replaces the locale's decimal separator and minus sign and trims the label.
     * @param label original label.
     * @return label with local decimal separator replaced with '.', local minus sign replaced with '-', leading and trailing spaces trimmed.
     */
    private String removeLocale(String label){
    	String result = null;
    	if (label != null){
	    	// Applied to the whole expression, so under a locale that uses ',' for decimals an
	    	// intercept written as 0,5 becomes 0.5.
	    	result = label.replace(mSymbol.getDecimalSeparator(), '.')
	    		.replace(mSymbol.getMinusSign(), '-').trim(); // assuming the grouping separators and plus symbol never appear here!
    	}
    	return result;
    }
    
    /**
     * Mutable out-parameter that getMinMax fills with the bounds as strings; null means no value
     * was found.
     */
    private class MinMax{
		String min = null;
		String max = null;
		
		MinMax(){
			min = null;
			max = null;
		}
	}
}
