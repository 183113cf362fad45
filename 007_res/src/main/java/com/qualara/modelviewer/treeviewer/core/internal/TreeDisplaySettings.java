/*
 * Holds every display setting of a tree with its default, together with one custom-settings object
 * and one date-settings object. Callers reach those two objects through this class's getters and
 * change them in place. Most setters store the value as given. Only the view type, orientation and
 * zoom are range-checked, and out-of-range values leave the old value. Lookups by variable name
 * first try the per-variable map and then fall back to the global value that is current at call
 * time. The package-visible precision fields are read directly by NodeBox when it formats numbers.
 */
package com.qualara.modelviewer.treeviewer.core.internal;

import com.qualara.modelviewer.treeviewer.core.external.ITreeCustomSettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDateSettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The display settings of a tree, with their defaults.
 */
public class TreeDisplaySettings implements ITreeDisplaySettings {

    /** Category colors used until a color is set for a category, by category index. */
    static final Color[] DEFAULT_CATEGORY_COLORS = {Color.blue, Color.red, Color.green, Color.magenta,
                                                   Color.yellow, Color.cyan, Color.orange, Color.pink};

    /**
     * Created once. The getters return these same instances, so changes made through them apply to
     * this settings object.
     */
    private final CustomSettings mCustomSettings = new CustomSettings();
    private final DateSettings mDateSettings = new DateSettings();

    private byte mViewType = VIEW_TABLE;
    private byte mOrientation = ORIENTATION_TOP_DOWN;
    /**
     * In percent, so 100 is actual size.
     */
    private int mZoomFactor = 100;
    private Font mFont;
    private Font mLegendFont;
    private Paint mTreeBkndPaint = Color.white;
    private Paint mNodeBkndPaint = Color.white;
    private Color mTreeColor = Color.black;
    private Color mNodeBorderColor = Color.black;
    private Color mLinkColor = Color.black;
    private Color mInteriorTextColor = Color.black;
    private Color mExteriorTextColor = Color.black;
    /**
     * An opaque light gray. NodeBox draws it, since it only skips null or fully transparent Color
     * highlights.
     */
    private Paint mHighlightPaint = new Color(192, 192, 192, 255);
    /**
     * Category name to the paint set for it. A category without an entry falls back to a default
     * color by index.
     */
    private final Map mCatPaints = new HashMap();
    /**
     * The single bar of a regression node is drawn in this dark green until another paint is set.
     */
    private Paint mGraphPaint = new Color(0, 128, 0);

    /**
     * Decimal places used by NodeBox: 1 for percentages, and 3 for predicted values, means and
     * standard deviations.
     */
    int mPrecisionPercent = 1;
    int mPrecisionPredicted = 3;
    int mPrecisionMean = 3;
    int mPrecisionStdDev = 3;
    int mPrecisionEffect = 2;
    int mPrecisionStatistics = 3;
    /**
     * The global range precision. It is used for any variable without its own entry in
     * mRangePrecisions.
     */
    int mPrecisionRange = 2;
    private final Map mRangePrecisions = new HashMap();
    /**
     * Variable name to a FORMAT_ byte. Variables without an entry read as FORMAT_NUMBER.
     */
    private final Map mVariableFormats = new HashMap();

    /**
     * @param fontName the family of the default font
     */
    public TreeDisplaySettings(String fontName) {
        // The default font is plain, 11 points, in the given family.
        mFont = new Font(fontName, Font.PLAIN, 11);
        // The legend font starts as the same font. A later setFont does not change it.
        mLegendFont = mFont;
    }

    public ITreeCustomSettings getCustomSettings() {
        return mCustomSettings;
    }

    public ITreeDateSettings getDateSettings() {
        return mDateSettings;
    }

    public void setViewType(byte viewType) {
        // Only 1 to 3 are accepted. A value such as 0 or 4 is ignored and the previous view type
        // stays.
        if (viewType >= VIEW_TABLE && viewType <= VIEW_TABLE_AND_CHART) {
            mViewType = viewType;
        }
    }

    public byte getViewType() {
        return mViewType;
    }

    public void setOrientation(byte orientation) {
        // Orientations outside 1 to 3 are ignored, as with the view type.
        if (orientation >= ORIENTATION_TOP_DOWN && orientation <= ORIENTATION_LEFT_TO_RIGHT) {
            mOrientation = orientation;
        }
    }

    public byte getOrientation() {
        return mOrientation;
    }

    public void setZoomFactor(int factor) {
        // Zero or negative factors are ignored, so the zoom stays positive.
        if (factor > 0) {
            mZoomFactor = factor;
        }
    }

    public int getZoomFactor() {
        return mZoomFactor;
    }

