/*
 * Edits the base and delta of an axis's major ticks through two text fields added after the
 * controls TickPane builds. updateFromModel fills both fields from the MajorTicksSpecification,
 * showing VALUE_AUTO where a value is unset. It also gives the base verifier the ticks' label
 * format, resets the change verifiers, and enables the fields only for non-date dimensions. The
 * two protected hooks check a field's text and turn an edit into a SetMajorTickValuesAction. That
 * action carries only the value of the field that fired, plus flags saying which one it is.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.axis.SetMajorTickValuesAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.property.verifier.DataValueVerifier;
import com.qualara.vis.graphboard.property.verifier.DoubleVerifier;
import com.qualara.vis.graphboard.property.verifier.PropertyVerifier;
import com.qualara.vis.graphboard.property.verifier.TextFieldChangeVerifier;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Pane concerned with major ticks of an axis.
 */
public class MajorTickPane
	extends TickPane
{	private JTextField baseField;
	private JTextField deltaField;
	private PropertyVerifier deltaVerifier;
	private DataValueVerifier baseVerifier;
	
	/**
	 * init is called on each of these right after the model value is written into its field. Text
	 * that stays equivalent to that value produces no action.
	 */
	private TextFieldChangeVerifier baseChangeVerifier;
	private TextFieldChangeVerifier deltaChangeVerifier;

	public MajorTickPane(
			Graphboard graphboard )
	{	super( graphboard, "major-ticks" );
	}

	protected void build( )
	{	super.build( );
		this.baseField = new JTextField( "0", 6 );
		this.deltaField = new JTextField( "0", 6 );
		UISkin.setUIOnProperty(baseField);
		UISkin.setUIOnProperty(deltaField);
		String[] tooltips = new String[]{ PropertyInternationalization.TICK_BASE_TOOLTIP,
				                          PropertyInternationalization.TICK_DELTA_TOOLTIP };
		addGridPanel( new String[]{ "base", "delta" },
				new JComponent[]{ this.baseField, this.deltaField },
				tooltips);
		
		deltaField.addActionListener( this );
		deltaField.addFocusListener( this );

		baseField.addActionListener( this );
		baseField.addFocusListener( this );
		// Input verifiers check the field contents before focus is released.
		deltaVerifier = new DoubleVerifier( false );
		deltaField.setInputVerifier( deltaVerifier );
		baseVerifier = new DataValueVerifier( true );
		baseField.setInputVerifier( baseVerifier );
		baseChangeVerifier = new TextFieldChangeVerifier(
				baseField );
		deltaChangeVerifier = new TextFieldChangeVerifier(
				deltaField );
	}

	public void updateFromModel( )
	{	super.updateFromModel( );
		isUpdating = true;
		final MajorTicksSpecification majorTicksSpec =
			(MajorTicksSpecification)
				getTicksSpecification( getAxisSpecification( ) );
		updateBase( majorTicksSpec );
		updateDelta( majorTicksSpec );
		// Runs after the base text is set, so later base edits are read with the label format of
		// the ticks now shown.
		updateBaseVerifier( majorTicksSpec );
		disableItems( );
		isUpdating = false;
	}
	
	private void updateBaseVerifier(
			MajorTicksSpecification majorTicksSpec )
	{	FormatSpecification dfs =
			majorTicksSpec == null
				? null
				: majorTicksSpec.getLabelFormatChild( );
		
		baseVerifier.setFormatSpecification( dfs );
	}

	private void updateDelta(
			final MajorTicksSpecification majorTicksSpec )
	{	Double delta = majorTicksSpec == null
				? null
				: majorTicksSpec.getDelta( );
		String tickStr;
		if ( delta == null )
		{	tickStr = VALUE_AUTO;
		}
		else
		{	tickStr = formatter.format( delta.doubleValue( ) );
		}
		deltaField.setText( tickStr );
		
		handleCategoricalDimension( deltaField, majorTicksSpec );
		deltaChangeVerifier.init( );
	}

	private void updateBase(
			MajorTicksSpecification majorTicksSpec )
	{	DataValue base = majorTicksSpec == null
				? null
				: 
					majorTicksSpec.getBase( );
		String baseStr;
		if ( base == null )
		{	baseStr = VALUE_AUTO;
		}
		else
		{	Double d = Double.valueOf( base.toDouble( ) );
			baseStr = formatter.format( d.doubleValue( ) );
		}
		baseField.setText( baseStr );
		handleCategoricalDimension( baseField, majorTicksSpec );
		baseChangeVerifier.init( );
	}

	protected SpecificationAction updateExpectsFromFieldChange(
			Object src )
	{	SpecificationAction action = null;
		// The condition groups as (source is one of the two fields and base changed) or delta
		// changed. For example, with deltaField as source, an unchanged base and an edited delta,
		// an action is built with updateDelta true, the parsed delta, and base null.
		if ( ( ( src == baseField || src == deltaField )
				&& !baseChangeVerifier.isEquivalent( ) )
			 || !deltaChangeVerifier.isEquivalent( ) )
		{	boolean updateDelta = ( src == deltaField );
			// Only the value of the field that fired is read. The other is passed as null together
			// with a false flag.
			Double delta = updateDelta ? toDouble( deltaField ) : null;

			boolean updateBase = ( src == baseField );
			DataValue base = updateBase
					? baseVerifier.getDataValue( baseField )
					: null;

			action = new SetMajorTickValuesAction( getAxisSpecification( ),
					base,
					delta,
					new Boolean( updateBase ),
					new Boolean( updateDelta ) );
		}
		return action;
	}
	
	/**
	 * Returns without touching the fields when the axis or its parent is missing, so they keep
	 * their earlier enabled state. Otherwise the parent must be a DimensionSpecification.
	 */
	private void disableItems( )
	{	AxisSpecification axisSpec = getAxisSpecification( );
		if ( null == axisSpec ||
			 axisSpec.getParent( ) == null )
		{	return;
		}
		// Disable delta and base for dates
		DimensionSpecification dimSpec = (DimensionSpecification)
				axisSpec.getParent( );
		if ( ActionHelper.isDate( dimSpec ) )
		{	baseField.setEnabled(false);
			deltaField.setEnabled(false);
		}
		else
		{	baseField.setEnabled(true);
			deltaField.setEnabled(true);
		}
	}


	/**
	 * Text is parsed with the pane's formatter and rewritten with Double.toString into a scratch
	 * field, so the verifier sees a plain number. Text the formatter reads as 1234.5 reaches it as
	 * "1234.5". If parsing fails, the real field is passed so the verifier judges the original
	 * text. Any other source passes.
	 */
	protected boolean verifyFieldInput(
			Object src )
	{	if ( src == deltaField )
		{	JTextField proxy = new JTextField( );
			try
			{	Number n = formatter.parse( deltaField.getText( ) );
				proxy.setText(
						Double.toString(
								n.doubleValue( ) ) );
			}
			catch ( ParseException pe )
			{	// Catch by verifier for display.
				proxy = deltaField;
			}
			return deltaVerifier.shouldYieldFocus( proxy );
		}
		else if ( src == baseField )
		{	JTextField proxy = new JTextField( );
			try
			{	Number n = formatter.parse( baseField.getText( ) );
				proxy.setText( Double.toString(
						n.doubleValue( ) ) );
			}
			catch ( ParseException pe )
			{	// Catch by verifier for display.
				proxy = baseField;
			}
			return baseVerifier.shouldYieldFocus( proxy );
		}
		return true;
	}
}
