package com.qualara.vis.graphboard.palette;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.AvailableVariables;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.graphboard.zone.view.VariablesListener;
import com.qualara.vis.graphboard.zone.view.ZoneTypePopupMenu;
import com.qualara.vis.graphboard.zone.view.ZoneVariableRenderer;

import java.awt.BorderLayout;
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
import java.util.Collections;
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
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * <p>An individual item in the Info palette consisting of
 * <ul>
 * <li> a scrolling list of variables from dataset
 * <li> check box for showing/hiding variables in main graphics view</ul>
 */
public final class PaletteVariablesItem extends JPanel implements NviznModelEventListener {
	
	/**
	 * This listener may be used to pass information about variable set 
	 * changes out of this class if required. It is fired whenever the
	 * available variables change in a model event.
	 *
	 */
	public interface VariableSetChangedListener{
		void variablesChanged();
	}
	
	private final AvailableVariables available;

	private final JList list;
	
	private ZoneVariable[] currentValues;
	
	private final NviznModel model;

	private VariablesListener variablesListener;

	private final JCheckBox show;
	
	private final JScrollPane scroller;
		
	/**
	 * Holds names rather than list values, so the selection can be matched again against freshly
	 * fetched available variables.
	 */
	private final Set<String> selectedVariablesNames = new HashSet<String>(10); 

	private VariableSetChangedListener variableListener;
	
	// ---------------------------------------------------------------------------------------------------------
	// PUBLIC
	// ---------------------------------------------------------------------------------------------------------

	public PaletteVariablesItem(Graphboard graphboard, InfoPalette infoPalette) {
		this.available = graphboard.getAvailableVariables();
		this.variableListener = infoPalette;
		this.model = graphboard.getModel();
		this.model.addListener(this);
		
		this.list = new JList();
			this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.list.setCellRenderer(ZoneVariableRenderer.getCellRenderer());
			this.list.setDragEnabled(true);
			ListMouseAdapter adapter = new ListMouseAdapter();
			this.list.addMouseListener(adapter);
			this.list.addMouseMotionListener(adapter);
			this.list.setToolTipText(PaletteInternationalization.getLocalizedMessage("infoListTooltip"));
			this.list.addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.VK_ESCAPE){
						list.clearSelection();
					}
				}});
			this.list.addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent arg0) {
					selectVariables();
				}});		
			/*
			 * Tried to use the Yin Yang drop target adapter approach for handling
			 * drag exits. This didn't work because the drop target on this item was
			 * not live. Not sure why. If we tried to input Strings AND externally
			 * provided PositionTransferData we need 2 or more drop targets marching
			 * in ying/yang order. But without drop support this listener marches
			 * all by itself.
			 */
			try {
				// The list has a drop target only because drag support is enabled. The listener is
				// attached only to react to drags leaving the list.
				DropTarget dropTarget = list.getDropTarget();
				if (dropTarget != null){
					dropTarget.addDropTargetListener(new ListDropTargetAdapter());
				}
			} catch (TooManyListenersException e) {
				e.printStackTrace();
			}
			// Any model event except a brushing change clears the list selection, so a stale
			// variable is not left highlighted.
			graphboard.getModel().addListener(new NviznModelEventListener(){
				public void modelChanged(NviznModelEvent event){
					if (event.getType() == NviznModelEvent.BRUSHED_CHANGED){
						return;
					} else {
						list.clearSelection();
					}
				}});
			this.list
					.setTransferHandler(new PaletteVariablesTransferHandler(graphboard,
							available));

		// The horizontal scrollbar is never shown, so long variable names are clipped by the
		// renderer.
		this.scroller = new JScrollPane(this.list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);	
		
		this.show = new JCheckBox(PaletteInternationalization.getLocalizedMessage("showZones"));
		this.show.setToolTipText(PaletteInternationalization.getLocalizedMessage("infoCheckBoxTooltip"));
		this.show.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The listener may not be set yet, so check-box clicks before setVariablesListener
				// only change the box.
				if(variablesListener != null){
					variablesListener.setActive(showVariables());
					variablesListener.setCheckStatus(show.isSelected());
				}
			}});
		
		layoutByOrientation(infoPalette.getOrientation());
	}

	/**
	 * When the panel is hidden, the 'show' check box is cleared and the
	 * variables listener is deactivated.
	 */
	public void setVisible(boolean visible){
		// Autoboxing makes this a plain false comparison. Hiding the panel always clears the box
		// and deactivates any listener.
		if (visible == Boolean.FALSE){
			show.setSelected(false);
			if(variablesListener != null){
				variablesListener.setActive(false);
			}
		}
		super.setVisible(visible);
	}

	public JList getList() {
			return this.list;
	}
	
	/**
	 * Rebuilds the whole panel, so it can be called again when the palette orientation changes.
	 * Orientations other than horizontal or vertical leave the panel empty.
	 */
	public void layoutByOrientation(int orientation){
		removeAll();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		if (orientation == SwingConstants.HORIZONTAL) {
			Box checkBox = new Box(BoxLayout.X_AXIS);
			checkBox.add(Box.createHorizontalStrut(10));
			checkBox.add(this.show);
			checkBox.add(Box.createHorizontalGlue());
			panel.add(checkBox, BorderLayout.NORTH);
			panel.add(this.scroller);
		} else if(orientation == SwingConstants.VERTICAL) {
			panel.add(this.show, BorderLayout.NORTH);				
			panel.add(this.scroller);
		}
		add(panel);
	}
	
	public boolean showVariables() {
		return this.show.isSelected();
	}		
	
	/**
	 * Set the variables listener...once set, paramters are used to initialize it
	 * @param variablesListener - a class that implements zone space underlays
	 */
	public void setVariablesListener(VariablesListener variablesListener) {
		this.variablesListener = variablesListener;
		// Syncs the new listener with the current check-box state; a null argument throws.
		variablesListener.setActive(this.show.isSelected());
	}	
	
	/**
	 * This version updates the items behind the scenes in a model event
	 */
	public void modelChanged(NviznModelEvent event) {
		ZoneVariable[] values = this.available.getValues();
		// The list is reset, and the palette notified, only when the variables really differ,
		// which keeps the current selection across unrelated events.
		if (!isSimilar(values)) {
			this.currentValues = values;
			list.setListData(this.currentValues == null ? new Object[0] : this.currentValues);
			variableListener.variablesChanged();
		}
		if(this.show.isSelected() && variablesListener != null){
			// A selected box before setVariablesListener has no listener to activate, so it is
			// skipped.
			variablesListener.setActive(true);
		}
	}		
	
