/*
 * Holds the editable state behind a reference-line palette: where a line guide sits on its x, y or
 * z axis, or the equation of a function guide, plus whether a text label is attached.
 * fillAttributeHolder reads a selected guide and fills the axis range, the scaling factor, the
 * date flag and any category candidates. The palette then reads and edits these values through the
 * getters and setters. apply writes the position or equation back into a guide spec and shows,
 * hides or creates its label. Category positions travel as "value:label" strings, and only the
 * part before the colon is written back.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.datamodel.DataResolver;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.DataValue;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.MinMaxVal;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ReferenceLineModel extends PaletteModel {

    /**
     * Editor context used to look up the axis baseline item info (date format pattern) and the
     * visualization spec when a label is created.
     */
    EditorInfo mEditorInfo;
    /**
     * Set only by getAxisInfo, so category labelling in apply, getMeanMedianValues, isStackChart
     * and date conversion in doubleToDataValue all need a line guide to have been loaded first.
     */
    private AxisSpecification mAxis = null;
    /**
     * Filled by getMinMaxValue: numeric bounds for scale axes, and the first and last category
     * strings for category axes.
     */
    private MinMaxVal mMinMax = null;

    private String mAxisTitle;       // absolute title of the Axis
    private String mPosAxisName;     // name of the axis the line is positioned on
    private DataValue mMinVal;         // Min value of the axis. <=axisVal
    private DataValue mMaxVal;         // Max value of the axis. >= axisVal
    private DataValue mAxisPos;         // value of the axis where the line is positioned
    /**
     * Entries are raw category values, or "value:text" when the variable relabels that value;
     * their order is the axis order.
     */
    private Vector mCatAxisPosVals;     // Vector of string objects of discrete values of the categorical axis
                                        // where the line might be positioned.

    private boolean mIsScaleAxis;    // true if the axis is a scale axis, false if it is a category axis
    /**
     * When true, positions are parsed and formatted with the axis baseline format pattern instead
     * of being divided by the scaling factor.
     */
    private boolean mDateAxis;
    private boolean mIsFunctionEquation; // true, if function is specified
                                        // instead of line position

    private Map mCatValueLabels;  // map of discrete values and their current value labels
    private DataValue mOldAxisPos;       // saves old AxisPos. Needed to detect a change of AxisPos
    private String mPattern; // date pattern for displaying and storing dates

    /**
     * Holds X_POS, Y_POS or Z_POS; it selects which coordinate apply writes, which role is used
     * for category relabelling and where createAttachedLabel places the text.
     */
    private int mPosAxis;              // axis, which is chosen as position axis
    private static final int X_POS = 0;  // value for x-axis
    private static final int Y_POS = 1;  // value for y-axis
    private static final int Z_POS = 2;  // value for z-axis

    // scaling factor of the number format of the axis tick labels
    private double mScalingFactor = 1.0;

    /**
     * Values returned by getAxisType; CUSTOM_EQUATION wins over the axis kind whenever a function
     * guide was loaded.
     */
    final static int SCALE_AXIS = 0;
    final static int CATEGORY_AXIS = 1;
    final static int CUSTOM_EQUATION = 2;

    /**
     * Equation kept with '.' as decimal separator and '-' as minus; getFunction and setFunction
     * convert to and from the UI locale.
     */
    private String mFunctionValue = "";

    /**
     * Set to true only by getMeanMedianValues when the source variable carries a non-empty
     * "statistic" extension; only release clears it.
     */
    private boolean mIsAggregateVariable = false;

    /**
     * Seeded by fillAttributeHolder from whether the guide already has a text descendant; apply
     * uses it to decide between showing or creating a label and hiding all labels.
     */
    private boolean mAttachLabel;

    /**
     * Decimal separator and minus sign of the UI locale at construction time, used by applyLocale,
     * removeLocale and date label formatting in apply.
     */
    private DecimalFormatSymbols mSymbol = new DecimalFormatSymbols(UILocale.getLocale());

    public ReferenceLineModel(EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
    }

    /**
     * Does nothing; the model's data is loaded through fillAttributeHolder.
     */
    void loadData() {
    }
    /**
     * Clears references to the loaded axis, values and maps after the parent release.
     * mScalingFactor, mPosAxis, mFunctionValue and the scale, date, equation and attach flags keep
     * their values until the next fill.
     */
    public void release() {
        super.release();
        mMinMax = null;
        mAxis = null;
        mAxisPos = null;
        mAxisTitle = null;
        mPosAxisName = null;
        mMinVal = null;
        mMaxVal = null;
        mCatAxisPosVals = null;
        mCatValueLabels = null;
        mOldAxisPos = null;
        mPattern = null;
        mIsAggregateVariable = false;
    }

    /**
     * For a line guide it loads the axis data and snapshots the position, so apply writes a
     * coordinate only after an edit changes it. For a function guide the equation comes from the
     * first function guide in the graph, not necessarily itemSpec; if there is none, the previous
     * mFunctionValue stays. Other spec types change neither mode flag but still refresh
     * mAttachLabel.
     */
    void fillAttributeHolder(ISelectedItem selectedItem, AbstractSpecification itemSpec) {
        if (itemSpec instanceof LineGuideSpecification) {
            loadReferenceLine((LineGuideSpecification) itemSpec);
            // Both fields refer to the same object here; apply compares their string forms, so a
            // setter that puts in a value with different text makes apply write the coordinate.
            mOldAxisPos = mAxisPos;
            mIsFunctionEquation = false;
        } else if (itemSpec instanceof FunctionGuideSpecification) {
            FunctionGuideSpecification gspec = findFunctionGuideSpecification(itemSpec.getTop());
            if ( gspec != null )
                mFunctionValue = gspec.getValue();
            mIsFunctionEquation = true;
        }
        mAttachLabel = itemSpec.findDescendantsOfType(TextSpecification.class).length > 0;
    }

    /**
     * Takes the first non-null coordinate in x, y, z order; a guide with none of them loads
     * nothing, and the previous axis state remains.
     */
    private void loadReferenceLine(LineGuideSpecification lineGuideSpec) {
        com.qualara.vis.specification.DataValue datav = null;
        String pos = "x"; // default value
        int xyz = X_POS;

        if ( lineGuideSpec.getX() != null ) {
            datav = lineGuideSpec.getX();
            pos = "x";
            xyz = X_POS;
        } else if (lineGuideSpec.getY() != null) {
            datav = lineGuideSpec.getY();
            pos = "y";
            xyz = Y_POS;
        } else if (lineGuideSpec.getZ() != null) {
            datav = lineGuideSpec.getZ();
            pos = "z";
            xyz = Z_POS;
        }
        if ( datav != null )
            getAxisInfo(lineGuideSpec, datav, pos, xyz);
    }

    /**
     * Reads the axis data the reference line is positioned on.
     * @param lineGuideSpec
     * @param dataVal
     * @param pos "x", "y" or "z".
     * @param posAxis
     */
    void getAxisInfo(LineGuideSpecification lineGuideSpec,
            com.qualara.vis.specification.DataValue dataVal, String pos, int posAxis) {
        // Resetting the date flag first means a failed axis lookup still leaves it false, although
        // title, position and range keep their earlier values in that case.
        mDateAxis = false;
        mAxis = (AxisSpecification) TrinityUtil.getFirstSpecByName(
                TrinityUtil.getDimensionSpecByRole(lineGuideSpec.getTop(), pos), "axis");
        if ( mAxis != null ) {
            // Must run before the position is read, because scalingValue below divides by the
            // factor it sets.
            loadScalingFactor(mAxis);
            mAxisTitle = getAxisTitle(mAxis);
            mPosAxisName = pos.toUpperCase();
            mDateAxis = AxisUtil.isDateAxis(mAxis, mEditorInfo);
            if (mDateAxis) {
                // A date position is parsed with the axis baseline pattern, falling back to an
                // ISO-like pattern when no item info exists. Any exception is traced and leaves
                // mAxisPos as it was.
                try {
                    ItemInfo itemInfo = ItemPickHelper.getInstance().getItemInfoById(mAxis.getId(), "baseline",  mEditorInfo);
                    String format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
                    if (itemInfo!=null)
                        format = (String)itemInfo.get(ItemInfo.FORMAT_PATTERN_KEY);
                    mAxisPos = DataValue.createValue(dataVal.toString(), format);
                } catch (Exception e) {
                    CETracer.printStackTrace();
                }
            } else
                mAxisPos = DataValue.createValue(scalingValue(dataVal.toString()), null);
            mPosAxis = posAxis;
           // define max and min values
            mMinMax = new MinMaxVal();
            // For category axes the bounds become the first and last candidate strings, so they
            // may be in "value:label" form, such as "1:Male".
            mIsScaleAxis = getMinMaxValue(mAxis, mMinMax, pos);
            if ( mIsScaleAxis ){
                mMaxVal = mMinMax.getMax();
                mMinVal = mMinMax.getMin();
            } else {
                mMinVal = DataValue.createValue(mMinMax.getCatMin(), null);
                mMaxVal = DataValue.createValue(mMinMax.getCatMax(), null);
            }
        }
    }

    /**
     * Returns whether the axis is scalar; xyz is the role letter passed on. For category axes, if
     * there are no categories or the relabel step yields none, mCatAxisPosVals, mCatValueLabels
     * and the category bounds keep whatever they held before.
     */
    private boolean getMinMaxValue(AxisSpecification axis, MinMaxVal minMax, String xyz) {
        boolean isScaleAxis = true;
        isScaleAxis = AxisUtil.isScalarAxis(axis);
        if ( isScaleAxis )
            AxisUtil.scalarMinMax(mEditorInfo, axis, minMax);
        else {
            String[] catVals = AxisUtil.getCategoricalValues(mEditorInfo, axis);
            VariableSpecification variable = VariableUtil.getVariableForAxis(axis);
            Vector relabeledVRV = null; // relabeled values of the variable
            if ( catVals != null ) {
                relabeledVRV = relabeledCategories(axis.getTop(), variable, catVals);
                if ( relabeledVRV.size() > 0) {
                    minMax.setCatMin((String) relabeledVRV.get(0));
                    minMax.setCatMax((String) relabeledVRV.get(relabeledVRV.size()-1));
                    mCatAxisPosVals = relabeledVRV;
                    mCatValueLabels = getValueLabelMap(axis, xyz); // set of relabel pairs
                    // With no relabel specs the map would be empty, so each raw category is mapped
                    // to itself and later label lookups still find an entry.
                    if ( mCatValueLabels.size() == 0 ){
                        for (int i = 0; i < catVals.length; i++) {
                            String val = catVals[i];
                            mCatValueLabels.put(val, val);
                        }
                    }
                }
            }
        }
        return isScaleAxis;
    }

    /**
     * SPLOM charts get a fixed localized title; otherwise the first text of the axis label is
     * used, or null when there is no label or it has no text.
     */
    private String getAxisTitle (AxisSpecification axis) {
        String axisTitle = null;
        GraphSpecification graphSpec = (GraphSpecification) TrinityUtil.getParentSpecWithTagName(axis, "graph");
        if (TrinityUtil.isSPLOMChart(graphSpec))
            axisTitle = UILocale.getLabel("SplomAxisTitle");
        else {
            if ( axis.getLabel() != null ) {
                TextSpecification[] t = axis.getLabel().getTextSpecifications();
                axisTitle = t.length > 0 ? t[0].getText() : null;
            }
        }
        return axisTitle;
    }

    /**
     * Maps each relabel "from" value to "from:to", e.g. from "1" to "Male" yields "1" -> "1:Male".
     * Only source variables contribute, and a repeated "from" value keeps the last relabel seen.
     */
    private Map getValueLabelMap(AxisSpecification axisSpec, String dim) {
        Map vlMap = new HashMap();
        VariableSpecification variable = VariableUtil.getVariableForAxis(axisSpec);

        if ( variable instanceof SourceVariableSpecification) {
            VisSpecificationList list = TrinityUtil.getSpecsByName(((SourceVariableSpecification)variable), "relabel");
            int lsize = list.getLength();
            if ( lsize > 0 ) {
                for (int i = 0; i < lsize; i++) {
                    RelabelSpecification relabelspec = (RelabelSpecification)list.item(i);
                    String catVal = relabelspec.getFrom();
                    String catLblPair = relabelspec.getTo();
                    String catDbName = relabelspec.getFrom();
                    catVal = catDbName + ':' + catLblPair;
                    vlMap.put(catDbName, catVal);
                }
            }
        }
        return vlMap;
    }

    public String getAxisTitle() {
        return mAxisTitle;
    }

    public void setAxisTitle(String axisTitle) {
        this.mAxisTitle = axisTitle;
    }

    public String getPosAxisName() {
        return mPosAxisName;
    }

    public void setPosAxisName(String posAxisName) {
        this.mPosAxisName = posAxisName;
    }

    public DataValue getMinVal() {
        return mMinVal;
    }

    /**
     * Parses into the existing mMinVal, which must already have been created by getAxisInfo; a
     * ParseException leaves the old value in place.
     */
    public void setMinVal(String minVal) {
        try {
            mMinVal.setValue(minVal);
        } catch (ParseException e) {
        }
    }

    public DataValue getMaxVal() {
        return mMaxVal;
    }

    /**
     * Same as setMinVal for the maximum, with the same precondition and the same behaviour on
     * parse failure.
     */
    public void setMaxVal(String maxVal) {
        try {
            mMaxVal.setValue(maxVal);
        }catch (ParseException e){
        }
    }

    public DataValue getAxisPos() {
        return mAxisPos;
    }

    public void setAxisPos(DataValue axisPos) {
        this.mAxisPos = axisPos;
    }

    public Vector getCatAxisPosVals() {
        return mCatAxisPosVals;
    }

    public void setCatAxisPosVals(Vector catAxisPosVals) {
        this.mCatAxisPosVals = catAxisPosVals;
    }

    public boolean getIsScaleAxis() {
        return mIsScaleAxis;
    }

    public void setIsScaleAxis(boolean isScaleAxis) {
        this.mIsScaleAxis = isScaleAxis;
    }

    public boolean getIsDateAxis(){
        return mDateAxis;
    }

    /**
     * Returns the mapped label of the minimum, or its raw text when it is unmapped; returns ""
     * when no label map has been loaded.
     */
    public String getCatMinValLbl() {
        String minValLbl = "";
        if (mCatValueLabels != null) { // there are category labels
            Object obj = mCatValueLabels.get(mMinVal.toString());
            if (obj != null) {
                minValLbl += obj;
            } else {
                minValLbl = mMinVal.toString();
            }
        }
         return minValLbl;
    }

    /**
     * Same lookup as getCatMinValLbl, applied to the maximum.
     */
    public String getCatMaxValLbl() {
        String maxValLbl = "";
        if (mCatValueLabels != null) { // there are category labels
            Object obj = mCatValueLabels.get(mMaxVal.toString());
            if (obj != null) {
                maxValLbl += obj;
            } else {
                maxValLbl = mMaxVal.toString();
            }
        }
         return maxValLbl;
    }

    /**
     * Yields one display string per candidate, in candidate order; "" + keeps a null entry as the
     * text "null". If mCatValueLabels is null the result is empty, and mCatAxisPosVals must have
     * been loaded.
     */
    public Vector getCatAxisPosValLbls() {
        Vector catAxisPosValLbls = new Vector();
        int length = mCatAxisPosVals.size();
        for (int i = 0; i < length; i++) {
            Object obj = mCatAxisPosVals.elementAt(i);
            if ( mCatValueLabels != null) {
                if (mCatValueLabels.get(obj) != null)
                    catAxisPosValLbls.addElement("" + mCatValueLabels.get(obj)); // + is to get rid of null
                else
                    catAxisPosValLbls.addElement("" + obj); // + is to get rid of null
            }
        }
        return catAxisPosValLbls;
    }

    /**
     * Same lookup as getCatMinValLbl, applied to the current position.
     */
    public String getCatAxisPosValLbl() {
        String axisPosLbl = "";
        if (mCatValueLabels != null) { // there are category labels
            Object obj = mCatValueLabels.get(mAxisPos.toString());
            if (obj != null) {
                axisPosLbl += obj;
            } else {
                axisPosLbl = mAxisPos.toString();
            }
        }
         return axisPosLbl;
    }

    /**
     * Reverse of getCatAxisPosValLbls: it finds the first candidate whose display string equals
     * the chosen text and stores that candidate, not the label, as the position. If nothing
     * matches, mAxisPos is unchanged.
     */
    public void setCatAxisPos(String catAxisPos) {
        int length = mCatAxisPosVals.size();
        for (int i = 0; i < length; i++) {
            Object obj = mCatAxisPosVals.elementAt(i);
            String tmp = "";
            if (mCatValueLabels != null) {
                Object label = mCatValueLabels.get(obj);
                if (label != null)
                    tmp += label;
                else
                    tmp += obj;
            }
            if (tmp.equals(catAxisPos)) {
                mAxisPos = DataValue.createValue(obj, null);
                break;
            }
        }
      }
