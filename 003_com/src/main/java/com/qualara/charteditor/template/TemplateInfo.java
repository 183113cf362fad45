/*
 * Holds the state of saving one chart template: a set of bundle names the chart has, a set of
 * names chosen for saving, the description, the selection path string, an EditorInfo and the
 * bundle object for reference lines. A bundle counts as chosen only when its name is in both sets,
 * so bundles are marked present with setHas and chosen with setSelected or setAllSelected, in
 * either order. Each of the 76 names in kBundles has four accessors below that forward to
 * isSelected, setSelected, isHas or setHas with that name as a literal string. Two helpers derive
 * the style type and subtype a template uses for a data element.
 */
package com.qualara.charteditor.template;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.template.savetemplate.SaveOptionalReferenceLines;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import java.util.HashSet;
import java.util.Set;

/**
 * What a chart template is made of: for each part of a chart (a bundle), whether the chart has it
 * ("has") and whether the user chose to save it ("selected"); and the template's description and
 * the path of the choices in the dialog.
 */
public class TemplateInfo {

    /** The names of the bundles, in the order the dialog lists them. */
    public static final String[] kBundles = {
        "LayoutChartSize", "LayoutLocation", "TextTitle", "TextFootnotes", "TextBoxes", "TextAnnotation", "AxesScaleLocation", "AxesScaleOrientation", "AxesScaleRange", "AxesScaleOrigin", "AxesScaleType", "AxesScaleTo100", "AxesScaleTickMajor", "AxesScaleTickMinor", "AxesScaleIntervals", "AxesScaleGridMajor", "AxesScaleGridMinor", "AxesScaleAxisTitle", "AxesScaleTickLabelDisplay", "AxesScaleTickFormat", "AxesScaleMargins", "AxesDerivedAxisTitle", "AxesDerivedTickMajor", "AxesDerivedTickMinor", "AxesDerivedDisplay", "AxesDerivedGridMajor", "AxesDerivedGridMinor", "AxesDerivedTickLabelDisplay", "AxesDerivedTickLabelFormat", "AxesCategoryLocation", "CategorySorting", "AxesCategoryCollapse", "AxesCategoryExclusion", "AxesCategoryTickDisplay", "AxesCategoryAxisTitle", "AxesCategoryTickLabel", "AxesCategoryMargin", "AxesCategoryGrids", "ValueLabelFontStyle", "ValueLabelColor", "ValueLabelDisplay", "ValueLabelPosition", "ValueLabelContent", "ValueLabelFormat", "OptionalFitLines", "OptionalInterpolationLines", "OptionalNormalCurves", "OptionalReferenceLines", "OptionalProjectionLines", "ErrorBarSetting", "HistogramBinning", "LegendsShowHide", "LegendsOrder", "PanelWrapping", "PanelMirroring", "PanelSpacing", "TextXAxisTitle", "TextYAxisTitle", "TextZAxisTitle", "StylesTextFormat", "StylesNonDataFill", "StylesNonDataLine", "StylesNonDataBackplane", "StylesNonDataWireframe", "StylesDataSimple", "StylesDataMarker", "StylesDataBarWidth", "StylesDataBoxplot", "StylesDataDepthShadow", "StylesDataRotation", "StylesDataPiePosition", "StylesDataPieExploded", "StylesDataGroup", "StylesDataSpikes", "ScatterplotPointBinning", "ChartsDiagonal"
    };

    /**
     * Names of bundles the chart has, filled by setHas and read by isHas and isSelected;
     * membership is an exact, case-sensitive string match.
     */
    private final Set mHas = new HashSet();
    /**
     * Names chosen for saving. It can hold names the chart lacks, as after setAllSelected;
     * isSelected filters those out by also checking mHas.
     */
    private final Set mSelected = new HashSet();
    private EditorInfo mEditorInfo = null;
    /**
     * Starts as an empty string, and the setter turns null into an empty string, so
     * getTemplateDescription never returns null.
     */
    private String mDescription = "";
    /**
     * Same null rule as the description; BundleSelectDialog reads it to restore the tree's checks
     * and writes it back on Continue.
     */
    private String mSelectionPath = "";
    /**
     * Stays null until setReferenceLine is called, so getReferenceLine returns null before then.
     */
    private SaveOptionalReferenceLines mReferenceLine = null;

    public EditorInfo getEditorInfo() {
        return mEditorInfo;
    }

    public void setEditorInfo(final EditorInfo info) {
        mEditorInfo = info;
    }

    public String getTemplateDescription() {
        return mDescription;
    }

    public void setTemplateDescription(final String description) {
        mDescription = (description != null) ? description : "";
    }

    /** The bundles chosen, as the dialog shows their path. */
    public String getSelectionPath() {
        return mSelectionPath;
    }

    public void setSelectionPath(final String path) {
        mSelectionPath = (path != null) ? path : "";
    }

    /** The bundle that lists the chart's reference lines for the dialog. */
    public SaveOptionalReferenceLines getReferenceLine() {
        return mReferenceLine;
    }

    public void setReferenceLine(final SaveOptionalReferenceLines referenceLine) {
        mReferenceLine = referenceLine;
    }

    /** Does the chart have the bundle? */
    public boolean isHas(final String bundle) {
        return mHas.contains(bundle);
    }

    /**
     * Adding a name already present or removing one that is absent leaves the set unchanged, so
     * repeated calls with the same value have no further effect.
     */
    public void setHas(final String bundle, final boolean has) {
        if (has) {
            mHas.add(bundle);
        } else {
            mHas.remove(bundle);
        }
    }

    /** Did the user choose the bundle (and does the chart have it)? */
    public boolean isSelected(final String bundle) {
        // Both sets must hold the name. For example, after setSelected("TextTitle", true) alone
        // this returns false, and it turns true once setHas("TextTitle", true) is also called.
        return mSelected.contains(bundle) && mHas.contains(bundle);
    }

    /**
     * Changes only mSelected. A choice of a bundle the chart lacks is kept but not reported, and
     * it shows up if setHas adds the name later.
     */
    public void setSelected(final String bundle, final boolean selected) {
        if (selected) {
            mSelected.add(bundle);
        } else {
            mSelected.remove(bundle);
        }
    }

