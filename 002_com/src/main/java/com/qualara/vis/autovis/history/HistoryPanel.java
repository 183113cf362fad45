/*
 * Shows the three bundle lists from Knowledge.getHistory() as three side-by-side columns of
 * buttons titled Today, Recent and Past. Each column is a scrollable panel that setList rebuilds
 * from its list whenever addBundle changes the lists. addBundle drops an equivalent entry from
 * each list, moves the bundle to the front of the first list and then records it through
 * Knowledge. Clicking a button passes its bundle to the BundleProcessor given at construction, and
 * any exception from that call is reported through AutoVisMain.showError.
 */
package com.qualara.vis.autovis.history;

import com.qualara.vis.autovis.extractor.Bundle;
import com.qualara.vis.autovis.extractor.BundleProcessor;
import com.qualara.vis.autovis.main.AutoVisMain;
import com.qualara.vis.autovis.state.Knowledge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class HistoryPanel extends JPanel implements ActionListener {
    /**
     * The array from Knowledge.getHistory(); indexes 0, 1 and 2 back the Today, Recent and Past
     * columns, and sub holds the button panel for the same index.
     */
    private final List<Bundle>[] history;
    private final JPanel[] sub = new JPanel[]{new JPanel(), new JPanel(), new JPanel()};
    private final BundleProcessor target;

    public HistoryPanel(BundleProcessor target) {
        super(new GridLayout(1, 3));

        this.target = target;
        history = Knowledge.getHistory();

        add(makeSubPanel("Today", history[0], sub[0]));
        add(makeSubPanel("Recent", history[1], sub[1]));
        add(makeSubPanel("Past", history[2], sub[2]));
    }

    public void addBundle(Bundle b) {
        b.setUsedNow();
        removeExistingBundle(b, history[0]);
        removeExistingBundle(b, history[1]);
        removeExistingBundle(b, history[2]);
        // Index 0 puts the latest bundle at the top of Today; all three columns are rebuilt
        // because the removals above may have changed any of them.
        history[0].add(0, b);
        setList(sub[0], history[0]);
        setList(sub[1], history[1]);
        setList(sub[2], history[2]);
        Knowledge.addBundle(b);
    }

    /**
     * Removes at most the first equivalent entry; returning right after remove leaves the for-each
     * loop before its iterator steps over the changed list, which can otherwise throw
     * ConcurrentModificationException.
     */
    private void removeExistingBundle(final Bundle b, List<Bundle> list) {
        for (final Bundle item : list)
            if (item.equivalent(b)) {
                list.remove(item);
                return;
            }
    }

    private JComponent makeSubPanel(String title, List<Bundle> history, JPanel pane) {
        final JPanel panel = new JPanel(new BorderLayout(10, 10));
        final Border
            m10 = BorderFactory.createEmptyBorder(10, 10, 10, 10),
            m5 = BorderFactory.createEmptyBorder(5, 5, 5, 5),
            raised = BorderFactory.createEtchedBorder();
        panel.setBorder(BorderFactory.createCompoundBorder(m10, BorderFactory.createCompoundBorder(raised, m5)));

        final JLabel label = new JLabel(title);
        label.setFont(label.getFont().deriveFont(18f));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(label, BorderLayout.NORTH);

        final Component comp = new JScrollPane(pane);
        ((JScrollPane) comp).setBorder(BorderFactory.createEmptyBorder());
        panel.add(comp, BorderLayout.CENTER);

        pane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        setList(pane, history);

        return panel;
    }

    private void setList(JPanel pane, List<Bundle> history) {
        // Clears and re-adds every button, so the same method fills a column the first time and
        // refreshes it later.
        pane.setLayout(new GridBagLayout());
        pane.removeAll();

        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = 1;
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 0, 2, 0);
        // One full-width button per bundle, stacked in list order in a single column because gridy
        // is RELATIVE.
        for (final Bundle b : history)
            pane.add(new BundleButton(b), c);

        // Only the trailing glue has vertical weight, so it takes the spare height and keeps the
        // buttons packed at the top of the column.
        c.weighty = 1.;
        pane.add(Box.createVerticalGlue(), c);
    }

    private final class BundleButton extends JButton {
        private final Bundle bundle;

        private BundleButton(Bundle bundle) {
            this.bundle = bundle;
            setIcon(bundle.getIcon());
            setIconTextGap(12);
            setFont(getFont().deriveFont(12f));
            setHorizontalAlignment(SwingConstants.LEADING);
            addActionListener(HistoryPanel.this);
            setText(bundle.getName());
            setToolTipText(bundle.getOrigin());
            setRolloverEnabled(true);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The cast holds because this panel is added as a listener only in BundleButton's
        // constructor.
        final BundleButton b = (BundleButton) e.getSource();
        try {
            target.process(b.bundle);
        } catch (Exception ex) {
            AutoVisMain.showError("Error processing data", ex);
        }
    }
}
