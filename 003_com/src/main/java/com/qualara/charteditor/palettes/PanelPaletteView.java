/*
 * Swing palette that shows PanelPaletteModel's panel settings and records which ones the user
 * changes. loadView copies model state into the controls. Item and key listeners then flag entries
 * of a four-slot dirty array indexed by the PANEL_ constants. getNewData copies the controls back
 * into the model, so the model's apply acts only on the flagged entries. Choosing another level in
 * the combo moves the model's active level and reloads the mirror and spacing controls for that
 * level.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.IntTextField;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.CETracer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Palette for chart panel options: wrapping, mirroring of the axes and the spacing of a panel level.
 */
public class PanelPaletteView extends PaletteView implements ActionListener, ItemListener
{
	// view elements indices are used to set and test the dirty bits array
	public static final int PANEL_WRAP = 0;
	public static final int PANEL_MIRROR_X = 1;
	public static final int PANEL_MIRROR_Y = 2;
	/**
	 * These indices must match the checks in PanelPaletteModel.apply and stay below the dirty
	 * array's length of four.
	 */
	public static final int PANEL_SPACING = 3;

	private PanelPaletteModel mPanelModel;

	private JCheckBox mWrapCheckbox;
	private JComboBox mLevelCombo;
	private JCheckBox mMirrorXCheckbox;
	private JCheckBox mMirrorYCheckbox;
	private IntTextField mSpacingTextField;
	/**
	 * getDirtyBits hands out this same array, so the caller sees later listener updates.
	 */
	private boolean[] mDirtyBits;

	public PanelPaletteView(int id, ActionListener applyListener, PaletteModel model)
	{
		super( id, applyListener );

		mWrapCheckbox = new JCheckBox( UILocale.getLabel( "PanelPaletteWrap" ) );
		mLevelCombo = new JComboBox();
		mMirrorXCheckbox = new JCheckBox( UILocale.getLabel( "PanelPaletteMirrorX" ) );
		mMirrorYCheckbox = new JCheckBox( UILocale.getLabel( "PanelPaletteMirrorY" ) );

		mDirtyBits = new boolean[4];
		// Setup failures are only traced, so construction still completes.
		try
		{
			// create UI
			setModel( model );
			jbInit();
		}
		catch( Exception e )
		{
			CETracer.printStackTrace( e, MyEditor.debug );
		}
	}
	public void setModel(PaletteModel model)
	{
		super.setModel( model );
		// The cast requires a PanelPaletteModel; any other model throws ClassCastException.
		mPanelModel = (PanelPaletteModel)model;
	}
	public void setModifiedState(boolean isModified)
	{
		super.setModifiedState( isModified );

		// clear the dirty bits too
		if( !isModified )
			setDirtyBits( false );
	}
	private void setDirtyBits(boolean val)
	{
		mDirtyBits[PANEL_WRAP] = false;
		mDirtyBits[PANEL_SPACING] = val;
	}
	public boolean[] getDirtyBits()
	{
		return mDirtyBits;
	}