    /** Chooses every bundle. */
    public void setAllSelected() {
        // Adds all 76 names to mSelected without touching mHas, so afterwards isSelected is true
        // for exactly the bundles already marked present; names outside kBundles already in the
        // set remain.
        for (int i = 0; i < kBundles.length; i++) {
            mSelected.add(kBundles[i]);
        }
    }

    /** The style type the template gives an element's style: the element's kind. */
    public String determineStyleMainTypeForDataElement(final ElementSpecification element) {
        // Returns whatever getIdType gives, with no mapping and no null check, so a null element
        // throws a NullPointerException.
        return element.getIdType();
    }

    /**
     * The style subtype of the element (or of its part, for a boxplot): the part, else "marker"
     * for the points drawn on a line, else none.
     */
    public String determineStyleSubtypeForDataElement(final ElementSpecification element, final String part) {
        // A non-empty part wins over every other rule, even for a point: part "box" returns "box".
        // A null or empty part falls through to the element checks.
        if (part != null && part.length() > 0) {
            return part;
        }
        // A point returns "marker" when its parent has at least one LineSpecification descendant;
        // a point with no parent, or with no such descendants, ends with the empty string.
        if (element instanceof PointSpecification && element.getParent() != null) {
            // The cast succeeds only if findDescendantsOfType returns an ElementSpecification
            // array or an array of one of its subtypes; any other array type throws
            // ClassCastException.
            final ElementSpecification[] siblings = (ElementSpecification[]) element.getParent()
                    .findDescendantsOfType(LineSpecification.class);
            if (siblings.length > 0) {
                return "marker";
            }
        }
        // An interval with a position modifier uses the modifier's toString as its subtype;
        // intervals without one and every other element kind get the empty string.
        if (element instanceof IntervalSpecification && element.getPositionModifier() != null) {
            return element.getPositionModifier().toString();
        }
        return "";
    }


    /**
     * LayoutChartSize is kBundles[0]; this is true only after both setHasLayoutChartSize(true) and
     * a selection of the same key, in either order.
     */
    public boolean isLayoutChartSizeSelected() {
        return isSelected("LayoutChartSize");
    }

    public void setLayoutChartSizeSelected(final boolean selected) {
        setSelected("LayoutChartSize", selected);
    }

    public boolean isHasLayoutChartSize() {
        return isHas("LayoutChartSize");
    }

    public void setHasLayoutChartSize(final boolean has) {
        setHas("LayoutChartSize", has);
    }


    public boolean isLayoutLocationSelected() {
        return isSelected("LayoutLocation");
    }

    /**
     * Key at kBundles[1]; passing false removes only the choice, so isHasLayoutLocation keeps its
     * value.
     */
    public void setLayoutLocationSelected(final boolean selected) {
        setSelected("LayoutLocation", selected);
    }

    public boolean isHasLayoutLocation() {
        return isHas("LayoutLocation");
    }

    public void setHasLayoutLocation(final boolean has) {
        setHas("LayoutLocation", has);
    }


    /**
     * TextTitle is kBundles[2]; a choice without presence gives false here, as after
     * setAllSelected on a chart where setHasTextTitle was never called.
     */
    public boolean isTextTitleSelected() {
        return isSelected("TextTitle");
    }

    public void setTextTitleSelected(final boolean selected) {
        setSelected("TextTitle", selected);
    }

    public boolean isHasTextTitle() {
        return isHas("TextTitle");
    }

    public void setHasTextTitle(final boolean has) {
        setHas("TextTitle", has);
    }


    public boolean isTextFootnotesSelected() {
        return isSelected("TextFootnotes");
    }

    public void setTextFootnotesSelected(final boolean selected) {
        setSelected("TextFootnotes", selected);
    }

    public boolean isHasTextFootnotes() {
        return isHas("TextFootnotes");
    }

    /**
     * kBundles[3]; passing false keeps any choice in mSelected, so passing true again makes
     * isTextFootnotesSelected true without choosing it anew.
     */
    public void setHasTextFootnotes(final boolean has) {
        setHas("TextFootnotes", has);
    }


    /**
     * kBundles[4]; the literal must equal the array entry, because the dialog clears choices by
     * looping over kBundles and sets them from token text.
     */
    public boolean isTextBoxesSelected() {
        return isSelected("TextBoxes");
    }

    public void setTextBoxesSelected(final boolean selected) {
        setSelected("TextBoxes", selected);
    }

    public boolean isHasTextBoxes() {
        return isHas("TextBoxes");
    }

    public void setHasTextBoxes(final boolean has) {
        setHas("TextBoxes", has);
    }


    public boolean isTextAnnotationSelected() {
        return isSelected("TextAnnotation");
    }

    public void setTextAnnotationSelected(final boolean selected) {
        setSelected("TextAnnotation", selected);
    }

    /**
     * kBundles[5]; reads mHas only, whether or not the bundle was chosen.
     */
    public boolean isHasTextAnnotation() {
        return isHas("TextAnnotation");
    }

    public void setHasTextAnnotation(final boolean has) {
        setHas("TextAnnotation", has);
    }


    /**
     * kBundles[6], the first of the fifteen AxesScale names at indices 6 to 20.
     */
    public boolean isAxesScaleLocationSelected() {
        return isSelected("AxesScaleLocation");
    }

    public void setAxesScaleLocationSelected(final boolean selected) {
        setSelected("AxesScaleLocation", selected);
    }

    public boolean isHasAxesScaleLocation() {
        return isHas("AxesScaleLocation");
    }

    public void setHasAxesScaleLocation(final boolean has) {
        setHas("AxesScaleLocation", has);
    }


    public boolean isAxesScaleOrientationSelected() {
        return isSelected("AxesScaleOrientation");
    }

    /**
     * kBundles[7]; calling this twice with true still leaves one entry, since mSelected is a set.
     */
    public void setAxesScaleOrientationSelected(final boolean selected) {
        setSelected("AxesScaleOrientation", selected);
    }

    public boolean isHasAxesScaleOrientation() {
        return isHas("AxesScaleOrientation");
    }

    public void setHasAxesScaleOrientation(final boolean has) {
        setHas("AxesScaleOrientation", has);
    }


    public boolean isAxesScaleRangeSelected() {
        return isSelected("AxesScaleRange");
    }

    public void setAxesScaleRangeSelected(final boolean selected) {
        setSelected("AxesScaleRange", selected);
    }

