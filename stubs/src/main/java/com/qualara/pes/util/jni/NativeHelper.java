// Stand-in for the native bridge through which the repository browser asks its host program to
// show a topic of the host's web help (the host program and its native library are not part of
// this program). It records the request in the browser's debug output.
package com.qualara.pes.util.jni;

import com.qualara.pes.DebugWindow;

public final class NativeHelper
{
    private NativeHelper()
    {
    }

    /**
     * Asks the host program to show a help topic.
     *
     * @param helpId the topic, such as HelpFileMap.WEBHELP_PES_LOGIN
     * @param productId the help of the product, such as HelpFileMap.SPSS_WEBHELP_PES
     */
    public static void launchWebHelp(int helpId, int productId)
    {
        DebugWindow.println("Help topic " + helpId + " of help " + productId
            + " asked for; there is no host program to show it");
    }
}
