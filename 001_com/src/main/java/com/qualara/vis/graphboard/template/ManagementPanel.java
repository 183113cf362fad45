package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Management panel will be placed at the bottom of the template builder dialog box. It presents the "OK", "Cancel" and
 * "Help" buttons, together with the template manager button, the template location button and a label showing the
 * template location path.
 */

public class ManagementPanel extends JPanel
{

    private JLabel pathLabel;

    private JButton okButton;

    private Graphboard graphboard;

    /**
     * Construction of the panel, two action should be passed in, respectively "OK" & "Cancel".
     */
    public ManagementPanel(GraphboardSwingActions actions, Action ok, Action cancel, JButton browseTemplateLocationButton, Graphboard graphboard)
    {
        super(new BorderLayout());
        this.graphboard = graphboard;
        pathLabel = new JLabel();
        JPanel panel = makeOkAndCanelPanel(ok, cancel);

        add(makeTemplateMangementPanel(actions, browseTemplateLocationButton), BorderLayout.WEST);

        add(panel, BorderLayout.EAST);
    }

    private JPanel makeOkAndCanelPanel(Action ok, Action cancel)
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        okButton = new JButton(ok);
        JButton cancelButton = new JButton(cancel);
        panel.add(okButton);
        panel.add(cancelButton);

        JButton helpButton = new JButton(getHelpAction());
        panel.add(helpButton);
        return panel;
    }

    private JPanel makeTemplateMangementPanel(GraphboardSwingActions actions, JButton browseTemplateLocationButton)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JButton manageButton = new JButton(actions.TEMPLATE_MANAGER);
        // Mnemonics come from the graphboard's locale, or from the default locale when no
        // graphboard is given.
        Locale locale = graphboard == null ? Locale.getDefault() : graphboard.getLocale();
        // 'm' and 'l' are the fallback mnemonics passed alongside the lookup keys.
        manageButton.setMnemonic(TemplateHelper.getMnemonic("manageMnemonic", 'm', locale));
        panel.add(manageButton);

        panel.add(browseTemplateLocationButton);
        browseTemplateLocationButton.setMnemonic(TemplateHelper.getMnemonic("locationMnemonic", 'l', locale));
        panel.add(pathLabel);

        return panel;
    }

    /**
     * Set the path of the template location.
     * 
     * @param pathText text string containing the path.
     */
    public void setPathLabelText(String pathText)
    {
        pathLabel.setText(pathText);
    }

    private static final String HELP_ID = "graphboard_creating_templatechooser";

    private Action getHelpAction()
    {
        return new AbstractAction(GraphboardInternationalization.getLocalizedMessage("help")) {

            public void actionPerformed(ActionEvent e)
            {
                // With no graphboard, the Help button does nothing.
                if (graphboard != null)
                {
                    graphboard.getHelpHander().handleHelp(HELP_ID);
                }
            }
        };
    }

    /**
     * Obtain "OK" button of the panel. The button is used for setting the default action for the dialog box.
     * 
     * @return "OK" button of the panel.
     */
    public JButton getOKButton()
    {
        return okButton;
    }
}