    /**
     * kBundles[8]; true once setHasAxesScaleRange(true) has run, even if no choice was made.
     */
    public boolean isHasAxesScaleRange() {
        return isHas("AxesScaleRange");
    }

    public void setHasAxesScaleRange(final boolean has) {
        setHas("AxesScaleRange", has);
    }


    public boolean isAxesScaleOriginSelected() {
        return isSelected("AxesScaleOrigin");
    }

    public void setAxesScaleOriginSelected(final boolean selected) {
        setSelected("AxesScaleOrigin", selected);
    }

    public boolean isHasAxesScaleOrigin() {
        return isHas("AxesScaleOrigin");
    }

    /**
     * kBundles[9]; false removes the name from mHas, which also makes isAxesScaleOriginSelected
     * false whatever mSelected holds.
     */
    public void setHasAxesScaleOrigin(final boolean has) {
        setHas("AxesScaleOrigin", has);
    }


    /**
     * kBundles[10]; has true with chosen false gives false, and has false with chosen true gives
     * false as well.
     */
    public boolean isAxesScaleTypeSelected() {
        return isSelected("AxesScaleType");
    }

    public void setAxesScaleTypeSelected(final boolean selected) {
        setSelected("AxesScaleType", selected);
    }

    public boolean isHasAxesScaleType() {
        return isHas("AxesScaleType");
    }

    public void setHasAxesScaleType(final boolean has) {
        setHas("AxesScaleType", has);
    }


    public boolean isAxesScaleTo100Selected() {
        return isSelected("AxesScaleTo100");
    }

    /**
     * kBundles[11]; a dialog token only selects this bundle if it reads AxesScaleTo100 exactly.
     */
    public void setAxesScaleTo100Selected(final boolean selected) {
        setSelected("AxesScaleTo100", selected);
    }

    public boolean isHasAxesScaleTo100() {
        return isHas("AxesScaleTo100");
    }

    public void setHasAxesScaleTo100(final boolean has) {
        setHas("AxesScaleTo100", has);
    }


    public boolean isAxesScaleTickMajorSelected() {
        return isSelected("AxesScaleTickMajor");
    }

    public void setAxesScaleTickMajorSelected(final boolean selected) {
        setSelected("AxesScaleTickMajor", selected);
    }

    /**
     * kBundles[12]; independent of the minor-tick key, which has its own entry in both sets.
     */
    public boolean isHasAxesScaleTickMajor() {
        return isHas("AxesScaleTickMajor");
    }

    public void setHasAxesScaleTickMajor(final boolean has) {
        setHas("AxesScaleTickMajor", has);
    }


    public boolean isAxesScaleTickMinorSelected() {
        return isSelected("AxesScaleTickMinor");
    }

    /**
     * kBundles[13]; removing a name that was never chosen does nothing.
     */
    public void setAxesScaleTickMinorSelected(final boolean selected) {
        setSelected("AxesScaleTickMinor", selected);
    }

    public boolean isHasAxesScaleTickMinor() {
        return isHas("AxesScaleTickMinor");
    }

    public void setHasAxesScaleTickMinor(final boolean has) {
        setHas("AxesScaleTickMinor", has);
    }


    /**
     * kBundles[14]; the dialog's Continue clears this along with every other kBundles entry before
     * applying the checked path.
     */
    public boolean isAxesScaleIntervalsSelected() {
        return isSelected("AxesScaleIntervals");
    }

    public void setAxesScaleIntervalsSelected(final boolean selected) {
        setSelected("AxesScaleIntervals", selected);
    }

    public boolean isHasAxesScaleIntervals() {
        return isHas("AxesScaleIntervals");
    }

    public void setHasAxesScaleIntervals(final boolean has) {
        setHas("AxesScaleIntervals", has);
    }


    public boolean isAxesScaleGridMajorSelected() {
        return isSelected("AxesScaleGridMajor");
    }

    public void setAxesScaleGridMajorSelected(final boolean selected) {
        setSelected("AxesScaleGridMajor", selected);
    }

    public boolean isHasAxesScaleGridMajor() {
        return isHas("AxesScaleGridMajor");
    }

    /**
     * kBundles[15]; the setter only marks presence and never chooses the bundle.
     */
    public void setHasAxesScaleGridMajor(final boolean has) {
        setHas("AxesScaleGridMajor", has);
    }


    public boolean isAxesScaleGridMinorSelected() {
        return isSelected("AxesScaleGridMinor");
    }

    public void setAxesScaleGridMinorSelected(final boolean selected) {
        setSelected("AxesScaleGridMinor", selected);
    }

    /**
     * kBundles[16]; answers from mHas alone.
     */
    public boolean isHasAxesScaleGridMinor() {
        return isHas("AxesScaleGridMinor");
    }

    public void setHasAxesScaleGridMinor(final boolean has) {
        setHas("AxesScaleGridMinor", has);
    }


    /**
     * kBundles[17]; needs the same key in both sets, like every selected-accessor.
     */
    public boolean isAxesScaleAxisTitleSelected() {
        return isSelected("AxesScaleAxisTitle");
    }

    public void setAxesScaleAxisTitleSelected(final boolean selected) {
        setSelected("AxesScaleAxisTitle", selected);
    }

    public boolean isHasAxesScaleAxisTitle() {
        return isHas("AxesScaleAxisTitle");
    }

    public void setHasAxesScaleAxisTitle(final boolean has) {
        setHas("AxesScaleAxisTitle", has);
    }


    public boolean isAxesScaleTickLabelDisplaySelected() {
        return isSelected("AxesScaleTickLabelDisplay");
    }

    public void setAxesScaleTickLabelDisplaySelected(final boolean selected) {
        setSelected("AxesScaleTickLabelDisplay", selected);
    }

    public boolean isHasAxesScaleTickLabelDisplay() {
        return isHas("AxesScaleTickLabelDisplay");
    }

    /**
     * kBundles[18]; presence is stored by name in mHas, with no count, so several calls with true
     * still need only one false to clear it.
     */
    public void setHasAxesScaleTickLabelDisplay(final boolean has) {
        setHas("AxesScaleTickLabelDisplay", has);
    }


    /**
     * kBundles[19]; the result changes when either set changes, so callers should read it after
     * both have been filled.
     */
    public boolean isAxesScaleTickFormatSelected() {
        return isSelected("AxesScaleTickFormat");
    }

