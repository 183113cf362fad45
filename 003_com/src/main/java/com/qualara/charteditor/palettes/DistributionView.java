/*
 * A Swing palette for choosing a distribution curve: four fixed curve types by radio button, eight
 * more through a combo box behind the fifth radio, and auto or custom values for up to two
 * parameters. The constructor builds eight spare text fields, then the two panels, and attaches
 * listeners last; setModel caches the DistributionModel; initComponents replays the model's state
 * as programmatic clicks that pass through actionPerformed. A shared type index from 0 to 11 ties
 * together distributiontype2Index, index2Distributiontype, the rows of mParamterTitles and the
 * cases of setTextFields, where combo entry k maps to index k + 4. mParameter1 and mParameter2
 * always point at whichever spare field is currently shown; getNewData and isValidPalette read
 * them back. setModel must come before any type radio is clicked, because setTextFields reads
 * mModel.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.CETextField;
import com.qualara.charteditor.component.DateTextField;
import com.qualara.charteditor.component.FloatTextField;
import com.qualara.charteditor.component.IntTextField;
import com.qualara.charteditor.component.WindowsButtonGroup;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.ControlUtil;
import com.qualara.charteditor.util.DataValue;
import com.qualara.vis.specification.statistic.DistributionType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/** Distribution Curve Palette View */
public class DistributionView extends PaletteView implements ActionListener, HelpFileMap
{
    /** number of curve types (normal, uniform, exponential, poisson, others)*/
    private final int NUM_TYPES = 5;

    /** container for radio buttons*/
    private JRadioButton[] mTypeRadios = new JRadioButton[NUM_TYPES];

    /** icon for type button*/
    private ControlUtil.ClickableIconLabel[] mTypeLabels = new ControlUtil.ClickableIconLabel[NUM_TYPES];

    /** radio button group for curves type*/
    private WindowsButtonGroup mTypeGroup = new WindowsButtonGroup();

    /** radio button group for auto or custom*/
    private WindowsButtonGroup mAutoGroup = new WindowsButtonGroup();

    /** ComboBox in others*/
    private JComboBox mOthersCombo;

    /** others type string*/
    private String[] mOtherTyoesStr = new String[8];

    /** parameter titles of each distribution type*/
    private String[][] mParamterTitles = new String[12][2];

    /** auto radio*/
    private JRadioButton mAutoRadio;

    /** custom radio*/
    private JRadioButton mCustomRadio;

    /** parameter value text field*/
    private CETextField mParameter1;

    /** parameter value text field*/
    private CETextField mParameter2;

    /** parameter title 1*/
    private JLabel mParam1Lbl = new JLabel(UILocale.getLabel("DistCurvePaletteParam1Title0"));

    /** parameter title 2*/
    private JLabel mParam2Lbl = new JLabel(UILocale.getLabel("DistCurvePaletteParam2Title0"));

    /** the view's model*/
    private DistributionModel mModel;

    /** normal or exponential textbox 1 */
    private FloatTextField mNumericText1;

    /** positive numeric or postive exponetial textbox 1 */
    private FloatTextField mPositiveNumericText1;

    /** positive integer textbox (if exsited)*/
    private IntTextField mPositiveIntText1;

    /** date textbox 1 (if exsited)*/
    private DateTextField mDateText1;

    /** normal or exponential textbox 2 */
    private FloatTextField mNumericText2;

    /** positive numeric or postive exponetial textbox 2  */
    private FloatTextField mPositiveNumericText2;

    /** positive integer textbox (if exsited)*/
    private IntTextField mPositiveIntText2;

    /** date textbox 2 (if exsited)*/
    private DateTextField mDateText2;

    /** parameter panel in parameter frame*/
    JPanel mParameterPanel1;

    /** parameter2 panel in parameter frame*/
    JPanel mParameterPanel2;
    /**
     * <code>DistributionView</code> constructor.
     *
     * @param inPaletteID a int.
     * @param inListener an ActionListener.
     */
    public DistributionView(int inPaletteID, ActionListener inListener)
    {
        // The parent constructor runs before jbInit, so jbInit can rely on whatever the parent
        // sets up.
        super(inPaletteID, inListener);
        // All controls are created and laid out here, and listeners are attached at the end of
        // jbInit.
        jbInit();
    }

