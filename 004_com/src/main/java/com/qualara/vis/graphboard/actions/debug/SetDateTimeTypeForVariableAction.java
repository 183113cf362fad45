/*
 * Offers a modal dialog for assigning a date/time type to a source variable of the current
 * visualization specification. The action registers with the model and stays disabled until the
 * first SPECIFICATION_CHANGED event. Each invocation rebuilds the dialog through createDialog,
 * which fills one combo box with variable ids and another with every DateTimeType. actionPerformed
 * then wires the Apply button to apply a SetVariableDateTimeTypeAction and close the dialog. The
 * dialog, combo boxes and button are fields shared between those two steps.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.action.variable.SetVariableDateTimeTypeAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.DateTimeType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SetDateTimeTypeForVariableAction extends AbstractAction implements NviznModelEventListener {
  
  private Graphboard graphboard;
  
  /**
   * Holds the dialog most recently built by createDialog; the Apply listener disposes it after a
   * successful apply.
   */
  private JDialog result;
  
  private JComboBox variableBox;
  
  private JComboBox typeBox;
  
  private JButton applyLabelBtn;
  
  public SetDateTimeTypeForVariableAction( final Graphboard graphboard) {
    super("Date/Time Format For Variable...");
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    // Once a specification change enables the action, nothing in this class disables it again.
    setEnabled(false);
  }
  
  public void modelChanged(NviznModelEvent event) {
    if ( event.getType().equals(NviznModelEvent.SPECIFICATION_CHANGED)) {
      setEnabled(true);
    }
  }
  
  public void actionPerformed(ActionEvent event) {
    JDialog dialog = null;
    try {
      dialog = createDialog();
    } catch (NviznModelException e) {
      e.printStackTrace();
    }
    
    // Each invocation attaches its listener to a freshly created button, so the button carries
    // exactly one listener. That listener reads both combo boxes at click time.
    applyLabelBtn.addActionListener( new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        SetVariableDateTimeTypeAction action = new SetVariableDateTimeTypeAction( (String) variableBox.getSelectedItem(), (DateTimeType)typeBox.getSelectedItem());
        
        try {
          graphboard.getModel().apply( action);
          // The dialog is disposed only when apply succeeds; on failure it stays open after the
          // error handler runs.
          result.dispose();
        } catch (NviznModelException e) {
          graphboard.getErrorHandler().handleThrowable( e);
        }
      }
    });
    
    dialog.setVisible(true);
  }
  
  private JDialog createDialog() throws NviznModelException {
    result = new JDialog( (Frame) graphboard.getTopLevelAncestor(), "Set Variable Date/Time Format", true);
    
    result.setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE);
        
    result.setSize( 350, 80);
        
    variableBox = new JComboBox();

    ArrayList columns = findDateTimeVariables();
    
    for ( int index = 0; index < columns.size(); index++) {
      variableBox.addItem(columns.get(index));
    }
        
    typeBox = new JComboBox();
    
    Enumeration enumerator = DateTimeType.getEnumeration( DateTimeType.class);
    
    while ( enumerator.hasMoreElements()) {
      typeBox.addItem(enumerator.nextElement());
    }
    
    typeBox.setSelectedItem(DateTimeType.DATETIME);
            
    result.getContentPane().setLayout( new BorderLayout());
    
    JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER));
    
    panel.add(new JLabel("Variable:  "));
    
    panel.add(variableBox);
    
    panel.add(new JLabel("Date/Time Type:  "));
    
    panel.add(typeBox);
    
    result.getContentPane().add( panel, BorderLayout.CENTER);

    applyLabelBtn = new JButton( "Apply");
    
    result.getContentPane().add( applyLabelBtn, BorderLayout.SOUTH);
    
    return result;
  }
  
  /**
   * Collects the ids of SourceVariableSpecification entries whose input date format pattern is
   * non-null, skipping every other variable kind. When nothing qualifies the list is empty, the
   * variable box has no selection, and Apply passes a null id.
   */
  private ArrayList findDateTimeVariables() throws NviznModelException {
    VariableSpecification[] allColumns = graphboard.getModel().getVisualizationSpecification().getVariableSpecifications();
    
    ArrayList columns = new ArrayList();
    
    for ( int index = 0; index < allColumns.length; index++) {
      if ( allColumns[index] instanceof SourceVariableSpecification) {
        SourceVariableSpecification column = (SourceVariableSpecification) allColumns[index];
        
        if ( column.getInputDateFormatPattern() != null) {
          columns.add( column.getId());
        }
      }
    }
    
    return columns;
  }
}