    public void setAxesScaleTickFormatSelected(final boolean selected) {
        setSelected("AxesScaleTickFormat", selected);
    }

    public boolean isHasAxesScaleTickFormat() {
        return isHas("AxesScaleTickFormat");
    }

    public void setHasAxesScaleTickFormat(final boolean has) {
        setHas("AxesScaleTickFormat", has);
    }


    public boolean isAxesScaleMarginsSelected() {
        return isSelected("AxesScaleMargins");
    }

    public void setAxesScaleMarginsSelected(final boolean selected) {
        setSelected("AxesScaleMargins", selected);
    }

    public boolean isHasAxesScaleMargins() {
        return isHas("AxesScaleMargins");
    }

    /**
     * kBundles[20], the last AxesScale name; the AxesDerived names follow at indices 21 to 28.
     */
    public void setHasAxesScaleMargins(final boolean has) {
        setHas("AxesScaleMargins", has);
    }


    /**
     * kBundles[21]; a chart that never had this key marked present always returns false here.
     */
    public boolean isAxesDerivedAxisTitleSelected() {
        return isSelected("AxesDerivedAxisTitle");
    }

    public void setAxesDerivedAxisTitleSelected(final boolean selected) {
        setSelected("AxesDerivedAxisTitle", selected);
    }

    public boolean isHasAxesDerivedAxisTitle() {
        return isHas("AxesDerivedAxisTitle");
    }

    public void setHasAxesDerivedAxisTitle(final boolean has) {
        setHas("AxesDerivedAxisTitle", has);
    }


    public boolean isAxesDerivedTickMajorSelected() {
        return isSelected("AxesDerivedTickMajor");
    }

    /**
     * kBundles[22]; choosing with true and then false returns mSelected to its earlier state for
     * this key.
     */
    public void setAxesDerivedTickMajorSelected(final boolean selected) {
        setSelected("AxesDerivedTickMajor", selected);
    }

    public boolean isHasAxesDerivedTickMajor() {
        return isHas("AxesDerivedTickMajor");
    }

    public void setHasAxesDerivedTickMajor(final boolean has) {
        setHas("AxesDerivedTickMajor", has);
    }


    public boolean isAxesDerivedTickMinorSelected() {
        return isSelected("AxesDerivedTickMinor");
    }

    public void setAxesDerivedTickMinorSelected(final boolean selected) {
        setSelected("AxesDerivedTickMinor", selected);
    }

    /**
     * kBundles[23]; mHas holds only names passed to setHas with true.
     */
    public boolean isHasAxesDerivedTickMinor() {
        return isHas("AxesDerivedTickMinor");
    }

    public void setHasAxesDerivedTickMinor(final boolean has) {
        setHas("AxesDerivedTickMinor", has);
    }


    /**
     * kBundles[24]; true only when the key is in mSelected and in mHas.
     */
    public boolean isAxesDerivedDisplaySelected() {
        return isSelected("AxesDerivedDisplay");
    }

    public void setAxesDerivedDisplaySelected(final boolean selected) {
        setSelected("AxesDerivedDisplay", selected);
    }

    public boolean isHasAxesDerivedDisplay() {
        return isHas("AxesDerivedDisplay");
    }

    public void setHasAxesDerivedDisplay(final boolean has) {
        setHas("AxesDerivedDisplay", has);
    }


    public boolean isAxesDerivedGridMajorSelected() {
        return isSelected("AxesDerivedGridMajor");
    }

    public void setAxesDerivedGridMajorSelected(final boolean selected) {
        setSelected("AxesDerivedGridMajor", selected);
    }

    public boolean isHasAxesDerivedGridMajor() {
        return isHas("AxesDerivedGridMajor");
    }

    /**
     * kBundles[25]; setting has to false does not clear the choice.
     */
    public void setHasAxesDerivedGridMajor(final boolean has) {
        setHas("AxesDerivedGridMajor", has);
    }


    /**
     * kBundles[26]; after setAllSelected this turns true as soon as presence is marked.
     */
    public boolean isAxesDerivedGridMinorSelected() {
        return isSelected("AxesDerivedGridMinor");
    }

    public void setAxesDerivedGridMinorSelected(final boolean selected) {
        setSelected("AxesDerivedGridMinor", selected);
    }

    public boolean isHasAxesDerivedGridMinor() {
        return isHas("AxesDerivedGridMinor");
    }

    public void setHasAxesDerivedGridMinor(final boolean has) {
        setHas("AxesDerivedGridMinor", has);
    }


    public boolean isAxesDerivedTickLabelDisplaySelected() {
        return isSelected("AxesDerivedTickLabelDisplay");
    }

    /**
     * kBundles[27]; a choice made before presence is known is kept in mSelected until the dialog's
     * Continue clears it.
     */
    public void setAxesDerivedTickLabelDisplaySelected(final boolean selected) {
        setSelected("AxesDerivedTickLabelDisplay", selected);
    }

    public boolean isHasAxesDerivedTickLabelDisplay() {
        return isHas("AxesDerivedTickLabelDisplay");
    }

    public void setHasAxesDerivedTickLabelDisplay(final boolean has) {
        setHas("AxesDerivedTickLabelDisplay", has);
    }


    public boolean isAxesDerivedTickLabelFormatSelected() {
        return isSelected("AxesDerivedTickLabelFormat");
    }

    public void setAxesDerivedTickLabelFormatSelected(final boolean selected) {
        setSelected("AxesDerivedTickLabelFormat", selected);
    }

    /**
     * kBundles[28], the last AxesDerived name.
     */
    public boolean isHasAxesDerivedTickLabelFormat() {
        return isHas("AxesDerivedTickLabelFormat");
    }

    public void setHasAxesDerivedTickLabelFormat(final boolean has) {
        setHas("AxesDerivedTickLabelFormat", has);
    }


    /**
     * kBundles[29]; the category names run from here to index 37, including CategorySorting at 30,
     * whose key has no Axes prefix.
     */
    public boolean isAxesCategoryLocationSelected() {
        return isSelected("AxesCategoryLocation");
    }

    public void setAxesCategoryLocationSelected(final boolean selected) {
        setSelected("AxesCategoryLocation", selected);
    }

    public boolean isHasAxesCategoryLocation() {
        return isHas("AxesCategoryLocation");
    }

