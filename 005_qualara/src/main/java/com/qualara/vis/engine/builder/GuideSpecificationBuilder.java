/*
 * Turns the guide specifications of a graph frame into Guide objects: each spec is converted to a
 * concrete guide whose coordinates are stored as named string parameters. A z order is then set on
 * every guide. The guide is hidden if those parameters fall outside the categories of the pool's
 * axes; otherwise it gets its main style, then its label and its facet styles. The shared Pool
 * supplies axis models, columns and styles. The FormatBuilder supplies the date base used by
 * function guides and facet conditions.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Identifier;
import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.graphics.guides.FrameGuide;
import com.qualara.vis.model.graphics.guides.FunctionGuide;
import com.qualara.vis.model.graphics.guides.Guide;
import com.qualara.vis.model.graphics.guides.LineGuide;
import com.qualara.vis.model.graphics.guides.PlaneGuide;
import com.qualara.vis.model.graphics.guides.PointGuide;
import com.qualara.vis.model.graphics.guides.RectangleGuide;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.guide.FrameGuideSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.view.styles.Style;

import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Holds no per-call state besides its two collaborators, so one instance can build the guides of
 * several frames or facet rows.
 */
class GuideSpecificationBuilder {

	/**
	 * Looked up for axis models and columns (range checks), and for styles by id (main and facet
	 * styles).
	 */
	private final Pool	pool;
	/**
	 * Only its date base is read here, for FunctionGuide construction and for each facet style
	 * condition.
	 */
	private FormatBuilder formatBuilder;


	GuideSpecificationBuilder( Pool pool, FormatBuilder formatBuilder ) {
		this.pool = pool;
		this.formatBuilder = formatBuilder;
	}



	/**
	 * If the chart frame has normal chart specification, build and return the guides specified. If not, returns an empty
	 * guide list.
	 * 
	 * @param chartFrame
	 *            the frame whose guides are built
	 * @param row
	 *            the facet row passed on to the facet styles
	 * @return the built guides
	 * @throws VisualizationException
	 */
	public List<Guide> build( ChartFrame chartFrame, int row ) throws VisualizationException {

		// Returned as is when the frame is not a graph, so callers always get a list and never
		// null.
		List<Guide> guideList = new LinkedList<Guide>();
		FrameSpecification fSpec = chartFrame.getSpecification();

		// Frames with any other kind of specification carry no guide specifications, so no guides
		// are built for them.
		if ( !( fSpec instanceof GraphSpecification ) ) { return guideList; }

		GraphSpecification spec = (GraphSpecification) fSpec;
		GuideSpecification[] guideSpecs = spec.getGuideSpecifications();

		for ( GuideSpecification aGuideSpec : guideSpecs ) {
			// The range test and styling below read the parameters that makeSpec stores, so
			// conversion must come first.
			Guide guide = makeSpec( aGuideSpec );

			//z order must be set for all guides. Everything else is optional.
			guide.setZOrder( aGuideSpec.getZOrder() );
			// A hidden guide skips its main style entirely; label and facet styles are still
			// attached, so facet conditions are kept for it.
			if ( guideOutsideRange( guide ) ) {
				guide.setStyle( Style.getHiddenStyle( ) );
			} else {
				setStyle( aGuideSpec, guide );
			}
			// Both follow the main or hidden style, since they are added on top of whatever style
			// the guide now has.
			setLabel( aGuideSpec, guide );
			setFacetStyles( aGuideSpec, guide, row );
			guideList.add( guide );
		}

		return guideList;
	}



