/*
 * Builds a window with a scrollable tree of chart bundles, a description field and Continue and
 * Cancel buttons, and copies the user's choices into the TemplateInfo passed in. showDialog loads
 * the tree and field from that info, clears the approval flag and shows the window.
 * actionPerformed runs for either button: only for Continue does it write the checked bundles, the
 * selection path and the description back into the same info object, and it then hides the window.
 * The dialog and its caller share that info.
 */
package com.qualara.charteditor.template;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.dialogs.CEBaseDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Lets the user choose the bundles of the chart that a saved template keeps, and describe the
 * template. The choices go to the TemplateInfo when the user presses Continue.
 */
public class BundleSelectDialog extends CEBaseDialog implements ActionListener {

    private final TemplateInfo mInfo;
    private final TemplateSelectionTree mTree = new TemplateSelectionTree(true);
    private final JTextField mDescription = new JTextField(30);
    private final JButton mOk = new JButton(UILocale.getLabel("TMPContinue"));
    private final JButton mCancel = new JButton(UILocale.getLabel("TMPCancel"));
    /**
     * Set to true only by the Continue branch of actionPerformed and read by showDialog once
     * setVisible returns.
     */
    private boolean mApproved = false;

    public BundleSelectDialog(final JFrame frame, final TemplateInfo info) {
        super(frame, UILocale.getLabel("TMPSaveTitle"));
        mInfo = info;
        final JScrollPane scroll = new JScrollPane(mTree);
        scroll.setPreferredSize(new Dimension(350, 350));
        final JPanel desc = new JPanel(new BorderLayout(5, 5));
        desc.add(new JLabel(UILocale.getLabel("TemplateDescription")), BorderLayout.NORTH);
        desc.add(mDescription, BorderLayout.CENTER);
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(mOk);
        buttons.add(mCancel);
        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(scroll, BorderLayout.NORTH);
        getContentPane().add(desc, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        mOk.addActionListener(this);
        mCancel.addActionListener(this);
        getRootPane().setDefaultButton(mOk);
        pack();
    }

    /**
     * Shows the bundles the chart has, checked as last chosen, and waits for the user.
     *
     * @return true when the user pressed Continue
     */
    public boolean showDialog() {
        // The tree is refilled from the info on every call, so bundles the chart gained or lost
        // since the last showing are reflected.
        mTree.setAvailable(mInfo);
        mTree.setSelection(mInfo.getSelectionPath());
        mDescription.setText(mInfo.getTemplateDescription());
        // Reset before showing, so a Cancel, or any close that skips the Continue branch, leaves a
        // false result even after an earlier approval.
        mApproved = false;
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return mApproved;
    }

    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == mOk) {
            final String path = mTree.getSelection();
            // Every known bundle is unchosen first; without this, a bundle the user unchecked
            // would stay selected from the previous run.
            for (int i = 0; i < TemplateInfo.kBundles.length; i++) {
                mInfo.setSelected(TemplateInfo.kBundles[i], false);
            }
            // Each token between separators is marked chosen exactly as written. For example, a
            // path of LayoutChartSize and TextTitle joined by the separator selects those two
            // names.
            for (final StringTokenizer st = new StringTokenizer(path, TemplateSelectionTree.kSeparator); st.hasMoreTokens();) {
                mInfo.setSelected(st.nextToken(), true);
            }
            mInfo.setSelectionPath(path);
            mInfo.setTemplateDescription(mDescription.getText());
            mApproved = true;
        }
        // Both buttons end here, which hides the window and lets showDialog return.
        setVisible(false);
    }
}
