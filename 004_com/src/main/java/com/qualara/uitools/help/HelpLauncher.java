package com.qualara.uitools.help;

import java.util.logging.Logger;

/**
 * Shows help topics in the system's browser, as pages of the help set chosen with
 * {@link #setHelpOption(String, String)}.
 */
public final class HelpLauncher {
    /**
     * Both fields are read and written only inside the synchronized methods.
     */
    private static String helpName;
    private static String docRoot;

    private HelpLauncher() {
    }

    /**
     * Chooses the help set.
     * @param name the name of the help set
     * @param root the URL of the folder that holds its pages
     */
    public static synchronized void setHelpOption(String name, String root) {
        helpName = name;
        docRoot = root;
    }

    /**
     * Opens the page of a topic, root/topic.htm, in the browser. Nothing is opened before a help
     * set is chosen.
     * @param kind the kind of help asked for; every kind shows the topic's page
     * @param topic the id of the topic
     */
    public static synchronized void showHelp(int kind, String topic) {
        // Without a chosen help set or a topic, the request is only logged; nothing opens.
        if (docRoot == null || topic == null) {
            Logger.getLogger(HelpLauncher.class.getName()).warning("No help set for " + helpName + " to show " + topic);
            return;
        }
        // The separator is added only when missing, e.g. root "docs" and topic "intro" give
        // "docs/intro.htm".
        String root = docRoot.endsWith("/") ? docRoot : docRoot + "/";
        try {
            BrowserLaunch.getBrowserLaunch().openURL(root + topic + ".htm");
        } catch (Exception e) {
            Logger.getLogger(HelpLauncher.class.getName()).warning("Could not show help topic " + topic + ": " + e);
        }
    }
}
