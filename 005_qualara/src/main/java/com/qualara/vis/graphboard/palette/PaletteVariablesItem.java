/*
 * A panel that lists the currently available zone variables in a draggable JList, with a checkbox
 * that switches zone display. Each model event reloads the list from AvailableVariables, but only
 * when the variables actually differ, so the list is not scrolled back to the top. Selection is
 * remembered by variable name and resolved against the current variables before it is sent to the
 * VariablesListener. The checkbox, panel hiding and drag exit all drive the listener's active
 * state. Drags are exported through PaletteVariablesTransferHandler.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.AvailableVariables;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.zone.VariablesListener;
import com.qualara.vis.graphboard.zone.ZoneTypePopupMenu;
import com.qualara.vis.graphboard.zone.ZoneVariable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TooManyListenersException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * An item that shows variables available for zoned usage.
 */
public class PaletteVariablesItem extends JPanel implements NviznModelEventListener {

    private final AvailableVariables available;

    private final JList list;

    private final NviznModel model;

    /**
     * The array last given to the list; it is compared with new variables to decide whether to
     * reload.
     */
    protected ZoneVariable[] currentVariables;

    private VariablesListener variablesListener;

    private JCheckBox show;

    private JScrollPane scroller;
    
    /**
     * Names, not objects, so a selection can be resolved against a newer variable array.
     */
    private Set<String> selectedVariablesNames = new HashSet<String>();

