package com.qualara.modelviewer.treeviewer.core.exceptions;

/**
 * Failure of the tree viewer to lay out or draw a tree.
 */
public class TreeViewerException extends RuntimeException {

    /**
     * Null when built with the one-argument constructor. Otherwise it holds the same object as
     * getCause.
     */
    private Throwable mOriginalThrowable = null;

    public TreeViewerException(String message) {
        super(message);
    }

    /**
     * @param message the message
     * @param original the failure this one reports
     */
    public TreeViewerException(String message, Throwable original) {
        super(message, original);
        mOriginalThrowable = original;
    }

    /**
     * @return the failure this exception reports, or null
     */
    public Throwable getOriginalThrowable() {
        return mOriginalThrowable;
    }
}
