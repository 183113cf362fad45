/*
 * Models the annotation palette, which edits a label attached to a point guide along the x, y and
 * z axes. fillAttributeHolder reads the chart specification for a selected label. For each axis it
 * resolves the backing source variable and caches its name, axis title, value range and the
 * guide's current position in parallel arrays indexed by axis. It also puts the position text and
 * label location style into the attribute holder, which loadData later reads to decide whether the
 * position is automatic. apply writes edited values back to the point guide and the label location
 * style, and the getters return the cached arrays, so fillAttributeHolder must run before them.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.IconPositionsPanel;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.DataValue;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import java.util.HashMap;
import java.util.Vector;

public class AnnotationModel extends PaletteModel {
	  /**
	   * Axis kinds returned by getAxisType, which returns -1 when the kind cannot be determined.
	   */
	  static final int CATEGORICAL_AXIS=0;           
	  static final int SCALE_AXIS=1;
	  static final int SPLOM_AXIS=2;
	  /**
	   * Indexes into the per-axis arrays, in the same order as m_axisName.
	   */
	  static final int X_AXIS=0;
	  static final int Y_AXIS=1;
	  static final int Z_AXIS=2;
	
	  static final String kVariable = "variable";
	  static final String kRow = "row";
	  static final String kDataValue="dataValue";
	  static final String kName = "name";
	  static final String kLabel = "label";
	  static final String kSourceName = "sourceName";  
	  static final String kCategorical = "categorical";
	  static final String kTrue = "true";
	  static final String kFalse = "false";
	  static final String kID="id";
	
	  static final String kXValue = "XValue";
	  static final String kYValue = "YValue";
	  static final String kZValue = "ZValue";
	  static final String kRowNum = "RowNum";
	
	  EditorInfo m_editorInfo;
	 
	 
	  /**
	   * Role names passed to getAxisSpecificationByRole. Their order fixes the meaning of indexes
	   * 0, 1 and 2 in every parallel array below. They are also the map keys under which position
	   * values are stored and read back by apply.
	   */
	  String[] m_axisName = {"x", "y", "z"};
	  String[] m_varName = {null,null,null};
	  String[] m_axisVarID={null,null,null};
	  String[] m_axisLabel = {null,null,null};
	  /**
	   * Guide position per axis, parsed with the axis format pattern when one was loaded and kept
	   * as a string otherwise.
	   */
	  DataValue[] m_rowValue = {null,null,null};
	  DataValue[] m_axisMinimum = {null,null,null};
	  DataValue[] m_axisMaximum = {null,null,null};
	  /**
	   * Format pattern taken from the axis item info; it is set only for scale axes and reused
	   * when parsing the guide position.
	   */
	  String[] m_axisPattern = {null,null,null};
	
	 
	 /* 
	  * m_axisVarID holds, for each axis, the id of the variable specification
	  * that backs the axis.
	  */

	  protected boolean m_ChartIsFaceted=false;
	  private boolean m_isHistogram = false;
	  /**
	   * This class never changes this from -1, so RowNum is written as "-1" by
	   * fillAttributeHolder.
	   */
	  int m_Case=-1;
	  
	  String m_xValue = null;
	  String m_yValue = null;
	  String m_zValue = null;
	  
	  /**
	   * Stays true until loadData finds a horizontal or vertical label location; m_positionIndex
	   * is only meaningful when this is false.
	   */
	  private boolean m_isAutoPosition = true;
	  private int m_positionIndex = -1;

	
	public AnnotationModel(EditorInfo editorInfo) {
		m_editorInfo = editorInfo;
	}

	public void initialize(){
	}
	 
	//read the label location from the attribute holder; without one the position is automatic
	@Override
	public void loadData(){
		HashMap mp = attributeHolder.getMap();
		
		String h = (String)mp.get("labelLocationHorizontal");
		String v = (String)mp.get("labelLocationVertical");
		
		// For example, h = null and v = null gives automatic positioning, while setting either one
		// switches to a fixed position index computed from both.
		m_isAutoPosition = (h == null && v == null);
		
		if (!m_isAutoPosition) {
			m_positionIndex = IconPositionsPanel.convertToPositionIndex(h, v);
		}
	}

	public boolean needDisableAll() {
		return false;
	}
	
	@Override
	public void fillAttributeHolder(ISelectedItem selectedItem, AbstractSpecification spec){
		HashMap attHolderMap = new HashMap();
	
		VisualizationSpecification root =spec.getTop();
		// Histograms are detected from the first interval element, so a y axis without its own
		// variable id can still be loaded and treated as a scale axis.
		IntervalSpecification interval = (IntervalSpecification)TrinityUtil.getFirstSpecByName(root, 
												"interval");
		if (interval !=null)
			m_isHistogram = TrinityUtil.isHistogramElement(interval);
		
		if(spec  instanceof LabelSpecification){
			LabelSpecification labelSpec = (LabelSpecification) spec;
			for(int axis =0; axis < m_axisName.length; axis ++ ){
				// Clear the cached values first so that an axis absent from this chart does not
				// keep data from an earlier selection.
				m_axisPattern[axis] = null;
				m_varName[axis] = null;
				m_axisVarID[axis] = null;
				m_axisLabel[axis] = null;
				m_rowValue[axis] = null;
				m_axisMinimum[axis] = null;
				m_axisMaximum[axis] = null;
	
				AxisSpecification axisSpec = AxisUtil.getAxisSpecificationByRole(root, m_axisName[axis]);
				if(axisSpec!=null){
					SourceVariableSpecification varSpec = 
						getSourceVariableSpecForAxis(axisSpec, axis);
				 
					if(varSpec !=null){
						m_axisVarID[axis] =varSpec.getId();
						// Axis data is loaded only when the variable has an id, or for the y axis
						// of a histogram.
						if(m_axisVarID[axis] !=null || (m_axisName[axis].equals("y") && m_isHistogram) ){
							m_varName[axis] = varSpec.getSourceName();
							m_axisLabel[axis] = getAxisTitle(axisSpec);
							loadMinMaxValue(axisSpec, varSpec, axis);
							// Must follow loadMinMaxValue, because that call sets the format
							// pattern that loadLabelPosition uses to parse the position.
							loadLabelPosition(attHolderMap, labelSpec, axis);
						}
					}
				}
			}
			
			attHolderMap.put(kRowNum,Integer.toString(m_Case));
			
			StyleResolver styleResolver = selectedItem.getStyleResolver(spec.getTop());
			HashMap<String,String> styleAttrs = new HashMap<String,String>();
			// Seed the two label-location keys so that the resolved style values land in the map
			// copied into the holder.
			styleAttrs.put("labelLocationHorizontal", null);
			styleAttrs.put("labelLocationVertical", null);
			styleResolver.getStyleAttributes(styleAttrs,false);
			attHolderMap.putAll(styleAttrs);
			
		}
	    // Also reached for specifications that are not labels, in which case the holder receives
	    // an empty map.
	    attributeHolder.addAttributeMap(attHolderMap);
	}

	/**
	 * Copies the edited x, y and z values from mp onto the label's parent point guide. An axis is
	 * left unchanged when its key is absent, its axis is not found or its variable cannot be
	 * resolved. The label location style is applied last, whether or not any coordinate changed.
	 */
	public void apply (ISelectedItem selectedItem, HashMap mp,
				AbstractSpecification spec){
		VisualizationSpecification root =spec.getTop();
			
		if(spec  instanceof LabelSpecification){
			LabelSpecification labelSpec = (LabelSpecification) spec;
			for(int axis =0; axis < m_axisName.length; axis ++ ){
				
				String value = (String) mp.get(m_axisName[axis]);
				if(value !=null){
					AxisSpecification axisSpec = 
						AxisUtil.getAxisSpecificationByRole(root, m_axisName[axis]);
					if(axisSpec!=null){
						SourceVariableSpecification varSpec = 
							getSourceVariableSpecForAxis(axisSpec, axis);
					 
						if(varSpec !=null){
							//use the unlabeled value for a categorical axis
							if(!AxisUtil.isScalarAxis(axisSpec)){
								String unlabeledValue =
									AxisUtil.unlabeledValue(varSpec, value);
								// If the unlabeled lookup returns nothing or an empty string, the
								// value is kept as typed.
								if(unlabeledValue !=null&& unlabeledValue.length()>0){
									value = unlabeledValue;
								}
							}
							
							//set Value
							AbstractSpecification parentSpec = 
								(AbstractSpecification) labelSpec.getParent();
							// Only a label whose parent is a point guide is moved; labels with any
							// other parent keep their position.
							if(parentSpec instanceof PointGuideSpecification){
								PointGuideSpecification pointGuideSpec =(PointGuideSpecification) 
										parentSpec;
								com.qualara.vis.specification.DataValue dataValue =
										new com.qualara.vis.specification.DataValue(value);
								switch(axis){
									case X_AXIS:
										pointGuideSpec.setX(dataValue);
										break;
									case Y_AXIS:
										pointGuideSpec.setY(dataValue);
										break;
									case Z_AXIS:
										pointGuideSpec.setZ(dataValue);
										break;
								}
							}
						}
					}
				}
	
			}
			
			//Apply the label position style attribute
			applyPositionStyle(selectedItem, mp, labelSpec);
		}
	}
	
	/**
	 * Does nothing unless the view sent label-location-x; label-location-y is taken as given and
	 * may be null. The style is set through the resolver for the editor's visualization
	 * specification.
	 */
	private void applyPositionStyle(ISelectedItem selectedItem,
			HashMap mp,
			LabelSpecification labelSpec) {
		
		if (!mp.containsKey("label-location-x"))
			return;
		
		String h = (String)mp.get("label-location-x");
		String v = (String)mp.get("label-location-y");
		
		
		HashMap hmp = new HashMap();
		hmp.put("labelLocationHorizontal", h);
		hmp.put("labelLocationVertical", v);
		
		StyleResolver styleResolver = selectedItem.getStyleResolver(m_editorInfo.getVisualizationSpecification());
		styleResolver.setStyleAttributes(hmp,true);
	}

	//get the label type (whether its a categorical or scale)
	int getAxisType(int index){
		// For example, a null variable id on a histogram gives SCALE_AXIS, while a variable with
		// no categorical flag leaves the result at -1.
		int type = -1;
		String varID=m_axisVarID[index];
		if(varID==null && m_isHistogram){
			type = SCALE_AXIS;
		}
		if (varID != null){
			VisualizationSpecification spec = m_editorInfo.getVisualizationSpecification();
			VariableSpecification varSpec = 
					(VariableSpecification) spec.getSpecification(varID);
			if(varSpec!=null){
				Boolean cat = varSpec.getCategorical();
				if(cat!=null){
					if(cat == Boolean.TRUE)
						type = CATEGORICAL_AXIS;
					if(cat == Boolean.FALSE)
						type = SCALE_AXIS;
				}
			}
		}
		return type;
	}

	//get the label position value loaded for the axis
	DataValue getRowValue(int index){
		return m_rowValue[index];
	}
	
	//get the minimum of the axis
	DataValue getMinimum(int index){
		return m_axisMinimum[index];
	}
	
	//get the maximum of the axis
	DataValue getMaximum(int index){
		return m_axisMaximum[index];
	}
	
	//get the Label corresponding to the axis
	String getAxisLabel(int index){
		return m_axisLabel[index];
	}
	
	//get the variable name
	String getVarName(int index){
		return m_varName[index];
	}
	
	//get the number of axes in the chart. 
	int getAxisCount(){
		// Counts axes up to the first one without a variable name, except that a missing y (index
		// 1) is skipped on a histogram. For example, names {a, null, null} give 1 normally and 2
		// on a histogram.
		int count = 0;
		for(int i =0; i < m_varName.length; i ++){
			if(m_varName[i]==null){
				if(i ==SCALE_AXIS && m_isHistogram)
					continue;
				else
					return i;
			}
		}
		return m_varName.length;
	}
	//get all the categories corresponding to the categoricalAxis
	Vector getCategories(AxisSpecification axisSpec, String role, String label){
	 
		Vector<String> labels = new Vector<String>();
		String[] values =AxisUtil.getCategoricalValues(m_editorInfo, axisSpec);
		
		if(values !=null){
			for(int i =0; i < values.length; i ++){
				String value = values[i];
				String relabeledValue = AxisUtil.relabeledValue(axisSpec.getTop(), label, value);
				if(relabeledValue!=null && relabeledValue.length()>0){
					value = relabeledValue;
				}
				labels.add(value);
			}
		}
		return labels;
	}
	
	/**
	 * Resolves the variable behind the axis at the given index and relabels that axis's categories
	 * using the variable id.
	 */
	Vector getCategories(int index){
		VisualizationSpecification spec =m_editorInfo.getVisualizationSpecification();
		
		  AxisSpecification axisSpec = AxisUtil.getAxisSpecificationByRole(spec,m_axisName[index]);
		  SourceVariableSpecification varSpec = getSourceVariableSpecForAxis(axisSpec, index);
		  
		return getCategories(axisSpec,m_axisName[index], varSpec.getId());
	}
	
	/**
	 * Converts a stored value back to its display label for the axis, or returns null when the
	 * axis is not found.
	 */
	public String getRelabeledValue(int axisIndex, String noLabel){
		String value =null;
		VisualizationSpecification root =m_editorInfo.getVisualizationSpecification();
		AxisSpecification axisSpec = AxisUtil.getAxisSpecificationByRole(root, m_axisName[axisIndex]);
		if(axisSpec !=null){
			 VariableSpecification varSpec = 
				 getSourceVariableSpecForAxis(axisSpec, axisIndex);
			 value = AxisUtil.relabeledValue(axisSpec.getTop(), varSpec.getId(), noLabel);
		}
		return value;
	}

	/**
	 * Reads the named coordinate of the parent point guide as text. Returns null when there is no
	 * label, the parent is not a point guide, or that coordinate is unset.
	 */
	private String getLabelPosition(  LabelSpecification labelSpecification,String name){
		String value = null;
		 
		if(labelSpecification ==null)
			return value;
		AbstractSpecification parentSpec = 
			(AbstractSpecification) labelSpecification.getParent();
		
		if(parentSpec instanceof PointGuideSpecification){
			PointGuideSpecification pointGuideSpec =(PointGuideSpecification) 
					parentSpec;
			com.qualara.vis.specification.DataValue dataValue =null;
			
			if ("x".equals(name)){
				dataValue =pointGuideSpec.getX();
			} else if ("y".equals(name)){
				dataValue =pointGuideSpec.getY();
			} else if ("z".equals(name)){
				dataValue =pointGuideSpec.getZ();
			}
			if(dataValue !=null)
				value = dataValue.toString();
		}
		return value;
	}
	
    public boolean isAutoPosition() {
    	return m_isAutoPosition;
    }
    
    public int getPositionIndex(){
    	return m_positionIndex;
    }

	/**
	 * Fills an axis range from its rendered item infos. A scale axis uses the scale minimum and
	 * maximum, parsed with the axis format pattern when one exists. A categorical axis uses its
	 * first and last category. Any exception is traced and leaves whatever fillAttributeHolder had
	 * cleared.
	 */
	private void loadMinMaxValue(AxisSpecification axisSpec, VariableSpecification varSpec, int axis){
	    
		try{
			ItemInfo itemInfos [] =ItemPickHelper.getInstance().getItemInfosById(axisSpec.getId(), m_editorInfo);
			if(itemInfos !=null && (varSpec !=null || (varSpec==null &&m_isHistogram))){
				// Falls back to the first item when none has a scale minimum.
				ItemInfo itemInfo =itemInfos[0];
			  
				//we want to find the first item info that has a scale minimum
				for( int k = 0; k < itemInfos.length; k ++){
					if(itemInfos[k].get(ItemInfo.SCALE_MINIMUM_KEY)!=null){
						itemInfo =itemInfos[k];
						break;
					}
				}

				if (AxisUtil.isScalarAxis(axisSpec)){
					m_axisPattern[axis] = (String) itemInfo.get(ItemInfo.FORMAT_PATTERN_KEY);

					if(m_axisPattern[axis]!=null)
					{
						m_axisMinimum[axis] = DataValue.createValue(
								itemInfo.get(ItemInfo.SCALE_MINIMUM_KEY),
								m_axisPattern[axis]);
						m_axisMaximum[axis] = DataValue.createValue(
								itemInfo.get(ItemInfo.SCALE_MAXIMUM_KEY),
								m_axisPattern[axis]);
					}
					else{
						m_axisMinimum[axis] = DataValue.createNumber( 
								itemInfo.get(ItemInfo.SCALE_MINIMUM_KEY));
						m_axisMaximum[axis] = DataValue.createNumber(
								itemInfo.get(ItemInfo.SCALE_MAXIMUM_KEY));
					}
				}else{
					// An empty category list throws here, and the catch below absorbs it.
					Vector categories =
						getCategories(axisSpec, m_axisName[axis], varSpec.getId());
					m_axisMinimum[axis] = DataValue.createString(
							categories.get(0).toString());
					m_axisMaximum[axis] = DataValue.createString(
							categories.get(categories.size()-1).toString());
				}
			}
		}
		catch (Exception ex) {
			CETracer.printStackTrace(ex, MyEditor.debug);
        }
	}
	
	/**
	 * Parses the guide coordinate with the axis pattern if one was loaded, otherwise keeps it as a
	 * string. The raw text is stored under the axis name (x, y or z), the same key apply reads
	 * back.
	 */
	private void loadLabelPosition(HashMap mp, LabelSpecification labelSpec, int axis){
		  String value =null;
		value = getLabelPosition(labelSpec, m_axisName[axis]);
		  if(value !=null){
			  if(m_axisPattern[axis]!=null){
				  m_rowValue[axis] = DataValue.createValue(
						  value, m_axisPattern[axis]);
			  }
			  else{
				  m_rowValue[axis] = DataValue.createString(value);
			  }
			   	mp.put(m_axisName[axis],value);
		  }
	  }
	
	/**
	 * SPLOM charts get a fixed localized title; otherwise the title is the first text of the axis
	 * label, or null when there is none.
	 */
	private String getAxisTitle(AxisSpecification axisSpec){
		String title =null;
	    GraphSpecification graphSpec =
	      (GraphSpecification) TrinityUtil.getParentSpecWithTagName(axisSpec, "graph");
	    if(TrinityUtil.isSPLOMChart(graphSpec))
	      title = UILocale.getLabel("SplomAxisTitle");
	    else if(axisSpec.getLabel()!=null){
	      TextSpecification textSpecs[] =
	        axisSpec.getLabel().getTextSpecifications();
	      if(textSpecs.length>0)
	        title =textSpecs[0].getText();
	    }
	    return title;
	}
	
	/*should give the variable specification associated with the axis*/
	private SourceVariableSpecification getSourceVariableSpecForAxis(
			AxisSpecification axisSpec, int axis){
		SourceVariableSpecification varSpec =null;
		// The dimension's cluster variable takes precedence; without one, the first element's
		// variable for this axis is used.
		VariableSpecification clusterVariable =
				((DimensionSpecification)TrinityUtil.getParentSpecWithTagName(axisSpec, "dimension")).getClusterVariable();
		if(clusterVariable==null){
	        ElementSpecification elementSpec =TrinityUtil.getFirstElementSpec(axisSpec.getTop());
	        switch(axis){
	            case X_AXIS:
	              clusterVariable =elementSpec.getX();
	              break;
	            case Y_AXIS:
	              clusterVariable =elementSpec.getY();
	              break;
	            case Z_AXIS:
	              clusterVariable =elementSpec.getZ();
	              break;
	        }
		}
		if(clusterVariable instanceof SourceVariableSpecification){
			varSpec = (SourceVariableSpecification) clusterVariable;
		}
		else if(clusterVariable instanceof ExpressionVariableSpecification){
			// For an expression variable, the text before the first slash is trimmed and used as a
			// source variable id. For example, "sales / 2" gives "sales", while an expression with
			// no slash, or with a slash at position 0, yields null.
			String expression = ((ExpressionVariableSpecification)clusterVariable).getExpression();
			if(expression !=null && expression.length()>0){
				int slash = expression.indexOf('/');
				if(slash >0){
					expression = expression.substring(0, slash);
					varSpec = (SourceVariableSpecification)
							axisSpec.getTop().getSpecification(expression.trim());
				}
			}
		}
		
		return varSpec;
	}
}