    /**
     * Sets up the infoItem listening to available vars and providing a variable
     * list scroller and a check box which controls the display of variables in
     * the visualization.
     *
     * @param graphboard
     * @param palette
     */
    public PaletteVariablesItem(final Graphboard graphboard, InfoPalette palette) {
        this.available = graphboard.getAvailableVariables();
        model = graphboard.getModel();
        model.addListener(this);
        list = new JList();
        // Single selection, although the selection code below loops over every selected value.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
        list.setCellRenderer(ZoneVariable.makeCellRenderer());
        list.setDragEnabled(true);
        // Separate adapter instances handle presses and drags; neither keeps state, so this is
        // harmless.
        list.addMouseListener(new ListMouseAdapter());
        list.addMouseMotionListener(new ListMouseAdapter());
        list.setToolTipText(PaletteInternationalization.UiBundle.getString("infoListTooltip"));
        list.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                // Escape clears the selection, which fires the selection listener, so the
                // VariablesListener receives an empty selection.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    list.clearSelection();
                }
            }
        });
        list.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                selectVariables();
            }
        });
        try {
            // The list may have no drop target; a TooManyListenersException is only printed, and
            // the list still works without the drag-exit handling.
            DropTarget dropTarget = list.getDropTarget();
            if (dropTarget != null) {
                dropTarget.addDropTargetListener(new ListDropTargetAdapter());
            }
        }
        catch (TooManyListenersException tooManyListenersException) {
            tooManyListenersException.printStackTrace();
        }
        graphboard.getModel().addListener(new NviznModelEventListener() {

            public void modelChanged(NviznModelEvent e) {
                // Every model event except a brush change clears the selection, so brushing alone
                // keeps the selected variable.
                if (e.getType() == NviznModelEvent.BRUSHED_CHANGED) {
                    return;
                }
                list.clearSelection();
            }
        });
        list.setTransferHandler(new PaletteVariablesTransferHandler(graphboard, available));
        scroller = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        show = new JCheckBox(PaletteInternationalization.UiBundle.getString("showZones"));
        show.setToolTipText(PaletteInternationalization.UiBundle.getString("infoCheckBoxTooltip"));
        show.addActionListener(new ActionListener() {

            // Both the active state and the check status follow the checkbox; with no listener yet
            // set, clicks only change the box itself.
            public void actionPerformed(ActionEvent e) {
                if (variablesListener != null) {
                    variablesListener.setActive(showVariables());
                    variablesListener.setCheckStatus(show.isSelected());
                }
            }
        });
        layoutByOrientation(palette.getOrientation());
    }

    @Override
    public void setVisible(boolean aFlag) {
        // Hiding the panel unchecks the box and deactivates the listener directly, since
        // setSelected fires no action event to do it.
        if (aFlag == Boolean.FALSE) {
            show.setSelected(false);
            if (variablesListener != null) {
                variablesListener.setActive(false);
            }
        }
        super.setVisible(aFlag);
    }

    public void layoutByOrientation(int orientation) {
        // Rebuilds from scratch so it can be called again on an orientation change. The same
        // checkbox and scroller are re-added each time.
        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        // Horizontal puts the checkbox in a row with a 10-pixel indent; any orientation other than
        // horizontal or vertical leaves the panel empty.
        if (orientation == SwingConstants.HORIZONTAL) {
            Box box = new Box(BoxLayout.X_AXIS);
            box.add(Box.createHorizontalStrut(10));
            box.add(show);
            box.add(Box.createHorizontalGlue());
            panel.add(box, BorderLayout.NORTH);
            panel.add(scroller);
        }
        else if (orientation == SwingConstants.VERTICAL) {
            panel.add(show, BorderLayout.NORTH);
            panel.add(scroller);
            // Vertical layout asks for a fixed 150 by 1000 preferred size.
            setPreferredSize(new Dimension(150, 1000));
        }
        add(panel);
    }

    public boolean showVariables() {
        return show.isSelected();
    }
    
    public void setVariablesListener(VariablesListener listener) {
        variablesListener = listener;
        // The listener must be non-null, and it immediately takes the checkbox's current state.
        variablesListener.setActive((show.isSelected()));
    }

    public void modelChanged(NviznModelEvent e) {
        // Resolve differences in the list of vars in a less drastic way
        // recreating the list model always results in the list
        // being scrolled to the top.
        ZoneVariable[] newVars = available.getVariables();
        // For example, if the same three variables arrive in the same order, isSimilar is true and
        // the existing list data and scroll position are kept.
        if (!isSimilar(newVars)) {
            currentVariables = newVars;
            // A null variable array becomes an empty list.
            list.setListData(currentVariables == null ? new Object[0] : currentVariables);
        }
        if (show.isSelected() && variablesListener != null) {
            // Re-activates the listener after every change while zones are shown, once
            // variablesListener is set.
            variablesListener.setActive((true));
        }
    }

    private boolean isSimilar(ZoneVariable[] newVars) {
        // A null on either side counts as different, so a null from AvailableVariables always
        // resets the list.
        if (newVars == null || currentVariables == null || newVars.length != currentVariables.length) {
            return false;
        }
        for (int i = 0; i < newVars.length; i++) {
            // Comparison is positional, so a reordered but otherwise identical array triggers a
            // reload.
            if (!newVars[i].isSimilar(currentVariables[i])) {
                return false;
            }
        }
        return true;
    }

    private void selectVariables() {
    	selectedVariablesNames.clear();
        for (Object variable : list.getSelectedValues()) {
            selectedVariablesNames.add(((ZoneVariable) variable).getName());
        }
        if (variablesListener != null) {
            // Passes variables looked up again from AvailableVariables rather than the list's own
            // objects.
            variablesListener.selected(getSelectedVariables());
        }
	}
	
	/**
	 * From the list of currently selected variable names, look up matching ZoneVariables.
	 */
	private ZoneVariable[] getSelectedVariables() {
        // Selected names no longer present are dropped, and the result follows the order of the
        // available array.
        ZoneVariable[] variables = available.getVariables();
        
        if (variables == null) {
        	return new ZoneVariable[0]; // empty array
        }
        List<ZoneVariable> selectedVars = new LinkedList<ZoneVariable>();
        for (ZoneVariable variable : variables) {
            if (selectedVariablesNames.contains(variable.getName())) {
            	selectedVars.add(variable);
            }
        }
        return selectedVars.toArray(new ZoneVariable[selectedVars.size()]);
	}


	private final class ListMouseAdapter extends MouseAdapter implements MouseMotionListener {

        public void mousePressed(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON3) {
                // A right click first selects the row nearest the pointer, then opens the zone
                // type menu for that variable.
                list.setSelectedIndex(list.locationToIndex(e.getPoint()));
                Object selected = list.getSelectedValue();
                ZoneTypePopupMenu popup = new ZoneTypePopupMenu((ZoneVariable) selected, list, model, null);
                popup.show(list, e.getX(), e.getY());
            }
        }

        public void mouseDragged(MouseEvent e) {
            // A drag only starts with a row selected; the listener is told the selection before
            // the copy is exported.
            if (list.getSelectedIndex() >= 0) {
                selectVariables();
                list.getTransferHandler().exportAsDrag(list, e, TransferHandler.COPY);
            }
        }

        public void mouseMoved(MouseEvent e) {
        }
    }

    private final class ListDropTargetAdapter extends DropTargetAdapter {

        public void drop(DropTargetDropEvent dtde) {
        }

        public void dragExit(DropTargetEvent dte) {
            // When a drag leaves the list while zones are unchecked, the listener is deactivated
            // again.
            if (!show.isSelected() && variablesListener != null) {
                variablesListener.setActive((false));
            }

        }
    }
}
