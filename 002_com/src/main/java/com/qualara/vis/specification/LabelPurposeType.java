package com.qualara.vis.specification;

/**
 * Enumerated type defining the footnotes and titles associated with a graphic.
 *
 */
public final class LabelPurposeType extends EnumeratedType {
    // title/footnote types:
    public static final LabelPurposeType TITLE =
       new LabelPurposeType("title");
    public static final LabelPurposeType SUB_TITLE =
       new LabelPurposeType("subTitle");
    public static final LabelPurposeType SUB_SUB_TITLE =
       new LabelPurposeType("subSubTitle");
    public static final LabelPurposeType FOOTNOTE =
       new LabelPurposeType("footnote");
    public static final LabelPurposeType SUB_FOOTNOTE =
       new LabelPurposeType("subFootnote");
    public static final LabelPurposeType SUB_SUB_FOOTNOTE =
       new LabelPurposeType("subSubFootnote");
    public static final LabelPurposeType LAYER =
       new LabelPurposeType("layer");
    // a title made automatically from the variables it describes:
    public static final LabelPurposeType AUTO =
       new LabelPurposeType("auto");

    private LabelPurposeType(String type) {
        super(type);
    }
    /**
     * Checks only whether the string names one of the constants declared in this class.
     */
    public static boolean contains(String type) {
       return EnumeratedType.contains(LabelPurposeType.class, type);
    }

    /**
     * Is this label purpose a footnote?
     */
    public static boolean isFootnote(LabelPurposeType lpType) {
       if (lpType == null) {
           return false;
       }
       // Identity comparison works because the constructor is private, so only these constants
       // exist.
       return (lpType == FOOTNOTE || lpType == SUB_FOOTNOTE || lpType == SUB_SUB_FOOTNOTE);
    }

    /**
     * Is this label purpose a title?
     */
    public static boolean isTitle(LabelPurposeType lpType) {
        if (lpType == null) {
            return false;
        }
        // LAYER counts as a title, not a footnote.
        return (lpType == TITLE || lpType == SUB_TITLE || lpType == SUB_SUB_TITLE || lpType == LAYER);
    }

    /**
     * Get the title/footnote level of the given label purpose, or -1 if it has none.
     */
    public static int getLevel(LabelPurposeType lpType) {
        // Titles and footnotes share levels 0 to 2 by depth; LAYER is 3; null or any other value
        // gives -1.
        int level = -1;
        if (lpType == TITLE || lpType == FOOTNOTE) {
            level = 0;
        }
        else if (lpType == SUB_TITLE || lpType == SUB_FOOTNOTE) {
            level = 1;
        }
        else if (lpType == SUB_SUB_TITLE || lpType == SUB_SUB_FOOTNOTE) {
            level = 2;
        }
        else if (lpType == LAYER) {
            level = 3;
        }
        return level;
    }
    public static LabelPurposeType get(String lpType) {
       return EnumeratedType.get(lpType, LabelPurposeType.class);
    }
}
