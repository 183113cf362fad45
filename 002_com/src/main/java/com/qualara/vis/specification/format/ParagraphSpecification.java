/*
 * Keeps paragraph settings as named attributes in the inherited specification store; the hanging
 * indent, a Length, is the one setting handled here.
 */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.Copyright;

/**
 * Container for elements affecting paragraphs.
 * 
 */
@Copyright(StatementsSPSS.COPYRIGHT_STATEMENT)
public class ParagraphSpecification extends AbstractSpecification {

    /**
     * The setter and getter share this key, so a value stored by one is found by the other.
     */
    private static final String HANGING_INDENT = "hangingIndent";             //$NON-NLS-1$

    public ParagraphSpecification() {}

    public ParagraphSpecification(Length hangingIndentMeasure) {
        this();
        setHangingIndent(hangingIndentMeasure);
    }

    public void setHangingIndent(Length hangingIndentMeasure) {
        setAttribute(HANGING_INDENT, hangingIndentMeasure);
    }

    public Length getHangingIndent() {
        return getAttributeAsLength(HANGING_INDENT);
    }
}
