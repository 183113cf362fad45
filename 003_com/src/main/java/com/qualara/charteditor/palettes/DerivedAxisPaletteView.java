/*
 * Builds the Swing form for editing an axis derivation: a titled grid panel with two ratio fields
 * in row 1 and two match fields in row 2, each pair split into a scale side and a derived side.
 * The ratio fields are created once in the constructor. The match fields are rebuilt by
 * initComponents on every load, as date or number fields depending on the model's date-axis flag,
 * and are then filled from the model. A key press in any of the four fields flags that value as
 * changed in the model and sets the modified state. updateModelData later copies the fields back
 * into the model.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.CETextField;
import com.qualara.charteditor.component.DateTextField;
import com.qualara.charteditor.component.FloatTextField;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.AccessibilityUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DerivedAxisPaletteView extends PaletteView implements HelpFileMap {
	
	DerivedAxisPaletteModel mModel;
	//will contain 2 float textfields each for scale and derived ratios
	private FloatTextField[] mRatios = new FloatTextField[2];
	/**
	 * Stays null until the first initComponents call; the null check there decides whether old
	 * fields must be removed before new ones are added.
	 */
	private CETextField[] mMatch = {null, null};
	//label for date transform parameters
	private JLabel mMatchLabel = new JLabel(UILocale.getLabel("DerivedMatch"));
	//label for date transform parameters
	private JLabel mValueEqualLabel = new JLabel(UILocale.getLabel("DerivedValueEqual"));

	JPanel dfPanel = null;
	DerivedAxisDirtyHandler keyHandler = null;

	public DerivedAxisPaletteView(int tabIndex, ActionListener listener) {
		super(tabIndex, listener);
		mRatios[0] = new FloatTextField(true, listener);
		mRatios[1] = new FloatTextField(true, listener);
		mRatios[0].setColumns(6);
		mRatios[1].setColumns(6);
		//alter text field min max values.
		mRatios[0].setAllowMinMax(false, true);
		mRatios[1].setAllowMinMax(false, true);		
		
		JLabel sRatioNameLabel = new JLabel(UILocale.getLabel("DerivedRatio"));
		JLabel sRatioValueLabel = new JLabel(UILocale.getLabel("DerivedUnitEqual"));
		AccessibilityUtil.makeComponentAccessible(mRatios[0], sRatioNameLabel, 
				"DerivedRatio");
		AccessibilityUtil.makeComponentAccessible(mRatios[1], sRatioValueLabel, 
				"DerivedUnitEqual");
		
		AccessibilityUtil.setAccessibleText(mRatios[0], 
				UILocale.getLabel("DerivedRatio") + " " + 
					UILocale.getLabel("DerivedScale"));

		AccessibilityUtil.setAccessibleText(mRatios[1], UILocale.getLabel(
				"DerivedRatio") + "" + 
				UILocale.getLabel("DerivedDerived"));

		dfPanel = new JPanel();
		dfPanel.setLayout(new GridBagLayout());
		dfPanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("DerivedDefinition")));			
		this.add(dfPanel);

		GridBagConstraints sDGBC = new GridBagConstraints();		
		sDGBC.weightx = 1.0;
		sDGBC.weighty = 1.0;
		
		//Column headers
		addUsingGBL(dfPanel, new JLabel(UILocale.getLabel("DerivedScale")), sDGBC, 1, 0, 2, 1, 
				GridBagConstraints.WEST, new Insets(0,10,5,0));
		addUsingGBL(dfPanel, new JLabel(UILocale.getLabel("DerivedDerived")), sDGBC, 3, 0, 2, 1, 
				GridBagConstraints.WEST, new Insets(0,10,5,0));

		//Row1
		addUsingGBL(dfPanel, sRatioNameLabel, sDGBC, 0, 1, 1, 1,
				GridBagConstraints.WEST, new Insets(0,10,5,0));
		addUsingGBL(dfPanel, sRatioValueLabel, sDGBC, 2, 1, 1, 1,
				GridBagConstraints.WEST, new Insets(0,30,5,0));
		addUsingGBL(dfPanel, new JLabel(UILocale.getLabel("DerivedUnit")), sDGBC, 4, 1, 1, 1,
				GridBagConstraints.WEST, new Insets(0,10,5,10));
		addUsingGBL(dfPanel,mMatchLabel,sDGBC,0,2,1,1,
				GridBagConstraints.WEST, new Insets(0,10,5,0));
		addUsingGBL(dfPanel, mValueEqualLabel, sDGBC, 2, 2, 1, 1,
				GridBagConstraints.WEST, new Insets(0,30,5,0));
		addUsingGBL(dfPanel, new JLabel(UILocale.getLabel("DerivedValue")), sDGBC, 4, 2, 1, 1,
				GridBagConstraints.WEST, new Insets(0,10,5,10));
		addUsingGBL(dfPanel, mRatios[0], sDGBC, 1, 1, 1, 1, 
				GridBagConstraints.WEST, new Insets(0,15,5,0));
		addUsingGBL(dfPanel, mRatios[1], sDGBC, 3, 1, 1, 1, 
				GridBagConstraints.WEST, new Insets(0,15,5,0));

		// One handler instance is shared by all four fields, and updateModelDirty tells them apart
		// by event source.
		keyHandler = new DerivedAxisDirtyHandler();
		mRatios[0].addKeyListener(keyHandler);
		mRatios[1].addKeyListener(keyHandler);
	}	

	public void initComponents() {
		// Returns early until setModel has received a DerivedAxisPaletteModel, so with any other
		// model type no match fields are ever created.
		if (mModel == null) {//just a guard, shouldn't happen
			return;
		}
		
		//remove previous components.
		if(mMatch[0]!= null) {
			// Only index 0 is checked because both branches below always create both entries
			// together.
			dfPanel.remove(mMatch[0]);
			dfPanel.remove(mMatch[1]);
		}
		
		//create new components for date/context
		if (mModel.mIsDateAxis) {		
			// The field type follows mIsDateAxis, so moving between a date and a non-date axis
			// swaps the kind of input. Only the date fields get an explicit width of six columns.
			mMatch[0] = new DateTextField(applyListener);
			mMatch[1] = new DateTextField(applyListener);
			mMatch[0].setColumns(6);
			mMatch[1].setColumns(6);
		} else {
			mMatch[0] = new FloatTextField(applyListener);
			mMatch[1] = new FloatTextField(applyListener);
		}
		
		//accessibility info
		AccessibilityUtil.makeComponentAccessible(mMatch[0], mMatchLabel, 
				"DerivedMatch");
		AccessibilityUtil.makeComponentAccessible(mMatch[1], mValueEqualLabel, 
				"DerivedValueEqual");
		
		AccessibilityUtil.setAccessibleText(mMatch[0], 
				UILocale.getLabel("DerivedMatch") + " " + 
					UILocale.getLabel("DerivedScale"));

		AccessibilityUtil.setAccessibleText(mMatch[1], UILocale.getLabel(
				"DerivedMatch") + "" + 
				UILocale.getLabel("DerivedDerived"));
		
		// The freshly created fields need the shared key handler attached again, because they
		// replace the objects that held it.
		mMatch[0].addKeyListener(keyHandler);
		mMatch[1].addKeyListener(keyHandler);
		
		GridBagConstraints sDGBC = new GridBagConstraints();		
		sDGBC.weightx = 1.0;
		sDGBC.weighty = 1.0;
		//Row2
		addUsingGBL(dfPanel,mMatch[0],sDGBC,1,2,1,1,
				GridBagConstraints.WEST,new Insets(0,15,5,0));
		addUsingGBL(dfPanel, mMatch[1], sDGBC, 3, 2, 1, 1, 
				GridBagConstraints.WEST, new Insets(0,15,5,0));
		//populate the original values from the model.
		mRatios[0].setValue(mModel.getScaleRatio());
		// Values are set programmatically rather than typed, so the key handler does not fire and
		// loading flags nothing as changed.
		mRatios[1].setValue(mModel.getDerivedRatio());
		mMatch[0].setValue(mModel.getScaleMatch());
		mMatch[1].setValue(mModel.getDerivedMatch());
	}			

	public HashMap getNewData() {
		// Returns null; changes reach the model through updateModelData instead.
		return null;
	}

	public boolean isValidPalette() {
		return true;
	}

	public void setModel(PaletteModel model) {
		super.setModel(model);
		// A model of another type is still stored by the superclass but leaves mModel unchanged,
		// which is why the methods here guard against null.
		if(paletteModel != null && paletteModel instanceof DerivedAxisPaletteModel) {
			mModel = (DerivedAxisPaletteModel)paletteModel;
		}
	}

	class DerivedAxisDirtyHandler extends KeyAdapter {
		/**
		 * keyPressed fires for any key pressed while a field has focus, including keys such as
		 * arrows that do not alter the text.
		 */
		public void keyPressed(KeyEvent evt) {
			//mark the edited field as changed in the model.
			updateModelDirty(evt.getSource());
		}
	}

	private void updateModelDirty(Object source) {
		if (mModel != null) {
			// Each check compares object identity. A source that is none of the four fields still
			// sets the modified state below, without flagging any value.
			if(source == mRatios[0])
				mModel.setScaleRatioChanged(true);
			if(source == mRatios[1])
				mModel.setDerivedRatioChanged(true);
	
			if(source == mMatch[0])
				mModel.setScaleMatchChanged(true);
			if(source == mMatch[1])
				mModel.setDerivedMatchChanged(true);
			
			setModifiedState(true);
		}
	}
	
	/**
	 * Copies the non-empty text field values into the model.
	 */
	public void updateModelData() {
		if (mModel != null) {
			// A field left empty keeps the model's previous value, so clearing a field cannot
			// erase a stored value.
			if (mRatios[0].getText().length() > 0)
				mModel.setScaleRatio(mRatios[0].getValue());
			if (mRatios[1].getText().length() > 0)
				mModel.setDerivedRatio(mRatios[1].getValue());
			if (mMatch[0].getText().length() > 0)
				mModel.setScaleMatch(mMatch[0].getValue());
			if (mMatch[1].getText().length() > 0)
				mModel.setDerivedMatch(mMatch[1].getValue());
		}
	}

}