	/**
	 * Concatenates all text pieces into one attributed string and marks each sub- or superscript
	 * piece by its character range; an empty array gives null, not an empty string.
	 */
	private AString getText( TextSpecification[] tspecs ) {
		if ( tspecs.length == 0 ) { return null; }
		// The full text must exist before attributes can be applied, hence two passes over the
		// same array.
		StringBuilder toBuild = new StringBuilder( );

		for ( TextSpecification tspec : tspecs ) {
			toBuild.append( tspec.getText( ) );
		}
		AString builtString = AString.getInstance( toBuild.toString( ), true );

		// Running offset of the current piece in the joined string, e.g. pieces "H", "2", "O" with
		// "2" as SUBSCRIPT give "H2O" and a subscript over range 1 to 2.
		int start = 0;
		for ( TextSpecification tspec : tspecs ) {

			int textLength = tspec.getText( ).length( );
			// Zero-length pieces are skipped so no empty attribute range is added; they still
			// advance the offset by zero.
			if ( ( textLength > 0 ) && ( tspec.getPosition( ) == TextPositionType.SUBSCRIPT ) ) {
				builtString.addAttribute( TextAttribute.SUPERSCRIPT,
				                          TextAttribute.SUPERSCRIPT_SUB,
				                          start,
				                          start + textLength );
			}

			if ( ( textLength > 0 ) && ( tspec.getPosition( ) == TextPositionType.SUPERSCRIPT ) ) {
				builtString.addAttribute( TextAttribute.SUPERSCRIPT,
				                          TextAttribute.SUPERSCRIPT_SUPER,
				                          start,
				                          start + textLength );
			}
			// Advanced for every piece, whatever its position type, so later ranges stay aligned
			// with the joined text.
			start += textLength;
		}

		return builtString;
	}



