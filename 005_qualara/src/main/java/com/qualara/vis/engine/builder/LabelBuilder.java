package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.labels.Describable;
import com.qualara.vis.specification.AlternateLabelSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.FontStyleType;
import com.qualara.vis.specification.style.FontUnderlineType;
import com.qualara.vis.specification.style.FontWeightType;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LabelBuilder {

	/**
	 * Find the appropriate label for the default (current) language.
	 * 
	 * @param spec
	 *            the label specification, may be <code>null</code>
	 * @return the best matching label, or <code>null</code> if <code>spec</code> is <code>null</code>
	 */
	public static LabelSpecification getLabelForLanguage( LabelSpecification spec ) {
		if ( spec == null ) { return null; }
		VisualizationSpecification top = spec.getTop( );
		Locale userLocale = top == null ? null : top.getLocale( );

		return getLabelForLanguage( spec, userLocale );

	}



	public static LabelSpecification getLabelForLanguage( LabelSpecification spec, Locale userLocale ) {
		final AlternateLabelSpecification[] alternateLabelSpecs = spec.getAlternateLabelSpecification( );
		// With no alternates the label is returned without scoring.
		if ( alternateLabelSpecs.length == 0 ) { return spec; }
		final String language = userLocale == null ? "" : userLocale.getLanguage( );
		final String country = userLocale == null ? "" : userLocale.getCountry( );

		int match = 0;
		LabelSpecification proto = spec;
		// The base label is scored as having no language or country, so it earns 2 for the blank
		// language plus 10 or 1 for the country. An alternate must score higher to replace it;
		// ties keep the earlier label.
		int tempMatch = getLanguageMatch( "", country, "", language );
		if ( tempMatch > match ) {
			proto = spec;
			match = tempMatch;
		}

		for ( int i = 0; i < alternateLabelSpecs.length; i++ ) {
			final String altLanguage = alternateLabelSpecs[i].getLocale( ).getLanguage( );
			final String altCountry = alternateLabelSpecs[i].getLocale( ).getCountry( );

			tempMatch = getLanguageMatch( altCountry, country, altLanguage, language );
			if ( tempMatch > match ) {
				proto = alternateLabelSpecs[i];
				match = tempMatch;
			}
		}

		return proto;

	}



	//score how well a label's language and country fit the target ones; language counts more than country
	private static int getLanguageMatch( String altCountry, String targetCountry, String altLanguage, String target ) {
		int match = 0;
		if ( altLanguage.equalsIgnoreCase( target ) ) {
			// A blank alternate language only counts when the target is not blank too, because the
			// equality test comes first.
			match += 20;
		} else if ( altLanguage.equalsIgnoreCase( "" ) ) {
			match += 2;
		}

		if ( altCountry.equalsIgnoreCase( targetCountry ) ) {
			match += 10;
		} else if ( altCountry.equalsIgnoreCase( "" ) ) {
			match++;
		}

		return match;
	}



	//fill in the components of a CompositeLabel from the label specification
	static public CompositeLabel makeCompositeLabel( LabelSpecification clspec, FormatBuilder formatBuilder )
	                throws BadParameterException {

		CompositeLabel clabel = new CompositeLabel( );
		if ( clspec == null ) { return clabel; }
		Specification[] children = clspec.getChildren( );
		for ( int i = 0; i < children.length; i++ ) {

			//add one child of this composite label
			Specification child = children[i];
			if ( child instanceof TextSpecification ) {
				// normal direct text
				String cuses = ( (TextSpecification) child ).getUsesReference( );
				String cdefines = ( (TextSpecification) child ).getDefinesReference( );
				AString ast = makeAString( child, clspec.getStyle( ), cdefines );

				// A defining text is tagged with its reference name and reported to the format
				// builder so the reference is recorded as used.
				if ( cdefines != null ) {
					ast.addAttribute( TextAlignment.REFERENCE, cdefines );
					formatBuilder.referencesUsed( cdefines );
				}

				// Text that uses a reference without defining one becomes conditional on that
				// reference; everything else is added as plain text.
				if ( ( cuses != null ) && ( cdefines == null ) ) {
					//this is yet another (single col) reference so use the reference lookup machinery
					clabel.addConditional( ast, cuses );
				} else {
					//already marked where this will be used
					clabel.addText( ast );
				}

			} else if ( child instanceof DescriptionGroupSpecification ) {
				//need to collect references and other text
				DescriptionGroupSpecification group = (DescriptionGroupSpecification) child;
				// Every group child is collected between beginGroup and endGroup, so both calls
				// must bracket the loop even when the group has no children.
				clabel.beginGroup( group.getTarget( ).getId( ), group.getSeparator( ) );
				Specification[] groupChildren = group.getChildren( );
				for ( int j = 0; j < groupChildren.length; ++j ) {
					Specification groupChild = groupChildren[j];
					if ( groupChild instanceof TextSpecification ) {
						AString aString = makeAString( groupChild, clspec.getStyle( ), null );
						if ( aString != null ) {
							clabel.addText( aString );
						}

					} else if ( groupChild instanceof DescriptionSpecification ) {
						//reference
						DescriptionSpecification descrSpec = (DescriptionSpecification) groupChild;
						Format format = formatBuilder.buildIfPresent( descrSpec.getFormat( ) );
						clabel.addReference( descrSpec.getName( ), format );
					}
				}
				clabel.endGroup( );
			}
		}

		return clabel;
	}



	//make an annotated string
	//the same one is used both for the direct/static text and in groups
	private static AString makeAString( Specification spec, TextStyle cstyle, String cdefines ) {
		TextSpecification tspec = (TextSpecification) spec;
		String text = tspec.getText( );
		AString ast = null;

		// An attributed string is needed whenever a reference is defined or the inherited style
		// turns on bold or italic.
		if ( ( cdefines != null ) || needsComplex( cstyle ) ) {
			ast = AString.getInstance( text, true );
		} else {
			ast = AString.getInstance( text );
		}

		//style will be the text styling plus any in it directly
		TextStyle tstyle = tspec.getStyle( );
		addTextStyle( ast, tstyle, cstyle );

		if ( tspec.getPosition( ) == TextPositionType.SUPERSCRIPT ) {
			ast.addAttribute( TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER );
		}

		if ( tspec.getPosition( ) == TextPositionType.SUBSCRIPT ) {
			ast.addAttribute( TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB );
		}

		return ast;
	}



	//check whether the inherited style needs a complex (attributed) string, i.e. is italic or bold
	private static boolean needsComplex( TextStyle style ) {
		if ( style == null ) { return false; }
		if ( ( style.getColor( ) == null ) && ( style.getFontItalic( ) == null )
		     && ( style.getFontBold( ) == null ) ) { return false; }
		// Color alone does not need a complex string; only an inherited true italic or bold does.
		if ( ( style.getFontItalic( ) != null ) && style.getFontItalic( ) == true ) { return true; }
		if ( ( style.getFontBold( ) != null ) && style.getFontBold( ) == true ) { return true; }
		return false;
	}

	//convert the fonts in a TextStyle to what AStrings want and add the attributes to the run
	//tstyle is the local style, cstyle is what is inherited
	static void addTextStyle( AString ast, TextStyle tstyle, TextStyle cstyle ) {
		// Without a local style nothing is added, even if the inherited style would set a font.
		if ( tstyle == null ) { return; }

		setTextColor( ast, tstyle );

		setFont( ast, tstyle, cstyle );
	}



	private static void setTextColor( AString ast, TextStyle tstyle ) {
		Color color = tstyle.getColor( );
		if ( color != null ) {
			ast.addRunFontColor( color );
		}
	}



	private static void setFont( AString ast, TextStyle tstyle, TextStyle cstyle ) {
		String name = tstyle.getFontFamily( );
		Boolean italic = tstyle.getFontItalic( );
		Boolean bold = tstyle.getFontBold( );
		Length size = tstyle.getFontSize( );
		Boolean underline = tstyle.getFontUnderline( );

		//only bother setting at all if it's changed
		if ( ( name != null ) || ( italic != null ) || ( bold != null ) || ( size != null ) || ( underline != null ) ) {

			Map stylePairs = new HashMap( );
			setBooleanAttribute( stylePairs, bold, cstyle.getFontBold( ), "font-weight", FontWeightType.BOLD.toString( ) );
			setBooleanAttribute( stylePairs, italic, cstyle.getFontItalic( ), "font-style", FontStyleType.ITALIC.toString( ) );
			setBooleanAttribute( stylePairs, underline, cstyle.getFontUnderline( ), "font-underline",
			                     FontUnderlineType.UNDERLINE.toString( ) );

			//need to convert service length to pixels
			if ( size != null ) {
				// Sizes are converted to whole pixels by truncation; a fractional 10.7 px becomes
				// 10.
				stylePairs.put( "font-size", (int) size.getValueInUnits( UnitType.PX, Float.NaN ) );
			} else if ( cstyle.getFontSize( ) != null ) {
				stylePairs.put( "font-size", (int) cstyle.getFontSize( ).getValueInUnits( UnitType.PX,
				                                                                          Float.NaN ) );
			}

			if ( name != null ) {
				stylePairs.put( "font-family", name );
			} else if ( cstyle.getFontFamily( ) != null ) {
				stylePairs.put( "font-family", cstyle.getFontFamily( ) );
			}

			// The nested Style wraps the plain property map so getFont can resolve it.
			Style style = new Style( new Style( stylePairs ) );
			java.awt.Font font = style.getFont( Float.NaN );
			ast.addRunFont( font );
		}
	}



	/**
	 * A local setting, true or false, overrides the inherited one; only when the local one is null
	 * does an inherited true apply.
	 */
	private static void setBooleanAttribute( Map stylePairs, Boolean changed, Boolean inherited, String key, String desiredvalue ) {
		if ( changed != null ) {
			if ( changed == true ) {
				stylePairs.put( key, desiredvalue );
			}
		} else if ( inherited != null && ( inherited == true ) ) {
			stylePairs.put( key, desiredvalue );
		}
	}



	//Associate a describable with the target if it exists.
	//return true if anything is associated
	private static boolean associate( String target, CompositeLabel label, Describable thing ) {
		if ( thing != null ) {
			label.associate( target, thing );

			return true;
		}

		return false;
	}



	//pass through all CompositeLabels, determine all targets for each (maybe more than one)
	//then find the SGraphComponent that should supply describable info
	//
	//The describable will be whatever SGraphComponent has the id == target. The same id can be used by many components
	//to mark who created specific data from a pipeline.
	//
	//The same target can be matched by more than one describable, e,g. a Column and a group.
	@SuppressWarnings("unchecked")
	public static void attachTargetsToCompositeLabels( Pool pool, VisualizationSpecification spec )
	                throws VisualizationException {
		Collection labels = pool.getValues( Pool.LABELS );
		for ( Object lObj : labels ) {
			CompositeLabel label = (CompositeLabel) lObj;
			Collection<String> targets = (Collection<String>) label.getRequiredTargets( );

			for ( String target : targets ) {
				try {
					// A null target stands for the whole visualization and is described by all of
					// its data.
					if ( target == null ) {
						//infer target to be visualization, i.e. all of the data and subsets
						Describable thing = new VisualizationDescriber( spec );
						associate( target, label, thing );

					} else {
						// The graph components are searched first and the general pool second; if
						// neither holds the target, a BadParameterException is thrown.
						if ( !associate( target, label, (Describable) pool.get( Pool.SGRAPH, target ) )
						     && !associate( target, label, (Describable) pool.get( Pool.GENERAL, target ) ) ) { throw new BadParameterException( "target",
						                                                                                                                        target,
						                                                                                                                        "composite label" ); }
					}
				} catch ( ClassCastException ex ) {
					//the target is not describable
					throw new BadParameterException( "target", target, "composite label" );
				}
			}
		}
	}
}
