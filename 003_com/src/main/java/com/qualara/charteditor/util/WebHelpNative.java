package com.qualara.charteditor.util;

/**
 * Opens a topic of the host program's web help. The help viewer belongs to the host program:
 * the call goes to its native library "webhelp", which is not part of this project; without the
 * host the call reports that no help is there.
 */
public final class WebHelpNative {

    private static boolean sLoaded = false;
    /**
     * Loading is tried only once per run. After a failure every call just prints the message.
     */
    private static boolean sTried = false;

    private WebHelpNative() {
    }

    private static native void launch(long topicId, int mapId);

    /**
     * Shows the topic of the help map in the host's help viewer.
     *
     * @param topicId  the topic
     * @param mapId    the help map of the topic
     */
    public static synchronized void launchWebHelp(final long topicId, final int mapId) {
        if (!sTried) {
            sTried = true;
            try {
                System.loadLibrary("webhelp");
                sLoaded = true;
            } catch (final UnsatisfiedLinkError e) {
                // Without the library the caller gets a message on standard error, not an error.
                sLoaded = false;
            }
        }
        if (sLoaded) {
            launch(topicId, mapId);
        } else {
            System.err.println("WebHelpNative: the host program's help (topic " + topicId + ", map " + mapId
                    + ") is not available");
        }
    }
}
