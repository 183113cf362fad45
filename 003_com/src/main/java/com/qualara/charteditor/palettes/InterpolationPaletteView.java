/*
 * Shows the interpolation choices as four radio buttons with icons, one per drawing type, plus two
 * combo boxes for the side of a step or jump and a check box for interpolating missing values.
 * loadView copies the model's type, side and flag into the controls. getNewData copies the
 * controls back into the same model before asking it for the map to apply. actionPerformed keeps
 * each combo enabled only while its radio is selected, and isValidPalette refuses a step or jump
 * whose combo still shows the blank entry. setModel must be called before loadView or getNewData,
 * since both use the cached model.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.WindowsButtonGroup;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ControlUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * View for interpolation palette
 */
public class InterpolationPaletteView extends PaletteView 
                            implements ActionListener 
{
    /**
     * These indices address mRadios, mLabels and the model's type strings, and each is also the
     * numeric suffix of its radio's label key and icon file name.
     */
    public static final int             LINEAR_TYPE = 0;
    public static final int             STEP_TYPE = 1;
    public static final int             JUMP_TYPE = 2;
    public static final int             SPLINE_TYPE = 3; 
    public static final int             NUM_TYPES = 4;
    
    /**
     * The three side entries follow the model's LEFT, RIGHT and CENTER order, since a combo index
     * is stored as the side; the empty fourth entry sits at the model's BLANK index.
     */
    private static final String [] kStepOptions = new String [] 
     { 
            UILocale.getLabel("InterpoltnPaletteLeftStep"),
            UILocale.getLabel("InterpoltnPaletteRightStep"),
            UILocale.getLabel("InterpoltnPaletteCenterStep"),
            ""
     };

    private static final String [] kJumpOptions = new String [] 
     { 
            UILocale.getLabel("InterpoltnPaletteLeftJump"),
            UILocale.getLabel("InterpoltnPaletteRightJump"),
            UILocale.getLabel("InterpoltnPaletteCenterJump"),
            ""
     };

    private JRadioButton []         mRadios = new JRadioButton[NUM_TYPES];
    private ControlUtil.ClickableIconLabel [] mLabels= new ControlUtil.ClickableIconLabel [NUM_TYPES];
    private JComboBox               mStepCombo = new JComboBox(kStepOptions);
    private JComboBox               mJumpCombo = new JComboBox(kJumpOptions);
    /**
     * Its selected index is what updateModel stores as the model's type, and loadView clears it
     * for a mixed selection.
     */
    private WindowsButtonGroup  mGroup = new WindowsButtonGroup();

    private JCheckBox               mInterpolateMissCheckBox
                                    = new JCheckBox(UILocale.getLabel("InterpoltnPaletteInterpolate"));

    /**
     * The same model object the palette holds, cached as its concrete type by setModel.
     */
    private InterpolationPaletteModel mLineData;

    /**
     * Constructor for the view
     * 
     * Parameters:
     *  paletteType: the type of palette
     *  listener: the action listener over this view
     */
    public InterpolationPaletteView(int paletteType, ActionListener listener)
    {
        super(paletteType, listener);

        // Any exception while building the controls is traced instead of thrown, so the view is
        // still constructed.
        try { jbInit();  }
        catch (Exception e) { CETracer.printStackTrace(e, MyEditor.debug); }
    }

    public void setModel(PaletteModel model)
    {
        super.setModel(model);

        mLineData = (InterpolationPaletteModel)model;

        return;
    }

    private void jbInit() throws Exception 
    {
        setLayout(new GridBagLayout());
        
        buildLineTypePanel();
        
       addCheckbox();
       
       setComponentNames();
    }
    
    private void buildLineTypePanel() {
        
        final String kBlank = "";
        final Dimension labelSize = new Dimension(30, 30);
        final Dimension comboSize = new Dimension(130, 21);
        
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder(
                        UILocale.getLabel("InterpoltnPaletteTypeTitle")));
        
        // Each type i gets an icon label and a radio whose text, mnemonic and icon all come from
        // names ending in i. The label is attached to its radio, and every radio reports to
        // actionPerformed.
        for (int i = 0; i < mLabels.length; i++) {
            
            mLabels[i] = ControlUtil.createClickableIconLabel("interpoltn" + i + ".gif");
            mLabels[i].setPreferredSize(labelSize);
            
            mRadios[i] = new JRadioButton(UILocale.getLabel("InterpoltnPaletteType" + i));
            mLabels[i].attachToggleButton(mRadios[i]);
            mRadios[i].setMnemonic(UILocale.getAccessMnemonic("InterpoltnPaletteType" + i));
            mRadios[i].addActionListener(this);
            
            // The accessible text joins the group title and the radio text with a colon.
            final String speech = (UILocale.getLabel("InterpoltnPaletteTypeTitle")) + ":" + 
                                                    mRadios[i].getText();
            AccessibilityUtil.setAccessibleText(mRadios[i], speech);
            mGroup.add(mRadios[i]);
        }
    
        // The combos start disabled until their radio is selected. Their accessible text is built
        // from the radio text plus the item selected at construction, which for a JComboBox built
        // from an array is the first entry.
        mStepCombo.setEnabled(false);
        mStepCombo.addActionListener(this);
        final String comboFormat = UILocale.getSpeechLabel("InterpoltnPaletteCombo");
        final String speech = MessageFormat.format(comboFormat, mRadios[STEP_TYPE].getText()) + 
                                mStepCombo.getSelectedItem().toString();
        AccessibilityUtil.setAccessibleText(mStepCombo, speech);
    
        mJumpCombo.setEnabled(false);
        mJumpCombo.addActionListener(this);
        final String comboFormat2 = UILocale.getSpeechLabel("InterpoltnPaletteCombo");
        final String speech2 = MessageFormat.format(comboFormat2, mRadios[JUMP_TYPE].getText()) + 
                                mJumpCombo.getSelectedItem().toString();
        AccessibilityUtil.setAccessibleText(mJumpCombo, speech2);
    
        GridBagConstraints c = new GridBagConstraints();
        
        // Labels sit in column 0 and radios in column 1, one row per type in type order. The step
        // and jump combos go in column 2 on rows 1 and 2, beside their radios.
        addUsingGBL(p, mLabels[0], c, 0, 0, 1, 1, 
                        GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5));
        addUsingGBL(p, mRadios[0], c, 1, 0, 1, 1, 
                        GridBagConstraints.NORTHWEST, new Insets(10, 0, 5, 0));

        addUsingGBL(p, mLabels[1], c, 0, 1, 1, 1, 
                        GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5));
        addUsingGBL(p, mRadios[1], c, 1, 1, 1, 1, 
                        GridBagConstraints.NORTHWEST, new Insets(10, 0, 5, 0));

        addUsingGBL(p, mLabels[2], c, 0, 2, 1, 1, 
                        GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5));
        addUsingGBL(p, mRadios[2], c, 1, 2, 1, 1, 
                        GridBagConstraints.NORTHWEST, new Insets(10, 0, 5, 0));

        addUsingGBL(p, mLabels[3], c, 0, 3, 1, 1, 
                        GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5));
        addUsingGBL(p, mRadios[3], c, 1, 3, 1, 1, 
                        GridBagConstraints.NORTHWEST, new Insets(10, 0, 5, 0));

        addUsingGBL(p, mStepCombo, c, 2, 1, 1, 1, 
                        GridBagConstraints.WEST, new Insets(5, 10, 5, 5),
                        10, 0);
        // The same constraints object is reused by every call, so weightx is raised only for the
        // jump combo and set back to 0 before the panel itself is added.
        c.weightx = 1.0d;
        addUsingGBL(p, mJumpCombo, c, 2, 2, 1, 1, 
                        GridBagConstraints.WEST, new Insets(5, 10, 5, 5),
                        10, 0);
        c.weightx = 0.0d;
        addUsingGBL(this, p, c, 0, 0, 1, 1, 
                        GridBagConstraints.NORTHWEST, null, 
                        calculateDesiredIpadx(p), 0);
     }

    
    private void addCheckbox() {

        mInterpolateMissCheckBox.setMnemonic(UILocale.getAccessMnemonic("InterpoltnPaletteInterpolate"));
        mInterpolateMissCheckBox.addActionListener(this);
        GridBagConstraints c = new GridBagConstraints();
        // Placed in row 1 below the type panel; weighty 1.0 gives this row the extra vertical
        // space, so with the northwest anchor the controls stay at the top.
        c.weighty = 1.0d;
        addUsingGBL(this, mInterpolateMissCheckBox, c, 0, 1, 1, 1, 
                GridBagConstraints.NORTHWEST, null);
    }
    
    private void initView() {
        
        // Both combos are reset to the blank entry first, so the combo of an unselected type shows
        // nothing. setSelectedIndex on a JComboBox also fires action events, which reach
        // actionPerformed.
        mStepCombo.setSelectedIndex(InterpolationPaletteModel.BLANK);
        mJumpCombo.setSelectedIndex(InterpolationPaletteModel.BLANK);
    }
    
    public void loadView() {
        
        initView();
        int type = mLineData.getType();
        // A type of -1 from a mixed selection clears the radio group. Otherwise the stored side is
        // shown in the combo belonging to the step or jump type.
        if (type != -1) {
            mRadios[type].setSelected(true);
            int value = mLineData.getValue();
            String dashValue = "";
            if (type == STEP_TYPE) {
                mStepCombo.setSelectedIndex(value);
            } 
            else if (type == JUMP_TYPE) {
                mJumpCombo.setSelectedIndex(value);
            }
        }
        else
            mGroup.setSelected(null, false);
        mInterpolateMissCheckBox.setSelected(mLineData.isInterpoMissOn());
        // Enabled state is synced here because selecting a radio with setSelected fires no action
        // event, so actionPerformed does not do it during loading.
        mStepCombo.setEnabled(mRadios[STEP_TYPE].isSelected());
        mJumpCombo.setEnabled(mRadios[JUMP_TYPE].isSelected());
    }
    
    public HashMap getNewData() {
        
        // The controls are written into the model first, so the map reflects what is currently on
        // screen.
        updateModel();
        return mLineData.getNewData();
    }
    
    private void updateModel() {
        
        int type = mGroup.getIndexSelected();
        mLineData.setType(type);
        
        // The side is stored only for step and jump. For other types mValue keeps its old value,
        // which the model's map does not use for them.
        if (type == STEP_TYPE) {
            int value = mStepCombo.getSelectedIndex();
            mLineData.setValue(value);
        } else if (type == JUMP_TYPE) {
            int value = mJumpCombo.getSelectedIndex();
            mLineData.setValue(value);
        }
        mLineData.setInterpoMissOn(mInterpolateMissCheckBox.isSelected());
    }
    public boolean isValidPalette()
    {
        boolean result = true;
        JComboBox errorCombo = null;
        
        // Only a selected step or jump radio can fail, and only when its combo is on the blank
        // entry, so errorCombo is set whenever result is false.
        if (mRadios[STEP_TYPE].isSelected()) {
            result = mStepCombo.getSelectedIndex() != InterpolationPaletteModel.BLANK;
            errorCombo = mStepCombo;
        }
        else if (mRadios[JUMP_TYPE].isSelected()) {
            result = mJumpCombo.getSelectedIndex() != InterpolationPaletteModel.BLANK;
            errorCombo = mJumpCombo;
        }
        
        if(!result) {
            
            // On failure the user hears a beep, sees the error titled with the palette's tab name,
            // and focus moves to the combo that needs a choice.
            Toolkit.getDefaultToolkit().beep();
            showErrorMessage(UILocale.getLabel("InterpoltnPaletteErrorMsg"), 
                               UILocale.getLabel("InterpoltnPaletteTab"));
            errorCombo.requestFocus();
        }
        
        return result;
    }

    /**
     * Handle action events fired from sub components
     * 
     * Parameters:
     *      e  The action event fired
     */
    public void actionPerformed(ActionEvent e) {
        
        Object source = e.getSource();
        
        if (source instanceof JRadioButton) {
            JRadioButton radioButton = (JRadioButton)source;
            // Any radio event re-syncs both combos' enabled state. Choosing step or jump while its
            // combo is blank selects its first (left) entry, so the palette stays valid.
            mStepCombo.setEnabled(mRadios[STEP_TYPE].isSelected());
            mJumpCombo.setEnabled(mRadios[JUMP_TYPE].isSelected());
            if (source == mRadios[STEP_TYPE]) {
                if (radioButton.isSelected())
                    if (((String)mStepCombo.getSelectedItem()).length() == 0)
                        mStepCombo.setSelectedIndex(0);
            }
            else if (source == mRadios[JUMP_TYPE]) {
                if (radioButton.isSelected())
                    if (((String)mJumpCombo.getSelectedItem()).length() == 0)
                        mJumpCombo.setSelectedIndex(0);
        }
        }
        
        // Every action event, whether from a radio, a combo or the check box, marks the view
        // modified.
        setModifiedState(true);
    }
    /**
     * Sets the names of the components in this view.
     */
    private void setComponentNames()
    {
        // setName gives each control a fixed name that does not depend on the localized label
        // text.
        mRadios[LINEAR_TYPE].setName("straightRadio");
        mRadios[STEP_TYPE].setName("stepRadio");
        mRadios[JUMP_TYPE].setName("jumpRadio");
        mRadios[SPLINE_TYPE].setName("splineRadio");
        mStepCombo.setName("stepCombobox");
        mJumpCombo.setName("jumpCombobox");
        mInterpolateMissCheckBox.setName("missValueCheckbox");
    }

}
