package com.qualara.pes.help;

/**
 * Shows the help of the host program.
 */
public interface Helper
{
    /**
     * Shows the help topic with the given ID.
     */
    public void handleHelp(String helpId);

    /**
     * Names the help that the topics are taken from.
     *
     * @param helpFile the help file or project
     * @param helpSet the help set, option or document root within it
     */
    public void setHelpFile(String helpFile, String helpSet);
}