    public void setFont(Font font) {
        // No check is made here. NodeBox derives its bold title font from whatever font is stored.
        mFont = font;
    }

    public Font getFont() {
        return mFont;
    }

    public void setLegendFont(Font font) {
        mLegendFont = font;
    }

    public Font getLegendFont() {
        return mLegendFont;
    }

    public void setTreeBkndPaint(Paint paint) {
        mTreeBkndPaint = paint;
    }

    public Paint getTreeBkndPaint() {
        return mTreeBkndPaint;
    }

    public void setNodeBkndPaint(Paint paint) {
        mNodeBkndPaint = paint;
    }

    public Paint getNodeBkndPaint() {
        return mNodeBkndPaint;
    }

    public void setTreeColor(Color color) {
        mTreeColor = color;
    }

    public Color getTreeColor() {
        return mTreeColor;
    }

    public void setNodeBorderColor(Color color) {
        mNodeBorderColor = color;
    }

    public Color getNodeBorderColor() {
        return mNodeBorderColor;
    }

    public void setLinkColor(Color color) {
        mLinkColor = color;
    }

    public Color getLinkColor() {
        return mLinkColor;
    }

    public void setInteriorNodeTextColor(Color color) {
        mInteriorTextColor = color;
    }

    public Color getInteriorNodeTextColor() {
        return mInteriorTextColor;
    }

    public void setExteriorNodeTextColor(Color color) {
        mExteriorTextColor = color;
    }

    public Color getExteriorNodeTextColor() {
        return mExteriorTextColor;
    }

    public void setDominantCategoryHighlightPaint(Paint paint) {
        mHighlightPaint = paint;
    }

    public Paint getDominantCategoryHighlightPaint() {
        return mHighlightPaint;
    }

    public void setCatPaint(String category, Paint paint) {
        mCatPaints.put(category, paint);
    }

    public Paint getCatPaint(String category) {
        // Returns null for a category that has no paint set. The index overload supplies a default
        // instead.
        return (Paint) mCatPaints.get(category);
    }

    /**
     * @return the paint of a category, or the default color of its index when none was set
     */
    Paint getCatPaint(String category, int index) {
        Paint paint = getCatPaint(category);
        // The index wraps over the eight defaults. Example: index 9 gives 9 % 8 = 1, which is red,
        // so category colors repeat after eight categories.
        return paint != null ? paint : DEFAULT_CATEGORY_COLORS[index % DEFAULT_CATEGORY_COLORS.length];
    }

    public void setGraphPaint(Paint paint) {
        mGraphPaint = paint;
    }

    public Paint getGraphPaint() {
        return mGraphPaint;
    }

    public void setPrecisionPercent(int precision) {
        mPrecisionPercent = precision;
    }

    public void setPrecisionPredicted(int precision) {
        mPrecisionPredicted = precision;
    }

    public int getPrecisionPredicted() {
        return mPrecisionPredicted;
    }

    public void setPrecisionMean(int precision) {
        mPrecisionMean = precision;
    }

    public void setPrecisionStdDev(int precision) {
        mPrecisionStdDev = precision;
    }

    public void setPrecisionEffect(int precision) {
        mPrecisionEffect = precision;
    }

    public void setPrecisionPredictorStatistics(int precision) {
        mPrecisionStatistics = precision;
    }

    public void setPrecisionPredictorRange(int precision) {
        mPrecisionRange = precision;
    }

    public void setPrecisionPredictorRange(String varName, int precision) {
        // A per-variable precision overrides the global one for that variable only.
        mRangePrecisions.put(varName, new Integer(precision));
    }

    int getPrecisionPredictorRange(String varName) {
        Integer precision = (Integer) mRangePrecisions.get(varName);
        // The fallback reads the global precision at call time, so changing the global later also
        // changes every variable without its own entry.
        return precision != null ? precision.intValue() : mPrecisionRange;
    }

    public void setVariableFormat(String varName, byte format) {
        // No check is made that the byte is one of the FORMAT_ constants.
        mVariableFormats.put(varName, new Byte(format));
    }

    public byte getVariableFormat(String varName) {
        Byte format = (Byte) mVariableFormats.get(varName);
        // A variable with no stored format reads as a plain number.
        return format != null ? format.byteValue() : FORMAT_NUMBER;
    }

