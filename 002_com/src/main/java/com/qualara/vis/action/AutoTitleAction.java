/*
 * Fills in missing legend titles and axis labels from variable labels and reports the last label
 * it created. A legend without a title gets one only when every target's aesthetic variable has
 * the same non-null label. For each graph, the x, y and z labels shared by all elements are
 * applied to the first three dimensions of each coordinate system. An axis label is set only where
 * none exists. modify returns null when no label was created.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

public class AutoTitleAction extends SpecificationAction {

  //=========================================================================
  
  
  
  private LabelSpecification result = null;

  
  //=========================================================================

  
  
  public SpecificationActionResult modify( VisualizationSpecification visSpec )
    throws VisualizationException
  {
    // result holds the most recent label this action creates; resetting it here keeps a previous
    // call's label out of this call's result.
    result = null;

    LegendSpecification[] legendSpecs 
      = visSpec.findDescendantsOfType( 
          LegendSpecification.class );

    // Legends are titled before axes, so when both get labels the result reports an axis label.
    for ( int index = 0; index < legendSpecs.length; index++ ) {
      title( legendSpecs[index] );
    }

    GraphSpecification[] graphSpecs 
      = visSpec.findDescendantsOfType( 
          GraphSpecification.class );

    for (int index = 0; index < graphSpecs.length; index++) {
      titleAxes( graphSpecs[index] );
    }

    if ( result == null ) {
      return null;
    } 
    else {
      return new SpecificationActionResult( result );
    }
  }

  
  //=========================================================================
  
  
  
  private void titleAxes(GraphSpecification graphSpec) 
  {
    ElementSpecification[] elementSpecs = graphSpec.getElementSpecifications();
    String[] dimensionLabels = null;

    // keep only the labels that all elements share
    for (int index = 0; index < elementSpecs.length; index++) {

      // Labels are intersected position by position: with elements labelled (Sales, Profit, none)
      // and (Sales, Cost, none), only x keeps Sales. The first element's array is kept and nulled
      // in place.
      String[] labels = getDimensionLabels(elementSpecs[index]);
      if (dimensionLabels == null) { 
        // With no elements, dimensionLabels stays null and no axis is titled.
        dimensionLabels = labels;
      }
      else {
        for (int jndex = 0; jndex < labels.length && jndex < dimensionLabels.length; jndex++) {
          String newLabel = labels[jndex];
          if (newLabel == null || !newLabel.equals(dimensionLabels[jndex])) {
            dimensionLabels[jndex] = null;
          }
        }
      }
    }
    
    CoordinatesSpecification[] coordinatesSpecs 
      = graphSpec.getCoordinatesSpecifications();
    
    for (int index = 0, size = coordinatesSpecs.length; index < size; index++) 
    {
      DimensionSpecification[] dimSpecs 
        = coordinatesSpecs[index].getDimensionSpecifications();
      
      for (int jndex = 0; jndex < dimSpecs.length; jndex++) {

        DimensionSpecification dimSpec = dimSpecs[jndex];
        
        // Only the first three dimensions match the x, y and z labels; further dimensions are left
        // untouched.
        if (jndex < 3 && dimensionLabels != null && dimensionLabels[jndex] != null) { 
          titleDimension(dimSpec, dimensionLabels[jndex]);
        }
      }
    }
  }
  
  
  //=========================================================================

  
  
  private void titleDimension(DimensionSpecification dimSpec, String dimensionLabel) 
  {
    AxisSpecification[] axisSpecs = dimSpec.getAxisSpecifications();

    for (int index = 0, size = axisSpecs.length; index < size; index++) 
    {
      AxisSpecification axisSpec = axisSpecs[index];
      // result is replaced for every axis of the dimension, and the label is set only on axes that
      // have none.
      result = new LabelSpecification(dimensionLabel);

      if (axisSpec.getLabel() == null ) {
        axisSpec.setLabel(result);
      }
    }
  }
  
  
  //=========================================================================
  
  
  
  private String[] getDimensionLabels(ElementSpecification elementSpec) {
    
    // the 3 variables order corresponds to x-axis, y-axis, z-axis
    VariableSpecification xVariable = elementSpec.getX();
    VariableSpecification yVariable = elementSpec.getY();
    VariableSpecification zVariable = elementSpec.getZ();
    
    return new String[] { ActionHelper.getLabel(xVariable), 
                          ActionHelper.getLabel(yVariable), 
                          ActionHelper.getLabel(zVariable), };
  }
  
  
  //=========================================================================

  
  
  private void title(LegendSpecification legendSpec) 
  {
    // A legend that already has a title is never changed.
    if (legendSpec.getTitleChild() != null) {
      return;
    }

    String common = null;
    LegendTargetSpecification[] targetSpecs 
      = legendSpec.getLegendTargetSpecifications();

    for (int index = 0, size = targetSpecs.length; index < size; index++) {
      
      AestheticSpecification aesSpec = targetSpecs[index].getAesthetic();
      // Any target without an aesthetic, without a label, or with a label differing from the
      // others leaves the legend untitled.
      if ( aesSpec == null ) {
        return;
      }
      
      VariableSpecification varSpec = aesSpec.getVariable();
      String varLabel = ActionHelper.getLabel(varSpec);
      
      if (varLabel == null) {
        return;
      }

      if (common == null) {
        common = varLabel;
      } 
      else if (!common.equals(varLabel)) {
        return;
      }
    }

    // common is still null here only when the legend has no targets.
    if (common == null) {
      return;
    }

    result = new LabelSpecification(common);
    legendSpec.setTitleChild(result);
  }
}