    public void setHasAxesCategoryLocation(final boolean has) {
        setHas("AxesCategoryLocation", has);
    }


    public boolean isCategorySortingSelected() {
        return isSelected("CategorySorting");
    }

    /**
     * kBundles[30]; the literal is CategorySorting, so a token reading AxesCategorySorting would
     * not match this key.
     */
    public void setCategorySortingSelected(final boolean selected) {
        setSelected("CategorySorting", selected);
    }

    public boolean isHasCategorySorting() {
        return isHas("CategorySorting");
    }

    public void setHasCategorySorting(final boolean has) {
        setHas("CategorySorting", has);
    }


    public boolean isAxesCategoryCollapseSelected() {
        return isSelected("AxesCategoryCollapse");
    }

    public void setAxesCategoryCollapseSelected(final boolean selected) {
        setSelected("AxesCategoryCollapse", selected);
    }

    /**
     * kBundles[31]; reports presence regardless of the user's choice.
     */
    public boolean isHasAxesCategoryCollapse() {
        return isHas("AxesCategoryCollapse");
    }

    public void setHasAxesCategoryCollapse(final boolean has) {
        setHas("AxesCategoryCollapse", has);
    }


    /**
     * kBundles[32]; false unless the key is in both sets.
     */
    public boolean isAxesCategoryExclusionSelected() {
        return isSelected("AxesCategoryExclusion");
    }

    public void setAxesCategoryExclusionSelected(final boolean selected) {
        setSelected("AxesCategoryExclusion", selected);
    }

    public boolean isHasAxesCategoryExclusion() {
        return isHas("AxesCategoryExclusion");
    }

    public void setHasAxesCategoryExclusion(final boolean has) {
        setHas("AxesCategoryExclusion", has);
    }


    public boolean isAxesCategoryTickDisplaySelected() {
        return isSelected("AxesCategoryTickDisplay");
    }

    public void setAxesCategoryTickDisplaySelected(final boolean selected) {
        setSelected("AxesCategoryTickDisplay", selected);
    }

    public boolean isHasAxesCategoryTickDisplay() {
        return isHas("AxesCategoryTickDisplay");
    }

    /**
     * kBundles[33]; adding the same name again leaves mHas unchanged.
     */
    public void setHasAxesCategoryTickDisplay(final boolean has) {
        setHas("AxesCategoryTickDisplay", has);
    }


    /**
     * kBundles[34]; a separate key from the scale and derived axis titles at 17 and 21.
     */
    public boolean isAxesCategoryAxisTitleSelected() {
        return isSelected("AxesCategoryAxisTitle");
    }

    public void setAxesCategoryAxisTitleSelected(final boolean selected) {
        setSelected("AxesCategoryAxisTitle", selected);
    }

    public boolean isHasAxesCategoryAxisTitle() {
        return isHas("AxesCategoryAxisTitle");
    }

    public void setHasAxesCategoryAxisTitle(final boolean has) {
        setHas("AxesCategoryAxisTitle", has);
    }


    public boolean isAxesCategoryTickLabelSelected() {
        return isSelected("AxesCategoryTickLabel");
    }

    /**
     * kBundles[35]; the choice alone does not make isAxesCategoryTickLabelSelected true.
     */
    public void setAxesCategoryTickLabelSelected(final boolean selected) {
        setSelected("AxesCategoryTickLabel", selected);
    }

    public boolean isHasAxesCategoryTickLabel() {
        return isHas("AxesCategoryTickLabel");
    }

    public void setHasAxesCategoryTickLabel(final boolean has) {
        setHas("AxesCategoryTickLabel", has);
    }


    public boolean isAxesCategoryMarginSelected() {
        return isSelected("AxesCategoryMargin");
    }

    public void setAxesCategoryMarginSelected(final boolean selected) {
        setSelected("AxesCategoryMargin", selected);
    }

    /**
     * kBundles[36]; reads mHas only.
     */
    public boolean isHasAxesCategoryMargin() {
        return isHas("AxesCategoryMargin");
    }

    public void setHasAxesCategoryMargin(final boolean has) {
        setHas("AxesCategoryMargin", has);
    }


    /**
     * kBundles[37], the last category name; the six ValueLabel names follow at 38 to 43.
     */
    public boolean isAxesCategoryGridsSelected() {
        return isSelected("AxesCategoryGrids");
    }

    public void setAxesCategoryGridsSelected(final boolean selected) {
        setSelected("AxesCategoryGrids", selected);
    }

    public boolean isHasAxesCategoryGrids() {
        return isHas("AxesCategoryGrids");
    }

    public void setHasAxesCategoryGrids(final boolean has) {
        setHas("AxesCategoryGrids", has);
    }


    public boolean isValueLabelFontStyleSelected() {
        return isSelected("ValueLabelFontStyle");
    }

    public void setValueLabelFontStyleSelected(final boolean selected) {
        setSelected("ValueLabelFontStyle", selected);
    }

    public boolean isHasValueLabelFontStyle() {
        return isHas("ValueLabelFontStyle");
    }

    /**
     * kBundles[38]; marking presence here does not choose the bundle.
     */
    public void setHasValueLabelFontStyle(final boolean has) {
        setHas("ValueLabelFontStyle", has);
    }


    /**
     * kBundles[39]; true only when this key was both marked present and chosen.
     */
    public boolean isValueLabelColorSelected() {
        return isSelected("ValueLabelColor");
    }

    public void setValueLabelColorSelected(final boolean selected) {
        setSelected("ValueLabelColor", selected);
    }

    public boolean isHasValueLabelColor() {
        return isHas("ValueLabelColor");
    }

    public void setHasValueLabelColor(final boolean has) {
        setHas("ValueLabelColor", has);
    }


    public boolean isValueLabelDisplaySelected() {
        return isSelected("ValueLabelDisplay");
    }

    /**
     * kBundles[40]; false removes only this name from mSelected, leaving the other ValueLabel keys
     * as they were.
     */
    public void setValueLabelDisplaySelected(final boolean selected) {
        setSelected("ValueLabelDisplay", selected);
    }

    public boolean isHasValueLabelDisplay() {
        return isHas("ValueLabelDisplay");
    }

    public void setHasValueLabelDisplay(final boolean has) {
        setHas("ValueLabelDisplay", has);
    }


