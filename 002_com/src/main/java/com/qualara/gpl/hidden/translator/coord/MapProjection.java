/*
 * Builds the coordinate specification for a map projection call by picking a MapProjectionType
 * from the called function's name. It always reports a flat two-dimensional layout: two
 * coordinates, no clusters and dimension order 1 then 2. As in the other transforms here, the
 * constructor calls init() right after super. Unlike the wrapping transforms, none of its methods
 * consult a nested transform.
 */
package com.qualara.gpl.hidden.translator.coord;

import com.qualara.gpl.hidden.translator.CoordinateTransform;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionType;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public class MapProjection extends CoordinateTransform {
	public MapProjection( final FunctionCall node, final Pool pool, final CoordinateTransform nestedTransform ) {
		super( node, pool, nestedTransform );
		init();
	}

	public final int getCoordinateCount() {
		return 2;
	}

	public int[] getClusters() {
		return new int[0];
	}

	public int[] getDimensionOrder() {
		return new int[]{ 1, 2 };
	}

	protected CoordinateTransformSpecification doBuildCoordinateTransformSpecification( FunctionCall func ) {
		final String name = func.getFunction().getName();
		// If the name matches none of the four strings, type stays null and the specification is
		// still built with that null.
		MapProjectionType type = null;
		if ( "project.lambert".equals( name ) ) {
			type = MapProjectionType.LAMBERT;
		} else if ( "project.mercator".equals( name ) ) {
			type = MapProjectionType.MERCATOR;
		} else if ( "project.transversemercator".equals( name ) ) {
			type = MapProjectionType.TRANSVERSE_MERCATOR;
		} else if ( "project.winkeltripel".equals( name ) ) {
			type = MapProjectionType.WINKEL_TRIPEL;
		}

		return new MapProjectionSpecification( type );
	}

	/**
	 * Only indexes 0 and 1 are read, and each is guarded by isValidVariableSpecification, so a
	 * short array or an invalid entry leaves that axis unset.
	 */
	public void assignCoordinateVariables( ElementSpecification spec, VariableSpecification[] varSpecs ) {
		if ( isValidVariableSpecification( varSpecs, 0 ) ) {
			spec.setX( varSpecs[ 0 ] );
		}
		if ( isValidVariableSpecification( varSpecs, 1 ) ) {
			spec.setY( varSpecs[1] );
		}
	}
}
