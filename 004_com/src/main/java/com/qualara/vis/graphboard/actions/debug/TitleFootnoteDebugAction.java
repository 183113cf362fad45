/*
 * Opens a modal dialog for adding a page or graph title or footnote and applies it through the
 * graphboard model. The pageTitle flag, set at construction and changeable through setPageTitle,
 * decides whether a SetPageTitleAction or a SetGraphTitleAction is built. The action starts
 * disabled and enables itself on the first SPECIFICATION_CHANGED event. Each invocation rebuilds
 * the dialog with a purpose combo box of every LabelPurposeType and a text field, then adds an
 * Apply button whose listener reads both at click time.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.action.guide.SetGraphTitleAction;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.action.guide.SetTitleAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.LabelPurposeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TitleFootnoteDebugAction extends AbstractAction implements NviznModelEventListener {
  
  private Graphboard graphboard;
  
  /**
   * Last dialog built by createDialog; the Apply listener disposes it once the model accepts the
   * action.
   */
  private JDialog result;
  
  private JComboBox typeBox;
  
  private JTextField text;
  
  private boolean isPageTitle;
  
  public TitleFootnoteDebugAction( final Graphboard graphboard, boolean pageTitle) {
    super( pageTitle ? "Test Page Titles and Footnotes..." : "Test Graph Titles and Footnotes...");
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    setEnabled(false);
    setPageTitle( pageTitle);
  }
  
  public void modelChanged(NviznModelEvent event) {
    if ( event.getType().equals(NviznModelEvent.SPECIFICATION_CHANGED)) {
      setEnabled(true);
    }
  }
  
  public void setPageTitle(boolean pageTitle) {
    isPageTitle = pageTitle;
  }
  
  public void actionPerformed(ActionEvent event) {
    JDialog dialog = createDialog();
    
    // The button is made per invocation and placed in the south region after createDialog returns,
    // so createDialog alone yields a dialog without an Apply button.
    JButton applyLabelBtn = new JButton( "Apply Title/Footnote");
    
    applyLabelBtn.addActionListener( new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        // The hit item is read at click time; with no hit a graph title goes to every graph.
        HitInfo hit = graphboard.getModel().getHitItem();
        LabelPurposeType purpose = (LabelPurposeType) typeBox.getSelectedItem();
        SetTitleAction action = null;
        if (isPageTitle) {
          action = new SetPageTitleAction( text.getText(), purpose);
        } else {
          action = new SetGraphTitleAction( text.getText(), purpose);
          // With a hit, a graph title targets the graph that contains the hit. Page titles never
          // take a target here.
          if (hit != null) {
            action.setTargetSpec( hit.getContainingGraph());
          }
        }
        
        try {
          graphboard.getModel().apply( action);
          // A failed apply leaves the dialog open, so the user can edit the text and retry after
          // the error handler runs.
          result.dispose();
        } catch (NviznModelException e) {
          graphboard.getErrorHandler().handleThrowable( e);
        }
      }
    });
    
    dialog.getContentPane().add( applyLabelBtn, BorderLayout.SOUTH);
    
    dialog.setVisible(true);
  }
  
  private JDialog createDialog() {
    result = new JDialog( (Frame) graphboard.getTopLevelAncestor(), "Add Title or Footnote", true);
    
    result.setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE);
        
    result.setSize( 220, 80);
        
    typeBox = new JComboBox();
    
    Enumeration enumerator = LabelPurposeType.getEnumeration( LabelPurposeType.class);
    
    while ( enumerator.hasMoreElements()) {
      typeBox.addItem(enumerator.nextElement());
    }
    
    typeBox.setSelectedItem(LabelPurposeType.TITLE);
            
    result.getContentPane().setLayout( new BorderLayout());
    
    JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER));
    
    panel.add(typeBox);
    
    result.getContentPane().add( panel, BorderLayout.NORTH);
    
    text = new JTextField();
    
    text.setEditable(true);
    
    text.setEnabled(true);
    
    // The field is built with no columns or text, and FlowLayout sizes components by their
    // preferred size, so this sets its visible width.
    text.setPreferredSize( new Dimension( 100, 20));
    
    panel.add(text);
    
    result.getContentPane().add( panel, BorderLayout.CENTER);
    
    return result;
  }
}
