/*
 * Loads a visualization specification from an XML file, renders it once, then attaches a fresh
 * undo manager and sets a mark. It then moves a facet dimension on the graph specification's top
 * element, fires a redraw event and calls undoToMark. All of this runs in the constructor, and
 * main only constructs an instance.
 */
package com.qualara.pivottable.MyTest;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.facet.MoveFacetDimensionAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.UndoManager;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.FileReader;

/**
 * Moves a facet dimension from the columns to the layers and then undoes the change.
 */
public class UndoTest {


    public UndoTest(){
        try
        {
            VisualizationFactory visFactory = VisualizationFactory.getInstance();

            VisualizationSpecification visSpec =
                    new VisualizationSpecification(new FileReader("C:\\vis\\main\\trinity\\engine\\src\\table2.xml"));
            Visualization visualization = visFactory.makeVisualization(visSpec);

            visualization.makeImage();

            UndoManager undoManager = new UndoManager();

            visSpec.setUndoManager( undoManager );

            // The mark is set before the move, so undoToMark refers to the state that precedes it.
            visSpec.getUndoManager().setUndoMark();

            GraphSpecification graphSpec =
                    (GraphSpecification)visSpec.getSpecification( "graph" );

                    // Takes the dimension at index 0 of the column facet and places it at index 0
                    // of the layer facet.
                    MoveFacetDimensionAction moveAction = new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.LAYER, 0);

                    // This is given the visualization already rendered by makeImage, and it runs
                    // before modify.
                    moveAction.augmentPreferredLayerTargets( visualization );
                    moveAction.modify(graphSpec.getTop());

                    visSpec.fireSpecificationChangedEvent(new SpecificationChangeEvent( this, "redraw chart"));

                    visSpec.getUndoManager().undoToMark();

                }
                catch( Exception e )
                {
                    // Any failure, such as a missing XML file, is only printed, and the
                    // constructor still returns normally.
                    e.printStackTrace();
                }

    }
    public static void main(String[] args) {
        new UndoTest();
    }

}