    public boolean isValueLabelPositionSelected() {
        return isSelected("ValueLabelPosition");
    }

    public void setValueLabelPositionSelected(final boolean selected) {
        setSelected("ValueLabelPosition", selected);
    }

    /**
     * kBundles[41]; answered from mHas alone.
     */
    public boolean isHasValueLabelPosition() {
        return isHas("ValueLabelPosition");
    }

    public void setHasValueLabelPosition(final boolean has) {
        setHas("ValueLabelPosition", has);
    }


    /**
     * kBundles[42]; after setAllSelected the result follows mHas for this key.
     */
    public boolean isValueLabelContentSelected() {
        return isSelected("ValueLabelContent");
    }

    public void setValueLabelContentSelected(final boolean selected) {
        setSelected("ValueLabelContent", selected);
    }

    public boolean isHasValueLabelContent() {
        return isHas("ValueLabelContent");
    }

    public void setHasValueLabelContent(final boolean has) {
        setHas("ValueLabelContent", has);
    }


    public boolean isValueLabelFormatSelected() {
        return isSelected("ValueLabelFormat");
    }

    public void setValueLabelFormatSelected(final boolean selected) {
        setSelected("ValueLabelFormat", selected);
    }

    public boolean isHasValueLabelFormat() {
        return isHas("ValueLabelFormat");
    }

    /**
     * kBundles[43], the last ValueLabel name; the five Optional line names follow at 44 to 48.
     */
    public void setHasValueLabelFormat(final boolean has) {
        setHas("ValueLabelFormat", has);
    }


    /**
     * kBundles[44]; like every selected-accessor, needs presence as well as a choice.
     */
    public boolean isOptionalFitLinesSelected() {
        return isSelected("OptionalFitLines");
    }

    public void setOptionalFitLinesSelected(final boolean selected) {
        setSelected("OptionalFitLines", selected);
    }

    public boolean isHasOptionalFitLines() {
        return isHas("OptionalFitLines");
    }

    public void setHasOptionalFitLines(final boolean has) {
        setHas("OptionalFitLines", has);
    }


    public boolean isOptionalInterpolationLinesSelected() {
        return isSelected("OptionalInterpolationLines");
    }

    /**
     * kBundles[45]; choosing is recorded even while the chart lacks the bundle.
     */
    public void setOptionalInterpolationLinesSelected(final boolean selected) {
        setSelected("OptionalInterpolationLines", selected);
    }

    public boolean isHasOptionalInterpolationLines() {
        return isHas("OptionalInterpolationLines");
    }

    public void setHasOptionalInterpolationLines(final boolean has) {
        setHas("OptionalInterpolationLines", has);
    }


    public boolean isOptionalNormalCurvesSelected() {
        return isSelected("OptionalNormalCurves");
    }

    public void setOptionalNormalCurvesSelected(final boolean selected) {
        setSelected("OptionalNormalCurves", selected);
    }

    /**
     * kBundles[46]; true after setHasOptionalNormalCurves(true), whatever the choice.
     */
    public boolean isHasOptionalNormalCurves() {
        return isHas("OptionalNormalCurves");
    }

    public void setHasOptionalNormalCurves(final boolean has) {
        setHas("OptionalNormalCurves", has);
    }


    /**
     * kBundles[47]; this key's flags are kept in the two sets, apart from the
     * SaveOptionalReferenceLines object held in mReferenceLine.
     */
    public boolean isOptionalReferenceLinesSelected() {
        return isSelected("OptionalReferenceLines");
    }

    public void setOptionalReferenceLinesSelected(final boolean selected) {
        setSelected("OptionalReferenceLines", selected);
    }

    public boolean isHasOptionalReferenceLines() {
        return isHas("OptionalReferenceLines");
    }

    public void setHasOptionalReferenceLines(final boolean has) {
        setHas("OptionalReferenceLines", has);
    }


    public boolean isOptionalProjectionLinesSelected() {
        return isSelected("OptionalProjectionLines");
    }

    public void setOptionalProjectionLinesSelected(final boolean selected) {
        setSelected("OptionalProjectionLines", selected);
    }

    public boolean isHasOptionalProjectionLines() {
        return isHas("OptionalProjectionLines");
    }

    /**
     * kBundles[48], the last Optional name; false removes it from mHas, so
     * isOptionalProjectionLinesSelected then reads false.
     */
    public void setHasOptionalProjectionLines(final boolean has) {
        setHas("OptionalProjectionLines", has);
    }


    /**
     * kBundles[49]; both conditions must hold before this returns true.
     */
    public boolean isErrorBarSettingSelected() {
        return isSelected("ErrorBarSetting");
    }

    public void setErrorBarSettingSelected(final boolean selected) {
        setSelected("ErrorBarSetting", selected);
    }

    public boolean isHasErrorBarSetting() {
        return isHas("ErrorBarSetting");
    }

    public void setHasErrorBarSetting(final boolean has) {
        setHas("ErrorBarSetting", has);
    }


    public boolean isHistogramBinningSelected() {
        return isSelected("HistogramBinning");
    }

    public void setHistogramBinningSelected(final boolean selected) {
        setSelected("HistogramBinning", selected);
    }

    public boolean isHasHistogramBinning() {
        return isHas("HistogramBinning");
    }

    /**
     * kBundles[50]; the setter touches mHas only.
     */
    public void setHasHistogramBinning(final boolean has) {
        setHas("HistogramBinning", has);
    }


    /**
     * kBundles[51], followed by LegendsOrder at 52.
     */
    public boolean isLegendsShowHideSelected() {
        return isSelected("LegendsShowHide");
    }

    public void setLegendsShowHideSelected(final boolean selected) {
        setSelected("LegendsShowHide", selected);
    }

    public boolean isHasLegendsShowHide() {
        return isHas("LegendsShowHide");
    }

    public void setHasLegendsShowHide(final boolean has) {
        setHas("LegendsShowHide", has);
    }


    public boolean isLegendsOrderSelected() {
        return isSelected("LegendsOrder");
    }

    /**
     * kBundles[52]; unaffected by the LegendsShowHide entry, since each key is stored on its own.
     */
    public void setLegendsOrderSelected(final boolean selected) {
        setSelected("LegendsOrder", selected);
    }

    public boolean isHasLegendsOrder() {
        return isHas("LegendsOrder");
    }

