/*
 * Checks the static classifiers of LabelPurposeType against every purpose except AUTO, plus null.
 * Each test lists the three footnote levels, the three title levels and LAYER.
 */
package com.qualara.vis.specification;

import junit.framework.TestCase;

public class LabelPurposeTypeTest extends TestCase {
    /**
     * Only the three footnote purposes count as footnotes; LAYER does not.
     */
    public void testIsFootnote() {
        assertTrue(LabelPurposeType.isFootnote(LabelPurposeType.FOOTNOTE));
        assertTrue(LabelPurposeType.isFootnote(LabelPurposeType.SUB_FOOTNOTE));
        assertTrue(LabelPurposeType.isFootnote(LabelPurposeType.SUB_SUB_FOOTNOTE));
        assertFalse(LabelPurposeType.isFootnote(LabelPurposeType.TITLE));
        assertFalse(LabelPurposeType.isFootnote(LabelPurposeType.SUB_TITLE));
        assertFalse(LabelPurposeType.isFootnote(LabelPurposeType.SUB_SUB_TITLE));
        assertFalse(LabelPurposeType.isFootnote(LabelPurposeType.LAYER));
        // isFootnote checks for null first and returns false.
        assertFalse(LabelPurposeType.isFootnote(null));
    }
    
    /**
     * LAYER is grouped with the titles here, though it has no footnote counterpart.
     */
    public void testIsTitle() {
        assertFalse(LabelPurposeType.isTitle(LabelPurposeType.FOOTNOTE));
        assertFalse(LabelPurposeType.isTitle(LabelPurposeType.SUB_FOOTNOTE));
        assertFalse(LabelPurposeType.isTitle(LabelPurposeType.SUB_SUB_FOOTNOTE));
        assertTrue(LabelPurposeType.isTitle(LabelPurposeType.TITLE));
        assertTrue(LabelPurposeType.isTitle(LabelPurposeType.SUB_TITLE));
        assertTrue(LabelPurposeType.isTitle(LabelPurposeType.SUB_SUB_TITLE));
        assertTrue(LabelPurposeType.isTitle(LabelPurposeType.LAYER));
        assertFalse(LabelPurposeType.isTitle(null));
    }
    
    /**
     * Titles and footnotes share levels by depth: plain is 0, sub is 1, sub-sub is 2. LAYER is 3,
     * and null matches no branch, so it keeps the initial -1.
     */
    public void testGetLevel() {
        assertEquals(0, LabelPurposeType.getLevel(LabelPurposeType.FOOTNOTE));
        assertEquals(1, LabelPurposeType.getLevel(LabelPurposeType.SUB_FOOTNOTE));
        assertEquals(2, LabelPurposeType.getLevel(LabelPurposeType.SUB_SUB_FOOTNOTE));
        assertEquals(0, LabelPurposeType.getLevel(LabelPurposeType.TITLE));
        assertEquals(1, LabelPurposeType.getLevel(LabelPurposeType.SUB_TITLE));
        assertEquals(2, LabelPurposeType.getLevel(LabelPurposeType.SUB_SUB_TITLE));
        assertEquals(3, LabelPurposeType.getLevel(LabelPurposeType.LAYER));
        assertEquals(-1, LabelPurposeType.getLevel(null));
    }
}