	/**
	 * Chooses the guide class from the runtime type of the spec and copies each non-null
	 * coordinate as a string parameter under a fixed key; those keys are what guideOutsideRange
	 * later inspects.
	 */
	private Guide makeSpec( GuideSpecification spec ) throws BadParameterException {
		Guide guideSpec = null;
		if ( spec instanceof FrameGuideSpecification ) {
			FrameGuideSpecification frameSpec = (FrameGuideSpecification) spec;
			guideSpec = new FrameGuide( spec );
			if ( frameSpec.getComplete( ) != null ) {
				guideSpec.setParameter( "complete", frameSpec.getComplete( ).toString( ) );
			}
		} else if ( spec instanceof PlaneGuideSpecification ) {
			PlaneGuideSpecification planeSpec = (PlaneGuideSpecification) spec;
			guideSpec = new PlaneGuide( spec );

			if ( planeSpec.getNormal( ) != null ) {
				guideSpec.setParameter( "normal", planeSpec.getNormal( ).toString( ) );
			}

		} else if ( spec instanceof LineGuideSpecification ) {
			LineGuideSpecification lineSpec = (LineGuideSpecification) spec;
			// The display name falls back to the spec id when no name is given; the same rule is
			// used for rectangle, point and function guides.
			String strToCreate = lineSpec.getName( ) != null ? lineSpec.getName( ) : lineSpec.getId( );
			guideSpec = new LineGuide( spec,
			                           AString.getInstance( strToCreate ),
			                           ParameterUtil.get( lineSpec.getExpandToFit( ), false ) );
			if ( lineSpec.getX( ) != null ) {
				guideSpec.setParameter( "x", lineSpec.getX( ).toString( ) );
			}
			if ( lineSpec.getY( ) != null ) {
				guideSpec.setParameter( "y", lineSpec.getY( ).toString( ) );
			}
			if ( lineSpec.getZ( ) != null ) {
				guideSpec.setParameter( "z", lineSpec.getZ( ).toString( ) );
			}
			if ( lineSpec.getX1( ) != null ) {
				guideSpec.setParameter( "x1", lineSpec.getX1( ).toString( ) );
			}
			if ( lineSpec.getX2( ) != null ) {
				guideSpec.setParameter( "x2", lineSpec.getX2( ).toString( ) );
			}
			if ( lineSpec.getY1( ) != null ) {
				guideSpec.setParameter( "y1", lineSpec.getY1( ).toString( ) );
			}
			if ( lineSpec.getY2( ) != null ) {
				guideSpec.setParameter( "y2", lineSpec.getY2( ).toString( ) );
			}
			if ( lineSpec.getZ1( ) != null ) {
				guideSpec.setParameter( "z1", lineSpec.getZ1( ).toString( ) );
			}
			if ( lineSpec.getZ2( ) != null ) {
				guideSpec.setParameter( "z2", lineSpec.getZ2( ).toString( ) );
			}
			if ( lineSpec.getCoordinates( ) != null ) {
				guideSpec.setParameter( "coordinates", lineSpec.getCoordinates( ).toString( ) );
			}

		} else if ( spec instanceof RectangleGuideSpecification ) {
			RectangleGuideSpecification rectangleSpec = (RectangleGuideSpecification) spec;
			String strToCreate = rectangleSpec.getName( ) != null ? rectangleSpec.getName( ) : rectangleSpec.getId( );
			guideSpec = new RectangleGuide( spec, AString.getInstance( strToCreate ) );
			if ( rectangleSpec.getX1( ) != null ) {
				guideSpec.setParameter( "x1", rectangleSpec.getX1( ).toString( ) );
			}
			if ( rectangleSpec.getX2( ) != null ) {
				guideSpec.setParameter( "x2", rectangleSpec.getX2( ).toString( ) );
			}
			if ( rectangleSpec.getY1( ) != null ) {
				guideSpec.setParameter( "y1", rectangleSpec.getY1( ).toString( ) );
			}
			if ( rectangleSpec.getY2( ) != null ) {
				guideSpec.setParameter( "y2", rectangleSpec.getY2( ).toString( ) );
			}

			if ( rectangleSpec.getCoordinates( ) != null ) {
				guideSpec.setParameter( "coordinates", rectangleSpec.getCoordinates( ).toString( ) );
			}

		} else if ( spec instanceof PointGuideSpecification ) {
			PointGuideSpecification pointSpec = (PointGuideSpecification) spec;
			String strToCreate = pointSpec.getName( ) != null ? pointSpec.getName( ) : pointSpec.getId( );
			guideSpec = new PointGuide( spec, AString.getInstance( strToCreate ) );

			if ( pointSpec.getX( ) != null ) {
				guideSpec.setParameter( "x", pointSpec.getX( ).toString( ) );
			}
			if ( pointSpec.getY( ) != null ) {
				guideSpec.setParameter( "y", pointSpec.getY( ).toString( ) );
			}
			if ( pointSpec.getZ( ) != null ) {
				guideSpec.setParameter( "z", pointSpec.getZ( ).toString( ) );
			}

			if ( pointSpec.getCoordinates( ) != null ) {
				guideSpec.setParameter( "coordinates", pointSpec.getCoordinates( ).toString( ) );
			}

		} else if ( spec instanceof FunctionGuideSpecification ) {
			FunctionGuideSpecification functionSpec = (FunctionGuideSpecification) spec;
			String strToCreate = functionSpec.getName( ) != null ? functionSpec.getName( ) : functionSpec.getId( );
			boolean expandToFit = ParameterUtil.get( functionSpec.getExpandToFit( ), false );
			guideSpec = new FunctionGuide( spec,
			                               AString.getInstance( strToCreate ),
			                               formatBuilder.getDateBaseSynch( ),
			                               expandToFit );

			if ( functionSpec.getValue( ) != null ) {
				// Stored under "y", so guideOutsideRange tests a function value against the second
				// axis like any y coordinate.
				guideSpec.setParameter( "y", functionSpec.getValue( ) );
			}
			if ( functionSpec.getSegments( ) != null ) {
				// The segment count is stored under the key "numPoints", not "segments".
				guideSpec.setParameter( "numPoints", functionSpec.getSegments( ).toString( ) );
			}

			if ( functionSpec.getCoordinates( ) != null ) {
				guideSpec.setParameter( "coordinates", functionSpec.getCoordinates( ).toString( ) );
			}
		}

		return guideSpec;
	}



