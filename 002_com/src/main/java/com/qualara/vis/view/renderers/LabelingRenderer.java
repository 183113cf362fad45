/*
 * Turns a data value into a label on one of a render context's label contexts, chosen by index. On
 * first use, the action list's global items rewrite the base style and the format is fixed once:
 * an explicit format from setFormat takes required fields from the scale's format, otherwise the
 * scale's format is used as is. Each apply then lets the action list pick a per-cell format,
 * formats the value as a category string or a number, and stores label, format, value and
 * connecting-line settings in the label context. Missing values get the fixed missing label
 * instead.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.model.graphics.actionList.ActionList;
import com.qualara.vis.model.graphics.actionList.CellPropertyChangeable;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.util.Collections;
import java.util.Map;

/**
 * Applies a label to a rendering context.
 */
public class LabelingRenderer extends Renderer implements CellPropertyChangeable {
    public static final String MEDIAN = "median";
    public static final String OUTLIER = "outlier";
    public static final String EXTREME = "extreme";

    protected final int index; // index of the label context to render to
    private Style style;
    private final AString missing;
    protected final boolean connectingLines;
    protected final Length minConnectingLineLength;
    private Format builtFormat; // This is the format we will use.
    private Format definedFormat; // This may be null.
    protected ActionList actionList = new ActionList();
    /**
     * Set once handleGlobalActionListItems has run; getBaseStyle, apply and getStyle each check
     * it, so preparation happens lazily and only once.
     */
    boolean actionListPrepared = false;
    private String part = null;

    LabelingRenderer(int index, Style style, AString missing, boolean connectingLines, Length minConnectingLineLength) {
        super("labeling", false, null, true);
        this.index = index;
        this.style = style;
        this.missing = missing;
        this.connectingLines = connectingLines;
        this.minConnectingLineLength = minConnectingLineLength;

    }

    public boolean isTargetFor(String targetID) {
        return false;
    }

    /**
     * A null or empty missing string becomes a null label through toACI, so applyDefault then
     * clears the label.
     */
    LabelingRenderer(int index, Style style, String missing, boolean connectingLines, Length minConnectingLineLength) {
        this(index, style, toACI(missing), connectingLines, minConnectingLineLength);
    }

    public Style getBaseStyle() {
        if (!actionListPrepared) {
            handleGlobalActionListItems();
        }
        return style;
    }

    public static LabelingRenderer getConstantLabel(AString label, int index, Style style, boolean connectingLines, Length lineLength) {
        return new ConstantLabelingRenderer(index, style, label, connectingLines, lineLength);
    }

    private static AString toACI(String missing) {
        if (missing == null) return null;
        if (missing.length() == 0) return null;
        return new AString(missing);
    }

    /**
     * With no defined format, builtFormat is the scale's format, or null when there is no scale.
     * With a defined format, that same object becomes builtFormat and is changed in place by
     * copyRequiredFields.
     */
    private void handleGlobalActionListItems() {
        style = actionList.modifyStyleForGlobals(style);
        if (definedFormat == null) { // No explicit declaration, use the scale's format
            if (getScale() == null) {
                builtFormat = null;
            } else {
                builtFormat = getScale().getFormat();
            }
        } else {
            builtFormat = definedFormat;
            builtFormat.copyRequiredFields(getScale().getFormat());
        }
        actionListPrepared = true;
    }

    /**
     * Categorical scales format the string. If the format tries strings as numbers, a date format
     * stores the raw string as the value; otherwise "3.5" is stored as 3.5, while "abc" fails to
     * parse and leaves the context value unchanged. Continuous scales format and store the double.
     * When f is null the scale's label is used and no value is stored.
     */
    public void apply(double value, String string, RendererContext context) {
        if (!actionListPrepared) {
            handleGlobalActionListItems();
        }
        LabelRendererContext labelContext = context.getLabelContext(index);
        // The action list may choose a different format for this cell key, with builtFormat as the
        // fallback.
        Format f = actionList.getFormat(context.getCellKey(),builtFormat);
        Scale scale = getScale();
        AString label;
        if(f==null) {    // no format available, use the scale's label
            label = new AString(scale.getLabel(value));
        } else if (scale.isCategorical()) { // If we are categorical, we need a string.
            label = f.format(string); // always a string value.
            if(f.isTryStringsAsNumbers()) {
                if(f.isDateFormat()) {
                    labelContext.setValue(string); // a date
                } else {
                    try { //is double
                        value = Double.parseDouble(string);
                        labelContext.setValue(value);
                    } catch(NumberFormatException nfe) {
                        // not double
                    }
                }
            }
        } else {
            label = f.format(value); // always a double value
            labelContext.setValue(value);
        }
        // Label, format and line settings are set on every path, so a reused label context gets
        // fresh ones for each item.
        labelContext.setLabel(label);
        labelContext.setFormat(f);
        labelContext.setConnectingLines(connectingLines);
        labelContext.setMinConnectingLineLength(minConnectingLineLength);
    }

    /**
     * Categorical scales need the string because apply formats the string rather than the double.
     */
    public boolean needsValueAsString() {
        return getScale().isCategorical();
    }

    /**
     * Missing data sets only the missing label and line settings; the context's value and format
     * are left as they were.
     */
    protected void applyDefault(RendererContext context) {
        context.getLabelContext(index).setLabel(missing);
        context.getLabelContext(index).setConnectingLines(connectingLines);
        context.getLabelContext(index).setMinConnectingLineLength(minConnectingLineLength);
    }

    /**
     * The action list may override the prepared base style for this cell key.
     */
    public Style getStyle(CellKey cellKey) {
        if (!actionListPrepared) {
            handleGlobalActionListItems();
        }
        return actionList.getStyle(cellKey, style);
    }

    /**
     * Only takes effect if called before the first apply, getStyle or getBaseStyle, because
     * builtFormat is fixed then.
     */
    public void setFormat(Format spec) {
        definedFormat = spec;
    }

    public Format getFormat() {
        return definedFormat;
    }

    public boolean needsOffsetVector() {
        return true;
    }

    /**
     * Nothing to do here.
     */
    Map makeCategoriesMap() {
        return Collections.EMPTY_MAP;
    }

    public ActionList getActionList() {
        return actionList;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }
}
