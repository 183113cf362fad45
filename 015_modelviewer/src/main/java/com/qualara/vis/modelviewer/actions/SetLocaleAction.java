/*
 * Shows a modal list of fixed locales and applies the chosen one to the model viewer. The flag
 * given at construction decides whether it becomes the UI locale, after which the component is
 * repainted, or the output locale. Each firing builds a fresh dialog. The OK button reads the
 * selection, applies it and hides the dialog, which lets the blocked setVisible call return.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.modelviewer.ModelViewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * An Action for setting the locale of the ModelViewer
 */
public class SetLocaleAction extends ModelViewerAction {
    /**
     * Chooses where the selection goes: true sets the UI locale, false sets the output locale.
     */
    private Boolean uiLocaleFlag;

    public SetLocaleAction(ModelViewer modelViewer, Boolean uiLocaleFlag) {
        super(modelViewer);
        this.uiLocaleFlag = uiLocaleFlag;
    }

    protected void fireAction(ActionEvent ev) {
        JDialog localeDialog = createLocaleDialog();
        // The dialog is modal, so this call blocks until OK hides it.
        localeDialog.setVisible(true);
    }

    private JDialog createLocaleDialog() {
        // Requires the viewer component to sit inside a JFrame; any other top-level ancestor makes
        // this cast throw.
        JFrame parent = (JFrame)modelViewer.getComponent().getTopLevelAncestor();
        final JDialog dialog = new JDialog(parent, "Set Locale", true);
        final JList locales = new JList(supportedLocale);
        locales.setVisibleRowCount(10);
        locales.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane listScrollPane = new JScrollPane(locales);
        listScrollPane.setPreferredSize(new Dimension(200, 200));
        JButton okButton = new JButton("OK");
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {

                Object locale = locales.getSelectedValue();
                // With nothing selected, OK only closes the dialog and leaves both locales
                // unchanged.
                if (locale != null) {
                    if (uiLocaleFlag) {
                        modelViewer.setUILocale((Locale)locale);
                        modelViewer.getComponent().repaint();
                    } else {
                        modelViewer.setOutputLocale((Locale)locale);
                    }
                }
                dialog.setVisible(false);
            }
        });
        dialog.setLocationRelativeTo(parent);
        dialog.add(listScrollPane, BorderLayout.NORTH);
        dialog.add(buttonPanel, BorderLayout.SOUTH);
        dialog.pack();
        return dialog;
    }

    /**
     * Listed in the dialog in this order; the last entry is US English with the variant "shout".
     */
    private static final Locale[] supportedLocale =
    {
            Locale.US,
            Locale.FRENCH,
            Locale.ITALIAN,
            Locale.GERMAN,
            Locale.JAPAN,
            Locale.SIMPLIFIED_CHINESE,
            Locale.TRADITIONAL_CHINESE,
            Locale.KOREAN,
            new Locale("es"),
            new Locale("ru"),
            new Locale("pl"),
            new Locale(Locale.US.getLanguage(),Locale.US.getCountry(),"shout"),

    };
}
