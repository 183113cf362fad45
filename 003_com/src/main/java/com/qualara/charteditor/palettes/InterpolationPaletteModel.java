/*
 * Holds the interpolation settings that the palette view shows, and converts between them and
 * string-valued attribute maps. fillAttributeHolder runs per selected item and stores a map of
 * that item's drawing-type text and missing-value text, read from its boundary specification.
 * loadData then reads the holder's combined map into mType, mValue and the missing-value flag for
 * the view. After the view writes its controls back through the setters, getNewData builds the map
 * that the palette applies.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.element.BoundarySpecification;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;

import java.util.HashMap;

/**
 * Model for interplolation palette
 */
public class InterpolationPaletteModel extends PaletteModel {
    /**
     * LEFT, RIGHT and CENTER index kXMLValues and the step and jump combo entries; BLANK is the
     * index of the empty fourth combo entry.
     */
    static final int            LEFT = 0;
    static final int            RIGHT = 1;
    static final int            CENTER = 2;
    static final int            BLANK = 3;
    
    static final String         kType = "lineDrawingOption";
    static final String         kValue = "interpoltn_value";
    static final String         kMissingRep = "lineMissingValuesOption";
    static final String []      kXMLValues = { "left", "right", "center" }; 
    /**
     * Indexed by the view's type constants, LINEAR_TYPE 0 through SPLINE_TYPE 3, so the two orders
     * must match.
     */
    private static final String [] kXMLTypes = { "linear", "step", "jump", "spline" };
    
    /**
     * mType holds a view type constant or -1; mValue holds a side index from LEFT to BLANK.
     */
    private int             mType;
    private int             mValue;
    private boolean             mIsInterpoMissOn;

    void initialize() {
        
        mIsInterpoMissOn = false;
    }

    /**
     * get internal state of interpolated missing value check box
     * 
     * @return true if the interpolated missing value check box is checked
     */
    
    public boolean isInterpoMissOn() {

        return mIsInterpoMissOn;
    }

    void fillAttributeHolder(ISelectedItem selection, AbstractSpecification visSpec)
    {
            // Both keys are put as null first, so a selection that is not a boundary specification
            // still contributes a map, with null values.
            HashMap newMap = new HashMap();
            setDefaultMap(newMap);
            fillFromInternalStyle(selection, visSpec, newMap);
            attributeHolder.addAttributeMap(newMap);
    }

    private void fillFromInternalStyle(ISelectedItem selItem, AbstractSpecification spec, HashMap map)
    {
        if (spec instanceof BoundarySpecification)
        {
            BoundarySpecification boundarySpec = (BoundarySpecification)spec;
            
            // initialize smooth method type
            SmoothMethodType smoothMethod;
            // With no interpolation smoother the line counts as linear.
            SmoothStatisticSpecification interpolSmoothSpec = TrinityUtil.getInterpolationSmoother(boundarySpec);
            if (interpolSmoothSpec == null)
                smoothMethod = SmoothMethodType.LINEAR;
            else
                smoothMethod = interpolSmoothSpec.getMethod();

            Boolean discon = boundarySpec.getShowDiscontinuity();
            String propStr = smoothMethod.toString();
            // A shown discontinuity turns the step text into jump text, and that is how jump is
            // told apart from step when loading.
            if (discon == Boolean.TRUE)
                propStr = propStr.replaceAll("step", "jump");
            map.put(kType, propStr); 

            // initialize miss data
            String propStr2 = (boundarySpec.getBreakRepresentation() == BreakRepresentationType.INTERPOLATE) ?
                    "interpolated" : null;
            map.put(kMissingRep, propStr2);
        } 
    }


    private void setDefaultMap(HashMap map) {

        map.put(kType, null);
        map.put(kMissingRep, null);
    }

    void loadData()
    {
        HashMap map = attributeHolder.getMap();
        
        String value = (String)map.get(kType);
        // The attribute holder gives null for a type that differs across the selection: mType -1
        // clears the radio group and mValue BLANK selects the blank combo entry.
        if (value != null) {
            mType = convertType(value);
            mValue = convertValue(value);
        }
        else {
            mType = - 1;
            mValue = BLANK;
        }
        value = (String)map.get(kMissingRep);
        if (value != null && value.equals("interpolated"))
            mIsInterpoMissOn = true;
        else
            mIsInterpoMissOn = false;
    }
    
    /**
     * Reads the part before the first '-' as the type: for example, "jump-left" gives JUMP_TYPE.
     * "spline" in any case gives SPLINE_TYPE. Empty text, text whose first '-' is missing or at
     * position 0, and an unknown prefix all give LINEAR_TYPE.
     */
    private int convertType(String value) {
        
        int type = InterpolationPaletteView.LINEAR_TYPE;
        
        if (value.length() == 0)
            type = InterpolationPaletteView.LINEAR_TYPE;
        else {
            if (value.equalsIgnoreCase("spline")) 
                return InterpolationPaletteView.SPLINE_TYPE;
            int idx = value.indexOf('-');
            if (idx > 0) {
                String value_type = value.substring(0, idx);
                
                if (value_type.equalsIgnoreCase("step"))
                    type = InterpolationPaletteView.STEP_TYPE;
                else if (value_type.equalsIgnoreCase("jump"))
                    type = InterpolationPaletteView.JUMP_TYPE;
            }
        }
        return type;
    }

    
    /**
     * Matches the text after the first '-' exactly against kXMLValues, so "step-center" gives
     * CENTER (2). No '-', an empty prefix or an unknown suffix gives LEFT.
     */
    private int convertValue(String value) {
        
        int idx = value.indexOf('-');
        
        if (idx > 0) {
            
            String value_str = value.substring(idx + 1);
            
            for (int i = 0; i <= CENTER; i++) {
                if (value_str.equals(kXMLValues[i]))
                    return i;                   
            }
        }
        
        return LEFT;
    }
    
    public int getType()
    {
        return mType;
    }
    
    public int getValue()
    {
        return mValue;
    }
    
    public void setType(int value)
    {
        mType = value;
    }
    
    public void setValue(int value)
    {
        mValue = value;
    }

    public void setInterpoMissOn(boolean value)
    {
        mIsInterpoMissOn = value;
    }

    /**
     * mType is 0..3 here, or -1 from a mixed selection, which leaves the type out of the map.
     */
    public HashMap getNewData()
    {
        HashMap newMap = new HashMap();
        
        // set missing representation
        String newMiss = mIsInterpoMissOn ? "interpolated" : "wings";
        // The missing-value entry is always put, so the returned map is never empty. For step or
        // jump, the type text joins type and side with '_': mType 2 and mValue 1 give
        // "jump_right". mValue must then be LEFT to CENTER, because BLANK lies past the end of
        // kXMLValues.
        newMap.put(kMissingRep, newMiss);

        // set line drawing type
        if (mType == InterpolationPaletteView.STEP_TYPE || mType == InterpolationPaletteView.JUMP_TYPE)
            newMap.put(kType, kXMLTypes[mType] + "_" + kXMLValues[mValue]);
        else if (mType >= 0)
            newMap.put(kType, kXMLTypes[mType]);

        return newMap;
    }
}
