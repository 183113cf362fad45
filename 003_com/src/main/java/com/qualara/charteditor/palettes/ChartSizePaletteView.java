/*
 * Swing panel with linked height and width spinners, a lock-ratio check box and a white-space
 * check box for the chart size palette. loadView sets the spinner bounds and step for the user's
 * unit (points, inches or centimetres), titles the border with that unit and copies the model's
 * sizes in with listeners detached. After that, every spinner or check box change marks the
 * palette modified. While the ratio box is ticked, changing one spinner recomputes the other from
 * the aspect ratio stored in the model at load time. updateModel writes the spinner values back
 * into the model.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.uimodel.CyclingSpinnerNumberModel;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ControlUtil;
import com.qualara.charteditor.util.DrawUtil;
import com.qualara.charteditor.util.WhiteSpaceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChartSizePaletteView extends PaletteView 
implements ChangeListener, ItemListener {
    
    /**
     * Step sizes per unit are 10 pt, 0.1 in or 0.5 cm, picked in resetSpinnerNumberModels.
     */
    private static final float STEP_IN_CM = 0.5F;
    //maximum side in points of a square of 2^29 - 1 pixels at 96 dpi:
    private static final float MAX_IN_PT = 
      (int) (Math.sqrt(5.36870911E08) * 72.0 / 96.0);
    //minimum is about 0.4 inches:
    private static final float MIN_IN_PT = 28.0F;
    private static final float STEP_IN_PT = 10;
    
    /**
     * MAX_IN_PT truncates sqrt(536870911) × 72 / 96 ≈ 17377.8 to 17377 pt, so this maximum is
     * about 241.3 inches.
     */
    private static final float MAX_IN_IN = MAX_IN_PT / 72.0F;
    private static final float MIN_IN_IN = 0.4F;
    private static final float STEP_IN_IN = 0.1F;
    
    private static final float MAX_IN_CM = MAX_IN_IN * 25.4F;
    private static final float MIN_IN_CM = 1.0F;
    
    //Member variables:
    private   JPanel     mMainPanel = new JPanel();
    private   ControlUtil.KeySpinner mHeightSpinner;
    private   ControlUtil.KeySpinner mWidthSpinner;
    private   JCheckBox  mRatioCheckBox  = new JCheckBox(
        UILocale.getLabel("ChartSizePaletteRatio"));
                                             
    private   SpinnerNumberModel mHeightModel;
    private   SpinnerNumberModel mWidthModel;
    /**
     * The palette's model, cast once in setModel; loadView, updateModel and updateFieldByRatio all
     * need it set first.
     */
    private   ChartSizePaletteModel mSizeUIData;
    /**
     * Tracks whether this view is registered on the spinner models and check boxes; no listener is
     * attached until the first loadView.
     */
    private   boolean mIsListenerOn;
    private   JCheckBox  mWhiteSpaceCheckBox;

    public ChartSizePaletteView(int paletteId, ActionListener listener){
        super(paletteId,  listener);

        // A failure while building is only traced, which can leave a view that is partly built.
        try {
          jbInit();
        }
        catch (Exception e) {
          CETracer.printStackTrace(e,MyEditor.debug);
        }
    }

    private void jbInit() throws Exception {
        // Order matters: setComponentNames needs the spinners that buildMainPanel creates.
        buildMainPanel();
        setDesiredPreferredSize(this, false, true);
        setComponentNames();
    }

    /**
     * Build the GUI
     */
    private void buildMainPanel(){
        //init the data models:
        Float startValue = new Float(0);
        // These bounds and this step last only until loadView calls resetSpinnerNumberModels for
        // the user's unit; both models start from the same Float values.
        Float maxValue   = new Float(900);
        Float minValue   = new Float(0);
        Float stepValue = new Float(1);

        // Set up the gridbag layout:
        mMainPanel.setLayout(new GridBagLayout());
        // One GridBagConstraints is reused for every add, with cell, span, anchor and insets
        // passed each time; fill and weighty, assigned near the end, stay set on it for the adds
        // that follow.
        GridBagConstraints gbc = new GridBagConstraints();

        //Height Label
        JLabel label = new JLabel(UILocale.getLabel("ChartSizePaletteHeight"));
        addUsingGBL( mMainPanel, label, gbc, 0,0,1,1,
                     GridBagConstraints.NORTHWEST, new Insets(5,20,0,0));

        //Height Spinner
        mHeightModel = new CyclingSpinnerNumberModel( 
            startValue, minValue, maxValue, stepValue);
        // The height spinner sits in column 1 of row 0, beside its label; the width label and
        // spinner take columns 2 and 3.
        mHeightSpinner = ControlUtil.createKeySpinner(mHeightModel, this);
        mHeightSpinner.setBorder(BorderFactory.createEmptyBorder());
        mHeightSpinner.setPreferredSize(new Dimension(85,21));
        addUsingGBL( mMainPanel, mHeightSpinner, gbc, 1,0,1,1,
                     GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));

        //Width Label
        JLabel label2 = new JLabel(
            " " + UILocale.getLabel("ChartSizePaletteWidth"));
        label2.setHorizontalAlignment(SwingConstants.CENTER);
        addUsingGBL( mMainPanel, label2, gbc, 2,0,1,1,
                     GridBagConstraints.NORTHWEST, new Insets(5,20,0,0));

        //Width Spinner
        mWidthModel = new CyclingSpinnerNumberModel( 
            startValue, minValue, maxValue, stepValue);
        mWidthSpinner = ControlUtil.createKeySpinner(mWidthModel, this);
        mWidthSpinner.setBorder(BorderFactory.createEmptyBorder());
        mWidthSpinner.setPreferredSize(new Dimension(85,21));
        addUsingGBL( mMainPanel, mWidthSpinner, gbc, 3,0,1,1,
                     GridBagConstraints.NORTHWEST, new Insets(5,5,0,30));

        // Ratio locking is on by default, and the box spans all four columns of row 1.
        mRatioCheckBox.setSelected(true);
        addUsingGBL( mMainPanel, mRatioCheckBox, gbc, 0,1, 4,1,
                     GridBagConstraints.NORTHWEST, new Insets(10,20,0,0));
        
        AccessibilityUtil.makeSpinnerAccessible(mHeightSpinner, label ,
          "ChartSizePaletteHeight");
        AccessibilityUtil.makeSpinnerAccessible(mWidthSpinner, label2 ,
          "ChartSizePaletteWidth");
        mRatioCheckBox.setMnemonic(
          UILocale.getAccessMnemonic("ChartSizePaletteRatio"));

        mWhiteSpaceCheckBox = new JCheckBox(
          UILocale.getLabel("ChartSizePaletteSpace"));
        mWhiteSpaceCheckBox.setMnemonic(
        UILocale.getAccessMnemonic("ChartSizePaletteSpace"));
        // Starts from the static WhiteSpaceManager.sChartResize flag, which itemStateChanged
        // writes back as soon as the box changes rather than on apply.
        mWhiteSpaceCheckBox.setSelected(WhiteSpaceManager.sChartResize);



      //Populate Main Panel:
      setLayout(new GridBagLayout());
      // The inner panel goes in row 0 of this view and the white-space box in row 1; weighty is
      // raised only before the second add.
      gbc.fill = GridBagConstraints.HORIZONTAL;
      addUsingGBL( this, mMainPanel, gbc, 0,0, 1,1,
                     GridBagConstraints.NORTHWEST, new Insets(0,0,0,0));
      gbc.weighty = 1.0;
      addUsingGBL(this, mWhiteSpaceCheckBox, gbc, 0,1, 1,1,
        GridBagConstraints.NORTHWEST, new Insets(5,0,5,0));
    }

    public void setModel(PaletteModel model){
        super.setModel(model);
        // Must run before loadView or updateModel, which both read mSizeUIData.
        mSizeUIData = (ChartSizePaletteModel) model;
    }

    public void addListeners(){
        // Spinner changes arrive through their number models, so this view listens on mHeightModel
        // and mWidthModel rather than on the spinner components.
        mHeightModel.addChangeListener(this);
        mWidthModel.addChangeListener(this);

        //Listen for changes which would affect apply:
        mRatioCheckBox.addItemListener(this);
        mWhiteSpaceCheckBox.addItemListener(this);

        mIsListenerOn = true;
    }

    public void removeListeners(){
        mHeightModel.removeChangeListener(this);
        mWidthModel.removeChangeListener(this);
        mRatioCheckBox.removeItemListener(this);
        mWhiteSpaceCheckBox.removeItemListener(this);
        mIsListenerOn = false;
    }

    public void loadView(){
        // Listeners are detached so that the bounds and values set below do not fire stateChanged,
        // which would mark the palette modified and apply the ratio lock.
        removeListeners();
        loadTitle();

        //Set data models:
        resetSpinnerNumberModels();

        // Bounds are reset before values so that the loaded sizes meet the current unit's range; a
        // null or zero size keeps whatever the spinner held before.
        Float height = mSizeUIData.getHeightValue();
        if (height != null && height.floatValue() != 0)
            mHeightModel.setValue(height);

        Float width = mSizeUIData.getWidthValue();
        if (width != null && width.floatValue() != 0)
            mWidthModel.setValue(width);

        // removeListeners has just cleared the flag, so this always re-attaches the listeners.
        if (mIsListenerOn == false){
           addListeners();
        }

    }

    private void resetSpinnerNumberModels(){
        //Reset min,max,step sizes:
        int nUnitType = DrawUtil.getUserUnitType();
        float nStepSize = 0, nMax = 0, nMin = 0;
        // Unit codes 0, 1 and 2 are points, inches and centimetres, and any other code leaves the
        // maximum, minimum and step at 0. For example, inches give a range of 0.4 to about 241.3
        // in, stepping by 0.1.
        switch (nUnitType){
            case 0: //points
                nStepSize = STEP_IN_PT;
                nMax      = MAX_IN_PT;
                nMin      = MIN_IN_PT;
                break;
            case 1: //inches
                nStepSize = STEP_IN_IN;
                nMax      = MAX_IN_IN;
                nMin      = MIN_IN_IN;
                break;
            case 2: //centimeters
                nStepSize = STEP_IN_CM;
                nMax      = MAX_IN_CM;
                nMin      = MIN_IN_CM;
                break;
        }

        resetSpinnerNumberModel(mHeightModel, nMax, nMin, nStepSize);
        resetSpinnerNumberModel(mWidthModel, nMax, nMin, nStepSize );
    }

    private void resetSpinnerNumberModel(
        SpinnerNumberModel  model,
        float               nMax,
        float               nMin,
        float               nStepSize)
    {
        // Bounds are stored as Float objects because checkOtherRange casts getMinimum and
        // getMaximum back to Float.
        model.setMaximum( new Float(nMax) );
        model.setMinimum( new Float(nMin) );
        model.setStepSize( new Float(nStepSize) );
    }

    private void loadTitle(){
        //Main Title:
        String strMainTitle = UILocale.getLabel("ChartSizePaletteTitle");

        //Units:
        String strUnitSuffix;
        int nUnitType = DrawUtil.getUserUnitType();
        // An unknown unit code gets no suffix, so the border shows the bare title.
        switch (nUnitType){
            case 0: //points
                strUnitSuffix = UILocale.getLabel("ChartSizePaletteTitlePt");
                break;
            case 1: //inches
                strUnitSuffix = UILocale.getLabel("ChartSizePaletteTitleIn");
                break;
            case 2: //centimeters
                strUnitSuffix = UILocale.getLabel("ChartSizePaletteTitleCm");
                break;
            default: {
                strUnitSuffix = "";
            }
        }//switch

        String strBorderTitle = strMainTitle + strUnitSuffix;
        Border border =
            BorderFactory.createTitledBorder(strBorderTitle);
        // Rebuilt on every loadView so that a change of user unit shows in the title.
        mMainPanel.setBorder(border);

    }

    public HashMap getNewData(){
        // No change map is produced; ChartSizePalette.apply reads the spinners through updateModel
        // instead.
        return null;
    }

    /**
     * Copy data from the ui fields to the model
     */
    public void updateModel(){
        //Set data:
        mSizeUIData.setHeightValue((Float)mHeightModel.getValue());
        // Values stay in the user's unit, and ChartSizePalette converts them to pixels through the
        // model.
        mSizeUIData.setWidthValue((Float)mWidthModel.getValue());

        //Nothing in this dataset has an effect on the UI display, as this
        //is not used to initialize the spinners (that comes from chart).
        //Nothing, therefore, needs be set here for gui display.
    }
    
    public boolean isValidPalette(){
      return true;
    }

    public void stateChanged(ChangeEvent e) {
        // With the ratio locked, a height change derives the width, and any other source derives
        // the height. The resulting setValue fires this method again for the other model, and the
        // inequality tests in updateFieldByRatio skip setting a value the field already holds.
        Object src = e.getSource();        
        if (mRatioCheckBox.isSelected()) {        
            if (src == mHeightModel) {                        
                updateFieldByRatio(true);
            } else {
                updateFieldByRatio(false);
            }
        }        
        // Every spinner change marks the palette modified, whether the ratio is locked or not.
        setModifiedState(true);
    }

    public void itemStateChanged(ItemEvent e) {
        // Ticking the ratio box keeps the height and resets the width from the ratio stored at
        // load time. For example, a load of 400 by 200 gives ratio 2, so height 150 forces width
        // 300. Unticking only marks the palette modified.
        ItemSelectable src = e.getItemSelectable();
        //keep only ratio item for forced updates:
        if (src == mRatioCheckBox
             && e.getStateChange() == ItemEvent.SELECTED)
            updateFieldByRatio(true);
        
        // The white-space flag is global and is set at once, before any apply.
        if(src == mWhiteSpaceCheckBox) {
            if(e.getStateChange() == ItemEvent.SELECTED)
                WhiteSpaceManager.sChartResize = true;
            else
                WhiteSpaceManager.sChartResize = false;
        }
        setModifiedState(true);
    }

    /**
     * Ensure that the a:b ratio remains fixed, or ensure that the
     * ratio is always adhered to.
     */
    private void updateFieldByRatio(boolean forceHeightToWidth){
        //Set Width:
        float result=0f; 
        float result2=0f;
        // The ratio is the model's width divided by its height at load time and does not follow
        // the spinners, so sizes changed while unlocked are recomputed from the loaded ratio when
        // a locked field next changes.
        if (forceHeightToWidth){
            result = ((Float)mHeightModel.getValue()).floatValue()
                        * mSizeUIData.getAspectRatio();
            if (((Float) mWidthModel.getValue()).floatValue()!=result) {
                // If the derived width is out of range, the height is derived from the width
                // instead. If both are out of range neither value is changed. For
                // example, with a ratio of 2 and height 10, the width becomes 20.
                if (checkOtherRange(mWidthModel, result) ){
                    mWidthModel.setValue( new Float(result) );
                } else if (checkOtherRange(mHeightModel,
                        ((Float)mWidthModel.getValue()).floatValue()
                        / mSizeUIData.getAspectRatio())) {
                    updateFieldByRatio( false);
                }
            }
        } else {
            // This branch mirrors the one above: width 300 with ratio 2 gives height 150. If that
            // height is out of range but the width derived from the current height fits, the call
            // falls back to setting the width.
            result2 = ((Float)mWidthModel.getValue()).floatValue()
                         /mSizeUIData.getAspectRatio();
            if (((Float) mHeightModel.getValue()).floatValue()!=result2) {
                if (checkOtherRange(mHeightModel, result2)){
                    mHeightModel.setValue( new Float(result2) );
                } else if (checkOtherRange(mWidthModel,
                        ((Float)mHeightModel.getValue()).floatValue()
                        * mSizeUIData.getAspectRatio())) {
                    updateFieldByRatio(true);
                }
            }
        }
    }

    private boolean checkOtherRange(SpinnerNumberModel model, float value){
        boolean isOK = true;
        // Both bounds are inclusive: with minimum 28 and maximum 17377, the values 28 and 17377
        // pass and 27.9 fails.
        float minValue = ((Float)model.getMinimum()).floatValue();
        float maxValue = ((Float)model.getMaximum()).floatValue();
        if (value < minValue || value > maxValue )
            isOK = false;
        return isOK;
    }

    private void setComponentNames(){
        // These names let other code find the controls through Component.getName.
        mHeightSpinner.setName("heightSpinner");
        mWidthSpinner.setName("widthSpinner");
        mRatioCheckBox.setName("ratioCheckBox");
    }

}
