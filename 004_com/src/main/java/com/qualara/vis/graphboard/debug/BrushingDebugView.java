/*
 * A Swing debug window that shows the graphboard visualization's brushing values as a list of
 * checkboxes, one per value, above which sits a text form of the select statement derived from
 * them. It listens to the graphboard model to enable or disable its show action, and it hides
 * itself when the specification has no brushing interaction. The widgets are created lazily on the
 * first show. After that, visualization component events and model changes reload the list through
 * updateFromVis. Selecting a row flips that brushing value in the visualization and refreshes the
 * component.
 */
package com.qualara.vis.graphboard.debug;

import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.action.interactivity.BrushingInfo;
import com.qualara.vis.component.VisualizationComponentListener;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BrushingDebugView extends JFrame implements NviznModelEventListener, ListCellRenderer,
  ListSelectionListener{
  
  private final Graphboard graphboard;
  
  private ListModel model;
  
  private JList list;
  
  private JTextPane label;
  
  private JCheckBox checkbox;
  
  /**
   * Returned by getShowAction; modelChanged enables it only while the specification contains a
   * brushing interaction.
   */
  private final AbstractAction action = new AbstractAction("Brushing Dialog"){
    public void actionPerformed(final ActionEvent e) {
      build();
    }
  };
  
  /** Constructor for BrushingDebugView */
  public BrushingDebugView(final Graphboard graphboard){
    super("Brushing");
    this.graphboard = graphboard;
    // Registered here rather than in build so the action's enabled state follows the model even
    // before the window is ever shown.
    graphboard.getModel().addListener(this);
    setContentPane(new JPanel(new BorderLayout()));
  }
  
  public Action getShowAction(){
    return action;
  }
  
  /**
   * Only the first call creates the widgets and the component listener; later calls just
   * reposition and show the frame.
   */
  private void build(){
    if (list == null){
      list = new JList();
      label = new JTextPane();
      // Must run after list and label exist, since updateFromVis returns early while list is null
      // and then writes into label.
      updateFromVis();
      checkbox = new JCheckBox();
      
      list.setCellRenderer(this);
      list.addListSelectionListener(this);
      
      final JScrollPane scroller =
        new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      
      getContentPane().add(label, BorderLayout.NORTH);
      getContentPane().add(scroller, BorderLayout.CENTER);
      
      // Added inside the null guard, so showing the window repeatedly does not stack listeners.
      graphboard.getVisualizationComponent().addListener(new VisualizationComponentListener(){
        public void specificationChanged(SpecificationChangeEvent event) {
          updateFromVis();
        }
        

        public void specificationWasReplaced() {
          updateFromVis();
        }

        public void sizeChanged() {
          updateFromVis();
        }

        public void wasRefreshed() {
          updateFromVis();
        }
      });
      
    }
    // Places the frame 10 pixels right of and below the graphboard's screen position;
    // getLocationOnScreen requires the graphboard to be showing.
    setLocation(graphboard.getLocationOnScreen().x + 10, graphboard.getLocationOnScreen().y + 10);
    pack();
    setVisible(true);
    toFront();
    setAlwaysOnTop(true);
  }
  
  private void updateFromVis(){
    final Visualization vis;
    try{
      // Component and model events can arrive before build has created the widgets.
      if (list == null)
        return; // not yet created
      
      vis = graphboard.getVisualizationComponent().getVisualization();
      Collection c;
      try{
        // Any failure here, such as a cast that does not match or an empty source array, leaves c
        // null, and that null is passed on to BrushingInfo.
        final Source source = ((BrushingSource)((VisualizationImplementation)vis).getSources()[0]).getWrapped();
        c = new LinkedList<String>();
        for (final String e : source.getVariables()){
          // Variables whose names begin with "__" are left out.
          if (!e.startsWith("__"))
            c.add(e);
        }
      } catch(final Exception e){
        c = null;
      }
      
      final BrushingInfo debug = new BrushingInfo(vis, c);

      final double[] brushingVars = debug.getBrushingValues();
      // Without brushing values there is nothing to show, so the window hides.
      if (brushingVars == null){
        setVisible(false);
        return;
      }
      Boolean[] data = new Boolean[brushingVars.length];
            
      
      for (int q = 0; q < brushingVars.length; ++q){
        // Any value above zero counts as brushed; for example, 0.5 gives true and 0 gives false.
        data[q] = brushingVars[q] > 0;
      }
      list.setListData(data);
      
      final Collection<BrushingInfo.BrushGroup> groups = debug.getSelectStatement();
      if (groups == null){
        label.setText("Cannot define select statement for these values");
      } else {
        final StringBuilder b = new StringBuilder();
        for (final BrushingInfo.BrushGroup g : groups){
          // The separator goes only between groups, so three groups read "g1 || g2 || g3".
          if (b.length() > 0)
            b.append(" || ");
          b.append(g);
        }
        label.setText(b.toString());
      }
    } catch(final VisualizationException e){
      e.printStackTrace();
    }
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.qualara.vis.graphboard.vismodel.NviznModelEventListener#modelChanged(com.qualara.vis.graphboard
   * .vismodel.NviznModelEvent)
   */
  public void modelChanged(final NviznModelEvent evt) {
    try{
      final VisualizationSpecification vizSpec = (graphboard.getModel().getVisualizationSpecification());
      
      // A null specification is treated the same as one without brushing.
      if ((vizSpec != null) && containsBrushing((vizSpec).getInteractionSpecifications())){
        action.setEnabled(true);
        if (list != null){
          updateFromVis();
        }
      } else{
        action.setEnabled(false);
        if (this.isVisible()){
          this.setVisible(false);
        }
      }
    } catch(final NviznModelException e){
      e.printStackTrace();
    }
  }
  
  /**
   * Returns on the first BrushingSpecification found; an empty array yields false.
   */
  private boolean containsBrushing(final InteractionSpecification[] interactionSpecifications) {
    for (final InteractionSpecification element : interactionSpecifications){
      if (element instanceof BrushingSpecification){
        return true;
      }
    }
    return false;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
   * java.lang.Object, int, boolean, boolean)
   */
  public Component getListCellRendererComponent(final JList list, final Object value, final int index,
    final boolean isSelected, final boolean cellHasFocus) {
    // One shared checkbox is reused for every row; a null or FALSE value renders unchecked, and
    // row 3 is labelled "#3".
    checkbox.setSelected(Boolean.TRUE.equals(value));
    checkbox.setText("#" + index);
    return checkbox;
  }
  
  public void valueChanged(final ListSelectionEvent e) {
    // Only the selected row is toggled, once the selection stops adjusting. Values are assumed to
    // be 0 or 1, so 1 - v flips them.
    if (e.getValueIsAdjusting()){
      return;
    }
    // Returns -1 when nothing is selected. Selecting an already selected row fires no event, so
    // toggling the same row twice needs another row selected in between.
    final int index = list.getSelectedIndex();
    if (index < 0){
      return;
    }
    
    final Visualization vis = graphboard.getVisualizationComponent().getVisualization();
    // Unlike updateFromVis, no variable collection is supplied here.
    final BrushingInfo info = new BrushingInfo(vis, null);
    final double[] brushingVars = info.getBrushingValues();
   
    brushingVars[index] = 1 - brushingVars[index];
    info.setBrushingValues(brushingVars);
  
    if (!e.getValueIsAdjusting()){
      // Redraws the component so the flipped value takes effect.
      graphboard.getVisualizationComponent().refresh();
    }
    
  }
  
}
