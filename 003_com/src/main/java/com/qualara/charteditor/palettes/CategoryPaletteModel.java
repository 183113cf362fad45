package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.SelectionModel;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.datamodel.DataResolver;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.CatBag;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.StyleCycleMgr;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.charteditor.util.ToggleDataUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.domain.SortMoveSpecification;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class CategoryPaletteModel extends PaletteModel  {
	public static final int CAT_PAL_AXIS	= 0;
	public static final int CAT_PAL_LEGEND	= 1;
	public static final int CAT_PAL_ELEMENT = 2;
	static final String UPPER_MARGIN_KEY = "upperMargin";
	static final String LOWER_MARGIN_KEY = "lowerMargin";
	static final String DIMENSION_TAG = "dimension";
	
	final int MAX_LABEL_LEN = 40;

	protected int mPaletteFlavor = -1;
	protected EditorInfo mInfo = null;

	private GraphSpecification mGraph = null;  // the current graph spec

	//
	// properties
	//	properties that are shown in the palette
	protected String mVariableName = "";  		// the name of the current variable
	protected VariableSpecification mVariable = null;  // source var of mDomainVar
	protected VariableSpecification mDomainVar = null;  //  The variable holding the domain

	protected VariableSpecification mAestheticVar = null;  // the variable that is associated with the aesthetic

	protected Vector mVariableList = new Vector();
	protected String mStrRole = "";

	// categories properties
	protected Vector mIncludes = new Vector();
	protected Vector mExcludes = new Vector();

    protected AxisSpecification mAxisElement = null;
	protected boolean mChartIsClustered = false;

    //
    // fields
    //
    protected boolean mEnableCollapse = false; // Enable/Disable the other group
	protected String mCollapse = null; // the currently selected variable's collapse percentage

	// margins shown in the palette
	private String mUpperMargin;
	private String mLowerMargin;

	//------------------------------------------------------
	public CategoryPaletteModel(EditorInfo info) {
		super();
		mInfo = info;
	}
	
	public void release() {
		super.release();
		mAxisElement = null;
		mCollapse = null;
		this.mUpperMargin = null;
		this.mLowerMargin = null;
		mVariableList.clear();
		mVariableName = null;
		mVariable = null;
		mAestheticVar = null;
		mStrRole = "";
		mIncludes.clear();
		mExcludes.clear();
		mGraph = null;
	}

	public Vector getIncludeList() { return mIncludes; }
	public Vector getExcludeList() { return mExcludes; }
    public boolean isCollapseEnabled() { return mEnableCollapse; }
    public int getPaletteFlavor() { return mPaletteFlavor; }
	public String getVariableName() { return mVariableName; }
	public String getRole() { return mStrRole; }

	public String getUpperMargin() {
		return mUpperMargin;
	}
	
	public void setUpperMargin(String value) {
		this.mUpperMargin = value;
	}

	public String getLowerMargin() {
		return mLowerMargin;
	}
	
	public void setLowerMargin(String value) {
		this.mLowerMargin = value;
	}
	
	void loadData() {
		HashMap temp = attributeHolder.getMap();
		Object obj = temp.get(UPPER_MARGIN_KEY);
		// A missing margin shows as "0", while a value that is not a Length shows as empty.
		mUpperMargin = "0";
		if (obj != null) {
			if (obj instanceof Length) {
				// The Length value is cast to int, so a fractional margin such as 2.5 is shown as
				// "2".
				mUpperMargin =  String.valueOf((int)((Length)obj).getValue());
			} else {
				mUpperMargin = "";
			}
		}
		mLowerMargin = "0";
		obj = temp.get(LOWER_MARGIN_KEY);
		if (obj != null) {
			if (obj instanceof Length) {
				mLowerMargin =  String.valueOf((int)((Length)obj).getValue());
			} else {
				mLowerMargin = "";
			}
		}
	}

    //------------------------------------------------------
    // Description: Fill the attribute holder from a spec.  This method
	//   is the bulk of the work done in this class.
	// Input: the Trinity spec, and the item
	// Returns: nothing
    void fillAttributeHolder(ISelectedItem item, AbstractSpecification spec) {
		// is the spec an axis and find the first variable name
		VisualizationSpecification vizspec = spec.getTop();
		GraphSpecification graphspec = TrinityUtil.getGraphSpec(vizspec);  
		AbstractSpecification selectedSpec = spec;
		LegendTargetSpecification legend = null;
		ElementSpecification element = null;
		ElementSpecification legendElement = null;

		mAxisElement = null;
		mVariableName = null; // null the name to ignore old data
		mVariable = null;
		mAestheticVar = null;  // initialize the aesthetic var

		mChartIsClustered = TrinityUtil.isClusteredByRole(graphspec, "x");
        mEnableCollapse = ! TrinityUtil.isIntervalRangeChart(TrinityUtil.getGraphSpec(vizspec));

		//
		// assign the adapter
        //
		attributeHolder.clear();
		mVariableList.clear();

		// find either an axis spec or element spec
		Specification trytospec = null;
		// Walks up from the selected spec until one of the handled kinds is found; an axis counts
		// only when it does not sit under a facet level, so panel axes go through the facet
		// branch.
		do {
			trytospec = TrinityUtil.getNamedParent(selectedSpec, "facetLevel");
			if ((selectedSpec instanceof AxisSpecification) && (trytospec == null)) {
				mAxisElement = (AxisSpecification) selectedSpec;
				break;
			}

			if (selectedSpec instanceof FacetLevelSpecification && TrinityUtil.isPanelingFacetLevel((FacetLevelSpecification)selectedSpec)) {
				int level = VariablePaletteHelper.getPanelBaseLevel(TrinityUtil.getGraphSpec(selectedSpec));
				if (trytospec instanceof FacetLevelSpecification) {
					// The facet-level cast uses trytospec, the enclosing facet level, not the
					// selected spec.
					level = ((FacetLevelSpecification) trytospec).getLevel();
				}
				// use the axis below the facet level, otherwise the x axis
				if (trytospec != null) {
					mAxisElement = (AxisSpecification) TrinityUtil.findFirstDescendantOfType(selectedSpec, AxisSpecification.class);
				} else {
					DimensionSpecification xDimension = TrinityUtil.getDimensionSpecByRole(vizspec, "x");
					if (xDimension != null) {
						mAxisElement = xDimension.getAxisSpecifications()[0];
					}
				}
				setAssociatedVariableName(level);
				break;
			} else if (((Object) selectedSpec) instanceof LegendTargetSpecification) {
				legend = (LegendTargetSpecification) (Object) selectedSpec;
				break;
			} else if (selectedSpec instanceof ElementSpecification) {
				element = (ElementSpecification) selectedSpec;
				break;
			} else if (selectedSpec instanceof LegendSpecification) {
				legendElement = getElementByLegend((LegendSpecification) selectedSpec);
				break;
			}

			selectedSpec = (AbstractSpecification) (selectedSpec instanceof AbstractSpecification ? selectedSpec.getParent() : null);
		} while (selectedSpec instanceof AbstractSpecification);
          
		// case 1: an axis
		if (mAxisElement != null)
		{
			setupAxis(mAxisElement);  
		}
		// case 2: an element
		else if (element != null) {
			setupElement(element);
		}
		// case 3: a legend based on a legendTarget
		else if (legend != null) {
			setupLegend(legend);
		}
		// case 4: a legend based on a legend
		else if (legendElement != null) {
			setupElement(legendElement);
		} else return;

		// Add the variables that are used for panel. 
		addPanelVariables(mVariableList);

		//set unique variables
		Set set = new HashSet();
		set.addAll(mVariableList);
		mVariableList.clear();
		Iterator it = set.iterator();
		while(it.hasNext()){
			mVariableList.add(it.next());
		}
		
		// prefill the itemvariable name
		if (mVariableList != null && mVariableList.size() > 0) {
			VariableSpecification v = null;
			String itemVariableName = null;
			// When setup found no named variable, the last list entry is picked so the palette
			// always opens with some variable when any exist.
			if (mVariableName == null) 
			{
				v = (VariableSpecification)mVariableList.elementAt(mVariableList.size() - 1);
				itemVariableName = labelForVarElement(v);
			} 
			else itemVariableName = mVariableName;

			updateVariableChange(itemVariableName);
		}

        // for each pallete type, update the attributes
		if (mPaletteFlavor == CAT_PAL_AXIS) {
            extractAttributes(item, mAxisElement);
        } else if (mPaletteFlavor == CAT_PAL_ELEMENT) {
			extractAttributes(item, element);
        }

        // update the domain category sort values
		refreshSortInfo();
	}

	//------------------------------------------------------
	// Description: Reissue the defining and excluding category lists.
	//  Method is called by several things.
	// Input: nothing
	// Returns: nothing
	protected void fillLists() {
		// Includes are rebuilt first, because extractExcluded removes each excluded value from the
		// include list.
		loadAllCategories();
		mExcludes.clear();
 		DomainSpecification ds = TrinityUtil.getDomainSpec(mDomainVar);
		if (ds != null)
			extractExcluded(ds);
	}

	//------------------------------------------------------
	// Description: Fill the attribute holder with info from a spec and a domain.
	// Input: the item and spec
	// Returns: nothing
	protected void extractAttributes(ISelectedItem item, Specification spec) {
		HashMap attributes = new HashMap(); 

        // extract the "other" values; applied for clustered and unclustered charts
        ElementSpecification element = null;
        element = getElementSpec(item);
        if (element != null){
            // If mVariable is null then this may be a panel case.
            VariableSpecification var = null;
            if ( mPaletteFlavor == CAT_PAL_AXIS )
                var = VariableUtil.getIndependentVariable( element );
            else
                var = VariableUtil.getFirstSubgroupAestheticVariableSpec(element);

            String collapse = getCollapse(var);
            if (collapse != null)
                attributes.put("collapse", collapse);
        }

		extractMarginValues(attributes);

		// transfer the data to the adapter
		attributeHolder.addAttributeMap(attributes);
	}

	//------------------------------------------------------
	// Description: Create a new domain spec.  Pass in a domain spec if you'd like
	//   its strategies used.
	// Input: the source domain spec (may be null)
	// Returns: base class ensures not null
	protected CategoricalDomainSpecification createDomainSpec(DomainSpecification strategyDomain) {
		CategoricalDomainSpecification newCatDomain = new CategoricalDomainSpecification();
		
		FixedCategorySpecification fcs = new FixedCategorySpecification();
		// set the remove boolean to false and add to domain
		fcs.setRemove(Boolean.FALSE);
		newCatDomain.addDomainCategory(fcs);
		// assign the domain to the variable
		newCatDomain.addVariableReference(mDomainVar); 
		if (strategyDomain != null) { 
	        AestheticSpecification as = ElementUtil.findTheAestheticSpec(getGraphSpec(), mDomainVar.getId());
			// When a style-by domain is passed, the aesthetic's own domain is detached so the new
			// categorical domain is the only one in effect.
			as.setDomain(null); // Removes the domain associated with the aesthetic var
		}
		// add the default sorter options
		SimpleSortSpecification ss = new SimpleSortSpecification();
		ss.setDescending(Boolean.FALSE);
		ss.setSortMethod(SortMethodType.NATURAL);					
		newCatDomain.setSortChild(ss);

		VisualizationSpecification viz = mInfo.getVisualizationSpecification();
		viz.addDomain(newCatDomain);
		
		mVariable.setDomain(newCatDomain);

		return newCatDomain;
	}

	//------------------------------------------------------
	// Description: See which categories are already available.  This pulls the
	//  data straight from the vector of variables that's associated with the controller.
	// Input: the spec
	// Returns: nothing
	protected void loadAllCategories() {
		mIncludes.clear();  // clear before we find the current values
		VisualizationSpecification vizspec = mInfo.getVisualizationSpecification();

		SourceVariableSpecification var = null;
		boolean bIsLegend = false;

		// the to-build list of categories
		if (mVariable != null && mVariable instanceof SourceVariableSpecification) { 
			var = (SourceVariableSpecification) mVariable;

			// Category lists come from the first place the variable is drawn: a categorical axis,
			// then a legend, then a panel axis; bIsLegend picks legend relabels.
			Specification c = findAxisByVariable(mVariable); 

			// try to locate a legend with the variable
			if (c == null) {
                c = TrinityUtil.findLegendTargetByVariable(mVariable);
				bIsLegend = true;

			}
            // try to locate a facetlevel with the variable
			if( c == null ) {
                FacetLevelSpecification passedFacetLevel = VariableUtil.getFacetLevelSpecByVariable(getGraphSpec(), mVariable);

				if (passedFacetLevel != null)
                    c = passedFacetLevel.getAxis()[0];
				bIsLegend = false;
            }

			if (c != null) {
				Vector ticks = TrinityUtil.getAllTicks(c, mInfo);
                if (ticks != null) {
					for (int i = 0; i < ticks.size(); i++) {
						addCategory(vizspec, (String) ticks.get(i), bIsLegend);
					}
					// Once ticks are found the rest is skipped; the source-data path below is only
					// reached without ticks.
					return;
				}
			}
   		}
   		
   		// still no list, and still no variable?  - give up!
		if (var == null) {
			CETracer.println("CategoryPaletteModel: Cannot locate variable with id " + mVariable.getId());
            return;
		}

		// still no list? It should have the original variable stored.
		// navigate it to the source and build the list
		if (var == null) return;         							// no var (bailout)
		DataSpecification ds = var.getSource();  // var contains a source tag (sourceName attr.)
		String source = var.getSourceName();     // the variable we're accessing

		if (source == null) {
			CETracer.println("CategoryPaletteModel: Cannot locate sourceName attribute for variable with id " + mVariable.getId());
			return;
		}

		if (ds == null) {
			CETracer.println("CategoryPaletteModel: Cannot locate <source> with id " + source);
			return;
		}

		// search through the embeddedSourceSpec data
		EditorInfo editorInfo = mInfo;
		DataResolverEx dr = editorInfo.getDataResolver();
		if (dr != null && dr.size() > 0) {  							// valid dataresolver
			String[] col = dr.getColumn(source);
			for (int i = 0; col != null && i < col.length; i++) {
				String str = col[i];
				// Empty or null cells are skipped so they do not show as blank categories.
				if (str == null || str.length() <= 0) continue;
				addCategory(vizspec, str, false);
			}
		} else {  // emdeddedSourceSpec
			EmbeddedSourceSpecification ess = TrinityUtil.findFirstEmbeddedSourceSpec(vizspec);
			if (ess != null) {
				Object[] obj = ess.getData();
				int col = DataResolver.getColumnBySourceName(ess, source);
				// Embedded data is stored column-wise; only a column held as an array is read.
				if (obj[col] instanceof Object[]) {
					Object[] strings = (Object[]) obj[col];
					for (int i = 0; i < strings.length; i++) {
						addCategory(vizspec, strings[i].toString(), false);
					}
				}
			}
		}
	}

	//------------------------------------------------------
	// Description: Add a category to the list.  Check that the string
	//   isn't already in the list. <internal method>
	// Input: string to check
	// Returns: nothing
	protected void addCategory(VisualizationSpecification spec, String str, boolean isLegend) {
		String scat = "";
		if (str != null && mDomainVar != null) {

            // There may be renamed categories applied to this variable. See if we can use them
            String temp = "";

			RelabelSpecification[] rs = TrinityUtil.findRelabelSpecs(mDomainVar, str, isLegend); 

			// Use the first relabel's "from" and "to" values if there is one
			if (rs != null && rs.length > 0) {
				temp = rs[0].getFrom();
				scat = rs[0].getTo(); // Used for single relable
			} else {
				temp = str;
				scat = str;
			}

            // get the format to apply
            String strFmtPrefix = "", strFmtSuffix = "";
            FormatSpecification fmtSpec = mDomainVar.getDisplayFormatChild();
            if (fmtSpec != null && fmtSpec instanceof StringFormatSpecification) {
                StringFormatSpecification strFmt = (StringFormatSpecification) fmtSpec;
                strFmtPrefix = strFmt.getPrefix() != null ? strFmt.getPrefix() : "";
                strFmtSuffix = strFmt.getSuffix() != null ? strFmt.getSuffix() : "";
                // The display string carries the variable's string format prefix and suffix, so
                // "A" with prefix "[" and suffix "]" shows as "[A]".
                scat = strFmtPrefix + scat + strFmtSuffix;
			}

            // check if the current string is in the list.  don't overwrite
			for (int i = 0; i < mIncludes.size(); i++) {
				if (temp.equals(((CatBag) mIncludes.elementAt(i)).getValue())) return;
			}

			// ASSUMPTION: this is a multiselect if have more than one entry in the re-label spec
			//If we have more than one "to" assume we have a multiselect 
			//and use the AXIS implementation rather than the single select
			String rsStreamName = "";
			// More than one relabel is taken as a multiselect, so the axis relabeling supplies the
			// combined display name.
			if (rs != null && rs.length > 1) {
				rsStreamName = AxisUtil.relabeledValue(mVariable, str);
            }

			CatBag bag = new CatBag(temp, scat, rsStreamName);
			mIncludes.addElement(bag);
		}
	}  // end: addCategory (internal method)

	//------------------------------------------------------
	// Description: Extract the excluded category names into the vector. <internal method>
	// Input: a domain spec
	// Returns: nothing
	protected void extractExcluded(DomainSpecification domainSpec) {
		if (domainSpec == null || !(domainSpec instanceof CategoricalDomainSpecification)) return;
		Vector excludes = AxisUtil.getListCats(domainSpec, false);
		for (int i = 0; i < excludes.size(); i++) {
            // Excluded categories have been checked, so we won't search, but walk a list
			String f = "";
			String c = (String) excludes.get(i);

			// Find the relabeled display string (this sets the temp string "f")
            RelabelSpecification[] rs = TrinityUtil.findRelabelSpecs(mVariable, c, false);   
            if (rs != null && rs.length > 0) {
        		f = rs[0].getTo();
			}
			else   // addCategory() uses same logic as this is parsing the data
				f = c;
				

			// there might be a re-label spec if the user has modified the source
			String rsStreamName = "";
			// if there is more than one relabelspecification assume we have a multiselect (see above)
			if (rs != null && rs.length > 1) {
				rsStreamName = AxisUtil.relabeledValue(mVariable, c);   // create the stream label
			}
			// add the bag to list
			CatBag bag = new CatBag(c, f, rsStreamName);
			mExcludes.addElement(bag);

			// now, remove the c value if it's in the include list
			for (int j = 0; j < mIncludes.size(); j++) {
				CatBag cb = (CatBag)mIncludes.elementAt(j);
				if (cb != null && cb.getValue().equals(c)) {
					mIncludes.remove(j);
					break;
				}
			}
		}
	}  // end: extractExcluded

	//------------------------------------------------------
	// Description: Setup if we're on an axis.
	// Input: the axis
	// Returns: nothing, but should set the mPaletteFlavor
	private void setupAxis(AxisSpecification axis) {
		mPaletteFlavor = CAT_PAL_AXIS;

		addVariablesForAxis(axis, mVariableList);  
		addOtherAxisVariables(axis);
		addOtherCategoryVariables(axis, mVariableList);

		// ignore any present variable name
		int i = 0;
		int icnt = mVariableList.size();
		// The first variable that yields a non-empty label becomes current, and it also drives the
		// domain.
		for (i = 0 ; i < icnt; i++) {
			VariableSpecification providedVar = (VariableSpecification) mVariableList.get(i);
			if (mVariableName == null || mVariableName.length() == 0) {
				mVariableName = labelForVarElement(providedVar);
				if (mVariableName != null && mVariableName.length() > 0) {
					mVariable = providedVar;
					mDomainVar = mVariable;
					break;
				}
			}
		}
	}  // End: setupAxis

	//------------------------------------------------------
	// Description: setup paneling variables here
	private void setAssociatedVariableName(int iAssociatedRow) {
    	    GraphSpecification gspec = getGraphSpec();
    	    // Panel variables are indexed from the base facet level: with a base of 1, level 3
    	    // maps to the third panel variable at index 2.
    	    int iAssociatedVarIndex = iAssociatedRow - VariablePaletteHelper.getPanelBaseLevel(gspec.getFacetLayoutChild());
    	    mVariableName = labelForVarElement((VariableSpecification) VariableUtil.getAllPanelVariables(gspec).get(iAssociatedVarIndex));
    	    mDomainVar = mVariable;
	}

	//------------------------------------------------------
	// Description: the controller needs to know which axis we're setting the categories for.
	//   acceptable axes are the x or z axis
	// Input: the axis we'd like to pull variables from
	// Returns: nothing
	// Desc:
	// This method finds the categorical variables of the axis.
	// It is called by setupAxis.
	public void addVariablesForAxis(AxisSpecification axis, Vector v) {

		mStrRole = AxisUtil.getAxisRole(axis);

		if (AxisUtil.isScalarAxis(axis)) return;   // a scalar axis has no variable

		addVariables(axis, v);  // v is modified

	}

	//------------------------------------------------------
	// Description: Find the variable driving the domain.  This method may be
	//   overridden or added to by derived types
	// Input: the element spec we want to inspect
	// Returns: nothing, but mDomainVar is updated
	protected void assignDomainVariable(ElementSpecification element, String role) {
		VariableSpecification var = null;
		if (role.equals("styleBy")) {
			var = VariableUtil.getFirstSubgroupAestheticVariableSpec(element);
		}

        // Only a clustered chart with a style-by variable uses that variable for the domain;
        // otherwise the domain follows mVariable.
        if (mChartIsClustered && var != null) {
			if (var != null) mDomainVar = var;
		}else mDomainVar = mVariable;
	}

	//------------------------------------------------------
	// Description: find information about a variable. <internal method>
	//  This is so we can store the current variable information.
	//  Value could be null.
	// Input: an axis role
	// Returns: the variable tied to the role
	protected VariableSpecification assignAxisVariable(String role) {
		VariableSpecification axisVar = null;
		AxisSpecification axisElement = AxisUtil.getAxisSpecificationByRole(getVisSpec(mInfo), role);

		if (axisElement != null) {
			axisVar = VariableUtil.getVariableForAxis(axisElement);

			// If the var for this axis is categorical
			if (axisVar != null && axisVar.getCategorical()) {
				mVariableList.add(axisVar);   // there's a variable on the axis
				mAxisElement = axisElement;
			}
		}

		return axisVar;
	}  // end: assignAxisVariable

	//------------------------------------------------------
	// Description: Set the element's variable info. <internal method >
	// Input: the element and variable
	// Returns: nothing
	protected void assignVariableInfo(ElementSpecification element, String role) {
        boolean varFromAestheticSpec = false;

        VariableSpecification var = VariableUtil.getVariableByRole(element, role, false);
		if (var == null) { // No variable set for the element
            List aesthetics = VariableUtil.getSubgroupAestheticVariableSpecs(element);

			// To restore selected variable, pick up the var from the aesthetic corresponding to the current selected aesthetic
			SelectionModel selModel = (SelectionModel)mInfo.getSelection();
			LegendTargetSpecification legendTarget = selModel.getSelectedLegendTarget();
			
			AestheticSpecification keyAestheticSpec = null;
			
			if(legendTarget != null){
				VisualizationSpecification vizspec = getVisSpec(mInfo);
				keyAestheticSpec = FrameUtil.findStyleAestheticSpecFor(vizspec, element, legendTarget);
			}
			// add to the variable list (multiple)
			for (int i = 0; i < aesthetics.size(); i++) {
                VariableSpecification aestheticVar = (VariableSpecification) aesthetics.get(i);
				if (i == 0) {
					// With a selected legend target, the variable of the matching aesthetic wins
					// so the palette keeps the legend's variable.
					if (keyAestheticSpec != null) var = keyAestheticSpec.getVariable();  // keyAestheticSpec may be an aesthetic which doesn't have var selected
					else var = aestheticVar; // Use the first item in the list
                }
				mVariableList.add(aestheticVar);
			}

			if (var != null) varFromAestheticSpec = true;
		}

		if (var != null) { // that is -- ONLY if its a non-exception item
			// A variable taken from an aesthetic is skipped when it is an exception variable; a
			// variable found directly by role is always accepted.
			if (!varFromAestheticSpec || (varFromAestheticSpec && !StyleCycleMgr.isExceptionVariable(var))) {
				mVariableName = labelForVarElement(var);
				mVariable = var;
			}
		}
	}  // End: assignVariableInfo

	//------------------------------------------------------
	// Description: Setup for an element.  If there's a selected legend that has a source
	//  variable, favor that instead of using the x axis.
	// Input: the element spec
	// Returns: nothing
	protected void setupElement(ElementSpecification element) {
		mPaletteFlavor = CAT_PAL_ELEMENT;

        // The domain variable is decided before the axis lookups because assignAxisVariable can
        // change mAxisElement and the list but not mDomainVar.
        assignDomainVariable(element, "styleBy");

		// Favor the x axis, but after the styleby role.
		VariableSpecification var = assignAxisVariable("x");
		assignAxisVariable("z");
		assignVariableInfo(element, "styleBy");

		// Try to restore the var from the x role if not got already.
		if (mVariableName == null) {
            mVariableName = labelForVarElement(var);
			mVariable = var;
            mDomainVar = mVariable;
		}

		// update the aesthetic var
		if (mChartIsClustered) mAestheticVar = mVariable;
	}  // End: setupElement

	//------------------------------------------------------
	// Description: Setup for a legend target.
	// Input: the legend target
	// Returns: nothing
	protected void setupLegend(LegendTargetSpecification legend) {

		mPaletteFlavor = CAT_PAL_LEGEND;
		if (legend == null) return;

		ElementSpecification element = legend.getElement();
        AestheticSpecification as = legend.getAesthetic();

        if (element == null && as != null)
            element = (ElementSpecification) as.getParent();

		if (element != null) {
			assignVariableInfo(element, "styleBy");  // sets item adapter
            // Update the aestheticVar
            if (mChartIsClustered) mAestheticVar = mVariable;

            assignDomainVariable(element, "styleBy");

            // Update the axis variables
            assignAxisVariable("x");
            assignAxisVariable("z");
        }
	}  // End: setuplegend

	//------------------------------------------------------
	// Description: Apply the current changes.  This is
	//   where the spec is updated with the current property changes.
	// Input: itemname, HashMap of values
	// Returns: nothing
	public void applyChanges(ISelectedItem item, HashMap attributes) {
        // Do nothing for the swatch
        if (item.getItemPart().equals("swatch"))
			return;

		LegendTargetSpecification legendTarget = null;

		// For keeping track of negated ticks. 
		// This is required if there are multiple selects
		Vector unsortedValues = null;
        
        // Find the element
		VisualizationSpecification vizSpec = mInfo.getVisualizationSpecification();
        Specification spec = vizSpec.getSpecification(item.getName());

        if (spec instanceof ElementSpecification) {
            legendTarget = TrinityUtil.getLegendTargetSpec( (ElementSpecification) spec );
			if (legendTarget != null) {
				// Get the list of original categories.
				// These remain sorted and will be filetered and added
				Vector ticks = TrinityUtil.getAllTicks(legendTarget, mInfo); 
				Vector unsortedNegatedTicks = getExcludeTicks();	

				// The tick order must be captured before applyAxisChanges and the domain update
				// below alter the spec, since reorderStyles maps each old position to its style.
				unsortedValues = new Vector(ticks);
				
				if (unsortedNegatedTicks != null) {
					// Excluded ticks are appended after the visible ones in relabeled form, so
					// their positions follow the cycle order the styles had before exclusion.
					unsortedValues.addAll(AxisUtil.relabeledValues(mVariable, unsortedNegatedTicks)); 
				}
			}
		} 
		
		applyAxisChanges(item, attributes);
        applyElementChanges( item, attributes );

		// The "categories" flag must be true for any domain, sort or exclusion change to be
		// written; margins and collapse are applied above regardless.
		Boolean bUpdateDomain = (Boolean) attributes.get("categories");   
        if (bUpdateDomain != null && bUpdateDomain.booleanValue()) { 
            CategoricalDomainSpecification styleByDomain = null;

            // A clustered or pie chart passes its style-by domain when a new domain is created
            if ( 0 != mPaletteFlavor && ( mChartIsClustered ||
										 TrinityUtil.isPieChart( getGraphSpec()) ) ) {
                styleByDomain = ElementUtil.getStyleByDomain(mInfo, mDomainVar.getId(), false);
            }
			// Check the domain
            // attempt to grab an existing domain for the variable (inherit sort etc.)

            CategoricalDomainSpecification newCatDomain = (CategoricalDomainSpecification) TrinityUtil.getDomainSpec(mDomainVar, true);

            // if we didn't find an existing domain, create one
            if (newCatDomain == null) {
				newCatDomain = createDomainSpec(styleByDomain);
			} else { // finding existing domain - reassign it to the new variable
				// An existing domain may still reference other variables; each foreign reference
				// is swapped for mDomainVar so the domain ends up bound to the variable being
				// edited.
				VariableSpecification[] refs = newCatDomain.getVariableReferences();
				for (int i = 0; i < refs.length; i++) {
					if (refs[i] != mDomainVar) {
						newCatDomain.removeReference(refs[i]);
						newCatDomain.addVariableReference(mDomainVar);
					}
				}
			}

			SortSpecification sortSpec = null;  // see if there is an existing sort spec
			if (newCatDomain.getSortChild() == null) {
	        	SimpleSortSpecification ss = new SimpleSortSpecification();
				ss.setDescending(Boolean.FALSE);
				ss.setSortMethod(SortMethodType.NATURAL);					
				newCatDomain.setSortChild(ss);
			}

			VariableSpecification variableForAxis = null;
            if ( mAxisElement != null )
				variableForAxis = AxisUtil.variableForAxis( mAxisElement );

            // an axis variable gets an ascending sort
            if (variableForAxis != null) {
				sortSpec = newCatDomain.getSortChild();
                if (sortSpec == null) {
	                sortSpec = new SimpleSortSpecification();
					((SimpleSortSpecification)sortSpec).setSortMethod(SortMethodType.NATURAL);
					newCatDomain.setSortChild(sortSpec);
				}
				if(sortSpec != null){
					sortSpec.setDescending(Boolean.FALSE);
				}
			}
			
            String[] catIncludes = vectorAsString(mIncludes);
            String[] catExcludes = vectorAsString(mExcludes);
			
			//Clean up any fixed categories
            FixedCategorySpecification fcsInclude = AxisUtil.getFixedCategoriesSpec(newCatDomain, true);
            if (fcsInclude != null) {
                // Remove the included categories from the spec
                DomainSpecification parent = (DomainSpecification) fcsInclude.getParent();
                parent.remove(fcsInclude);
            }
            FixedCategorySpecification fcsExclude = AxisUtil.getFixedCategoriesSpec(newCatDomain, false);
			// An exclude list is written only when something is excluded; an empty exclusion
			// removes the existing remove-list so no categories stay hidden.
			if (catExcludes.length > 0) {
            	// set excluded categories into the category domain
                if (fcsExclude == null) {
					FixedCategorySpecification fcs = new FixedCategorySpecification();
					fcs.setRemove(Boolean.TRUE);
					fcs.setCategories(catExcludes);
					newCatDomain.addDomainCategory(fcs);
				}
                else fcsExclude.setCategories(catExcludes);
			}

            // There were no excluded categories, yet the domain exists.
			// Remove any exclusions
            else if (fcsExclude != null)
				newCatDomain.remove(fcsExclude);

            // Set the new sort rules, if appropriate.
            updateSorting(newCatDomain, attributes, catIncludes);

            // Remove all manual labeling for the element when updating the element style.
			TrinityUtil.removeAllManualLabelingLocationAsNeeded( mInfo, newCatDomain.getTop() );

            // If we have a style or color, it must be reordered
            if (legendTarget != null) {
        		AestheticSpecification as = legendTarget.getAesthetic();
				if ((as instanceof StyleAestheticSpecification || as instanceof ColorAestheticSpecification) &&
    					as.getVariable() == mVariable) {
						reorderStyles( as, legendTarget, unsortedValues, catExcludes);
				}
			}
		}
	}  // end: applyChanges

	/**
	 * @param catBags
	 * @return a String array of strings from a vector of CatBags
	 */
	protected String[] vectorAsString(Vector catBags) {
		String[] stringResources = new String[catBags.size()];
		for (int i = 0; i < catBags.size(); i++) {
			stringResources[i] = ((CatBag) catBags.elementAt(i)).getValue();
		}
		return stringResources;
	}

	/**
	 * Reorders the styles when the categories have been reorderd or inserted
	 * @param as the aesthetic spec containing the cycle
	 * @param legendTarget the legend target spec containing the category order
	 * @param unsortedValues the unsorted list of categories
	 * @param catExcludes array of negated categories
	 */
	protected void reorderStyles( AestheticSpecification as,
								 LegendTargetSpecification legendTarget,
								 Vector unsortedValues,
								 String[] catExcludes) {
		if (as == null) return;

		StyleCycleSpecification scs = null;  // get the existing cycles (if any)
		ArrayList allStyles = null; 

		if (as instanceof StyleAestheticSpecification) {
			StyleAestheticSpecification sas = (StyleAestheticSpecification) as;
			scs = sas.getStyleCycleSpecification();
			allStyles = StyleCycleMgr.getStylesFromAesthetic(sas);
		} else if (as instanceof ColorAestheticSpecification) {
			ColorAestheticSpecification ccs = (ColorAestheticSpecification) as;
			scs = ccs.getCycle();
			allStyles = StyleCycleMgr.getStylesFromAesthetic(ccs);
		} else {
			return;  // this shouldn't happen
		}

		// The legend's current ticks give the new order; each tick's old style is found by its
		// position in the list captured before the change.
		Vector ticks = TrinityUtil.getAllTicks(legendTarget, mInfo);
		Vector finalCycleInSortedOrder = new Vector();

		// Fill the cycle in sorted order retaining the original cycle info
		StyleSpecification style = null;
		for (int i=0; i<ticks.size(); i++) {
			style = getOldStyle((String) ticks.get(i), allStyles, unsortedValues);
			if (style != null) {
				finalCycleInSortedOrder.add(style);
			}
		}

		// Now add the negated categories in the original order.
		for (int i=0; i<catExcludes.length; i++) {
			// Excluded categories are stored by raw value, while unsortedValues holds relabeled
			// ticks, so the relabeled form is looked up first and the raw value used only when no
			// relabel exists.
			String exclude = AxisUtil.relabeledValue( mVariable, catExcludes[i] );
			if (exclude == null || exclude.length() == 0) {
				exclude = catExcludes[i];
			}
			// Unlike the sorted pass, a null style is added here too, so each excluded category
			// keeps a slot in the rebuilt order.
			style = getOldStyle( exclude, allStyles, unsortedValues);
			finalCycleInSortedOrder.add(style);
		}

		// If the cycle is in default state in the model then update it.
		Vector allStylesVector = new Vector();
		// The cycle is only rewritten when it holds at least as many styles as there are reordered
		// entries; otherwise the existing cycle is left untouched.
		if (allStyles.size() >= finalCycleInSortedOrder.size()) {
			// First add the selected values.
			allStylesVector.addAll(finalCycleInSortedOrder);
			// Now add remaining values
			for (int i=0; i<finalCycleInSortedOrder.size();i++) {
				StyleSpecification aStyle = (StyleSpecification) allStyles.get(i);
				boolean contains = false;

              	   	for (int j=0; j<finalCycleInSortedOrder.size(); j++) {
                		if (aStyle == finalCycleInSortedOrder.get(j)) {
                  			contains = true;
                  			break;
                		}
              	   	}
              	   	if (!contains)
                		allStylesVector.add(aStyle);
			}
			// Append the rest of the styles
			for (int i=finalCycleInSortedOrder.size(); i<allStyles.size(); i++) {
				allStylesVector.add(allStyles.get(i));
			}
 
			CycleSpecification cycle = scs.getCycles()[0];
			//Clean up
			for (int i=allStyles.size()-1;i>=0;i--) {
				cycle.remove((StyleSpecification)allStyles.get(i));
			}

			//Add the styles
			for(int i=0;i<allStylesVector.size();i++)
				cycle.addStyle((StyleSpecification)allStylesVector.get(i));
		}
	}

	// Returns the style at the position of tickVal in unsortedValues (wrapped by the number of styles),
	// or null if tickVal is not found
	protected StyleSpecification getOldStyle(final String tickVal, ArrayList allStyles, Vector unsortedValues) {
		StyleSpecification style = null;

		// Example: with 3 styles and tickVal at index 4 of unsortedValues, the style at index 1 is
		// reused, matching how a cycle repeats.
		int size  = allStyles.size();
		int index = unsortedValues.indexOf(tickVal);
		// The remainder is applied before the -1 check; Java keeps the sign, so -1 % size stays -1
		// and a missing tick still yields null. A size of zero throws ArithmeticException here.
		index = index % size;
		if (index > -1) {
			style = (StyleSpecification)  allStyles.get(index);
		}
		return style;
	}

  	//------------------------------------------------------
    // Description: update the x axis info - it could be associated
	//   with the current element, or it could be a panel attribute.
	// Input: Map value
	// Returns: nothing
	protected void applyAxisChanges(ISelectedItem item, HashMap attributes) {
		DimensionSpecification ds = null;

		if (mAxisElement != null) {
			Specification parent = mAxisElement.getParent();
            if (parent instanceof DimensionSpecification) {
                ds = (DimensionSpecification) parent;
            }
            else if (parent instanceof FacetLevelSpecification) {
                Integer intLevel = ((FacetLevelSpecification)parent).getLevel();
                if (intLevel != null) {
                    VariableSpecification strRole = VariableUtil.getPanelingVarForLevel( (AbstractSpecification)parent, intLevel );
                    DimensionType dimType = VariableUtil.getDimensionTypeForPanelingVar( strRole );
                    if (dimType != null) {
                        // A panel axis margin is written to the x or y dimension, chosen by the
                        // paneling variable type for that level.
                        if (dimType == DimensionType.X)
                            ds = TrinityUtil.getDimensionSpecByRole( getVisSpec(mInfo), "x" );
                        else if (dimType == DimensionType.Y)
                            ds = TrinityUtil.getDimensionSpecByRole( getVisSpec(mInfo), "y" );
                    }
                }
            }
		} else {
			ds = TrinityUtil.getDimensionSpecByRole( getVisSpec(mInfo), "x" );
		}
		if (ds != null) {
			applyMarginChange(attributes, ds, UPPER_MARGIN_KEY);
			applyMarginChange(attributes, ds, LOWER_MARGIN_KEY);
		}
    } // end: applyAxisChanges

	// Apply the margin changes for the specified value.
	void applyMarginChange(HashMap attributes, DimensionSpecification ds, String keyName) {
		Object obj = attributes.get(keyName);
		if (obj != null) {
			if (keyName.equals(UPPER_MARGIN_KEY)) {
				ds.setUpperMargin(new Length( obj.toString() ));
			} else if (keyName.equals(LOWER_MARGIN_KEY)) {
				ds.setLowerMargin(new Length( obj.toString() ));
			}
		}
	}

    //------------------------------------------------------
	// Description: Handle changes that are associated with an element
	// Input: Map value
	// Returns: nothing
	public void applyElementChanges( ISelectedItem item, HashMap attributes ) {
        VariableSpecification nextvar;
        SummaryStatisticSpecification sumStat = null;
        String collapsepercent = null;
        ElementSpecification element = null;

        collapsepercent = (String) attributes.get("collapse");

        if (collapsepercent != null) {
	    	// Until there is valid value the collpase value should be null. Otherwise the aggregation is created and can't remove
	        // because of valid empty value.
	        if (collapsepercent.length() > 0) {
	        	// The palette shows a percentage while the spec stores a fraction: an entry of "5"
	        	// becomes "0.05". An empty string is kept as is and later means remove the
	        	// collapse.
	        	collapsepercent = Double.toString(Double.parseDouble(collapsepercent)/100);
	        }

            element = getElementSpec(item);
            if (element != null) {
                nextvar = mVariable;
                VariableSpecification dependentVar = VariableUtil.getDependentVariable(element);
                // Variable could be from the aesthetic
				if (nextvar == null) 
					nextvar = VariableUtil.getFirstSubgroupAestheticVariableSpec(element);
	            if (nextvar != null) {
                    AggregationSpecification aggSpec = nextvar.getAggregationChild();

                    sumStat = findSummaryStatisticSpec(element, SummaryType.SUM);

                    // A non-empty value creates or updates the aggregation; an empty value removes
                    // it, so the other group disappears instead of being stored with no fraction.
                    if (collapsepercent.length() > 0) { // we got a valid value
                        if (aggSpec != null) { // already has the aggspec

                            // nextvar is the source variable, so tack onto it
                            aggSpec.setMinFraction( new Double( collapsepercent ) );
                        }
                        else { // create a new aggspec
                            AggregationSpecification aggregationSpec = new AggregationSpecification();
                            aggregationSpec.setMinFraction( new Double( collapsepercent ) );

                            // add a sum variable
                            aggregationSpec.setSumVariable(dependentVar);

                            // The collapsed bucket gets a localized name; updateMove later pins
                            // this same name in the sort moves.
                            aggregationSpec.setNewCategoryName(UILocale.getLabel("CategoryPaletteColapsedName"));
                            nextvar.setAggregationChild(aggregationSpec);
                            // Add the sum statistic
							boolean bShouldAddLabel = false;
                            // A SUM statistic is added only when none exists, the dependent
                            // variable is scale and the chart is not a box plot; only then is the
                            // label changed too.
                            if (sumStat == null && 		
								( !dependentVar.getCategorical() ) && 
								!TrinityUtil.isBoxPlotChart(getVisSpec(mInfo))) { 
								sumStat = new SummaryStatisticSpecification();
                                sumStat.setMethod(SummaryType.SUM);
                                element.addStatistic( sumStat );
								bShouldAddLabel = true;
                            }

                            // Set the labeling statistic unless it shows a percentage
							LabelingSpecification labeling = ElementUtil.findLabeling(element , 0);
							if (labeling != null && bShouldAddLabel) {
								SummaryStatisticSpecification ss = labeling.getSummaryChild();
								boolean found = false;
								// A label already showing a percentage keeps it; otherwise it
								// receives a copy of the SUM statistic so the element and label do
								// not share one spec object.
								if(ss != null && ss.getMethod() == SummaryType.PERCENT){
									found = true;
								}
		                        if (!found) {
			                        labeling.setSummaryChild((SummaryStatisticSpecification)sumStat.clone());
								}
							}
                        }
                        // If we have a line that is showing points then we want to toggle the point on summary stats as well
                        if( sumStat != null ) {
                            // add the stat to the corresponding visible point element if we are dealing with a line style
                            int iStyleType = StyleResolver.getResolverTypeForSpec( element, null );
                            // These two resolver types get the same SUM statistic copied to their
                            // companion point element so the points stay in step with the line.
                            if( iStyleType == 18 || iStyleType == 28 ) {
                                //Point element for line depends on whether data points are on or off for the element
                                ElementSpecification pointElement;
                                pointElement = ToggleDataUtil.getPointElementForLine( element, false);
                                // Add the summary statistic variable as a statistics to current point element
                                if( null != pointElement ) {
                                    pointElement.addStatistic( (SummaryStatisticSpecification) sumStat.clone() );
                                    //Labels are applied at a point label level, so grab the base specification
                                    LabelingSpecification baseLabel = ElementUtil.findLabeling( pointElement, 0 );
                                    //Add the summary statistic
                                    if( null != baseLabel ) {
                                        if( null == findSummaryStatisticSpec( baseLabel, SummaryType.SUM ) ) {
                                            baseLabel.setSummaryChild( (SummaryStatisticSpecification) sumStat.clone() );
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else {
						if( aggSpec != null ) {
							Specification aggSpecParent = aggSpec.getParent() ;
							if( aggSpecParent instanceof VariableSpecification ) {
								((VariableSpecification) aggSpecParent).remove( aggSpec );
							}
						}

                        // If we are the only ones collapsing the current var
                        // then remove the statistic
                        if (canRemoveSum()) {
							if (sumStat!=null) {
								Specification parent = sumStat.getParent() ;
	                        	if ( parent instanceof ElementSpecification )
                        			((ElementSpecification)parent).remove( sumStat );
							}

                        	// Iterate through all lables and remove the sum label
                            LabelingSpecification[] labelList = ElementUtil.getAllLabelings( element );
                            for (int i=0; i<labelList.length; i++) {
                                LabelingSpecification labeling = labelList[i];
								SummaryStatisticSpecification sumLabelSpec = findSummaryStatisticSpec( labeling, SummaryType.SUM );
								if (sumLabelSpec != null) {
									labeling.remove(sumLabelSpec);
								}
							}
						}
					}
	            }
	        }
        }
	} // end: applyElementChanges

	//------------------------------------------------------
	// Description: Get the ElementSpecification
	// Input: item
	// Returns: ElementSpecification that represents the dragged ISelectedItem (dragged header)
    public ElementSpecification getElementSpec( ISelectedItem item ) {
		ElementSpecification element = null;

		VisualizationSpecification vizspec = getVisSpec(mInfo);
        GraphSpecification graphspec = TrinityUtil.getGraphSpec(vizspec);
        Specification selectedSpec = vizspec.getSpecification(item.getName());

        if (selectedSpec != null) { // Shouldn't happen
            // search for an ElementSpecification, since there could only be one who cares about the variable for now
            element = VariableUtil.findFirstElementWith(graphspec, "x", mVariable.getId());

            if (element == null) {
                element = VariableUtil.findFirstElementWith(graphspec, "y", mVariable.getId());
            }
            if (element == null) {
                element = VariableUtil.findFirstElementWith(graphspec, "styleBy", mVariable.getId());
            }
            if (element == null) {
    			// Fall back to the first element of the chart
				element = (ElementSpecification) TrinityUtil.findFirstDescendantOfType(vizspec, ElementSpecification.class);
            }
            // Try directly if selectedSpec is elementspec
            if (element == null && selectedSpec instanceof ElementSpecification) {
                element = (ElementSpecification)selectedSpec;
            }
		}
		return element;
	}

	//------------------------------------------------------
	// Description: Make a Vector that mirrors the "variablelist" created
	//	for this model.  The list here is used to populate the comboboxes that
	//  users can select as the current variable.
	// Input: nothing
	// Returns: the Vector of names
	public Vector getVariableNames() {
		Vector all = new Vector();
		if (mVariableList != null) {
			int icnt = mVariableList.size();
			int i = 0;
			for (; i < icnt; i++) {
				VariableSpecification var = (VariableSpecification)mVariableList.elementAt(i);
				String displayString = labelForVarElement(var);
				// Variables with empty labels are left out, so this list can be shorter than
				// mVariableList.
				if (displayString.length() > 0) {
					all.addElement(displayString);
				}
			}
		}
		return all;
	}  // End: getVariableNames

	//------------------------------------------------------
	// Description: Return a string that should
	//   be associated with a variable _specification_.  The parameter
	//   should be able to handle subclasses also.  There's
	//   precedence given to these attributes. <internal method>
	//  out: the object as seen by a user
	// Input: the variable element
	// Returns: a string
	private String labelForVarElement(VariableSpecification var) {
		String useAsStr = "";
		if (var != null) {

			String label = var.getLabel();
			String shortLabel = var.getShortLabel();
			if (shortLabel == null) shortLabel = "";
			if (label == null) label = "";

			//If the label is not shorter than the short label then use the label otherwise the shortlabel
			if(label.length() == 0 || shortLabel.length() > label.length())	
				useAsStr = shortLabel;
			else
				useAsStr = label;
			
			if (useAsStr.length() > MAX_LABEL_LEN) { // longer names are truncated
				useAsStr = useAsStr.substring(0, MAX_LABEL_LEN) + "...";
			}
		}
		return useAsStr;
	}

	//------------------------------------------------------
	// Description: Find all the other variables in use
	//   for the chart.  Search the element spec.
	// Input: the element spec.
	// Returns: nothing, but vector updated
	private void addOtherCategoryVariables(AxisSpecification axis, Vector v) {
		//.. Use the axis to locate the element
		ElementSpecification e = AxisUtil.elementForAxis(axis);

		if (e != null) {
			List aesthetics = VariableUtil.getSubgroupAestheticVariableSpecs(e);
			for (int i = 0; i < aesthetics.size(); i++) {
				VariableSpecification var = (VariableSpecification) aesthetics.get(i);
				v.add(var);
			}
		}
	}

	//------------------------------------------------------
	// Description: Update the tools flavor as well as set the mExcludes category list.
	// Input: the name of the variable
	// Returns: nothing
	void updateVariableChange(String name) {
		// possible that name might be null because not found
		if (name == null) return;

		try {
			int nVars = (mVariableList == null) ? 0 : mVariableList.size();
			for (int i = 0; i < nVars; i++) {
				VariableSpecification t = (VariableSpecification) mVariableList.elementAt(i);
				String temp = labelForVarElement(t);
				if (name.equals(temp)) {
                    // Look up the additional information
					mCollapse = getCollapse(t);
					// The label is stored, not the shown text, so a truncated name does not become
					// the current name; the short label fills in when the label is empty.
					mVariableName = t.getLabel();  // track actual name, while displaying short
					mVariable = t;

					ElementSpecification element = null;
					if (mChartIsClustered && mAestheticVar == mVariable) {
						// find if a domain exists for the particular element
						element = VariableUtil.findFirstElementWith(getGraphSpec(), "x", mAestheticVar.getId());
					}
					// update the mDomainVar value if related to the aesthetic
					if (element != null) assignDomainVariable(element, "styleBy");
					else  mDomainVar = mVariable;

					// There may be a case when label is empty, for this case use short label
					if(mVariableName == null || mVariableName.length() == 0)
						mVariableName = t.getShortLabel();

					// update the flavor property
					ElementSpecification e = VariableUtil.findFirstElementWith(getGraphSpec(), "x", mVariable.getId());
					// A variable on any element's x role makes this an axis palette; anything else
					// is treated as an element palette.
					mPaletteFlavor = (e != null) ?  CAT_PAL_AXIS : CAT_PAL_ELEMENT;

					// update the fillLists()
					fillLists();  // update which are included & excluded
					break;
				}
			}

        	// A new variable selected, update domain category sort values
			refreshSortInfo();
		} catch (Exception e) {
			CETracer.printStackTrace(e, MyEditor.debug);
		}
	}  // End: updateVariableChange

    //------------------------------------------------------
	// Description: Get the collapse size of the variable. <internal method>
	// Input: the variable
	// Returns: the collapse
	private String getCollapse(VariableSpecification var) {
		// The stored fraction is shown as a whole percentage truncated toward zero: 0.057 becomes
		// "5". Null is returned when there is no aggregation or no fraction.
		AggregationSpecification aggSpec = var !=null ? var.getAggregationChild() : null;
        String collapse = null;

		if (aggSpec != null) {
            Double  minFraction = aggSpec.getMinFraction();
            if( null != minFraction )
                collapse = Integer.toString( (int)( minFraction.doubleValue() * 100 ) );
        }

		return collapse;
	}

    // Add margins to the generated map
	protected void extractMarginValues(HashMap map) {
		VisualizationSpecification vizSpec = getVisSpec(mInfo);

	    DimensionSpecification ds = null;
		if (mAxisElement != null) {
			Specification parent = mAxisElement.getParent();

		    if (parent instanceof DimensionSpecification) {
		        ds = (DimensionSpecification) parent;
          	} else if (parent instanceof FacetLevelSpecification) {
          		Integer level = ((FacetLevelSpecification)parent).getLevel();
				if (level != null) {
		        	 // Here facet level 1 maps to the x dimension and level 2 to y; other levels
		        	 // give no margins.
		        	 if (level.intValue() == 1) {
		        		ds = TrinityUtil.getDimensionSpecByRole( vizSpec, "x" );
		        	 } else if (level.intValue() == 2) {
		        		ds = TrinityUtil.getDimensionSpecByRole( vizSpec, "y" );
		        	 }
				}
		    }
		} else {
			ds = TrinityUtil.getDimensionSpecByRole( vizSpec, "x" );
		}

		if (ds != null) {
			Length temp = ds.getUpperMargin();
			if (temp != null) map.put(UPPER_MARGIN_KEY, temp);
			temp = ds.getLowerMargin();
			if (temp != null) map.put(LOWER_MARGIN_KEY, temp);
		}
	}

	// Set the selected sort and direction, and update the movable categories
	private void updateSorting(CategoricalDomainSpecification newCatDomain, HashMap attributes, String[] catIncludes) {
	 	if( newCatDomain == null )
                return;
		Integer integer = (Integer) attributes.get(kSortBy);

		SortSpecification sortSpec = null;
		if (integer != null) {
			int ival = integer.intValue();
			// Sort codes: 0 custom, 1 label, 2 statistic, 3 value; other codes leave the sort
			// unchanged. getSortBy maps specs back to these codes, with custom read back as 0.
			switch (ival) {
			case 0:
				sortSpec = sortByCustom(catIncludes);
				break;
			case 1:
				sortSpec = sortByLabel();
				break;
			case 2:
				sortSpec = sortByStatistic();
				break;
			case 3:
				sortSpec = sortByValue();
				break;
			}
		}
		if (sortSpec != null) {
			newCatDomain.setSortChild(sortSpec);

			// get the new direction flag
			Integer dirSelected = (Integer) attributes.get(kSortDirect);
			if (dirSelected != null) {
				// Direction 0 is ascending; any other value makes the sort descending.
				sortSpec.setDescending(new Boolean( (dirSelected.intValue() == 0 ? false : true) ) );
			}
		}

		// update the movable categories
		updateMove(newCatDomain, true);

		// a custom sort clears the movement
		integer = (Integer) attributes.get(kSortBy);
		if (integer != null) {
			int ival = integer.intValue();
			switch (ival) {
			case 0:
				updateMove(newCatDomain, false);
				break;
			}
		}
	}

	//------------------------------------------------------
	// Description: Create a "sort by custom" spec.  We're passed a list
	//	of categories in the correct sorted order.  We only need to populate
	//	the category list.
	// Input: a list of currently sorted items
	// Returns: the new custom sort specification
	private SortSpecification sortByCustom(String[] catMembers) {
		SimpleSortSpecification simple = new SimpleSortSpecification();
		simple.setSortMethod(SortMethodType.CUSTOM);
		simple.setCategoryOrder(catMembers);

		return simple;
	}

	//------------------------------------------------------
	// Description: Create a "sort by label" spec.
	// Input: nothing
	// Returns: the new sort spec
	private SortSpecification sortByLabel() {
		SimpleSortSpecification simple = new SimpleSortSpecification();
		simple.setSortMethod(SortMethodType.NATURAL_USING_LABEL);

		return simple;
	}

	//------------------------------------------------------
	// Description: Create a "sort by statisic" spec.
	// Input: nothing
	// Returns: statistic spec.
	private SortSpecification sortByStatistic() {
		StatisticSortSpecification statsort = new StatisticSortSpecification();
		statsort.setSourceVariable(mVariable);
		//Get the first dependent var
		VariableSpecification yVar = VariableUtil.findFirstDependentVar(getGraphSpec());
		statsort.setStatisticVariable(yVar);
		statsort.setMethod(SummaryType.MEAN);

		return statsort;
	}

	//------------------------------------------------------
	// Description: Create a "sort by value" structure.
	// Input: nothing
	// Returns: the new sort spec
	private SortSpecification sortByValue() {
		SimpleSortSpecification simple = new SimpleSortSpecification();
		simple.setSortMethod(SortMethodType.NATURAL);

		return simple;
	}

	// Maintain the sort status of variable, so at configure time it can be set.
	static final String kSortBy 		= "sortby";
	static final String kSortDirect	= "direction";

	private int mSortByInt = 0;
	private int mSortDirectInt = 0;

	private void refreshSortInfo() {
		mSortByInt = 0;
		mSortDirectInt = 0;
		// update the categoryModel sort values
		DomainSpecification domain = TrinityUtil.getDomainSpec(mDomainVar);
		if (domain != null) {
			mSortByInt = getSortBy(domain);
			mSortDirectInt = getSortDirection(domain);
		}
	}

	// Gets the direction of the sort of a domain spec 
	private int getSortDirection(DomainSpecification domain) {
		int nDir = 0;
		if (domain instanceof CategoricalDomainSpecification) {
			SortSpecification sortSpec = ((CategoricalDomainSpecification) domain).getSortChild();
			if (sortSpec != null) {
				// Get the descending value
				Boolean desc = sortSpec.getDescending();    
				if (desc != null && desc.booleanValue() == true) 
					nDir = 1;
			}
		}
		return nDir;
	}

	// Gets the sort by of a domain spec
	private int getSortBy(DomainSpecification domain) {
		int nSortType = 0;
		// Get the first sort spec
		if (domain instanceof CategoricalDomainSpecification) {
			SortSpecification sortSpec = ((CategoricalDomainSpecification) domain).getSortChild();
			if (sortSpec != null) {
				// If we have a simple sort spec
				if (sortSpec instanceof SimpleSortSpecification) {
					// Check the actual sorting method
					SortMethodType sortType = ((SimpleSortSpecification)sortSpec).getSortMethod();
					// Use by label selected in the combo
					if (sortType == SortMethodType.NATURAL_USING_LABEL) {
						nSortType = 1;
					} else if (sortType == SortMethodType.NATURAL) {
						// Use by value selected in the combo
	                    nSortType = 3;
					}
				} else if (sortSpec instanceof StatisticSortSpecification) {
					// Sort using statistic : selected sort combo
		            nSortType = 2;
				}
			}
		}
		return nSortType;
	}

	public int getSortByInt() {
		return mSortByInt;
	}

	public int getSortDirectionInt() {
		return mSortDirectInt;
	}

    // Update move categories : Add's the movable categories to the sort spec of the domain
    // Input: Domain spec, user selected movable categories
    // Returns: nothing, domain spec is updated
	private void updateMove(CategoricalDomainSpecification newDomain, boolean userSelected) {
		// update the movable categories
    	SortSpecification sortSpec = newDomain.getSortChild();
		// Only one move is added, placing the collapsed category last, and only when the sort has
		// no moves yet; clearing removes just the first move.
		if (sortSpec.getDomainSortMoves().size() == 0 && userSelected) {
            VariableSpecification var = VariableUtil.findVariableByDomain( getVisSpec(mInfo), newDomain);
			// If we haven't got the var on the element
			if (var == null && (mDomainVar != null)) var = mDomainVar;
			
            if (var != null) {
                // grab the new/aggregation category & set a move spec to it
                AggregationSpecification aggSpec = var.getAggregationChild();
                if (aggSpec != null) {
                    String str = aggSpec.getNewCategoryName();
                    if (str != null) {
                        SortMoveSpecification moveSpec = new SortMoveSpecification();
                        moveSpec.setFirst(Boolean.FALSE);
                        moveSpec.setCategory( str );
                        sortSpec.addDomainSortMove(moveSpec);
                    }
                }
            }
		}
		else if (sortSpec.getDomainSortMoves().size() > 0 && !userSelected) {
            // clear
            sortSpec.remove( (SortMoveSpecification) sortSpec.getDomainSortMoves().get(0));
        }
	}

	//------------------------------------------------------
	// Description: setup paneling variables here
	// Input: vector to hold the variables
	// Returns: nothing, the referenced variables are appended
	private void addPanelVariables(Vector v) {
		FacetingSpecification facetSpec = getGraphSpec().getFacetingChild();
		if (facetSpec != null) {
			ReferenceSpecification[] references = facetSpec.findDescendantsOfType(ReferenceSpecification.class);  
			for (int i = 0; i < references.length; i++) {
				VariableSpecification providedVar = (VariableSpecification) references[i].getReference();
				v.add(providedVar);
			}
		}
	} 


	// Get the excluded tick values based on excluded domain categories
	private Vector getExcludeTicks() {
		Vector catExcludes = null; 
		// Get the excluded categories
		DomainSpecification ds = mVariable.getDomain();
		if (ds != null) {
			catExcludes = AxisUtil.getListCats(ds, false);
		}
		return catExcludes;
	}
	
	//------------------------------------------------------
	// Description: Add any variables that are on an axis grouping
	//   that shouldn't be touched.
	// Input: axis
	// Returns: nothing
	private void addOtherAxisVariables(AxisSpecification axis) {
		Specification parent = axis.getParent();

		if (parent != null) {
			String c = null;
			//.. If the axis is inside a dimensionspec, get the other axis
			if (parent instanceof DimensionSpecification) {
				c = TrinityUtil.getRoleByDimension((DimensionSpecification) parent);
				if (c != null && c.length() > 0) {
					if (c.equals("x")) {  
						assignAxisVariable("z");
                    } 
					else if (c.equals("z")) {  
						assignAxisVariable("x");
					}
				}
			} else {
				assignAxisVariable("x");
				assignAxisVariable("z");
			}
		}
	}

	//------------------------------------------------------
	// Description: find the element spec associated with the legend
	// Input: legend spec
	// Returns: the spec or null
	private ElementSpecification getElementByLegend(LegendSpecification legend) {
        ElementSpecification e = null;

        LegendTargetSpecification[] legendTarget = legend.getLegendTargetSpecifications();

        // loop through all targets - find the first that returns a valid element
        for (int i = 0; i < legendTarget.length; i++) {
            Specification valid = legendTarget[i].getElement();
            // A target with no element falls back to its aesthetic, whose parent is taken as the
            // element.
            valid = valid == null ? legendTarget[i].getAesthetic() : valid;
            if (valid == null) continue;

            // If we have an element or aesthetic, get the element
            if (valid instanceof ElementSpecification) {
                e = (ElementSpecification) valid;
            }
            else if (valid instanceof AestheticSpecification) {
                e = (ElementSpecification) ((AestheticSpecification)valid).getParent();
            }
            break;  // grab the first one only
        }
		return e;
	}

	//------------------------------------------------------
	// Description: For an axis, populate a vector with all the categorically
	//   based variables.
	// Input: the axis to inspect, and the vector to store the variables in
	// Returns: nothing
	private void addVariables(AxisSpecification axis, Vector v) {
		if (axis == null) return;  

		// get grandparent and role info
		GraphSpecification gs = TrinityUtil.getGraphSpec(axis);
		String role = AxisUtil.getAxisRole(axis);
		Specification parent = axis.getParent();
		boolean bIsClustered = TrinityUtil.isClusteredByRole( gs, role);
        ElementSpecification[] elements = null;

		// Find all elements, then find any in the same role
		if (parent != null && parent instanceof DimensionSpecification) {
            elements = gs.getElementSpecifications();
            for (int i = 0; i < elements.length; i++) {
                ElementSpecification element = elements[i];
				VariableSpecification var = VariableUtil.getVariableByRole(element, role, bIsClustered);  
				if (var == null || var.getCategorical() == false) continue;
				v.add(var);
			}
        }

		/* update the list if we have a facet level spec */
		else if (parent instanceof FacetLevelSpecification) {
			// A facet level variable
			Integer level = ((FacetLevelSpecification)parent).getLevel();

			// get the role based on the facetspec and level
			FacetingSpecification facetspec = gs.getFacetingChild();
			role = AxisUtil.roleForFacetLevel(facetspec, level);
			VisSpecificationList ref = VariableUtil.getPanelVariablesByRole( TrinityUtil.getFirstElementSpec(facetspec), role);
			int j = ref.getLength() - 1;  

			// Added from last so that the last panel variable is added first
			for (int i = j; i >= 0; i--) {
				v.add(ref.item(i));
			}
		}
	}

	//------------------------------------------------------
	// Description: examine the element and return a summary statistic with the
	//  passed in method.
	// Input: the element, the enum of the  check type
	// Returns: a statistic spec or null
	private SummaryStatisticSpecification findSummaryStatisticSpec(AbstractSpecification element, SummaryType method) {
		SummaryStatisticSpecification summary = null;
		StatisticSpecification stat = null;
		if (element instanceof ElementSpecification) {
			// Only the first statistic of an element is checked, so a matching statistic further
			// down is not found.
			stat = ((ElementSpecification)element).getStatistics().length > 0 ? ((ElementSpecification)element).getStatistics()[0] : null;
		} else if (element instanceof LabelingSpecification) {
            stat = ((LabelingSpecification)element).getSummaryChild();
		}

		if (stat instanceof SummaryStatisticSpecification && ((SummaryStatisticSpecification)stat).getMethod() == method)
			summary = (SummaryStatisticSpecification) stat;

		return summary;
	}
	// forward call
	private GraphSpecification getGraphSpec() {
		// The graph spec is cached until release; a changed visualization spec is not seen before
		// then.
		if (mGraph == null) {
			mGraph = TrinityUtil.getGraphSpec(getVisSpec(mInfo));
		}
		return mGraph;
	}
	// Before removing sum statistics need to be sure that no other variable is using collapse
	private boolean canRemoveSum() {
		boolean res = true;
		if (mVariableList != null) {	
			int nVars = mVariableList.size();
			for (int i = 0; i < nVars; i++) {
				VariableSpecification t = (VariableSpecification) mVariableList.elementAt(i); 			
				AggregationSpecification[] aggSpecs = t.findDescendantsOfType(AggregationSpecification.class);		
				// Any aggregation found under a listed variable blocks removing the shared SUM
				// statistic.
				if(aggSpecs.length > 0){
					res = false;
					break;
				}
			}
		}
		return res;
	}

	// Finds the first categorical, non-derived axis that shows the variable
	private AxisSpecification findAxisByVariable(VariableSpecification var) {
		AxisSpecification axis = null;
		VisualizationSpecification spec = var.getTop(); 
		AxisSpecification[] allAxes = spec.findDescendantsOfType(AxisSpecification.class);
		for (int i = 0; i < allAxes.length; i++) {
			AxisSpecification candidate = allAxes[i];
			
            // Scale axes and derived axes are skipped, so a variable only shown on them yields no
            // category ticks.
            if (!TrinityUtil.isCategoricalAxis(candidate) ||
                TemplateSaveHelper.isDerivedAxis(candidate))
                continue;
			VariableSpecification v = getVariableForAxis(candidate, var);
			if (v != null) {
				axis = candidate;
				break;
			}
		}
		return axis;
	}
	
	private VariableSpecification getVariableForAxis(AxisSpecification axis, VariableSpecification currVariable) {
		VariableSpecification var = null;
		ElementSpecification[] elements = 
			axis.findAncestorOfType(GraphSpecification.class).getElementSpecifications();
		String role = AxisUtil.getAxisRole(axis);
		for (ElementSpecification element : elements) {
			if (element != null && role != null) {
				var = VariableUtil.getVariableByRole(element, role, true);
				// Matches by identity, so only the same variable instance on the axis role counts.
				if (var == currVariable)
					return var;
			}
		}
		return null;
	}

    /*
     * Determines if we're performing on an aggregated chart
     */
    public boolean isAggregatedChart() {
		VisualizationSpecification vizspec = mInfo.getVisualizationSpecification();
		return TrinityUtil.isAggregatedChart( vizspec );
	}
}  // end: CategoryPaletteModel class
