package com.qualara.vis.modelviewer;

/**
 * The WrongViewNameException is a RuntimeException thrown when the consumer of
 * the {@link ModelViewer} API provides a view name which it does not
 * understand.
 */
public class WrongViewNameException extends RuntimeException {

    /*
     * The name of the view which was failed to be recognized.
     */
    private final String viewName;

    /**
     * Construct a new WrongViewNameException with the passed view name.
     * 
     * @param viewName
     *            the String name of the view which was unrecognizable in the API
     *            call
     */
    public WrongViewNameException(String viewName) {
        // The message embeds the rejected name, so a null name appears as "null".
        super("There is no such view name: " + viewName);
        // Kept separately so handlers can read the rejected name without parsing the message.
        this.viewName = viewName;
    }

    /**
     * Return the unknown view name that triggered the exception.
     * 
     * @return the viewName associated with the exception
     */
    public String getViewName() {
        return viewName;
    }
}
