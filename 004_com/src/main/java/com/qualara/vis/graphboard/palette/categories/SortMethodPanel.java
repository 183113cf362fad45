/*
 * Lets the user pick a sort type from a combo box and a direction from two toggle buttons that
 * share a ButtonGroup. setVariableFlags records what the current variable supports, and
 * updateComponents then enables the controls and shows the current type and direction, so the
 * flags must be set first. Types the variable cannot use (VALUE or STATISTIC) are greyed by the
 * renderer, and the combo's item listener restores the previous choice when one of them is picked;
 * accepted selections go on to the outer item listener. CUSTOM disables both direction buttons.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.graphboard.palette.Palette;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

class SortMethodPanel extends JPanel {
    private JComboBox sortMethodComboBox;
    private JToggleButton ascendingButton;
    private JToggleButton descendingButton;
    private ItemListener sortItemListener;
    private boolean valueSortable;
    private boolean statisticSortable;
    /**
     * Set only in setVariableFlags, which combines its flag with isReorderingAllowed.
     */
    private boolean sortable;
    /**
     * The last accepted type; the combo listener returns to it when an excluded type is picked.
     */
    private SortType lastSelected = null;
    
    /**
     * Read by setVariableFlags, so changing it leaves sortable as it is until setVariableFlags
     * runs again.
     */
    private boolean isReorderingAllowed = true;

    SortMethodPanel(final ActionListener ascListener, final ActionListener descListener, ItemListener itemListener) {
        this.sortItemListener = itemListener;
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        setLayout(layout);
        
        // The "clementine" preference limits the list to CUSTOM, NAME and STATISTIC; otherwise
        // DATA and VALUE are offered as well.
        boolean isClementine = GraphboardPreferences.getBoolean("clementine", false);
        if(isClementine){
        	sortMethodComboBox = new JComboBox(new SortType[] { SortType.CUSTOM, SortType.NAME, SortType.STATISTIC });
        }else{
        	sortMethodComboBox = new JComboBox(new SortType[] { SortType.CUSTOM, SortType.DATA, SortType.NAME, SortType.STATISTIC, SortType.VALUE });
        }
        sortMethodComboBox.setRenderer(new SortMethodComboBoxRenderer());
        add(sortMethodComboBox);
        sortMethodComboBox.setToolTipText(PaletteInternationalization.getLocalizedMessage("sortTypeToolTip"));

        // Both buttons share one group, so selecting one direction deselects the other.
        ButtonGroup group = new ButtonGroup();
        ascendingButton = getButton("sortup.gif", "UP");
        ascendingButton.setToolTipText(PaletteInternationalization.getLocalizedMessage("sortAscendingToolTip"));

        group.add(ascendingButton);
        add(ascendingButton);

        descendingButton = getButton("sortdown.gif", "DOWN");
        descendingButton.setToolTipText(PaletteInternationalization.getLocalizedMessage("sortDescendingToolTip"));
        group.add(descendingButton);
        add(descendingButton);
        
         // Added after the combo is filled, so the first entry, which the combo selects on
         // creation, reaches no listener.
         sortMethodComboBox.addItemListener(new SortMethodComboBoxListener());
        ascendingButton.addActionListener(ascListener);
        descendingButton.addActionListener(descListener);

    }

    /**
     * disableButtons turns off only the direction buttons; the combo box follows
     * isReorderingAllowed alone.
     */
    void setReorderingAllowed(boolean isReorderingAllowed, boolean disableButtons) {
        this.isReorderingAllowed = isReorderingAllowed;

        sortMethodComboBox.setEnabled(isReorderingAllowed);
        ascendingButton.setEnabled(isReorderingAllowed && !disableButtons);
        descendingButton.setEnabled(isReorderingAllowed && !disableButtons);
    }

    /**
     * Direction enablement and selection depend on sortable. setSelectedItem fires the combo
     * listener when the item changes, so the outer listener hears of it too; lastSelected is then
     * set whatever that listener did.
     */
    void updateComponents(boolean isDescending, SortType sortMethod) {
        descendingButton.setEnabled(sortable);
        ascendingButton.setEnabled(sortable);
        descendingButton.setSelected(isDescending && sortable);
        ascendingButton.setSelected(!isDescending && sortable);
        sortMethodComboBox.setEnabled(sortable);

        if (sortMethod == null) {
        	// no sort type given, so use the statistic sort as default
            sortMethod = SortType.STATISTIC;
        }
        
        sortMethodComboBox.setSelectedItem(sortMethod);

        if (sortMethod == SortType.CUSTOM) {
            descendingButton.setEnabled(false);
            ascendingButton.setEnabled(false);
        }
        this.lastSelected = sortMethod;
    }

    void setVariableFlags(boolean flag, boolean isValSort, boolean isStatSort) {
        sortable = flag && isReorderingAllowed;
        valueSortable = isValSort;
        statisticSortable = isStatSort;    
    }

    private JToggleButton getButton(String icon, String defaultName) {
        JToggleButton button = null;
        try {
            // Icons come from the palette resource folder; if loading throws, the button shows its
            // text name, "UP" or "DOWN".
            final URL button_img = Palette.class.getResource("/com/qualara/vis/graphboard/palette/resource/" + icon);
            final ImageIcon icon2 = new ImageIcon(Toolkit.getDefaultToolkit().getImage(button_img));
            button = new JToggleButton(icon2);
        } catch (final Exception exc) {
            button = new JToggleButton(defaultName);
        }
        button.setMargin(new Insets(1, 1, 1, 1));
        return button;
    }

    /**
     * True for VALUE without valueSortable or STATISTIC without statisticSortable, for example
     * STATISTIC after setVariableFlags got isStatSort false; no other type is ever excluded.
     */
    private boolean shouldBeExcluded(SortType sortMethod) {
        return ((sortMethod == SortType.VALUE) && !valueSortable) || ((sortMethod == SortType.STATISTIC) && !statisticSortable);
    }
    
    /**
     * Only greys excluded entries; they can still be picked, and SortMethodComboBoxListener undoes
     * such a pick.
     */
    private final class SortMethodComboBoxRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (shouldBeExcluded((SortType) value)) {
                setBackground(list.getBackground());
                setForeground(UIManager.getColor("Label.disabledForeground"));
            }
            return this;
        }
    }

    private final class SortMethodComboBoxListener implements ItemListener {
        @Override
        public void itemStateChanged(final ItemEvent itemEvent) {
            // Stop processing the event on a deselect - we get two events from the event dispatching, for the
            // deselection and the selection. Don't want to process both.
            if (itemEvent.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }
            final SortType selected = (SortType) itemEvent.getItem();

            // A null item forwards nothing. If STATISTIC is excluded and NAME was last accepted,
            // choosing STATISTIC reselects NAME; that reselection fires its own event, which
            // passes through here and is forwarded, while the STATISTIC event is not.
            if (selected == null) {
                return;
            } else if (shouldBeExcluded(selected) && (itemEvent.getSource() instanceof JComboBox)) {
                ((JComboBox) itemEvent.getSource()).setSelectedItem(lastSelected);
                return;
            } else {
                lastSelected = selected;
            }
            if (lastSelected == SortType.CUSTOM) {
                ascendingButton.setEnabled(false);
                descendingButton.setEnabled(false);
            }
            // Reached only for accepted, non-null selections.
            sortItemListener.itemStateChanged(itemEvent);
            }
    }
}