/**
 * Writes the line position or the function into the specification
 * and updates the attached label.
 * @return true, if the specification is a function guide or a line guide with a position
 */

    public boolean apply(AbstractSpecification spec) {
        if (spec == null)
            return false;
        boolean changed = false;
        if (spec instanceof LineGuideSpecification) {
            LineGuideSpecification lgspec = (LineGuideSpecification) spec;
            if (mAxisPos == null)
                return false;
            // Category positions may carry "value:label"; only the text before the first colon is
            // written, e.g. "2:Female" becomes "2".
            String mvValue = mAxisPos.toString();
            int pos = mvValue.indexOf(':');
            if (pos > -1)
                mvValue = mvValue.substring(0, pos);
            com.qualara.vis.specification.DataValue val = new com.qualara.vis.specification.DataValue(mvValue);

            // The coordinate is written only when the position text differs from the last loaded
            // or written text, so applying an unedited line leaves it untouched while the label
            // below is still refreshed. The snapshot then advances, so a second apply does not
            // write again.
            if (mAxisPos != null && mOldAxisPos != null && !mAxisPos.toString().equals(mOldAxisPos.toString()))
            {
                switch (mPosAxis) {
                case X_POS :
                    lgspec.setX(val);
                    break;
                case Y_POS:
                    lgspec.setY(val);
                    break;
                case Z_POS:
                    lgspec.setZ(val);
                    break;
                default :
                    break;
                }
                mOldAxisPos = mAxisPos;
            }
            // Label text per axis kind: date axes reparse the written value with the baseline
            // pattern and swap '.' for the locale separator, while plain scale axes use the
            // written value as it is.
            if (mIsScaleAxis) {
                if ( mDateAxis ){
                    try{
                        ItemInfo itemInfo = ItemPickHelper.getInstance().getItemInfoById(mAxis.getId(), "baseline",  mEditorInfo);
                        String format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
                        if (itemInfo != null) {
                            format = (String) itemInfo.get(ItemInfo.FORMAT_PATTERN_KEY);
                        }

                        showHideAttachedLabel(lgspec, DataValue.createValue(val.toString(), format).format().replace('.', mSymbol.getDecimalSeparator()));
                    } catch (Exception e) {
                        CETracer.printStackTrace();
                    }
                } else {
                    showHideAttachedLabel(lgspec, val.toString());
                }
            } else {
                // We need relabeling for values of the category axis
                GraphSpecification graphSpec = TrinityUtil.getGraphSpec(spec.getTop());
                ElementSpecification elemSpec= AxisUtil.elementForAxis(mAxis);
                VariableSpecification variableSpec = null;
                switch (mPosAxis) {
                case X_POS:
                    variableSpec = VariableUtil.getVariableByRole(elemSpec, "x", TrinityUtil.isClusteredByRole(graphSpec, "x"));
                    break;
                case Y_POS:
                    variableSpec = VariableUtil.getVariableByRole(elemSpec, "y", TrinityUtil.isClusteredByRole(graphSpec, "y"));
                    break;
                case Z_POS:
                    variableSpec = VariableUtil.getVariableByRole(elemSpec, "z", TrinityUtil.isClusteredByRole(graphSpec, "z"));
                    break;
                default:
                    break;
                }
                if (variableSpec != null) {
                    String text = AxisUtil.relabeledValue(variableSpec, val.toString());
                    showHideAttachedLabel(lgspec, text);
                }
            }
            // Reports true for any line guide that has a position, even when its coordinate was
            // not rewritten.
            changed = true;

        } else if (spec instanceof FunctionGuideSpecification) {
            FunctionGuideSpecification funcSpec = (FunctionGuideSpecification) spec;
            funcSpec.setValue(mFunctionValue);
            // The function guide is always set to 200 segments, and this branch returns true
            // whatever the equation holds.
            funcSpec.setSegments(new Integer(200));
            showHideAttachedLabel(funcSpec, mFunctionValue);
            return true;
        }

        return changed;
    }

    // scaling factor of the number format of the major tick labels
    private void loadScalingFactor(AxisSpecification axisSpec) {
        // Reset first so that a factor from a previously loaded axis does not carry over; only
        // scalar axes whose major ticks use a number format with an explicit factor change it.
        mScalingFactor = 1.0;
        if ( AxisUtil.isScalarAxis(axisSpec)){
            MajorTicksSpecification major = (MajorTicksSpecification) TrinityUtil.getFirstSpecByName(axisSpec, "majorTicks");
            if ( major != null ) {
                FormatSpecification format = major.getLabelFormatChild();
                if ( format instanceof NumberFormatSpecification ) {
                    Double scalingFactor = ((NumberFormatSpecification)format).getScalingFactor();
                    if ( scalingFactor!= null)
                        mScalingFactor = scalingFactor.doubleValue();
                }
            }
        }
    }

     /**
      * Divides by the scaling factor, e.g. "2500" with factor 1000 gives "2.5". Factors 1.0 and
      * 0.0 return the text unchanged, which also avoids dividing by zero. Otherwise the text must
      * parse as a double, or a NumberFormatException is thrown.
      */
     public String scalingValue(String value) {
         String val = value;
         if (mScalingFactor != 1.0 && mScalingFactor != 0.0) {
             double v = Double.parseDouble(value);
             val = Double.toString(v/mScalingFactor);
         }
         return val;
    }