	/**
	 * Places wrap and the two mirror checkboxes in rows 0 to 2, then the titled level panel in row
	 * 3.
	 */
	private void jbInit() throws Exception
	{
		// panel layout
		setLayout( new GridBagLayout() );
		mSpacingTextField = new IntTextField( 0, 25, true, applyListener );
		// setup controls
		mWrapCheckbox.addItemListener( this );
		mWrapCheckbox.setMnemonic( UILocale.getAccessMnemonic( "PanelPaletteWrap" ) );
		mMirrorXCheckbox.addItemListener( this );
		mMirrorYCheckbox.addItemListener( this );
		// The combo reports a new selection as an action event, which actionPerformed handles.
		mLevelCombo.addActionListener( this );
		KeyAdapter adapter = new KeyAdapter()
		{
			public void keyPressed(KeyEvent ke)
			{
				setModifiedState( true );
				// Any key press marks spacing dirty, even one that leaves the text unchanged.
				mDirtyBits[PANEL_SPACING] = true;
			}
		};
		mSpacingTextField.addKeyListener( adapter );

		JPanel levelPanel = buildLevelPanel();
		GridBagConstraints gbc = new GridBagConstraints();
		// add to layout
		addUsingGBL( this, mWrapCheckbox, gbc, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, new Insets( 5, 5, 0, 0 ) );
		addUsingGBL( this, mMirrorXCheckbox, gbc, 0, 1, 2, 1, GridBagConstraints.NORTHWEST, new Insets( 0, 5, 0, 0 ) );
		addUsingGBL( this, mMirrorYCheckbox, gbc, 0, 2, 2, 1, GridBagConstraints.NORTHWEST, new Insets( 0, 5, 0, 0 ) );
		setGBCFillWeight( gbc, GridBagConstraints.HORIZONTAL, 1, 1 );
		addUsingGBL( this, levelPanel, gbc, 0, 3, 1, 1, GridBagConstraints.NORTHWEST, new Insets( 3, 5, 0, 5 ) );
	}
	private JPanel buildLevelPanel()
	{
		JPanel levelPanel = new JPanel();
		levelPanel.setBorder( BorderFactory.createTitledBorder( UILocale.getLabel( "PanelPaletteLevelBorder" ) ) );
		levelPanel.setLayout( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();

		JLabel label;
		label = new JLabel( UILocale.getLabel( "PanelPaletteLevel" ) );
		JLabel spacingLabel = new JLabel( UILocale.getLabel( "PanelPaletteSpacing" ) );
		addUsingGBL( levelPanel, label, gbc, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, new Insets( 5, 5, 0, 0 ) );
		addUsingGBL( levelPanel, mLevelCombo, gbc, 1, 0, 2, 1, GridBagConstraints.NORTHWEST, new Insets( 5, 5, 0, 0 ) );
		addUsingGBL( levelPanel, spacingLabel, gbc, 0, 2, 2, 1, GridBagConstraints.NORTHWEST, new Insets( 5, 5, 0, 0 ) );
		// weightx is set before the spacing field is added, so that field takes the spare width of
		// its row.
		gbc.weightx = 1;
		addUsingGBL( levelPanel, mSpacingTextField, gbc, 2, 2, 1, 1, GridBagConstraints.NORTHWEST,
				new Insets( 5, 5, 0, 0 ) );

		mMirrorXCheckbox.setMnemonic( UILocale.getAccessMnemonic( "PanelPaletteMirrorX" ) );
		mMirrorYCheckbox.setMnemonic( UILocale.getAccessMnemonic( "PanelPaletteMirrorY" ) );
		AccessibilityUtil.makeComponentAccessible( mLevelCombo, label, "PanelPaletteLevel" );
		AccessibilityUtil.makeComponentAccessible( mSpacingTextField, spacingLabel, "PanelPaletteSpacing" );

		return levelPanel;
	}
	/**
	 * Loads chart data into the UI
	 */
	public void loadView()
	{
		// set the level combo model and level to use
		mLevelCombo.setModel( mPanelModel.getLevelComboModel() );
		// The combo index is activeLevel minus baseLevel: base 1 and active 3 select index 2, the
		// third entry. A level of 0 or less leaves the selection as it is.
		if( mPanelModel.getActiveLevel() > 0 )
		{
			mLevelCombo.setSelectedIndex( mPanelModel.getActiveLevel() - mPanelModel.getBaseLevel() );
		}
		// SPLOM has no wrap, disable it
		if( mPanelModel.isSPLOMChart() )
		{
			mWrapCheckbox.setEnabled( false );
		}
		else
		{
			mWrapCheckbox.setEnabled( true );
			mWrapCheckbox.setSelected( mPanelModel.isWrap() );
		}
		loadLevelOptions();
	}
	private void loadLevelOptions()
	{
		mMirrorXCheckbox.setSelected( mPanelModel.isTransposed() ? mPanelModel.isMirrorY() : mPanelModel
				.isMirrorX() );
		mMirrorYCheckbox.setSelected( mPanelModel.isTransposed() ? mPanelModel.isMirrorX() : mPanelModel
				.isMirrorY() );
		String spacing = mPanelModel.getSpacing();
		System.out.println( "spacing = " + spacing );
		mSpacingTextField.setText( spacing );
	}
	/**
	 * Return new data
	 */
	public HashMap getNewData()
	{
		// Copies every control into the model whether or not it changed; the dirty bits decide
		// what apply writes.
		mPanelModel.setWrap( mWrapCheckbox.isSelected() );
		mPanelModel.setMirrorX( mMirrorXCheckbox.isSelected() );
		mPanelModel.setMirrorY( mMirrorYCheckbox.isSelected() );
		mPanelModel.setSpacing( mSpacingTextField.getText() );
		return null;
	}
	private void refreshLevelOptions()
	{
		// The model refreshes first, so the controls then show the flags and spacing of the newly
		// active level.
		mPanelModel.refreshLevelOptions();
		loadLevelOptions();
	}
	public void actionPerformed(ActionEvent evt)
	{
		Object ob = evt.getSource();
		if( ob == mLevelCombo )
		{
			int index = ( (JComboBox)ob ).getSelectedIndex();
			// Refreshes only when the level really changes, so an event that reselects the current
			// level does nothing. Index 2 with base 1 makes level 3.
			if( mPanelModel.getActiveLevel() != ( index + mPanelModel.getBaseLevel() ) )
			{
				mPanelModel.setActiveLevel( index + mPanelModel.getBaseLevel() );
				refreshLevelOptions();
			}
		}
	}
	public void itemStateChanged(ItemEvent evt)
	{
		Object ob = evt.getSource();
		if( ob == mWrapCheckbox )
		{
			// Item events fire on both check and uncheck, so toggling a box twice still leaves its
			// bit set.
			mDirtyBits[PANEL_WRAP] = true;
		}
		else if( ob == mMirrorXCheckbox )
		{
			mDirtyBits[PANEL_MIRROR_X] = true;
		}
		else if( ob == mMirrorYCheckbox )
		{
			mDirtyBits[PANEL_MIRROR_Y] = true;
		}
		setModifiedState( true );
	}
}
