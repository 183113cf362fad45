/*
 * Adds a new line element carrying a smooth statistic to a graph, reusing the x, y and z variables
 * of an existing element there. The constructor looks up the smoothing method once from a name,
 * and makeSmoother reuses it for every line it builds. The one-argument modify smooths the element
 * returned by getFirstElementSpecification and adds the line to that element's parent graph. The
 * graph variant smooths that graph's first element.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;

public class AddSmoothAction
	extends SpecificationAction
{
	/**
	 * Resolved once in the constructor; every smooth statistic this action creates gets the same
	 * method.
	 */
	private SmoothMethodType method;
	
	
	//=======================================================================
	
	
	
	public AddSmoothAction(String name) {
		method = SmoothMethodType.get( name, SmoothMethodType.class );
	}
	
	
	//=======================================================================
	

	
	public SpecificationActionResult modify( VisualizationSpecification visSpec )
	{
		ElementSpecification elementSpec
		  = getFirstElementSpecification( visSpec );
		
		// The parent is cast to GraphSpecification, so the source element must sit directly under
		// a graph or the cast throws ClassCastException.
		ElementSpecification smoothElementSpec = makeSmoother( elementSpec );
		( ( GraphSpecification ) elementSpec.getParent() ).addElement( smoothElementSpec );
		
		return new SpecificationActionResult( smoothElementSpec );
	}

	
	//=========================================================================
	
	
	
	public SpecificationActionResult modify( VisualizationSpecification visSpec, 
			                                     GraphSpecification graphSpec,
			                                     ElementSpecification elementSpec )
	  throws VisualizationException
  {		
		// smooth the first existing element if any
		ElementSpecification[] elements = graphSpec.getElementSpecifications();
		// A graph with no elements yields null instead of a result; visSpec and elementSpec are
		// not used.
		if ( elements.length < 1 ) {
			return null;
		}

		ElementSpecification newElement = makeSmoother( elements[0] );
    graphSpec.addElement( newElement );
    
    return new SpecificationActionResult( newElement );
  }

	
	//=========================================================================
	
	
	
	private ElementSpecification makeSmoother( ElementSpecification elementSpec ) {
		// The smoother is always a line, whatever kind of element it is derived from.
		ElementSpecification smootherElement = new LineSpecification();
		
		// reference the original element's variables
		VariableSpecification xVariable = elementSpec.getX();
		VariableSpecification yVariable = elementSpec.getY();
		VariableSpecification zVariable = elementSpec.getZ();
		
		// Only non-null axes are set, so the line leaves unset any axis the source element lacks;
		// the variable objects read from the source are passed on directly.
		if ( xVariable != null ) {
			smootherElement.setX(xVariable);
		}
		
		if ( yVariable != null ) {
			smootherElement.setY(yVariable);
		}
		
		if ( zVariable != null ) {
			smootherElement.setZ(zVariable);
		}
		
		// add smooth
		smootherElement.addStatistic( new SmoothStatisticSpecification( method ) );
		return smootherElement;
	}
}