//  return the value as displayed, i.e. multiplied by the scale factor.
    // The value is not relabeled.
    public String reverseScalingValue (String value) {
        // Inverse of scalingValue under the same guard, e.g. "2.5" with factor 1000 gives
        // "2500.0".
        String val = value;
        if (mScalingFactor != 1.0 && mScalingFactor != 0.0) {
            double v = Double.parseDouble(value);
            val = Double.toString(v * mScalingFactor);
        }
        return val;
    }

    public double getScaleFactor() {
        return mScalingFactor;
    }


     /**
     * Retrieve the GuideSpecification for function
     * @param specification graphEditor.getSpecification(), for example
     * @return FunctionGuideSpecification, if defined
     */
    private FunctionGuideSpecification findFunctionGuideSpecification(VisualizationSpecification specification) {
        // Returns the first function guide in the graph's guide order, or null when there is none;
        // a graph spec must be found in the given specification.
        GraphSpecification graphSpec = TrinityUtil.getGraphSpec(specification);
        GuideSpecification[] guides = graphSpec.getGuideSpecifications();
        for (int i = 0; i < guides.length; i++) {
            if (guides[i] instanceof FunctionGuideSpecification) {
                return (FunctionGuideSpecification)guides[i];
            }
        }
        return null;
    }

    /**
     * An equation takes precedence; otherwise the result is SCALE_AXIS or CATEGORY_AXIS from the
     * loaded axis.
     */
    public int getAxisType(){
        int type = CATEGORY_AXIS;
        if ( mIsFunctionEquation )
            type = CUSTOM_EQUATION;
        else if ( getIsScaleAxis() )
            type = SCALE_AXIS;
        return type;
    }

    /**
     * With ',' as the locale separator, a stored "1.5*x" is returned as "1,5*x".
     */
    public String getFunction() {
        return applyLocale(mFunctionValue);
    }

    /**
     * Stores the trimmed canonical form, so "1,5*x " typed under a ',' locale is kept as "1.5*x";
     * null stays null.
     */
    public void setFunction(String mFunctionValue) {
        this.mFunctionValue = removeLocale(mFunctionValue);
    }

    public boolean isAggregateVar(){
        return mIsAggregateVariable;
    }

    /**
     * Fills params[0] with the mean and params[1] with the median of the axis variable's source
     * column, so params needs at least two slots. Rows from the global data resolver are
     * preferred, with the first embedded source as the fallback. params is left untouched when the
     * variable is not a source variable or no embedded source exists, and the method returns true
     * in every case.
     */
    public boolean getMeanMedianValues(DataValue[] params){
      VariableSpecification variable = AxisUtil.variableForAxis(mAxis);
      AxisUtil.getAxisRole(mAxis);
      if ( variable instanceof SourceVariableSpecification){
        SourceVariableSpecification sourceVariable = (SourceVariableSpecification)variable;
        ExtensionSpecification extensionSpec = sourceVariable.getExtensionChild();
        if (extensionSpec != null) {
          String statistics = extensionSpec.get("statistic");
          if (statistics != null && statistics.length() > 0 )
              mIsAggregateVariable = true;
        }
        String sourceName = sourceVariable.getSourceName();
        DataResolverEx dataset = EditorInfo.getDataResolver();
        if ( dataset != null && dataset.size() > 0 ) {
            String[] values = dataset.getColumn(sourceName);
            params[0] = getMean(values);
            params[1] = getMedian(values);
        } else {
          EmbeddedSourceSpecification source = TrinityUtil.findFirstEmbeddedSourceSpec(variable.getTop());
          if (source != null) {
              Object[] data = source.getData();
              int i = DataResolver.getColumnBySourceName(source, sourceName);
              params[0] = getMean((String[])data[i]);
              params[1] = getMedian((String[])data[i]);
          }
        }
      }
      return true;
    }

    /**
     * Returns null for a missing or empty column; every entry must parse as a double. E.g.
     * {"1","2","6"} sums to 9, giving "3.0", which is then converted by doubleToDataValue.
     */
    private DataValue getMean(String[] values) {
        DataValue mean = null;
        if (values==null || values.length==0)
            return mean;

        double sum = 0.0d;
        for (int i = 0; i < values.length; i++) {
            sum += Double.parseDouble(values[i]);
        }
        mean = doubleToDataValue(String.valueOf(sum/values.length));
        return mean;
    }

    /**
     * Sorts numerically and takes the upper middle element, so for four values the
     * third one is used; no averaging is done.
     */
    private DataValue getMedian(String[] values) {
        DataValue median = null;
        if (values==null || values.length==0)
            return median;

        ArrayList dataList = new ArrayList(Arrays.asList(values)) ;
        Collections.sort(dataList, new Comparator() {
            public int compare(Object a, Object b) {
                return Double.compare(Double.parseDouble((String) a), Double.parseDouble((String) b));
            }
        });
        // Sorting works on a copy, so the caller's array keeps its order; for an odd count, such
        // as 5 values, index 2 is the true middle.
        median = doubleToDataValue((String)dataList.get(values.length / 2) );
        return median;
    }

    /**
     * Converts a computed statistic into model units: date axes parse it with the baseline pattern
     * (null if that fails), and other axes divide it by the scaling factor into a numeric
     * DataValue.
     */
    private DataValue doubleToDataValue(String value){
        DataValue val = null;
        if ( mDateAxis ) {
            try {
                ItemInfo itemInfo = ItemPickHelper.getInstance().getItemInfoById(mAxis.getId(), "baseline",  mEditorInfo);
                String format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
                if (itemInfo!=null)
                    format = (String)itemInfo.get(ItemInfo.FORMAT_PATTERN_KEY);
                val = DataValue.createValue(value, format);
            } catch (Exception e) {
                CETracer.printStackTrace();
            }
        } else
            val = DataValue.createNumber(scalingValue(value));
        return val;
    }

    public boolean isAttachLabel() {
        return mAttachLabel;
    }

    public void setAttachLabel(boolean isAttachLabel) {
        this.mAttachLabel = isAttachLabel;
    }

    /**
     * Only the first text descendant is updated, and its parent label is made visible; without
     * one, a new label is built. When attaching is off, every label of the guide is hidden rather
     * than removed, so it stays in the spec.
     */
    protected void showHideAttachedLabel(GuideSpecification spec, String text){
        TextSpecification [] children =
            spec.findDescendantsOfType(TextSpecification.class);
        if ( mAttachLabel ) {
            if ( children.length > 0 ) {
                children[0].setText(text);
                // make the existing label visible
                ElementUtil.setVisibility((LabelSpecification)children[0].getParent(), "", true);
            } else
                createAttachedLabel(spec, text);
        } else if ( children.length > 0) {
            LabelSpecification [] labelSpecs = spec.getLabelSpecifications();
            for (int i = 0; i < labelSpecs.length; i++) {
                ElementUtil.setVisibility(labelSpecs[i], "", false);
            }
        }
    }

    /**
     *  Attach label to the reference line
     */
    protected void createAttachedLabel(GuideSpecification spec, String text) {
        // The label's attached text width is capped at half the output width, e.g. 300 px for a
        // 600 px wide output. Its frame gets white as the primary and black as the secondary
        // color.
        VisualizationSpecification graphSpec = mEditorInfo.getVisualizationSpecification();

        LabelSpecification labelSpec = new LabelSpecification(text);
        spec.addLabel(labelSpec);
        StyleSpecification styleSpec = new StyleSpecification();
        styleSpec.setTextMaxAttachedWidth(new Length(graphSpec.getOutputSize().width /2, UnitType.PX));
        TrinityUtil.setStyleForSpecification(graphSpec, labelSpec, styleSpec, "");

        StyleSpecification styleFrame = new StyleSpecification();
        styleFrame.setColor(Color.white);
        styleFrame.setSecondaryColor(Color.black);
        TrinityUtil.setStyleForSpecification(graphSpec,
                labelSpec, styleFrame, "textFrame");

        // Position depends on which axis it is attached to
        switch ( mPosAxis ) {
        case X_POS: {
            styleSpec.setTextLocationHorizontal(RelativeLocationType.CENTER);
            styleSpec.setTextLocationVertical(RelativeLocationType.POSITIVE);
            break;
        }
       case Y_POS: {
            styleSpec.setTextLocationHorizontal(RelativeLocationType.POSITIVE);
            styleSpec.setTextLocationVertical(RelativeLocationType.CENTER);
            break;
        }
       case Z_POS: {
           break;
       }
        default: {
            styleSpec.setTextLocationHorizontal(RelativeLocationType.POSITIVE);
            styleSpec.setTextLocationVertical(RelativeLocationType.POSITIVE);
            break;
        }
        }
     }
    /**
     * Turns locale text into canonical form, e.g. with ',' as the separator "1,5" becomes "1.5";
     * the result is trimmed, and null passes through.
     */
    private String removeLocale(String data) {
        String result = null;
        if(data != null){
            result = data.replace(mSymbol.getDecimalSeparator(),'.');
            result = result.replace(mSymbol.getMinusSign(),'-');
            result = result.trim();
        }
        return result;
    }

    /**
     * Inverse of removeLocale; when the locale minus sign is '-', that replacement changes
     * nothing.
     */
    private String applyLocale(String data) {
        String result = null;
        if (data != null) {
            result = data.replace('.', mSymbol.getDecimalSeparator());
            result = result.replace('-', mSymbol.getMinusSign());
            result = result.trim();
        }
        return result;
    }

    /**
     * Returns false when no element is found for the loaded axis.
     */
    public boolean isStackChart() {
        boolean result = false;
        ElementSpecification elementSpec = AxisUtil.elementForAxis(mAxis);
        if (elementSpec != null) {
            result = ElementUtil.isStackedElement(elementSpec);
        }
        return result;
    }

    // Appends the relabeled text to each category value, separated by ':'
    private Vector relabeledCategories(VisualizationSpecification graphSpec, VariableSpecification variableSpec, String [] values) {
        Vector vRelabeledValues = new Vector();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                String text = AxisUtil.relabeledValue(graphSpec, variableSpec.getId(), value);
                if ( text != null && text.length() > 0)
                    value = value + ':' + text;
                vRelabeledValues.add(value);
            }
        }
        return vRelabeledValues;
    }
}