    /** Initialize the view*/
    private void jbInit()
    {
        // The text fields must exist before buildParametersPanel, which installs mNumericText1 and
        // mNumericText2 as the starting fields of the two parameter slots.
        initTextBoxes();

        JPanel commonViewPanel = new JPanel();
        commonViewPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;

        JPanel curvesPanel = buildCurvesPanel();
        JPanel parametersPanel = buildParametersPanel();

        // The curve chooser sits in grid row 0 and the parameters box in row 1 of one column; both
        // stretch horizontally because fill is HORIZONTAL.
        addUsingGBL(commonViewPanel, curvesPanel, gbc,
                    0, 0, 1, 1,
                    GridBagConstraints.CENTER, null);
        addUsingGBL(commonViewPanel, parametersPanel, gbc,
                    0, 1, 1, 1,
                    GridBagConstraints.CENTER, null);

        add(commonViewPanel);

        // Listeners are attached only after every control exists, because addListeners touches all
        // radios, the combo and all eight fields.
        addListeners();
    }

    /** initialize text boxes that used in dist curve palette */
    private void initTextBoxes()
    {
        // set numeric by default (normal, uniform)
        mNumericText1 = new FloatTextField(5, applyListener);
        // Each slot gets four kinds of field (plain numeric, positive numeric, positive integer,
        // date), all 20 columns wide, so swapping them keeps the layout width steady.
        mNumericText1.setColumns(20);
        // numeric field that takes positive values only
        mPositiveNumericText1 =
            new FloatTextField(Double.MIN_VALUE, Double.MAX_VALUE, 5, true,
                               applyListener);
        mPositiveNumericText1.setColumns(20);
        // set positive integer value
        mPositiveIntText1 = new IntTextField(true, applyListener);
        mPositiveIntText1.setColumns(20);
        // set date value text field
        mDateText1 = new DateTextField(applyListener);
        mDateText1.setColumns(20);

        // set numeric by default (normal, uniform)
        mNumericText2 = new FloatTextField(5, applyListener);
        mNumericText2.setColumns(20);
        // numeric field that takes positive values only
        mPositiveNumericText2 =
            new FloatTextField(Double.MIN_VALUE, Double.MAX_VALUE, 5, true,
                               applyListener);
        mPositiveNumericText2.setColumns(20);
        // set positive integer value
        mPositiveIntText2 = new IntTextField(true, applyListener);
        mPositiveIntText2.setColumns(20);
        // set date value text field
        mDateText2 = new DateTextField(applyListener);
        mDateText2.setColumns(20);
    }

