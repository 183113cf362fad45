package com.qualara.vis.action;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;

/**
 * SetLabelAction modifies the text of a {@link LabelSpecification}.<p>
 * Its steps include:<ul>
 * <li>Removing all the TextSpecifications, clearing the existing text in the LabelSpecification</li>
 * <li>Creating a new TextSpecification instance with the given text</li>
 * <li>Adding said instance to the LabelSpecification</li></ul>
 */
public class SetLabelAction extends SpecificationAction
{
   /**
    * Creates a new SetLabelAction with the given parameters
    * @param spec the {@link LabelSpecification} to change
    * @param label the text to set the {@link LabelSpecification} to
    */
   public SetLabelAction( LabelSpecification spec, String label )
   {
      this.spec = spec;
      this.label = label;
   }
   
   public SpecificationActionResult modify( VisualizationSpecification origSpec ) throws BadParameterException
   {
      TextSpecification[] textSpecs = spec.getTextSpecifications();
      // All existing text parts are removed first, so the label ends up with exactly one text
      // holding the new value.
      for ( int i=0; i<textSpecs.length; i++ )
      {
         spec.remove( textSpecs[i] );
      }
      // The result points at the new text rather than at the label.
      TextSpecification newText = new TextSpecification( label );
      spec.addText( newText );
      return new SpecificationActionResult( newText );
   }
   
   private final LabelSpecification spec;
   private String label;
}