    /**
     * Holds the label, statistics, wrapping and sort switches. The labels, legend, statistics,
     * mean and standard deviation are on by default. Friendlier ranges and all wrapping are off.
     */
    static class CustomSettings implements ITreeCustomSettings {
        private boolean mLegend = true;
        private boolean mUpperLabel = true;
        private boolean mLowerLabel = true;
        private boolean mStatistics = true;
        private boolean mFriendlierRanges = false;
        private boolean mMean = true;
        private boolean mStdDev = true;
        private boolean mUpperWrapping = false;
        /**
         * Upper and lower labels wrap, when switched on, at 1.5 times the node width.
         */
        private float mUpperWrappingFactor = 1.5f;
        private boolean mLowerWrapping = false;
        private float mLowerWrappingFactor = 1.5f;
        private boolean mCategoryWrapping = false;
        /**
         * The category-label wrap width in pixels, passed to TreeRenderer.wrap by NodeBox when
         * category wrapping is on.
         */
        private int mCategoryWrappingMaxWidth = 150;
        /**
         * Target categories are sorted by value ascending until another order is set.
         */
        private short mSortOrder = SORT_BY_VALUE_ASCENDING;

        public void showLegendTable(boolean show) {
            mLegend = show;
        }

        public boolean getLegendTableDisplayState() {
            return mLegend;
        }

        public void showUpperLabel(boolean show) {
            mUpperLabel = show;
        }

        public boolean getUpperLabelDisplayState() {
            return mUpperLabel;
        }

        public void showLowerLabel(boolean show) {
            mLowerLabel = show;
        }

        public boolean getLowerLabelDisplayState() {
            return mLowerLabel;
        }

        public void showBranchStatisticsLabel(boolean show) {
            mStatistics = show;
        }

        public boolean getShowPredictorStatistics() {
            return mStatistics;
        }

        public void showFriendlierRangeDisplay(boolean show) {
            mFriendlierRanges = show;
        }

        public boolean getFriendlierRangeDisplay() {
            return mFriendlierRanges;
        }

        public void showMean(boolean show) {
            mMean = show;
        }

        public boolean getMeanDisplayState() {
            return mMean;
        }

        public void showStdDev(boolean show) {
            mStdDev = show;
        }

        public boolean getStdDevDisplayState() {
            return mStdDev;
        }

        public void setUpperLabelWrapping(boolean wrap) {
            mUpperWrapping = wrap;
        }

        public boolean getUpperLabelWrapping() {
            return mUpperWrapping;
        }

        public void setUpperLabelWrappingFactor(float factor) {
            mUpperWrappingFactor = factor;
        }

        public float getUpperLabelWrappingFactor() {
            return mUpperWrappingFactor;
        }

        public void setLowerLabelWrapping(boolean wrap) {
            mLowerWrapping = wrap;
        }

        public boolean getLowerLabelWrapping() {
            return mLowerWrapping;
        }

        public void setLowerLabelWrappingFactor(float factor) {
            mLowerWrappingFactor = factor;
        }

        public float getLowerLabelWrappingFactor() {
            return mLowerWrappingFactor;
        }

        public void setCategoryLabelWrapping(boolean wrap) {
            mCategoryWrapping = wrap;
        }

        public boolean getCategoryLabelWrapping() {
            return mCategoryWrapping;
        }

        public void setCategoryLabelWrappingMaxWidth(int width) {
            mCategoryWrappingMaxWidth = width;
        }

        public int getCategoryLabelWrappingMaxWidth() {
            return mCategoryWrappingMaxWidth;
        }

        public void setSortOrderTargetCategories(short order) {
            // Stored without checking. NodeBox.sortedCategories treats any value other than the
            // four sort orders and SORT_NONE as value ascending.
            mSortOrder = order;
        }

        public short getSortOrderTargetCategories() {
            return mSortOrder;
        }
    }

    static class DateSettings implements ITreeDateSettings {
        /**
         * Both global formats start as null, so a lookup with no per-variable entry returns null
         * until a format is set.
         */
        private DateFormat mDateFormat = null;
        private DateFormat mDurationFormat = null;
        /**
         * Per-variable formats, keyed by variable name. They are checked before the global format.
         */
        private final Map mDateFormats = new HashMap();
        private final Map mDurationFormats = new HashMap();

        public void setDateFormat(DateFormat format) {
            mDateFormat = format;
        }

        public void setDateFormat(String varName, DateFormat format) {
            mDateFormats.put(varName, format);
        }

        public void setDurationFormat(DateFormat format) {
            mDurationFormat = format;
        }

        public void setDurationFormat(String varName, DateFormat format) {
            mDurationFormats.put(varName, format);
        }

        public DateFormat getDateFormat(String varName) {
            DateFormat format = (DateFormat) mDateFormats.get(varName);
            // Storing null for a variable has the same effect as no entry: the lookup falls back
            // to the global format.
            return format != null ? format : mDateFormat;
        }

        public DateFormat getDurationFormat(String varName) {
            DateFormat format = (DateFormat) mDurationFormats.get(varName);
            // Durations resolve the same way as dates: the variable's own format first, then the
            // global one, else null.
            return format != null ? format : mDurationFormat;
        }
    }
}