    public void setHasLegendsOrder(final boolean has) {
        setHas("LegendsOrder", has);
    }


    /**
     * kBundles[53], the first of the Panel names at 53 to 55.
     */
    public boolean isPanelWrappingSelected() {
        return isSelected("PanelWrapping");
    }

    public void setPanelWrappingSelected(final boolean selected) {
        setSelected("PanelWrapping", selected);
    }

    public boolean isHasPanelWrapping() {
        return isHas("PanelWrapping");
    }

    public void setHasPanelWrapping(final boolean has) {
        setHas("PanelWrapping", has);
    }


    public boolean isPanelMirroringSelected() {
        return isSelected("PanelMirroring");
    }

    public void setPanelMirroringSelected(final boolean selected) {
        setSelected("PanelMirroring", selected);
    }

    /**
     * kBundles[54]; reads presence only.
     */
    public boolean isHasPanelMirroring() {
        return isHas("PanelMirroring");
    }

    public void setHasPanelMirroring(final boolean has) {
        setHas("PanelMirroring", has);
    }


    public boolean isPanelSpacingSelected() {
        return isSelected("PanelSpacing");
    }

    public void setPanelSpacingSelected(final boolean selected) {
        setSelected("PanelSpacing", selected);
    }

    public boolean isHasPanelSpacing() {
        return isHas("PanelSpacing");
    }

    /**
     * kBundles[55], the last Panel name; passing true again when already present changes nothing.
     */
    public void setHasPanelSpacing(final boolean has) {
        setHas("PanelSpacing", has);
    }


    public boolean isTextXAxisTitleSelected() {
        return isSelected("TextXAxisTitle");
    }

    public void setTextXAxisTitleSelected(final boolean selected) {
        setSelected("TextXAxisTitle", selected);
    }

    /**
     * The has-accessors for the key TextXAxisTitle, kBundles[56], are named isHasXAxisTextTitle
     * and setHasXAxisTextTitle, with a word order that differs from the key.
     */
    public boolean isHasXAxisTextTitle() {
        return isHas("TextXAxisTitle");
    }

    public void setHasXAxisTextTitle(final boolean has) {
        setHas("TextXAxisTitle", has);
    }


    public boolean isTextYAxisTitleSelected() {
        return isSelected("TextYAxisTitle");
    }

    /**
     * kBundles[57]; the matching has-accessors are isHasYAxisTextTitle and setHasYAxisTextTitle.
     */
    public void setTextYAxisTitleSelected(final boolean selected) {
        setSelected("TextYAxisTitle", selected);
    }

    public boolean isHasYAxisTextTitle() {
        return isHas("TextYAxisTitle");
    }

    public void setHasYAxisTextTitle(final boolean has) {
        setHas("TextYAxisTitle", has);
    }


    public boolean isTextZAxisTitleSelected() {
        return isSelected("TextZAxisTitle");
    }

    public void setTextZAxisTitleSelected(final boolean selected) {
        setSelected("TextZAxisTitle", selected);
    }

    public boolean isHasZAxisTextTitle() {
        return isHas("TextZAxisTitle");
    }

    /**
     * kBundles[58]; setHasZAxisTextTitle writes the key TextZAxisTitle in mHas, the same key that
     * isTextZAxisTitleSelected checks.
     */
    public void setHasZAxisTextTitle(final boolean has) {
        setHas("TextZAxisTitle", has);
    }


    /**
     * kBundles[59], the first of the fifteen Styles names at 59 to 73.
     */
    public boolean isStylesTextFormatSelected() {
        return isSelected("StylesTextFormat");
    }

    public void setStylesTextFormatSelected(final boolean selected) {
        setSelected("StylesTextFormat", selected);
    }

    public boolean isHasStylesTextFormat() {
        return isHas("StylesTextFormat");
    }

    public void setHasStylesTextFormat(final boolean has) {
        setHas("StylesTextFormat", has);
    }


    public boolean isStylesNonDataFillSelected() {
        return isSelected("StylesNonDataFill");
    }

    public void setStylesNonDataFillSelected(final boolean selected) {
        setSelected("StylesNonDataFill", selected);
    }

    public boolean isHasStylesNonDataFill() {
        return isHas("StylesNonDataFill");
    }

    /**
     * kBundles[60]; marks presence only, leaving the choice as it was.
     */
    public void setHasStylesNonDataFill(final boolean has) {
        setHas("StylesNonDataFill", has);
    }


    /**
     * kBundles[61]; true only when chosen and present.
     */
    public boolean isStylesNonDataLineSelected() {
        return isSelected("StylesNonDataLine");
    }

    public void setStylesNonDataLineSelected(final boolean selected) {
        setSelected("StylesNonDataLine", selected);
    }

    public boolean isHasStylesNonDataLine() {
        return isHas("StylesNonDataLine");
    }

    public void setHasStylesNonDataLine(final boolean has) {
        setHas("StylesNonDataLine", has);
    }


    public boolean isStylesNonDataBackplaneSelected() {
        return isSelected("StylesNonDataBackplane");
    }

    public void setStylesNonDataBackplaneSelected(final boolean selected) {
        setSelected("StylesNonDataBackplane", selected);
    }

    /**
     * kBundles[62]; reads mHas alone.
     */
    public boolean isHasStylesNonDataBackplane() {
        return isHas("StylesNonDataBackplane");
    }

    public void setHasStylesNonDataBackplane(final boolean has) {
        setHas("StylesNonDataBackplane", has);
    }


    public boolean isStylesNonDataWireframeSelected() {
        return isSelected("StylesNonDataWireframe");
    }

    /**
     * kBundles[63]; a choice made here survives a later setHasStylesNonDataWireframe(false) in
     * mSelected.
     */
    public void setStylesNonDataWireframeSelected(final boolean selected) {
        setSelected("StylesNonDataWireframe", selected);
    }

    public boolean isHasStylesNonDataWireframe() {
        return isHas("StylesNonDataWireframe");
    }

    public void setHasStylesNonDataWireframe(final boolean has) {
        setHas("StylesNonDataWireframe", has);
    }


    /**
     * kBundles[64], the first of the StylesData names, which run to index 73.
     */
    public boolean isStylesDataSimpleSelected() {
        return isSelected("StylesDataSimple");
    }

