/*
 * Implements Helper by passing the project name and help option on to HelpLauncher; the
 * constructor argument and handleHelp requests are ignored.
 */
package com.qualara.vis.graphboard.help;

import com.qualara.pes.help.Helper;
import com.qualara.uitools.help.HelpLauncher;

import java.awt.Component;

public class HelpHandler implements Helper {
    public HelpHandler(Component parent) {
    }
    
    @Override
    public void setHelpFile(String projectName, String helpOption) {
        HelpLauncher.setHelpOption(projectName, helpOption);
    }

    @Override
    public void handleHelp(String s) {        
    }

}
