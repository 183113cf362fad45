/*
 * Provides a row of controls for choosing how categories are sorted and in which direction: a
 * combo box of SortType values and two mutually exclusive toggle buttons. Direction clicks go
 * straight to the caller's listeners. Combo selections pass through an inner listener that reverts
 * choices currently unusable and disables direction for CUSTOM before forwarding to the caller's
 * item listener. setReorderingAllowed and setVariableFlags set the flags that decide enabling and
 * greying, and updateComponents then syncs the controls to a given direction and type.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.graphboard.palette.Palette;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.imageio.ImageIO;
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
	private boolean sortable;
	/**
	 * Last accepted combo choice, used to undo the selection of a type that is currently excluded.
	 */
	private SortType lastSelected = null;
	private boolean isReorderingAllowed = true;
	SortMethodPanel(ActionListener ascendingListener, ActionListener descendingListener,
				ItemListener sortItemListener) {
		super();
		this.sortItemListener = sortItemListener;

		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.LEFT);
		this.setLayout(layout);

		// With this preference on, the list omits DATA and VALUE.
		if (GraphboardPreferences.getBoolean("clementine", false)) {
			sortMethodComboBox =  new JComboBox(new SortType[] {
						SortType.CUSTOM,
						SortType.NAME,
						SortType.STATISTIC});
		} else {
			sortMethodComboBox =  new JComboBox(new SortType[] {
						SortType.CUSTOM,
						SortType.DATA,
						SortType.NAME,
						SortType.STATISTIC,
						SortType.VALUE});
		}
		sortMethodComboBox.setRenderer(new SortMethodComboBoxRenderer());

		this.add(sortMethodComboBox);
		sortMethodComboBox.setToolTipText(PaletteInternationalization.UiBundle.getString("sortTypeToolTip"));
		ButtonGroup sortbuttongroup = new ButtonGroup();

		ascendingButton = getButton("sortup.gif", "UP");
		ascendingButton.setToolTipText(PaletteInternationalization.UiBundle.getString("sortAscendingToolTip"));
		sortbuttongroup.add(ascendingButton);
		this.add(ascendingButton);

		descendingButton = getButton("sortdown.gif", "DOWN");
		descendingButton.setToolTipText(PaletteInternationalization.UiBundle.getString("sortDescendingToolTip"));
		sortbuttongroup.add(descendingButton);
		this.add(descendingButton);

		// The listener is attached only after the combo box already holds its items and initial
		// selection, so construction forwards no event.
		sortMethodComboBox.addItemListener(new SortMethodComboBoxListener());
		ascendingButton.addActionListener(ascendingListener);
		descendingButton.addActionListener(descendingListener);
	}

	// Allows the palette to turn off all user interactions
	void setReorderingAllowed(boolean reorderingAllowed, boolean external) {
		isReorderingAllowed = reorderingAllowed;
		sortMethodComboBox.setEnabled(reorderingAllowed);
		// With external set, the direction buttons stay disabled even though the combo box remains
		// usable.
		ascendingButton.setEnabled(reorderingAllowed && (!external));
		descendingButton.setEnabled(reorderingAllowed && (!external));
	}

	void updateComponents(boolean descending, SortType sortMethodType) {
		// Reads sortable, so setVariableFlags must be called before this method to take effect.
		descendingButton.setEnabled(sortable);
		ascendingButton.setEnabled(sortable);
		descendingButton.setSelected(descending && sortable);
		ascendingButton.setSelected(!descending && sortable);
		sortMethodComboBox.setEnabled(sortable);
		// A null type means STATISTIC, the same mapping SortType.getSortType uses for null.
		if (sortMethodType == null) {
			sortMethodType = SortType.STATISTIC;
		}
		// When the selection changes, this fires the combo listener, which may forward the event
		// to the caller. An excluded type is reverted to the previous lastSelected, because
		// lastSelected is updated only below.
		sortMethodComboBox.setSelectedItem(sortMethodType);
		// Reordering is always allowed for Sort Type Custom
		if (sortMethodType == SortType.CUSTOM) {
			descendingButton.setEnabled(false);
			ascendingButton.setEnabled(false);
		}
		lastSelected = sortMethodType;
	}

	void setVariableFlags(boolean s, boolean vs, boolean ss) {
		// Folds in the palette-wide switch, so setReorderingAllowed(false) keeps sortable false on
		// later calls.
		sortable = s && isReorderingAllowed;
		valueSortable = vs;
		statisticSortable = ss;
	}

	private JToggleButton getButton(String name, String alternate){
		JToggleButton button;
		try {
			// If the image cannot be loaded or read, the button falls back to the text label "UP"
			// or "DOWN".
			ImageIcon icon = new ImageIcon(ImageIO.read(Palette.class.getResource("/com/qualara/vis/graphboard/palette/resource/"+name)));
			button = new JToggleButton(icon);
		}catch (Exception ex){
			button = new JToggleButton(alternate);
		}

		button.setMargin(new java.awt.Insets(1,1,1,1));

		return button;
	}

	/**
	 * VALUE is excluded when value sorting is unavailable and STATISTIC when statistic sorting is
	 * unavailable. The other types are never excluded.
	 */
	private boolean shouldBeExcluded(SortType sortType) {
		return (sortType == SortType.VALUE && !valueSortable)
			|| (sortType == SortType.STATISTIC && !statisticSortable);
	}
	
    /**
     * Excluded types are only greyed out and can still be picked; the item listener then undoes
     * that choice.
     */
    private final class SortMethodComboBoxRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, 
        		Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index,isSelected,cellHasFocus);
            if (shouldBeExcluded((SortType)value)) {
                setBackground(list.getBackground());
                setForeground(UIManager.getColor("Label.disabledForeground"));
            }
            return this;
        }
    }
	
	private final class SortMethodComboBoxListener implements ItemListener {
        public void itemStateChanged(ItemEvent itemEvent) {
        	// Each change fires a deselection of the old item and a selection of the new one, so
        	// this keeps one forwarded event per change.
        	if (itemEvent.getStateChange() == ItemEvent.DESELECTED) {	// ignore deselection
				return;
			}
        	SortType sortMethod = (SortType) itemEvent.getItem();
			if (sortMethod == null) {
				return;
			}
			if (shouldBeExcluded(sortMethod)) {
				if (itemEvent.getSource() instanceof JComboBox) {
					((JComboBox)itemEvent.getSource()).setSelectedItem(lastSelected);
					return;
				}
			}
			lastSelected = sortMethod;
			if (sortMethod == SortType.CUSTOM) {
				ascendingButton.setEnabled(false);
				descendingButton.setEnabled(false);
			}
			sortItemListener.itemStateChanged(itemEvent);
        }
	}

}
