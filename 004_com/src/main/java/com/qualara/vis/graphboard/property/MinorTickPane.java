/*
 * Edits how many minor ticks an axis has through one text field added after TickPane's controls.
 * updateFromModel writes the MinorTicksSpecification's number, or VALUE_AUTO when unset, and
 * resets the change verifier. An edit that differs from that text becomes a
 * SetNumberOfMinorTicksAction on the axis. NumberOfTicksVerifier limits entries to auto or a whole
 * number from 1 to 1000.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.axis.SetNumberOfMinorTicksAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.property.verifier.PropertyVerifier;
import com.qualara.vis.graphboard.property.verifier.TextFieldChangeVerifier;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.specification.axis.MinorTicksSpecification;

import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Pane concerned with minor ticks of an axis.
 */
public class MinorTickPane
	extends TickPane
{	private JTextField numberField;
	private NumberOfTicksVerifier numberOfTicksVerifier;
	private TextFieldChangeVerifier numberChangeVerifier;

	private class NumberOfTicksVerifier
		extends PropertyVerifier
	{	public boolean verify(
				JComponent comp )
		{	// Return true if no text component, if the text is auto
			// or if it is an integer between 1 and 1000.
			if ( !(comp instanceof JTextComponent) ) return true;
			String txt = ((JTextComponent) comp).getText( );
			if ( isAuto( txt ) ) return true;
			try
			{	int num = MinorTickPane.this.formatter.parse( txt ).intValue( );
				// intValue drops any fraction, so 2.7 counts as 2 and passes, while 0.5 becomes 0
				// and fails. 1001 is excluded, so 1000 is the largest count accepted.
				return num > 0 && num < 1001;
			}
			catch ( ParseException pe )
			{	return false;
			}
		}
	}

	public MinorTickPane(
			Graphboard graphboard )
	{	super( graphboard, "minor-ticks" );
		isMinor = true;
	}

	protected void build( )
	{	super.build( );
		numberField = new JTextField( "0", 6 );
		UISkin.setUIOnProperty(numberField);
		addGridPanel( "number",
				numberField,
				PropertyInternationalization.TICK_DIVISIONS_TOOLTIP );
		// The change verifier is created here, so build must run before updateFromModel, which
		// calls its init.
		addActionListenerAndInputVerifier( );
	}

	public void updateFromModel( )
	{	super.updateFromModel( );
		isUpdating = true;
		updateNumberField( );
		isUpdating = false;
	}

	private void updateNumberField( )
	{	MinorTicksSpecification minorTicksSpec =
			(MinorTicksSpecification)
				getTicksSpecification( getAxisSpecification( ) );
		Integer number = minorTicksSpec == null
				? null
				: minorTicksSpec.getNumber( );
		String divisionsStr;
		if ( number == null )
		{	divisionsStr = VALUE_AUTO;
		}
		else
		{	divisionsStr = formatter.format(
					number.intValue( ) );
		}
		numberField.setText( divisionsStr );
		numberChangeVerifier.init( );
	}

	protected SpecificationAction updateExpectsFromFieldChange(
			Object src )
	{	return src == numberField && !numberChangeVerifier.isEquivalent( )
				? new SetNumberOfMinorTicksAction( getAxisSpecification( ),
												   toInteger( numberField ) )
				: null;
	}

	/**
	 * Only the number field is checked, and the verifier sees its raw text without reformatting.
	 */
	protected boolean verifyFieldInput(
			Object src )
	{	return numberField == src
				? numberOfTicksVerifier.shouldYieldFocus( numberField )
				: true;
	}

	private void addActionListenerAndInputVerifier( )
	{	numberField.addActionListener( this );
		numberField.addFocusListener( this );
		numberOfTicksVerifier = new NumberOfTicksVerifier( );
		numberField.setInputVerifier(
				numberOfTicksVerifier );
		numberChangeVerifier = new TextFieldChangeVerifier(
				numberField );
	}
}
