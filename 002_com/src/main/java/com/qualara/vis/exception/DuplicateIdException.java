package com.qualara.vis.exception;

/**
 * Exception thrown when a VisSpec contains two or more elements that have the
 * same id.
 *
 */
public class DuplicateIdException extends SpecificationException {
    private final int count;
    private final String id;

    public DuplicateIdException(String id, int count) {
        // Message is fixed at construction, e.g. id "a", count 2 gives: 2 specifications were
        // found with id="a", expected only one.
        super(count + " specifications were found with id=\"" + id + "\", expected only one.");
        this.id = id;
        this.count = count;
    }

    /** Returns the number of specifications found with the id. */
    public int getCount() {
        return count;
    }

    /** Returns the id that was found multiple times. */
    public String getID() {
        return id;
    }
}
