/*
 * Shows the variables of a layer panel in two columns, the variable in column 0 and its role in
 * column 1, where only the role column can be edited, through a per-variable combo box. setModel
 * must receive a VariablesTableModel before editing. It builds one combo for each variable bag and
 * stores it under the variable id, and getCellEditor later fetches that combo. Each edit installs
 * a fresh RoleComboBoxRenderer that captures the model state for that row. Its isItemEnabled then
 * decides which role indices can be picked, given the element type, the chart kind and the
 * variable's type from the layer panel. Space starts editing the role cell, and painting draws the
 * focus ring around the role cell of the selected row.
 */
package com.qualara.charteditor.component;

import com.qualara.charteditor.palettes.UnifiedVariablePaletteView;
import com.qualara.charteditor.uimodel.VariablesTableModel;
import com.qualara.charteditor.util.ControlUtil;
import com.qualara.charteditor.util.DrawUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class VariablesTable extends MultiSpanCellTable implements FocusListener {

	/**
	 * Source of the element type, the aggregated and histogram flags and the element layer model
	 * that the role checks read; it is also handed to the model and to each combo's item listener.
	 */
	private UnifiedVariablePaletteView.LayerPanel mLayerPanel;
	//Each VariableBag in the model has a ComboBox associated with it in the view 
	//the following maps the variable ids of the VariableBags to their ComboBoxes in the view.
	private HashMap mVarVsCombo = new HashMap();
	
	//Class VariablesTable
	//	Shows the variables of a layer panel; the role column is edited with
	//	the Combo Box belonging to each Variable Bag of the VariablesTableModel
	
    public VariablesTable(UnifiedVariablePaletteView.LayerPanel layerPanel) {
        super();
        // No header row; both columns are drawn by VariablesTableCellRenderer.
        setTableHeader(null);
        setCellSelectionEnabled(true);
        mLayerPanel = layerPanel;
        // Null traversal key sets make the table inherit them from its ancestors instead of
        // keeping the table's own set.
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                null);
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                null);
        this.addFocusListener(this);
        this.addKeyListener(new VariablesTableKeyListener());
    }
    
	public String getToolTipText(MouseEvent e) {
		int row = rowAtPoint(e.getPoint());
		int col = columnAtPoint(e.getPoint());
		// Column 1 holds the role combo and gets no tool tip; other columns show the model value's
		// text.
		if (col == 1) {
			// ---- no tool tip for the combo box column ----
			String result = null;
			return result;
		} else {
			// ---- show the tool tip for variable ---- //
			String result = getModel().getValueAt(row, col).toString();
			return result;
		}
	}

	//Called by the table when a cell is to be edited
	public TableCellEditor getCellEditor(int row, int column) {

		DefaultCellEditor tce = null;
		// Any other column returns null, and JTable's editCellAt then refuses to edit it.
		if (column == 1) {
			JComboBox theCombo = getRoleCombo(row);
			VariablesTableModel.RoleType tmpType = (VariablesTableModel.RoleType) getValueAt(row, column);
			// A row with no role starts the combo on index 0, the default role.
			int selectedIdx = (tmpType != null) ? tmpType.getIndex() : 0;

			// A new renderer per edit takes a fresh snapshot of the row; the flags skip refreshing
			// item 13 or 14 when it is the current role, so a current index of 13 refreshes only
			// 14.
			theCombo.setRenderer(new RoleComboBoxRenderer(row, column,
					selectedIdx != 13, selectedIdx != 14));

			// The renderer is set before this call, so any item event it fires finds a
			// RoleComboBoxRenderer on the combo.
			theCombo.setSelectedIndex(selectedIdx);
			tce = new DefaultCellEditor(theCombo);
		}
		return tce;
	}

	// Each variable has its own combo box; it is looked up through the map
	// by the id of the variable shown in the row.
	private JComboBox getRoleCombo(int row) {
		// The combo is found by the id of the row's variable, so it yields a combo only for
		// variables registered by setModel.
		VariablesTableModel vtm = ((VariablesTableModel) getModel());
		VariableObject vo = vtm.getAssociatedVariableObject(row);			
		JComboBox combo = (JComboBox)mVarVsCombo.get(vo.getId());
		return combo;
	}
    
	public void setModel(TableModel model) {
		super.setModel(model);
		// Other model types get the inherited behaviour only: no combos are built and the column
		// renderers are not set.
		if ( model instanceof VariablesTableModel ) {
			VariablesTableModel vtm = (VariablesTableModel) model;
			vtm.setAComponent(mLayerPanel);
			Vector variableBags = vtm.getVariableBags();
			for ( int i = 0; i < variableBags.size(); i++ ) {
				VariablesTableModel.VariableBag vb = (VariablesTableModel.VariableBag) variableBags.get(i);
				final JComboBox aCombo = new JComboBox(vb.getRoleItems());
				mVarVsCombo.put( vb.getVarObj().getId(), aCombo );
				// When a disabled item is chosen, the listener is given the index of the role
				// captured when editing began, or -1 when the variable had none.
				aCombo.addItemListener( new UnifiedVariablePaletteView.ComboBoxItemListener(aCombo, mLayerPanel, 1) {
					public int determineIndexToSelectUponDisabledItem() {
						RoleComboBoxRenderer renderer = (RoleComboBoxRenderer) aCombo.getRenderer();
						return ( renderer.getCurrentRoleType() != null ) ?  renderer.getCurrentRoleType().getIndex() : -1;					
					}
				});
			}
			// Runs after the combos exist, because it installs the renderers on columns 0 and 1.
			setUpTableViewOnModel();
		}
	}
    
    private void setUpTableViewOnModel() {
        if (getModel() == null) return;
        getColumnModel().getColumn(1).setCellRenderer(new VariablesTableCellRenderer());
        getColumnModel().getColumn(0).setCellRenderer(new VariablesTableCellRenderer());
        ControlUtil.setTableDimensions( this, new int[]{ 30, 19 }, 5, 6 );
    }
	
    /**
     * These delegators cast the model to VariablesTableModel or ask the layer panel, so they need
     * setModel to have run with such a model.
     */
    public void updatePanelRoleItems(int modelRoleIndex, int elementPanelRoleIndex) {
        ((VariablesTableModel)getModel()).updatePanelRoleItem(modelRoleIndex, elementPanelRoleIndex);
    }

    public int getElementLayerIndex() {
    	return mLayerPanel.getElementLayerIndex();
    }
    
    public boolean isAggregatedChart() {
        return mLayerPanel.isAggregatedChart();
    }
    
    public boolean isHistogramLayer() {
        return mLayerPanel.isHistogramLayer();
    }

    public void copyStructuralRoles(VariablesTableModel incomingTM) {
        ((VariablesTableModel)getModel()).copyStructuralRoles(incomingTM);
    }   
    
    /**
     * The second argument is always null from this table.
     */
    public void preSettingOnGroupRole(int elementLayerIndex) {
        ((VariablesTableModel)getModel()).preSettingOnGroupRole(elementLayerIndex, null);
    }    

    public void editingStopped(ChangeEvent e) {
    	super.editingStopped(e);
    	// Repaints so the focus ring and the cell colours match the new state after the combo
    	// closes.
    	repaint();
    }    
    
    // Starts editing the cell and gives the editor the focus;
    // the text in the editor of a combo box gets selected.
    public boolean editCellAt(int row, int col, EventObject evt) {
    	// A false result from JTable, for a bad row, a refused edit or a null editor, is passed on
    	// before any focus handling.
    	if(!super.editCellAt(row, col, evt)) return false;	
    	Component comp = getEditorComponent();
    	comp.requestFocus();

    	// Exact class match, so subclasses of JComboBox are skipped.
    	if ( comp.getClass() == JComboBox.class ) {// only comboboxes
    		final JComboBox theCombo = (JComboBox)comp;
    		final ComboBoxEditor comboEditor = theCombo.getEditor();
    		// Deferred until after the current event so the focus change is done before the editor
    		// text is selected; the cast needs the combo's editor component to be a JTextField.
    		SwingUtilities.invokeLater ( new Runnable() {
    			public void run() {
    				JTextField tf = (JTextField) comboEditor.getEditorComponent();
    				tf.selectAll();
    			}
    		});		
    	}
    	return true;
    }

    public void focusGained(FocusEvent e) {
        // The focus ring and the selection colours both depend on hasFocus, so any focus change
        // needs a full repaint.
        repaint();
    }

    public void focusLost(FocusEvent e) {
        repaint();
    }    
    
    //Paints the focus around the role cell of the selected row
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
        // The ring is drawn only while focused and only when there is at least one row.
        if (hasFocus() && getRowCount() > 0)	{
            int r = getSelectedRow();
            // Painting with focus and no selection selects row 0 so the focus ring has a cell;
            // the row count check above makes sure there is one.
            if ( r == -1 ) {
                r = 0;
                setRowSelectionInterval(r, r);
            }
            // The ring always surrounds the role column, whichever cell is selected.
            Rectangle b = getCellRect(r, 1, false); 
            DrawUtil.paintFocus(g, null, this, b);
        }
    }   
	
	///////////////
	// KeyAdapter class: space starts editing the role cell
	////////////////

	private class VariablesTableKeyListener extends KeyAdapter {
		
		/**
		 * Space always edits column 1 of the selected row; with no selection the row is -1, and
		 * JTable's editCellAt returns false without editing.
		 */
		public void keyReleased(KeyEvent e) {
			int selectedRow = -1;
			int selectedColumn = 1;
			selectedRow = getSelectedRow();
			if ( e.getKeyCode() == KeyEvent.VK_SPACE ) {
				editCellAt(selectedRow, selectedColumn);	
			}
		}
	}	
	
	///////////////
	// public class VariablesTableCellRenderer
	////////////////
	
	public class VariablesTableCellRenderer extends JLabel implements TableCellRenderer {
	    
		/**
		 * Set per cell from the model's flag for that row before the renderer is painted, so it
		 * reflects the row most recently rendered.
		 */
		boolean needTopline = false;
		
		//Draws a line above the cell when needed
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (needTopline) {
				g.setColor(Color.black);
				g.drawLine(0, 0, getWidth(), 0);
			}
		}
		
		public Component getTableCellRendererComponent
			(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		
			if (value != null) {
				String strValue = value.toString();
				// The value text is wrapped in html tags, so the label renders it as HTML.
				setText("<html>" + strValue + "</html>");
				if (value instanceof VariableObject) {
					VariableObject vo = (VariableObject)value;
					// Categorical variables get the category icon and the others get the scale
					// icon.
					setIcon(vo.isCatType() ? ControlUtil.sCatIcon : ControlUtil.sScaleIcon);
				}
			} else {
				setText("");
				setIcon(null);
			}
			needTopline = ((VariablesTableModel)table.getModel()).getVarFlag(row);
			// Cells the model marks read-only are drawn grey; the selection colours are used only
			// while the table itself has focus.
			boolean  editable = table.getModel().isCellEditable(row, col);
			if (isSelected && table.hasFocus()) {
				setBackground(table.getSelectionBackground());
				setForeground(editable ? table.getSelectionForeground() : Color.gray);
			} else {
				setBackground(table.getBackground());
				setForeground(editable ? table.getForeground() : Color.gray);
			}

			setEnabled(table.isEnabled());
			setFont(table.getFont());
			setOpaque(true);
			return this;
		}
	}

	///////////////
	// RoleComboBoxRenderer - used by VariablesTable only
	////////////////	
    
	class RoleComboBoxRenderer extends ComboBoxRenderer {
		
		/**
		 * The row's role when the renderer was built, or null when it has none; every check below
		 * reads this snapshot, not the live model.
		 */
		VariablesTableModel.RoleType currentRoleType;
		boolean hasStructuralRole;
		boolean hasGroupStructuralRole;
		VariableObject associatedVarObj;
		boolean isExcludeStructuralRole;
		boolean hasZAxisRole;
		VariableObject yVarObj;
        
		public RoleComboBoxRenderer(int row, int col, boolean needUpdateRole13, boolean needUpdateRole14) {
			VariablesTableModel model = (VariablesTableModel)VariablesTable.this.getModel();
			currentRoleType = (VariablesTableModel.RoleType)model.getValueAt(row, col);
			hasStructuralRole = model.hasStructuralRoleWithinUnit( row );
			hasGroupStructuralRole = model.hasGroupStructuralRoleWithinUnit( row, col );
			associatedVarObj = model.getAssociatedVariableObject(row);
			// True when the variable has no role and no structural role exists within its unit,
			// which lets it take a structural role freely.
			isExcludeStructuralRole = currentRoleType == null && hasStructuralRole == false;
			// Used only by the index 11 check.
			hasZAxisRole = model.hasRoleType(4, row);
			// May be null; index 9 is then disabled outside an aggregated chart.
			yVarObj = model.getVariableObjectByStructuralRoleIndex( 3 );
			//Role items 13 and 14 are refreshed unless they are the current role
			if ( needUpdateRole13 ) {
				// The row is passed where the model method expects its first argument.
				updatePanelRoleItems( row, 13 );
			}
			if ( needUpdateRole14 ) {
				updatePanelRoleItems( row, 14 );
			}
		}
	     
		//Decides which role items can be chosen for the selected element type
        public boolean isItemEnabled(int index) {
        	// Index 0 is decided on its own. Every other index first has to fit the role class:
        	// structural roles when the row holds a structural role or nothing is structural in
        	// the unit, and style roles when the row holds a style role or has no role while its
        	// unit already has a structural one. A role that is neither, or a class mismatch,
        	// leaves the index disabled. Indices with no case below, such as 1, 7, 12 or 15, keep
        	// the class result alone.
        	boolean enabled = false;
        	int selectedElementType = mLayerPanel.getSelectedElementType();
        	boolean isAggregatedChart = isAggregatedChart();
        	boolean isHistogramLayer = isHistogramLayer();
        	// Element type 10 as the target disables the default role.
        	boolean isBlendedTarget = mLayerPanel.getElementLayerModel().getToElementType() == 10 ? true : false;
        	if ( index == 0) { //Default Role
    			enabled = true;
    			// The default role can be picked only when the row has a role, outside aggregated
    			// charts and blended targets.
    			if ( currentRoleType == null || isAggregatedChart == true || isBlendedTarget == true) {
    				enabled = false;
    			}
        	} else {
        		if ( (currentRoleType == null && hasStructuralRole == false)
        				|| (currentRoleType != null && currentRoleType.isStructuralRole() == true)) {	//It's the current Role (and no other structural role within the Variables layer)
					enabled = VariablesTableModel.RoleType.isStructuralRole(index);
				} else if ( (currentRoleType == null && hasStructuralRole == true)
        						|| (currentRoleType != null && currentRoleType.isStyleRole() == true) ) {
					enabled = VariablesTableModel.RoleType.isStyleRole(index);
				}
        		if ( enabled == true ) {
        			// For example, element type 2 with a categorical variable holding a structural
        			// role enables index 2 outside aggregated and histogram layers, while element
        			// type 3 with the same variable disables it.
        			if ( index == 2 ) {
     				   enabled = ( (selectedElementType == 0 
     						   || selectedElementType == 1
     						   || (selectedElementType == 2 && associatedVarObj.isCatType() == true)
     						   || (selectedElementType == 3 && associatedVarObj.isCatType() == false)
     						   || selectedElementType == 4
     						   || selectedElementType == 5
     						   || selectedElementType == 7
     						   || selectedElementType == 8	)
     						   && (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
     								|| isExcludeStructuralRole == true)	);
        					// Aggregated charts drop index 2 for scale variables on element type
        					// 1, and histogram layers drop it for categorical variables.
        					if ( enabled == true && (
        							( isAggregatedChart == true && ( selectedElementType == 1 && associatedVarObj.isCatType() == false ) )
        							|| ( isHistogramLayer == true && associatedVarObj.isCatType() == true ) ) )	{
        						enabled = false;
        					}
        			} else if ( index == 3 ) {
        				// Index 3 is never available in aggregated charts or histogram layers.
        				if ( isAggregatedChart == true ) {
            				enabled = false;
            			} else if ( isHistogramLayer == true ) {
            				enabled = false;
            			} else {
	        				enabled = ( selectedElementType == 0 
	         						   || (selectedElementType == 2 && associatedVarObj.isCatType() == false)
	         						   || selectedElementType == 4
	         						   || selectedElementType == 5
	         						   || selectedElementType == 7	)
	         						   && (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
	         								|| isExcludeStructuralRole == true	);
            			}
         		   	} else if ( index == 4 ) {
         		   		// Index 4 is blocked in histogram layers and in blended overlays.
         		   		if ( isHistogramLayer == false
         		   				&& mLayerPanel.getElementLayerModel().isInBlendedOverlay() == false ) {
         		   			enabled = ( selectedElementType == 1
            				   		|| selectedElementType == 7	)
            				   		&& (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
            				   				|| isExcludeStructuralRole == true	);
         		   		} else {
         		   			enabled = false;
         		   		}
     				} else if ( index == 5 ) {
        				// Index 5 keeps the class result only for element type 9 outside
        				// aggregated charts.
        				if ( isAggregatedChart == true || selectedElementType != 9 ) {
        					enabled = false;
						}
        			} else if ( index == 6 ) {
          			    // Index 6 keeps the class result only for categorical variables on element
          			    // type 8.
          			    if ( selectedElementType != 8 || associatedVarObj.isCatType() != true ) {
         			    	enabled = false;
       			    	}
        			} else if ( index == 8 ) {
          			    // Index 8 always needs a categorical variable, so the categorical test
          			    // inside the element type 3 case adds nothing.
          			    if ( isAggregatedChart == true ) {
         			    	enabled = ( selectedElementType == 5 || selectedElementType == 6 || selectedElementType == 7	)
         			    			&& (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
         			    					|| isExcludeStructuralRole == true	)
         			    			&& associatedVarObj.isCatType() == true;
       			    	} else {
       			    		enabled = ( selectedElementType == 5
       			    				|| selectedElementType == 6
       			    				|| selectedElementType == 9
       			    				|| selectedElementType == 7
       			    				|| ( selectedElementType == 3 && associatedVarObj.isCatType() == true )	)
       			    				&& (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
       			    						|| isExcludeStructuralRole == true	)
       			    				&& associatedVarObj.isCatType() == true;
       			    	}
        	    	} else if ( index == 9 ) {
							if( isAggregatedChart == true ){
								enabled = ( ( selectedElementType == 0
     							    	|| selectedElementType == 1
     							    	|| selectedElementType == 5
     			            			|| selectedElementType == 8	)
     			            			&& (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
     	            							|| isExcludeStructuralRole == true	) 
     	            					&& associatedVarObj.isCatType() == true );
							} else {
								// Outside aggregated charts, index 9 also needs a scale variable
								// on structural role index 3; when none exists, yVarObj is null
								// and the item is disabled.
								enabled = ( ( selectedElementType == 0
              		    		|| selectedElementType == 1
              		    		|| selectedElementType == 5
              		    		|| selectedElementType == 7	)
              		    		&& (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
  										|| isExcludeStructuralRole == true	)
       								&& associatedVarObj.isCatType() == true 
       								&& yVarObj != null && yVarObj.isCatType() == false );
       						}
        	    	} else if ( index == 10 ) {
						if( isAggregatedChart == true ){
							enabled = ( selectedElementType == 1
        						|| selectedElementType == 7	)
	                     		&& (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
	                     				|| isExcludeStructuralRole == true	)
	                     		&& associatedVarObj.isCatType() == true ;
						} else {
							enabled = selectedElementType == 2
                    		&& (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
                    				|| isExcludeStructuralRole == true	)
                    		&& associatedVarObj.isCatType() == true ;
						}
        	   		} else if ( index == 11 ) {
						// Index 11 exists only in aggregated charts and needs this row to hold
						// role 4.
						if( isAggregatedChart == true ){
							enabled = ( selectedElementType == 1
        						|| selectedElementType == 7	)
                            	&& (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
                            			|| isExcludeStructuralRole == true	)
                            	&& associatedVarObj.isCatType() == true
                            	&& hasZAxisRole == true ;
						} else {
							enabled = false;
						}
        	   		} else if ( index == 13 || index == 14 ) {
        	   			if ( isAggregatedChart == true ) {
        	   				enabled = ( selectedElementType == 0
        	   						|| selectedElementType == 1
        	   						|| selectedElementType == 5
        	   						|| selectedElementType == 6
        	   						|| selectedElementType == 7
        	   						|| selectedElementType == 8	)
               						&& (	(currentRoleType != null && currentRoleType.isStructuralRole() == true) 
                							|| isExcludeStructuralRole == true	)
                        			&& associatedVarObj.isCatType() == true ;
        	   			} else {
        	   				// Outside aggregated charts, a population pyramid allows only index
        	   				// 14, and both items need a categorical variable on element layer 0.
        	   				boolean isPopulationPyramid = TrinityUtil.isPopulationPyramidElement( 
        	   						mLayerPanel.getElementLayerModel().getDataElement() );
        	   				enabled = ( !isPopulationPyramid || ( isPopulationPyramid == true && index == 14 ) )
        	   						&& associatedVarObj.isCatType() == true
	        						&& VariablesTable.this.getElementLayerIndex() == 0;
        	   			}
               		} else if ( index >= 16 && index <= 23 ) {//style roles applied for just one Group/ID role at a time.
           		    	// Indices 16 to 23 need a group structural role in the unit and the
           		    	// model's approval for the element type; the class result is replaced, not
           		    	// combined.
           		    	enabled = ( hasGroupStructuralRole == true 
          	            		&& ( (VariablesTableModel)VariablesTable.this.getModel() ).isValidStyleRole(selectedElementType, index) );    		    	
        		    }
        		}        	
        	}
            return enabled;
        }
        
        /**
         * Read by the combo's item listener to restore the role shown when editing began.
         */
        public VariablesTableModel.RoleType getCurrentRoleType() {
        	return currentRoleType;
        }
	}	

}
