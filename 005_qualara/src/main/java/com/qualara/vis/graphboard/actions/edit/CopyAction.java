package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardDND;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * 
 * The CopyAction copies an html version of the graph to the clipboard if it consists of a single graph with
 * one table layout and one coordinate system. Otherwise, it copies a picture version.
 * 
 */
public class CopyAction extends AbstractAction implements NviznModelEventListener {

  final private Graphboard graphBoard;

  public CopyAction(Graphboard graphBoard, Icon icon) {
    super(ActionInternationalization.UiBundle.getString("copyGraph"), icon);
    this.graphBoard = graphBoard;
    graphBoard.getModel().addListener(this);
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
    // Assumes a visualization is shown; modelChanged disables the action when the specification is
    // null.
    final GraphSpecification[] descendantsOfType = graphBoard.getVisualizationComponent().getVisualization().getSpecification()
        .findDescendantsOfType(GraphSpecification.class);

    boolean isFacetCoordinate = false;
    boolean isNonFacetCoordinate = false;
    
    // A graph counts as a faceted coordinate system when it holds exactly one table layout and one coordinate system
    for(final GraphSpecification graph : descendantsOfType){

      // A graph with exactly one table layout and one coordinate system sets the faceted flag; any
      // other graph sets the non-faceted flag.
      if(graph.findDescendantsOfType(TableLayoutSpecification.class).length == 1 && graph.findDescendantsOfType(CoordinatesSpecification.class).length == 1)
        isFacetCoordinate =true;
      else
        isNonFacetCoordinate = true;
    }
    
    // HTML only when there is exactly one graph and it qualifies; zero graphs, two graphs or any
    // mixed set fall back to a picture.
    if(isFacetCoordinate && !isNonFacetCoordinate && descendantsOfType.length == 1)
      graphBoard.toClipboard(GraphboardDND.ExportType.HTML);
    else
      graphBoard.toClipboard(GraphboardDND.ExportType.PICTURE);

  }

  public void modelChanged(NviznModelEvent evt) {
    try {
      // Enabled whenever a visualization specification exists; a model exception disables it.
      boolean enable = graphBoard.getModel().getVisualizationSpecification() != null;
      setEnabled(enable);
    }
    catch (NviznModelException ex) {
      setEnabled(false);
    }

  }
}