    public void setStylesDataSimpleSelected(final boolean selected) {
        setSelected("StylesDataSimple", selected);
    }

    public boolean isHasStylesDataSimple() {
        return isHas("StylesDataSimple");
    }

    public void setHasStylesDataSimple(final boolean has) {
        setHas("StylesDataSimple", has);
    }


    public boolean isStylesDataMarkerSelected() {
        return isSelected("StylesDataMarker");
    }

    public void setStylesDataMarkerSelected(final boolean selected) {
        setSelected("StylesDataMarker", selected);
    }

    public boolean isHasStylesDataMarker() {
        return isHas("StylesDataMarker");
    }

    /**
     * kBundles[65]; presence is stored once, however often true is passed.
     */
    public void setHasStylesDataMarker(final boolean has) {
        setHas("StylesDataMarker", has);
    }


    /**
     * kBundles[66]; false unless both sets hold the key.
     */
    public boolean isStylesDataBarWidthSelected() {
        return isSelected("StylesDataBarWidth");
    }

    public void setStylesDataBarWidthSelected(final boolean selected) {
        setSelected("StylesDataBarWidth", selected);
    }

    public boolean isHasStylesDataBarWidth() {
        return isHas("StylesDataBarWidth");
    }

    public void setHasStylesDataBarWidth(final boolean has) {
        setHas("StylesDataBarWidth", has);
    }


    public boolean isStylesDataBoxplotSelected() {
        return isSelected("StylesDataBoxplot");
    }

    public void setStylesDataBoxplotSelected(final boolean selected) {
        setSelected("StylesDataBoxplot", selected);
    }

    /**
     * kBundles[67]; answered from mHas alone.
     */
    public boolean isHasStylesDataBoxplot() {
        return isHas("StylesDataBoxplot");
    }

    public void setHasStylesDataBoxplot(final boolean has) {
        setHas("StylesDataBoxplot", has);
    }


    public boolean isStylesDataDepthShadowSelected() {
        return isSelected("StylesDataDepthShadow");
    }

    /**
     * kBundles[68]; false removes the choice from mSelected only.
     */
    public void setStylesDataDepthShadowSelected(final boolean selected) {
        setSelected("StylesDataDepthShadow", selected);
    }

    public boolean isHasStylesDataDepthShadow() {
        return isHas("StylesDataDepthShadow");
    }

    public void setHasStylesDataDepthShadow(final boolean has) {
        setHas("StylesDataDepthShadow", has);
    }


    public boolean isStylesDataRotationSelected() {
        return isSelected("StylesDataRotation");
    }

    public void setStylesDataRotationSelected(final boolean selected) {
        setSelected("StylesDataRotation", selected);
    }

    public boolean isHasStylesDataRotation() {
        return isHas("StylesDataRotation");
    }

    /**
     * kBundles[69]; removing presence makes the selected-accessor false even if the bundle is
     * still chosen.
     */
    public void setHasStylesDataRotation(final boolean has) {
        setHas("StylesDataRotation", has);
    }


    /**
     * kBundles[70]; after setAllSelected this becomes true once presence is set.
     */
    public boolean isStylesDataPiePositionSelected() {
        return isSelected("StylesDataPiePosition");
    }

    public void setStylesDataPiePositionSelected(final boolean selected) {
        setSelected("StylesDataPiePosition", selected);
    }

    public boolean isHasStylesDataPiePosition() {
        return isHas("StylesDataPiePosition");
    }

    public void setHasStylesDataPiePosition(final boolean has) {
        setHas("StylesDataPiePosition", has);
    }


    public boolean isStylesDataPieExplodedSelected() {
        return isSelected("StylesDataPieExploded");
    }

    /**
     * kBundles[71]; a separate key from StylesDataPiePosition, so each is chosen on its own.
     */
    public void setStylesDataPieExplodedSelected(final boolean selected) {
        setSelected("StylesDataPieExploded", selected);
    }

    public boolean isHasStylesDataPieExploded() {
        return isHas("StylesDataPieExploded");
    }

    public void setHasStylesDataPieExploded(final boolean has) {
        setHas("StylesDataPieExploded", has);
    }


    public boolean isStylesDataGroupSelected() {
        return isSelected("StylesDataGroup");
    }

    public void setStylesDataGroupSelected(final boolean selected) {
        setSelected("StylesDataGroup", selected);
    }

    /**
     * kBundles[72]; reads presence only.
     */
    public boolean isHasStylesDataGroup() {
        return isHas("StylesDataGroup");
    }

    public void setHasStylesDataGroup(final boolean has) {
        setHas("StylesDataGroup", has);
    }


    /**
     * kBundles[73], the last Styles name; needs both sets, like the others.
     */
    public boolean isStylesDataSpikesSelected() {
        return isSelected("StylesDataSpikes");
    }

    public void setStylesDataSpikesSelected(final boolean selected) {
        setSelected("StylesDataSpikes", selected);
    }

    public boolean isHasStylesDataSpikes() {
        return isHas("StylesDataSpikes");
    }

    public void setHasStylesDataSpikes(final boolean has) {
        setHas("StylesDataSpikes", has);
    }


    /**
     * kBundles[74]; true when the key is in both mSelected and mHas.
     */
    public boolean isScatterplotPointBinningSelected() {
        return isSelected("ScatterplotPointBinning");
    }

    public void setScatterplotPointBinningSelected(final boolean selected) {
        setSelected("ScatterplotPointBinning", selected);
    }

    public boolean isHasScatterplotPointBinning() {
        return isHas("ScatterplotPointBinning");
    }

    public void setHasScatterplotPointBinning(final boolean has) {
        setHas("ScatterplotPointBinning", has);
    }


    /**
     * ChartsDiagonal is kBundles[75], the last of the 76 names and the last key the dialog's clear
     * loop visits.
     */
    public boolean isChartsDiagonalSelected() {
        return isSelected("ChartsDiagonal");
    }

    public void setChartsDiagonalSelected(final boolean selected) {
        setSelected("ChartsDiagonal", selected);
    }

    public boolean isHasChartsDiagonal() {
        return isHas("ChartsDiagonal");
    }

    /**
     * Marks presence of the last bundle; isChartsDiagonalSelected stays false until it is also
     * chosen.
     */
    public void setHasChartsDiagonal(final boolean has) {
        setHas("ChartsDiagonal", has);
    }

}
