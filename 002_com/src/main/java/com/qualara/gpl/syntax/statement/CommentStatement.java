/*
 * Represents a source comment as a statement carrying the library's COMMENT label and the comment
 * text, printed as label, colon, text.
 */
package com.qualara.gpl.syntax.statement;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;

/**
 * Comments in the GPL produce &ldquo;comment&rdquo; statements
 * in the AST.
 * 
 */
public class CommentStatement extends Statement {

    /**
     * The COMMENT label is looked up once from the shared library when the class loads.
     */
    private static final Library lib = GplLibrary.getInstance();
    private String comment;

    public CommentStatement(final String comment) {

        super(lib.getStatementLabel("COMMENT"));
        this.comment = comment;
    }

    @Override
    public String toString() {

        return getLabel() + ": " + comment;
    }

    public String getComment() {

        return comment;
    }

    /**
     * Only equivalent is overridden, so equals stays identity; equivalence needs the same class,
     * equal text and equal label, checked in that order.
     */
    @Override
    public boolean equivalent(final Object other) {

        if (other instanceof CommentStatement == false) {
            return false;
        }

        final CommentStatement that = (CommentStatement) other;

        if (! that.getComment().equals(this.getComment())) {
            return false;
        }

        if (! that.getLabel().equals(this.getLabel())) {
            return false;
        }

        return true;
    }
}