    /**
     * build the curve type panel.
     * @return JPanel curve type panel
     */
    private JPanel buildCurvesPanel()
    {
        JPanel curvesPanel = new JPanel();
        curvesPanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("DistCurvePaletteCurves")));
        curvesPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // create curve radios
        for (int i = 0; i < NUM_TYPES; ++i)
        {
            // Label and mnemonic keys are DistCurvePaletteType0 to DistCurvePaletteType4, one per
            // radio index.
            mTypeRadios[i] = new JRadioButton(UILocale.getLabel("DistCurvePaletteType" + i));
            mTypeRadios[i].setMnemonic(UILocale.getAccessMnemonic("DistCurvePaletteType" + i));
            // Only the first four radios get a clickable curve icon; mTypeLabels[4] stays null,
            // and the layout below never adds it.
            if (i < NUM_TYPES - 1)
            {
                mTypeLabels[i] = ControlUtil.createClickableIconLabel("Curve" + i + ".gif");
                mTypeLabels[i].attachToggleButton(mTypeRadios[i]);
            }
            // add to group
            mTypeGroup.add(mTypeRadios[i]);
        }
        // create others type
        for (int i = 0; i < mOtherTyoesStr.length; i++)
        {
            // The eight combo entries are combo indexes 0 to 7, which stand for type indexes 4 to
            // 11.
            mOtherTyoesStr[i] = UILocale.getLabel("DistCurvePaletteOthers" + i);
        }
        // create parameter titles
        for (int i = 0; i < mParamterTitles.length; i++)
        {
            // There are twelve title rows, one per type index; column 0 titles the first parameter
            // and column 1 titles the second.
            mParamterTitles[i][0] = UILocale.getLabel("DistCurvePaletteParam1Title" + i);
            mParamterTitles[i][1] = UILocale.getLabel("DistCurvePaletteParam2Title" + i);
        }
        mOthersCombo = new JComboBox(mOtherTyoesStr);

        // add to gridbaglayout
        addUsingGBL(curvesPanel, mTypeLabels[0], gbc, 0, 0, 1, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        // Each fixed type takes one row, with the icon in column 0 and the radio in column 1
        // spanning two columns.
        addUsingGBL(curvesPanel, mTypeRadios[0], gbc, 1, 0, 2, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        addUsingGBL(curvesPanel, mTypeLabels[1], gbc, 0, 1, 1, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        addUsingGBL(curvesPanel, mTypeRadios[1], gbc, 1, 1, 2, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        addUsingGBL(curvesPanel, mTypeLabels[2], gbc, 0, 2, 1, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        addUsingGBL(curvesPanel, mTypeRadios[2], gbc, 1, 2, 2, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        addUsingGBL(curvesPanel, mTypeLabels[3], gbc, 0, 3, 1, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        addUsingGBL(curvesPanel, mTypeRadios[3], gbc, 1, 3, 2, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        // The others radio spans only one column, so the combo can share row 4 in column 2.
        addUsingGBL(curvesPanel, mTypeRadios[4], gbc, 1, 4, 1, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        // The constraints object is reused, so weightx = 1 applies only to the combo added after
        // it; the combo takes the spare width.
        gbc.weightx = 1;
        addUsingGBL(curvesPanel, mOthersCombo, gbc, 2, 4, 1, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5, 10, 0, 0));

        setDesiredPreferredSize(curvesPanel, true, false);

        return curvesPanel;
    }

    /** @return JPanel parameters panel*/
    private JPanel buildParametersPanel()
    {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("DistCurvePaletteParameters")));
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Auto and custom share one button group, so only one of them can be selected.
        mAutoRadio = new JRadioButton(UILocale.getLabel("DistCurvePaletteAuto"));
        mCustomRadio = new JRadioButton(UILocale.getLabel("DistCurvePaletteCustom"));
        mAutoGroup.add(mAutoRadio);
        mAutoGroup.add(mCustomRadio);

        // set visible text boxes and add panel with border
        mParameter1 = mNumericText1;
        // Both slots start with the plain numeric fields; setTextFields replaces them when a type
        // is chosen.
        mParameter2 = mNumericText2;
        // Each field sits inside its own wrapper panel, so swapping a field only needs removeAll
        // and add on the wrapper, while its grid position stays put.
        mParameterPanel1 = new JPanel();
        mParameterPanel2 = new JPanel();

        mParameterPanel1.add(mParameter1);
        mParameterPanel2.add(mParameter2);

        // Rows 0 to 5 hold auto, custom, the first title, the first field, the second title and
        // the second field; titles and fields are indented 35 pixels under the radios.
        addUsingGBL(panel, mAutoRadio, gbc, 0, 0, 2, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        addUsingGBL(panel, mCustomRadio, gbc, 0, 1, 2, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,5,0,0));
        addUsingGBL(panel, mParam1Lbl, gbc, 0, 2, 2, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,35,0,0));
        addUsingGBL(panel, mParameterPanel1, gbc, 0, 3, 2, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,35,3,0));
        addUsingGBL(panel, mParam2Lbl, gbc, 0, 4, 2, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,35,0,0));
        // Only the last row gets horizontal weight, so leftover width goes to the second field's
        // wrapper.
        gbc.weightx = 1;
        addUsingGBL(panel, mParameterPanel2, gbc, 0, 5, 2, 1,
                    GridBagConstraints.NORTHWEST, new Insets(5,35,5,0));

        return panel;
    }

    /** add listeners */
    private void addListeners()
    {
        // The five type radios, the auto and custom radios, and the combo all share
        // actionPerformed, which dispatches on the event source.
        for (int i = 0; i < NUM_TYPES; ++i)
        {
            mTypeRadios[i].addActionListener(this);
        }
        mAutoRadio.addActionListener(this);
        mCustomRadio.addActionListener(this);
        mOthersCombo.addActionListener(this);

        // One key handler serves all eight fields, hidden ones included, so whichever field is
        // swapped in marks the palette as modified.
        KeyHandler kh = new KeyHandler();
        mNumericText1.addKeyListener(kh);
        mPositiveNumericText1.addKeyListener(kh);
        mPositiveIntText1.addKeyListener(kh);
        mDateText1.addKeyListener(kh);

        mNumericText2.addKeyListener(kh);
        mPositiveNumericText2.addKeyListener(kh);
        mPositiveIntText2.addKeyListener(kh);
        mDateText2.addKeyListener(kh);
    }

    /**
     * Set the model.
     *
     * @param inModel a PaletteModel.
     */
    public void setModel(PaletteModel inModel)
    {
        // The parent stores the model in paletteModel; mModel is set only when it is a
        // DistributionModel, and otherwise keeps its earlier value.
        super.setModel(inModel);
        if (paletteModel instanceof DistributionModel)
        {
            mModel = (DistributionModel)paletteModel;
        }
    }

    /**
     * action performed
     * @param ae action event
     */
    public void actionPerformed(ActionEvent ae)
    {
        Object source = ae.getSource();
        // Auto mode disables both titles and both fields; getNewData skips disabled fields, so no
        // parameter values go into the map.
        if (source == mAutoRadio)
        {
            setComponentEnableState(mParam1Lbl, false);
            setComponentEnableState(mParam2Lbl, false);
            setComponentEnableState(mParameter1, false);
            setComponentEnableState(mParameter2, false);
        }
        else if (source == mCustomRadio)
        {
            setComponentEnableState(mParam1Lbl, true);
            setComponentEnableState(mParameter1, true);

            // The second parameter is enabled only when its title is non-empty; exponential and
            // poisson set that title without a suffix, so an empty title there leaves slot 2
            // disabled.
            if (mParam2Lbl.getText().length() > 0)
            {
                setComponentEnableState(mParam2Lbl, true);
                setComponentEnableState(mParameter2, true);
            }
            else
            {
                setComponentEnableState(mParam2Lbl, false);
                setComponentEnableState(mParameter2, false);
            }
        }
        else if (source == mTypeRadios[0]) // normal
        {
            // The combo is disabled for the four fixed types; it is only live while the others
            // radio is selected.
            setComponentEnableState(mOthersCombo, false);

            // Titles come from row 0 with " (1):" and " (2):" suffixes, so both parameters are
            // labelled for normal.
            mParam1Lbl.setText(mParamterTitles[0][0] + " (1):");
            mParam2Lbl.setText(mParamterTitles[0][1] + " (2):");
            // Fields are swapped before the auto or custom click below, so the enable states set
            // by that click land on the newly installed fields.
            setTextFields(0);

            // Auto is re-enabled here because the others branches disable it.
            mAutoRadio.setEnabled(true);
            // doClick fires this handler again straight away for the radio already chosen, which
            // reapplies its enable rules to the new titles and fields.
            if (mCustomRadio.isSelected())
            {
                mCustomRadio.doClick();
            }
            else
            {
                mAutoRadio.doClick();
            }
        }
        else if (source == mTypeRadios[1]) // uniform
        {
            setComponentEnableState(mOthersCombo, false);

            mParam1Lbl.setText(mParamterTitles[1][0] + " (1):");
            mParam2Lbl.setText(mParamterTitles[1][1] + " (2):");
            setTextFields(1);
            mAutoRadio.setEnabled(true);
            if (mCustomRadio.isSelected())
            {
                mCustomRadio.doClick();
            }
            else
            {
                mAutoRadio.doClick();
            }
        }
        else if (source == mTypeRadios[2]) // exponential
        {
            setComponentEnableState(mOthersCombo, false);

            mParam1Lbl.setText(mParamterTitles[2][0] + " (1):");
            // The second title has no suffix for exponential; whether slot 2 is enabled then
            // depends on that title being non-empty.
            mParam2Lbl.setText(mParamterTitles[2][1]);
            setTextFields(2);
            mAutoRadio.setEnabled(true);
            if (mCustomRadio.isSelected())
            {
                mCustomRadio.doClick();
            }
            else
            {
                mAutoRadio.doClick();
            }
        }
        else if (source == mTypeRadios[3]) // poisson
        {
            setComponentEnableState(mOthersCombo, false);

            mParam1Lbl.setText(mParamterTitles[3][0] + " (1):");
            mParam2Lbl.setText(mParamterTitles[3][1]);
            setTextFields(3);
            mAutoRadio.setEnabled(true);
            if (mCustomRadio.isSelected())
            {
                mCustomRadio.doClick();
            }
            else
            {
                mAutoRadio.doClick();
            }
        }
        // others
        else if (source == mTypeRadios[4])
        {
            // Enables the combo and applies the title and field rules for its current entry.
            setComponentEnableState(mOthersCombo, true);
            int selected = mOthersCombo.getSelectedIndex();
            String param2 = "";
            // Only combo entries 0, 2, 4, 5 and 7 get the " (2):" suffix on the second title; for
            // example, entry 2 reads row 6 and shows both suffixes.
            if (selected == 0 || selected == 2 || selected == 4 || selected == 5 || selected == 7) // beta, f, logistic, studentized range, weibull
            {
                param2 = " (2):";
            }
            mParam1Lbl.setText(mParamterTitles[selected+4][0] + " (1):");
            mParam2Lbl.setText(mParamterTitles[selected+4][1] + param2);
            setTextFields(selected + 4);
            // Custom is clicked before auto is disabled, so these types always take entered
            // parameters and auto can't be chosen.
            mCustomRadio.doClick();
            mAutoRadio.setEnabled(false);
        }
        else if (source == mOthersCombo)
        {
            // Same steps as the others radio branch, minus enabling the combo, since the combo can
            // only fire while it is enabled.
            int selected = mOthersCombo.getSelectedIndex();
            String param2 = "";
            if (selected == 0 || selected == 2 || selected == 4 || selected == 5 || selected == 7) // beta, f, logistic, studentized range, weibull
            {
                param2 = " (2):";
            }
            mParam1Lbl.setText(mParamterTitles[selected+4][0] + " (1):");
            mParam2Lbl.setText(mParamterTitles[selected+4][1] + param2);
            setTextFields(selected + 4);
            mCustomRadio.doClick();
            mAutoRadio.setEnabled(false);
        }


        // Every handled event marks the palette as modified, programmatic doClick calls included.
        setModifiedState(true);
    }

    /**
     * @param _type DistributionType
     * @return int
     */
    private int distributiontype2Index(DistributionType _type)
    {
        // Anything unmatched, null included, yields index 0, so unknown types fall back to the
        // normal row; for example, GAMMA gives 7, which index2Distributiontype maps back to GAMMA.
        int index = 0;
        if (_type == DistributionType.NORMAL)
        {
            index = 0;
        }
        else if (_type == DistributionType.UNIFORM)
        {
            index = 1; 
        }
        else if (_type == DistributionType.EXPONENTIAL)
        {
            index = 2;
        }
        else if (_type == DistributionType.POISSON)
        {
            index = 3;
        }
        else if (_type == DistributionType.BETA)
        {
            index = 4;
        }
        else if (_type == DistributionType.CHISQUARE)
        {
            index = 5;
        }
        else if (_type == DistributionType.F)
        {
            index = 6;
        }
        else if (_type == DistributionType.GAMMA)
        {
            index = 7;
        }
        else if (_type == DistributionType.LOGISTIC)
        {
            index = 8;
        }
        else if (_type == DistributionType.STUDENTIZEDRANGE)
        {
            index = 9;
        }
        else if (_type == DistributionType.T)
        {
            index = 10;
        }
        else if (_type == DistributionType.WEIBULL)
        {
            index = 11;
        }
        return index;
    }

    /**
     * @param _index int
     * @return DistributionType
     */
    private DistributionType index2Distributiontype(int _index)
    {
        // Inverse of distributiontype2Index; an index outside 0 to 11 yields NORMAL.
        DistributionType type = DistributionType.NORMAL;
        switch (_index)
        {
            case 0: type = DistributionType.NORMAL; break;
            case 1: type = DistributionType.UNIFORM; break;
            case 2: type = DistributionType.EXPONENTIAL; break;
            case 3: type = DistributionType.POISSON; break;
            case 4: type = DistributionType.BETA; break;
            case 5: type = DistributionType.CHISQUARE; break;
            case 6: type = DistributionType.F; break;
            case 7: type = DistributionType.GAMMA; break;
            case 8: type = DistributionType.LOGISTIC; break;
            case 9: type = DistributionType.STUDENTIZEDRANGE; break;
            case 10: type = DistributionType.T; break;
            case 11: type = DistributionType.WEIBULL; break;
            default: break;

        }
        return type;
    }

    /** initial components*/
    public void initComponents()
    {
        // mModel must already be set. For example, GAMMA gives index 7, so the others radio is
        // clicked and then the combo is set to entry 3.
        int typeIndex = distributiontype2Index(mModel.mType);
        if(typeIndex < 4)
        {
            mTypeRadios[typeIndex].doClick();
        }
        else
        {
            // The others radio click first applies the combo's current entry; setSelectedIndex
            // then moves the combo to the model's entry.
            mTypeRadios[4].doClick();
            mOthersCombo.setSelectedIndex(typeIndex-4);
        }
        // Custom is chosen when either stored parameter is non-null; auto only when both are null.
        if (mModel.mParamter1 == null && mModel.mParamter2 == null)
        {
            mAutoRadio.doClick();
        }
        else
        {
            mCustomRadio.doClick();
        }

        // set the value after the custom/auto doclick
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // A null model value leaves the field's current content unchanged.
                    if (mModel.mParamter1 != null)
                    {
                        mParameter1.setValue(mModel.mParamter1);
                    }
                    if (mModel.mParamter2 != null)
                    {
                        mParameter2.setValue(mModel.mParamter2);
                    }
                }
            });
    }

    /**
     * set the parameter text fields
     * @param index type index
     */
    private void setTextFields(int index)
    {
        // set proper text fields and change the default value
        if(mModel.mIsDateAxis)
        {
            // On a date axis both slots use date fields formatted with the model's pattern,
            // whatever the type; slot 2 switches only if it is enabled at this point, which still
            // reflects the last auto or custom click.
            mDateText1.setFormatPattern(mModel.mPattern);
            mParameter1 = mDateText1;

            if(mParameter2.isEnabled())
            {
                mDateText2.setFormatPattern(mModel.mPattern);
                mParameter2 = mDateText2;
            }
        }
        else
        {
            // Cases 2, 3, 5, 7, 9 and 10 set only slot 1; slot 2 keeps whatever field it already
            // held.
            switch (index)
            {
                case 0:
                    mParameter1 = mNumericText1;
                    mParameter2 = mPositiveNumericText2;
                    break;
                case 1:
                    mParameter1 = mNumericText1;
                    mParameter2 = mNumericText2;
                    break;
                case 2:
                    mParameter1 = mPositiveNumericText1;
                    break;
                case 3:
                    mParameter1 = mPositiveNumericText1;
                    break;
                case 4:
                    mParameter1 = mNumericText1;
                    mParameter2 = mNumericText2;
                    break;
                case 5:
                    mParameter1 = mPositiveNumericText1;
                    break;
                case 6:
                    mParameter1 = mPositiveNumericText1;
                    mParameter2 = mPositiveNumericText2;
                    break;
                case 7:
                    mParameter1 = mPositiveNumericText1;
                    break;
                case 8:
                    mParameter1 = mNumericText1;
                    mParameter2 = mNumericText2;
                    break;
                case 9:
                    mParameter1 = mPositiveNumericText1;
                    break;
                case 10:
                    mParameter1 = mPositiveNumericText1;
                    break;
                case 11:
                    mParameter1 = mPositiveNumericText1;
                    mParameter2 = mNumericText2;
                    break;
                default: break;

            }
        }
        // Both wrappers are refilled even when a slot's field did not change, so each wrapper
        // always holds exactly the current field.
        mParameterPanel1.removeAll();
        mParameterPanel1.add(mParameter1);

        mParameterPanel2.removeAll();
        mParameterPanel2.add(mParameter2);
    }

    /**
     * @return HashMap
     */
    public HashMap getNewData()
    {
        // Builds the map with the type, the custom flag and up to two parameters; parameter keys
        // are absent when a slot is disabled, empty or NaN.
        HashMap retMap = new HashMap();
        DataValue param1 = null;
        DataValue param2 = null;

        // The group index is the selected radio's position; 4 means others, so the combo offset is
        // added. For example, combo entry 3 gives 7, which is GAMMA.
        int type = mTypeGroup.getIndexSelected();
        // get others index
        if (type == 4)
        {
            type = mOthersCombo.getSelectedIndex() + 4;
        }
        retMap.put(DistributionModel.TYPE_KEY, index2Distributiontype(type));
        // The custom flag is stored autoboxed as a Boolean under CUST_KEY.
        retMap.put(DistributionModel.CUST_KEY, mCustomRadio.isSelected());


        // A NaN string is treated as blank, so such a value is left out just like null.
        if (mParameter1.isEnabled())
        {
            param1 = mParameter1.getValue();
            if (param1 != null && !"NaN".equals(param1.toString()))
            {
                retMap.put(DistributionModel.PARAM_1_KEY, param1);
            }
        }

        if (mParameter2.isEnabled())
        {
            param2 = mParameter2.getValue();
            if (param2 != null && !"NaN".equals(param2.toString()))
            {
                retMap.put(DistributionModel.PARAM_2_KEY, param2);
            }
        }

        return retMap;

    }

    /**
     * @return <code>true</code> if valid
     */
    public boolean isValidPalette()
    {
        // Only uniform and the others types are checked; normal, exponential and poisson always
        // pass.
        boolean isValid = true;

        // For uniform both enabled fields must be filled, and the first must be strictly less than
        // the second; for example, 5 and 5 fail with the less-than error.
        if(mTypeRadios[1].isSelected()) // uniform
        {
            DataValue param1 = mParameter1.getValue();
            if(mParameter1.isEnabled() && (param1 == null || "NaN".equals(param1.toString())))
            {
                showErrorMessage(UILocale.getLabel("HistogramErrorNoBlank"),
                                 UILocale.getLabel("HistogramErrorTitle"));
                mParameter1.requestFocus();
                return false;
            }
            DataValue param2 = mParameter2.getValue();
            if(mParameter2.isEnabled() && (param2 == null || "NaN".equals(param2.toString())))
            {
                showErrorMessage(UILocale.getLabel("HistogramErrorNoBlank"),
                                 UILocale.getLabel("HistogramErrorTitle"));
                mParameter2.requestFocus();
                return false;
            }

            // a < b
            if(mParameter1.isEnabled() && mParameter2.isEnabled()&& !param1.lessThan(param2))
            {
                showErrorMessage(UILocale.getLabel("DistCurvePaletteLessError"),
                                 UILocale.getLabel("HistogramErrorTitle"));
                mParameter1.requestFocus();
                return false;
            }
        }

        // others
        if(mTypeRadios[4].isSelected())
        {
            // For the others types each enabled field must be filled; the first failing field gets
            // focus and the check returns false.
            int selected = mOthersCombo.getSelectedIndex();

            // check param 1
            if(mParameter1.isEnabled())
            {
                DataValue param1 = mParameter1.getValue();
                if(param1 == null || "NaN".equals(param1.toString()))
                {
                    showErrorMessage(UILocale.getLabel("HistogramErrorNoBlank"),
                                     UILocale.getLabel("HistogramErrorTitle"));
                    mParameter1.requestFocus();
                    return false;
                }
            }

            // check param 2
            if(mParameter2.isEnabled())
            {
                DataValue param2 = mParameter2.getValue();
                if(param2 == null || "NaN".equals(param2.toString()))
                {
                    showErrorMessage(UILocale.getLabel("HistogramErrorNoBlank"),
                                     UILocale.getLabel("HistogramErrorTitle"));
                    mParameter2.requestFocus();
                    return false;
                }
            }

            // weibull
            if(selected == 7 && mParameter1.isEnabled() && mParameter2.isEnabled())
            {
                // For weibull (combo entry 7) a Double second value must be above zero; for
                // example, 0.0 fails, while a value that is not a Double skips this check.
                Object value2 = mParameter2.getValue().getValue();
                if(value2 instanceof Double && ((Double)value2).doubleValue() <= 0)
                {
                    showErrorMessage(UILocale.getLabel("DistCurvePaletteGreatZero"),
                                     UILocale.getLabel("HistogramErrorTitle"));
                    mParameter2.requestFocus();
                    return false;
                }
            }
        }
        return isValid;
    }

    /** key handler of text fields*/
    class KeyHandler extends KeyAdapter
    {
        // mark the palette as modified on any key press
        public void keyPressed(KeyEvent evt)
        {
            // Any key press counts, including keys that do not change the text.
            setModifiedState(true);
        }
    }
}