// ---------------------------------------------------------------------------------------------------------
// PRIVATE
// ---------------------------------------------------------------------------------------------------------
	
	private boolean isSimilar(ZoneVariable[] values) {
		// Any null array or length difference counts as changed. The rest is compared position by
		// position, so a reordering also counts as a change.
		if(values == null || 
		   this.currentValues == null || 
		   values.length != this.currentValues.length)
			return false;
		for(int i = 0; i < values.length; i++) {
			if(!values[i].isSimilar(this.currentValues[i]))
				return false;
		}				
		return true;
	}

	private void selectVariables() {
		selectedVariablesNames.clear();
		// Each list value is cast to Field, so list contents must be Field instances.
		for(Object value : list.getSelectedValues()){
			selectedVariablesNames.add(((Field)value).getName());
		}
		
		if(variablesListener != null) {
			variablesListener.setSelected(getSelectedValues());					
		}		
	}	

	private List<? extends ZoneVariable> getSelectedValues() {
		ZoneVariable[] values = available.getValues();
		if (values == null){
			return Collections.emptyList();
		}
		List<ZoneVariable> selected = new LinkedList<ZoneVariable>();
		for(ZoneVariable value : values){
			if (selectedVariablesNames.contains(value.getName())){
				selected.add(value);
			}
		}
		return Collections.unmodifiableList(selected);
	}
	
	/**
	 * Drop target listener on the list that deactivates the variables
	 * listener when a drag leaves the list.
	 */
	private final class ListDropTargetAdapter extends DropTargetAdapter {
	
		/**
		 * Deactivates the variables listener when a drag exits the list,
		 * unless the 'show' check box is selected.
		 */
		public void dragExit(DropTargetEvent dte) {
			if (!show.isSelected() && variablesListener != null){
				variablesListener.setActive(false);
			}
		}
		/**
		 * The data of interest to this instance is available on the client side
		 * of this item. Therefore, do nothing if a drop occurs.
		 */
		public void drop(DropTargetDropEvent dtde) {		
		}
	}	

	private final class ListMouseAdapter extends MouseAdapter implements MouseMotionListener {

		public void mousePressed(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON3) {
				// Right-click first selects the row under the pointer, so the popup acts on that
				// variable.
				list.setSelectedIndex(list.locationToIndex(e.getPoint()));
				Object valueAtLoc = list.getSelectedValue();
				ZoneTypePopupMenu popup = new ZoneTypePopupMenu((ZoneVariableV)valueAtLoc, list, model, null);
				popup.show(list, e.getX(), e.getY());
			}
		}

		public void mouseDragged(MouseEvent e) {
			// Refreshes the listener's selection before exporting, so the drag carries the current
			// row.
			if (list.getSelectedIndex() >= 0) {
				selectVariables();
				list.getTransferHandler().exportAsDrag(list, e, TransferHandler.COPY);
			}
		}

		public void mouseMoved(MouseEvent arg0) {
		}
	}

}
