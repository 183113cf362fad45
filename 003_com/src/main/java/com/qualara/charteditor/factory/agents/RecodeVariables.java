/*
 * Rewrites the relabel entries under a variable so that a value shown as oldValue is shown as
 * newValue instead. It edits an existing relabel, removes one, or adds a new one to a string
 * display format. Matches on the from value are tried first, then matches on the to value.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;

import java.util.Vector;

public class RecodeVariables
{
	static String kTo = "to";
	static String kFrom = "from";
	static String kRelabel = "relabel";
	
	public static void recode( VariableSpecification varSpec, String oldValue, String newValue, VisualizationSpecification spec)
	{
		// A null oldValue leaves the specification unchanged.
		if( oldValue != null)
		{
		Vector relabels = new Vector();
		
		VisSpecificationList vsl = TrinityUtil.getSpecsByName( varSpec, kRelabel);
		
		int len = vsl.getLength();
		
		for( int i = 0; i < len; i++)
		{
			RelabelSpecification rls = (RelabelSpecification) (Object) vsl.item( i);
			
			if( rls.getFrom().equals( oldValue))
			{
				relabels.add( rls);
			}
		}
		
		// oldValue may already be a relabel's output. With A→B present, recoding B to C matches
		// here and gives A→C.
		if( relabels.size() == 0)
		{
			for( int i = 0; i < len; i++)
			{
				RelabelSpecification rls = (RelabelSpecification) (Object) vsl.item( i);
				
				if( rls.getTo().equals( oldValue))
				{
					relabels.add( rls);
				}
			}
		}
						
		FormatSpecification formatSpec = null;
		RelabelSpecification nuSpec = null;
		RelabelSpecification newSpec = null;
		
		// With several matches, the first supplies the current to value and only the last is
		// edited or removed.
		if( relabels.size() > 1)
		{
			nuSpec = (RelabelSpecification) relabels.elementAt( 0);
			newSpec = (RelabelSpecification) relabels.lastElement();
		}
		else if( relabels.size() == 1)
		{
			nuSpec = (RelabelSpecification) relabels.elementAt( 0);
			// The early return means the later branch always calls setTo for a single match.
			if( newValue.equals( nuSpec.getTo()))
			{
				return;
			}
			
			newSpec = nuSpec;
		}
		else // relabels.size() == 0 
		{
			// With no match, the new relabel is added only when the display format is a string
			// format.
			nuSpec = new RelabelSpecification( oldValue, newValue);
			formatSpec = varSpec.getDisplayFormatChild();
		}
		
		if( newSpec != null)
		{
        // If the first match already shows newValue, the last match is detached from its parent.
        if( nuSpec.getTo().equals( newValue) == false)
          newSpec.setTo( newValue);
        else
          ((AbstractSpecification) newSpec.getParent()).remove( newSpec);
        }
        else if( formatSpec instanceof StringFormatSpecification)
        {
          ((StringFormatSpecification) formatSpec).addRelabeling( nuSpec);
        }
		}   
	}
}