	/**
	 * Check to see if important values are outside of the range of their corresponding axis.
	 * 
	 * @param guide
	 *            the guide to test
	 * @return <code>true</code> if the guide should be hidden
	 */
	@SuppressWarnings("unchecked")
	private boolean guideOutsideRange( Guide guide ) {
		boolean hideX = false;
		boolean hideY = false;
		boolean hideZ = false;
		// Parameters are looked up by the keys makeSpec wrote; only x, y, z and x1, y1, z1 are
		// checked, never x2, y2 or z2.
		Map parameters = guide.getParameters( );
		if ( parameters == null ) { return false; }

		Object x = parameters.get( "x" );
		Object y = parameters.get( "y" );
		Object z = parameters.get( "z" );
		Object x1 = parameters.get( "x1" );
		Object y1 = parameters.get( "y1" );
		Object z1 = parameters.get( "z1" );

		// the first three axis models in the pool are taken as the x, y and z axes
		Collection values = pool.getValues( Pool.GENERAL );
		// Axes are assigned by position: the first AxisModel met in the pool's general values is
		// x, the second y, the third z, so the iteration order of that collection decides the
		// mapping.
		AxisModel a1 = null;
		AxisModel a2 = null;
		AxisModel a3 = null;
		for ( Object object : values ) {
			if ( ( object instanceof AxisModel ) && ( a1 == null ) ) {
				a1 = (AxisModel) object;

			} else if ( ( object instanceof AxisModel ) && ( a2 == null ) ) {
				a2 = (AxisModel) object;

			} else if ( ( object instanceof AxisModel ) && ( a3 == null ) ) {
				a3 = (AxisModel) object;
			}
		}

		// An axis is checked only when the guide has a value for it and the axis exists; a guide
		// with no coordinates is never hidden.
		if ( ( ( x != null ) || ( x1 != null ) ) && ( a1 != null ) ) {

			Identifier labelID = a1.getLabelIdentifier( );

			// Only axes labelled by a LabelSpecification can be tested, because the variable and
			// its domain are reached through that label.
			if ( ( labelID != null ) && ( labelID instanceof LabelSpecification ) ) {
				LabelSpecification l1 = (LabelSpecification) labelID;

				hideX = ( x != null ) && isValueOutsideOfDomain( x, l1 );
				// x1 is tested only when x did not already decide the outcome; e.g. x inside but
				// x1 outside still hides the guide.
				if ( !hideX && x1 != null ) {
					hideX = isValueOutsideOfDomain( x1, l1 );
				}
			}

		}
		if ( ( ( y != null ) || ( y1 != null ) ) && ( a2 != null ) ) {

			Identifier labelID = a2.getLabelIdentifier( );

			if ( ( labelID != null ) && ( labelID instanceof LabelSpecification ) ) {
				LabelSpecification l2 = (LabelSpecification) labelID;

				hideY = ( y != null ) && isValueOutsideOfDomain( y, l2 );
				if ( !hideY && y1 != null ) {
					hideY = isValueOutsideOfDomain( y1, l2 );
				}
			}
		}
		if ( ( ( z != null ) || ( z1 != null ) ) && ( a3 != null ) ) {

			Identifier labelID = a3.getLabelIdentifier( );

			if ( ( labelID != null ) && ( labelID instanceof LabelSpecification ) ) {
				LabelSpecification l3 = (LabelSpecification) labelID;

				hideZ = ( z != null ) && isValueOutsideOfDomain( z, l3 );
				if ( !hideZ && z1 != null ) {
					hideZ = isValueOutsideOfDomain( z1, l3 );
				}
			}

		}
		// Any single axis out of range is enough to hide the whole guide.
		return ( hideX || hideY || hideZ );
	}



