/*
 * Writes a length typed into a LengthField to the style sheet of the model's current hit item when
 * the field fires. Invalid text, or an auto value, selects the text and beeps. Text the change
 * verifier reports as equivalent leaves the model alone. Otherwise a rule is added built from the
 * hit class's prefix, the string held in value as the feature name, and the formatted length.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.property.verifier.LengthVerifier;
import com.qualara.vis.graphboard.property.verifier.TextFieldChangeVerifier;
import com.qualara.vis.graphboard.util.LengthField;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Locale;

class LengthFieldListener
	implements ActionListener
{	private LengthField field;
	private Graphboard graphboard;
	private String value;
	private TextFieldChangeVerifier changeVerifier;
	
	LengthFieldListener(
			Graphboard graphboard,
			String value,
			LengthField field )
	{	this.graphboard = graphboard;
		this.value = value;
		this.field = field;
		this.changeVerifier = new TextFieldChangeVerifier( field );
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(
			ActionEvent arg0 )
	{	verifyAndSetValueIfOk( );
	}
	
	private void verifyAndSetValueIfOk( )
	{	if ( !field.verify( ) ||
			 LengthVerifier.isAuto( field.getText( ).trim( )) )
		{	field.selectAll( );
			Toolkit.getDefaultToolkit( ).beep( );
		}
		else if ( !changeVerifier.isEquivalent( ) )
		{	setValue( );
		}
	}
	
	/**
	 * Blank text is written as 0. Otherwise the length is formatted with the US locale, so the
	 * decimal separator is a point whatever the default locale.
	 */
	private void setValue( ) 
	{	setStyleValue( 
				value, field.getText( ).trim( ).length( ) == 0
					? "0"
					: field.getLength( ).toString(
						NumberFormat.getInstance( Locale.US ) ) );
	}
	
	private void setStyleValue(
			String feature,
			String value )
	{	NviznModel model = graphboard.getModel( );
		HitInfo hitInfo = model.getHitItem( );
		
		// With no hit item there is nothing to style, so the edit is dropped.
		if (hitInfo == null) return;

		String prefix = hitInfo.getHitClass( ).getStyleSheetEntryPrefix(
				hitInfo.getSpecification( ), feature, hitInfo.getSubType( ), true, true );
		// For feature "width" and value "2.5" the rule reads prefix + "{ width:2.5 }".
		StringBuffer buf = new StringBuffer( 400 );
		buf.append( prefix );
		buf.append( "{ " );
		buf.append( feature );
		buf.append( ':' );
		buf.append( value );
		buf.append( " }" );
		try
		{	model.addtoStyleSheet( buf.toString(), true );
		}
		catch( NviznModelException nme )
		{	graphboard.getErrorHandler( ).handleThrowable( nme );
		}
	}
}