	/**
	 * Resolves the variable behind an axis label through its first description group and decides,
	 * by category membership, whether a value would not appear on that axis.
	 */
	private boolean isValueOutsideOfDomain( Object var, LabelSpecification labelSpec ) {

		DescriptionGroupSpecification[] groups = labelSpec.getDescriptionGroupSpecification( );
		// Only the first group is consulted; a label without groups, or whose target is not a
		// variable, counts as in range.
		if ( ( groups != null ) && ( groups.length > 0 ) && ( groups[0] != null ) ) {
			DescriptionGroupSpecification group = groups[0];

			Specification spec = group.getTarget( );

			if ( ( spec != null ) && ( spec instanceof VariableSpecification ) ) {
				VariableSpecification varSpec = (VariableSpecification) spec;

				DomainSpecification domain = varSpec.getDomain( );

				// Without a domain, only categorical variables are checked; a numeric variable
				// with no domain gives false.
				if ( domain == null ) {
					if ( varSpec.getCategorical( ) ) {

						// The categories come from the pool column whose id matches the variable
						// id; the value is in range if any label equals its string form.
						Collection pValues = pool.getValues( Pool.COLUMN );
						for ( Object pObj : pValues ) {
							if ( pObj instanceof Column && ( (Column) pObj ).getId( ).equals( spec.getId( ) ) ) {
								String[] labels = ( (Column) pObj ).getLabels( );
								for ( String string : labels ) {
									if ( string.equals( var.toString( ) ) ) { return false; }
								}
							}
						}

						// Also reached when no matching column exists, so an unknown categorical
						// column hides the guide.
						return true;
					}
				} else if ( domain instanceof CategoricalDomainSpecification ) {
					// With a categorical domain, the value is out of range only when a fixed
					// category flagged for removal names it, e.g. removed categories "A" and "B"
					// with value "B" give true; categories not listed count as in range.
					CategoricalDomainSpecification catDomain = (CategoricalDomainSpecification) domain;

					ListIterator listIt = catDomain.getCategoriesAndReferences( ).listIterator( );
					while ( listIt.hasNext( ) ) {
						Object obj = listIt.next( );
						if ( obj instanceof FixedCategorySpecification ) {
							FixedCategorySpecification fixedCat = (FixedCategorySpecification) obj;

							if ( fixedCat.getRemove( ) ) {
								String[] nameArray = fixedCat.getCategories( );
								for ( String catName : nameArray ) {

									if ( catName.equals( var.toString( ) ) ) { return true; }
								}
							}
						}
					}
				}

			}
		}
		// Any other domain type, or a value not found among removed categories, counts as in
		// range.
		return false;
	}



	/**
	 * Adds facet styles specified. Format builder must be set prior to when this is called.
	 * 
	 * @param spec
	 *            the guide specification holding the facet styles
	 * @param guide
	 *            the guide to add them to
	 * @param row
	 *            the facet row
	 * @throws BadParameterException
	 */
	private void setFacetStyles( GuideSpecification spec, Guide guide, int row ) throws BadParameterException {

		// Each conditional style gets its condition, the pooled style and the facet row; a
		// condition without a style looks up a null id, with the default style supplied to the
		// pool.
		for ( ConditionalStyleSpecification faceStyleSpec : spec.getFacetStyles( ) ) {

			StyleSpecification styleSpec = faceStyleSpec.getStyle( );
			String docStyleID = styleSpec == null ? null : styleSpec.getId( );

			guide.addFacetStyle( faceStyleSpec.getWhen( ),
			                     pool.getStyle( docStyleID, Style.getDefaultStyle( ) ),
			                     row,
			                     formatBuilder.getDateBaseSynch( ) );
		}
	}



	/**
	 * Only the first label specification is used; it is first swapped for the alternate that best
	 * fits the visualization's locale.
	 */
	private void setLabel( GuideSpecification spec, Guide guide ) {
		LabelSpecification[] labelSpec = spec.getLabelSpecifications( );
		if ( ( labelSpec == null ) || ( labelSpec.length <= 0 ) ) { return; }
		LabelSpecification topLevel = labelSpec[0];
		topLevel = LabelBuilder.getLabelForLanguage( topLevel );

		// The label text is rebuilt from the chosen alternate's text pieces, so sub- and
		// superscripts come from that language variant.
		final AString localLabel = getText( topLevel.getTextSpecifications( ) );
		guide.setLabel( topLevel, localLabel );

		// The label style is set only when one results; otherwise the guide keeps its current
		// label style.
		final Style labelStyle = StyleBuilder.attachFrameToTextStyle( topLevel.getStyle( ), topLevel.getTextFrameStyle( ), pool  );
		if ( labelStyle != null ) {
			guide.setLabelStyle(labelStyle);
		}
	}



	/**
	 * A spec with no main style leaves the guide's style unchanged.
	 */
	private void setStyle( GuideSpecification aGuideSpec, Guide guide ) {
		StyleSpecification styleSpec = aGuideSpec.getMainStyle( );
		if ( styleSpec != null ) {
			// The style is found in the pool's graph entries by the style spec id and cast to
			// Style.
			final Object object = pool.get( Pool.SGRAPH, styleSpec.getId( ) );
			guide.setStyle( (Style) object );
		}
	}

}
