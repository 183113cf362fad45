/*
 * Builds and drives a Swing palette that edits an axis scale: the range rows (minimum, maximum,
 * increment, origin), each with an auto check box, a custom text field and, for minimum and
 * maximum, a data label; the scale method (linear, log with base, power with exponent, each log or
 * power option with a safe box); the lower and upper margins; and a line at the origin. The
 * constructor lays out the fixed components through jbInit, setModel must be called before
 * loadView, and loadView replaces the custom fields to suit the axis type, rebuilds the range
 * panel, copies model values in and attaches listeners. The listeners record which groups changed
 * in a shared dirty-bit array through setDirty. getNewData turns the dirty groups into a parameter
 * map and updates the model, isValidPalette checks the input first, and setModifiedState(false)
 * clears the bits.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.CETextField;
import com.qualara.charteditor.component.DateTextField;
import com.qualara.charteditor.component.FloatTextField;
import com.qualara.charteditor.component.IntTextField;
import com.qualara.charteditor.component.WindowsButtonGroup;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ControlUtil;
import com.qualara.charteditor.util.DataValue;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.specification.dimension.ScaleMethodType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * The view listens to its own check boxes and radio buttons, and the inner key adapter watches
 * typing in text fields; both paths end in setDirty.
 */
public class ScalePaletteView extends PaletteView implements ActionListener {
	/**
	 * These constants index two arrays at once: 0 to 3 are the range rows of the label, check box
	 * and text field arrays, and 0 to 6 are slots of m_isDirty. RANGE_MIN and RANGE_MAX also index
	 * the two margin fields, as lower and upper. The RANGE_MIN dirty slot stands for the whole
	 * range group, because every range change marks it.
	 */
	static final int RANGE_MIN = 0;
	static final int RANGE_MAX = 1;
	static final int RANGE_INC = 2;
	static final int RANGE_ORIGIN = 3;
	static final int MARGIN = 4;
	static final int ORIGIN_LINE = 5;
	static final int SCALE_METHOD = 6;
	/**
	 * Used only as the length of the dirty array, so a new dirty slot must be numbered below it
	 * and this value raised to match.
	 */
	static final int TOTAL_DIRTY = 7;
	/**
	 * One flag per group that the user changed since the last setModifiedState(false); getNewData
	 * only sends groups whose flag is set.
	 */
	private boolean m_isDirty[] = new boolean[TOTAL_DIRTY];

	// spacing used for layout
	final static int smallSpace = 3;
	final static int bigSpace = 5;
	// maximum total major increments
	private static int MAX_TOTAL_MAJORINC = 300;

	JPanel rangePanel = new JPanel();
	JPanel typePanel = new JPanel();
	JPanel marginPanel = new JPanel();
	/**
	 * The four arrays below are indexed by RANGE_MIN, RANGE_MAX, RANGE_INC and RANGE_ORIGIN.
	 */
	JLabel rangeLabels[] = new JLabel[4];
	JLabel autoLabel = new JLabel(UILocale.getLabel("ScalePaletteRangeCol0"));
	ControlUtil.NoLabelCheckBox autoCheckBoxs[] = new ControlUtil.NoLabelCheckBox[4];
	JLabel marginLabel = new JLabel(UILocale.getLabel("ScalePaletteRangeCol1"));
	JLabel customLabel = new JLabel(UILocale.getLabel("ScalePaletteRangeCol2"));
	JLabel dataLabel = new JLabel(UILocale.getLabel("ScalePaletteRangeCol3"));

	/**
	 * The entries are FloatTextFields from jbInit until loadView replaces them with date, integer
	 * or float fields for the current axis. release sets them to null, and isValidPalette tests
	 * for that.
	 */
	CETextField customTextFields[] = { null, null, null, null };
	JLabel dataLabels[] = new JLabel[4];

	WindowsButtonGroup typeRadioGroup = new WindowsButtonGroup();
	/**
	 * Index 0 is linear, 1 is log and 2 is power; getNewData, actionPerformed and checkLog all
	 * rely on this order.
	 */
	JRadioButton typeRadioButtons[] = new JRadioButton[3];

	// Logarithmic scale settings
	JLabel baseLabel = new JLabel(UILocale.getLabel("ScalePaletteBase"));
	FloatTextField baseTextField;
	JCheckBox logSafeCheckBox = new JCheckBox(UILocale.getLabel("ScalePaletteSafe"));

	// Power scale settings
	FloatTextField exponentTextField;
	JLabel exponentLabel = new JLabel(UILocale.getLabel("ScalePaletteExponent"));
	JCheckBox powerSafeCheckBox = new JCheckBox(UILocale.getLabel("ScalePaletteSafe"));

	/**
	 * Set by setModel; every method that reads model values needs it to be non-null.
	 */
	private ScalePaletteModel m_scaleUIData; // Scale UI data storage
	/**
	 * Stays false until the first loadView attaches the fixed listeners. setDirty ignores every
	 * call while it is false, and it stops the listeners from being attached twice on later loads.
	 */
	private boolean m_isStatListenerOn; // Are the static listeners attached
	/**
	 * Empty until initView picks the normal or SPLOM key, so the range panel built in jbInit is
	 * rebuilt by loadView once the key is known.
	 */
	private String m_rangeTitleKey = "";
	// label for margin
	JLabel marginUnitLabels[] = new JLabel[2];
	// margin input fields
	IntTextField marginTextFields[] = new IntTextField[2];
	JCheckBox lineAtOrigin = new JCheckBox(UILocale.getLabel("ScalePaletteAtOrigin"));

	/**
	 * One adapter instance serves every text field; keyReleased tells them apart by comparing the
	 * event source with the fields.
	 */
	private KeyAdapter mKeyAdapter;
	/**
	 * Supplies the UI locale's decimal separator, which replaces '.' in the data labels.
	 */
	private DecimalFormatSymbols mSymbol;

	/**
	 * Constructor
	 * @param p identifier for palette
	 * @param a ActionListener for this palette
	 */
	public ScalePaletteView(int p, ActionListener a) {
		super(p, a);

		// Both helpers are created before jbInit so they exist for the rest of the view's life;
		// mSymbol follows the UI locale that is current at construction.
		mKeyAdapter = new MyKeyAdapter();
		mSymbol = new DecimalFormatSymbols(UILocale.getLocale());

		// A failure while building the layout is only traced, so construction still completes,
		// possibly with a partly built view.
		try {
			jbInit();
		}
		catch(Exception e) {
			CETracer.printStackTrace(e, MyEditor.debug);
		}
	}

	// Initiate data for this palette before use
	public void setModel(PaletteModel model) {
		super.setModel(model);
		// The cast fails with ClassCastException unless the model is a ScalePaletteModel.
		m_scaleUIData = (ScalePaletteModel)model;
	}

	public boolean[] getDirtyBits() {
		// Returns the live array rather than a copy, so the caller sees later changes and the
		// clearing done by setModifiedState(false).
		return m_isDirty;
	}

	/**
	 * Component Initialization
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// Range
		for (int i = 0; i <= 3; i++) {
			autoCheckBoxs[i] = ControlUtil.createNoLabelCheckBox();
			dataLabels[i] = new JLabel();
			// These placeholders give layoutRangePanel fields to place before any model has been
			// loaded.
			customTextFields[i] = new FloatTextField(applyListener);
			customTextFields[i].setColumns(9);
			rangeLabels[i] = new JLabel(UILocale.getLabel("ScalePaletteRangeRow" + i));
			// Column index RANGE_MIN (0) selects the speech text of the auto column for each row's
			// check box.
			setSpeechForRangeComps(autoCheckBoxs[i], i, RANGE_MIN);
		}
		lineAtOrigin.setMnemonic(UILocale.getAccessMnemonic("ScalePaletteAtOrigin"));

		// Range Margin
		for (int i = 0; i < 2; i++) {
			marginUnitLabels[i] = new JLabel(UILocale.getLabel("ScalePaletteMargin" + i));
			// Margin entries are integers limited to 0 through 50.
			marginTextFields[i] = new IntTextField(0, 50, true, applyListener);
			marginTextFields[i].setAllowMinMax(true,false);
			AccessibilityUtil.makeComponentAccessible(marginTextFields[i],
				marginUnitLabels[i],
				"ScalePaletteMargin" + i);
		}

		// Scale type
		for (int i = 0; i < typeRadioButtons.length; i++) {
			typeRadioButtons[i] = new JRadioButton(UILocale.getLabel("ScalePaletteType" + i));
			typeRadioGroup.add(typeRadioButtons[i]);
			typeRadioButtons[i].setMnemonic(UILocale.getAccessMnemonic("ScalePaletteType" + i));
		}

		// The log base field accepts values from 1.0 upward.
		baseTextField = new FloatTextField(1.0, Double.MAX_VALUE, -1, true, applyListener);
		baseTextField.setAllowMinMax(false,true);
		logSafeCheckBox.setMnemonic(UILocale.getAccessMnemonic("ScalePaletteSafeLog"));

		// The exponent field has no bound here; isValidPalette later rejects an exponent of zero
		// or less when power is selected.
		exponentTextField = new FloatTextField(applyListener);  // FLOAT
		// The accessible name joins the scale type and the field name, such as the log type label
		// followed by the base label, so screen readers can tell the two number fields apart.
		AccessibilityUtil.makeComponentAccessible(baseTextField,
			new JLabel(UILocale.getLabel("ScalePaletteType1") + " " + UILocale.getLabel("ScalePaletteBase")),
			"ScalePaletteBase");
		AccessibilityUtil.makeComponentAccessible(exponentTextField,
			new JLabel(UILocale.getLabel("ScalePaletteType2") + " " + UILocale.getLabel("ScalePaletteExponent")),
			"ScalePaletteExponent");
		powerSafeCheckBox.setMnemonic(UILocale.getAccessMnemonic("ScalePaletteSafePower"));


		// Build Scale type panel
		typePanel.setLayout(new GridBagLayout());
		typePanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("ScalePaletteType")));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		// Radio buttons sit on rows 0, 1 and 3 and span three columns. The base row (2) sits under
		// log and the exponent row (4) sits under power.
		addUsingGBL(typePanel, typeRadioButtons[0], gridBagConstraints, 0,0,3,1,GridBagConstraints.WEST, new Insets(0,bigSpace,0,0));
		addUsingGBL(typePanel, typeRadioButtons[1], gridBagConstraints, 0,1,3,1,GridBagConstraints.WEST, new Insets(0,bigSpace,0,0));
		addUsingGBL(typePanel, typeRadioButtons[2], gridBagConstraints, 0,3,3,1,GridBagConstraints.WEST, new Insets(0,bigSpace,0,0));

		// The left inset of bigSpace * 6 (30 pixels) indents the base and exponent rows under
		// their radio buttons.
		addUsingGBL(typePanel, baseLabel, gridBagConstraints, 0,2,1,1,GridBagConstraints.WEST, new Insets(smallSpace,bigSpace * 6,smallSpace,bigSpace));
		addUsingGBL(typePanel, baseTextField, gridBagConstraints, 1,2,1,1,GridBagConstraints.WEST, null);
		addUsingGBL(typePanel, logSafeCheckBox, gridBagConstraints, 2,2,1,1,GridBagConstraints.WEST, new Insets(0,smallSpace,0,0));

		addUsingGBL(typePanel, exponentLabel, gridBagConstraints, 0,4,1,1,GridBagConstraints.WEST, new Insets(smallSpace,bigSpace * 6, bigSpace,bigSpace));
		addUsingGBL(typePanel, exponentTextField, gridBagConstraints, 1,4,1,1,GridBagConstraints.WEST, new Insets(0,0,bigSpace,0));
		// weightx is set on the shared constraints only before the last add, so the power-safe
		// cell takes the extra width.
		gridBagConstraints.weightx = 1 ;
		addUsingGBL(typePanel, powerSafeCheckBox, gridBagConstraints, 2,4,1,1,GridBagConstraints.WEST, new Insets(0,smallSpace,0,0));

		// Build Scale range panel
		layoutRangePanel();
		// Scale Margin
		marginPanel.setLayout(new GridBagLayout());
		GridBagConstraints marginGridBagConstraints = new GridBagConstraints();
		marginPanel.setBorder(new EmptyBorder(bigSpace,bigSpace,bigSpace,bigSpace));

		// The margin row reads lower label, lower field, upper label, upper field. The lower field
		// is added last so that it alone receives weightx 1.
		addUsingGBL(marginPanel, marginUnitLabels[0], marginGridBagConstraints, 0,0,1,1,GridBagConstraints.WEST, new Insets(0,0,0,bigSpace));
		addUsingGBL(marginPanel, marginUnitLabels[1], marginGridBagConstraints, 2,0,1,1,GridBagConstraints.WEST, new Insets(0,0,0,bigSpace));
		addUsingGBL(marginPanel, marginTextFields[1], marginGridBagConstraints, 3,0,1,1,GridBagConstraints.WEST, null);
		marginGridBagConstraints.weightx = 1;
		addUsingGBL(marginPanel, marginTextFields[0], marginGridBagConstraints, 1,0,1,1,GridBagConstraints.WEST, null);

		// Assign control layout
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The type panel goes in row 1; row 0 is left for the range panel, which loadView adds.
		addUsingGBL(this, typePanel, gbc, 0,1,1,1,GridBagConstraints.WEST, null);

		setGBCFillWeight(gbc, 0, 0.0, 1.0);
		// The margin panel is given extra horizontal padding that calculateDesiredIpadx works out
		// from the panel.
		addUsingGBL(this, marginPanel, gbc, 0,2,1,1,GridBagConstraints.NORTHWEST, null,
					calculateDesiredIpadx(marginPanel),0);
	}

	/**
	 * Base, exponent and both safe boxes start disabled. They are enabled again only when the log
	 * or power radio event is replayed later in loadView.
	 */
	private void initView() {
		setComponentEnableState(baseTextField, false);
		setComponentEnableState(exponentTextField, false);
		setComponentEnableState(logSafeCheckBox, false);
		setComponentEnableState(powerSafeCheckBox, false);
		// The range panel title key depends on whether the chart is a SPLOM.
		m_rangeTitleKey = m_scaleUIData.m_isSplomChart ? "ScalePaletteRange_SPLOM" : "ScalePaletteRange";
	}

	/**
	 * load data from model
	 */
	public void loadView() {
		// initView has to run before layoutRangePanel below, because it sets the title key that
		// the panel border uses.
		initView();
		setViewSpecialAsNeeded();
		// numDigits is the axis variable's precision plus two. For example, precision 3 gives
		// numDigits 5, which goes to the float fields, while the data labels below show at most 3
		// fraction digits.
		int numDigits = VariableUtil.getAxisVariablePrecision(m_scaleUIData.getEditorInfo().getVisualizationSpecification(),
				m_scaleUIData.getAxisRole()) + 2;
		// The formatter uses the UI locale despite its name, and grouping is turned off so labels
		// carry no thousands separators.
		NumberFormat usFormat = NumberFormat.getNumberInstance(UILocale.getLocale());
		usFormat.setGroupingUsed(false);
		usFormat.setMaximumFractionDigits(numDigits - 2);

		// New fields are made on every load because the field type depends on the axis. On a date
		// axis the increment is a whole number from 0 up and the other rows take dates; min and
		// origin fall back to the custom minimum and max falls back to the custom maximum. On a
		// numeric axis the increment must be zero or more.
		for (int i = 0; i <= 3; i++) {
			if ( m_scaleUIData.m_isDateAxis ) {
				// Increment is always an integer value
				if (i == RANGE_INC) {
					customTextFields[i] = new IntTextField(0, Integer.MAX_VALUE, true, applyListener);
					customTextFields[i].setAllowMinMax(false, true);
				} else {
					customTextFields[i] = new DateTextField(applyListener);
					if ( i == RANGE_MIN || i == RANGE_ORIGIN)
						((DateTextField)customTextFields[i]).setFallBackValue(m_scaleUIData.m_minCustom);
					else if ( i == RANGE_MAX )
						((DateTextField)customTextFields[i]).setFallBackValue(m_scaleUIData.m_maxCustom);
				}
			}
			else  {
				if (i == RANGE_INC) {
					customTextFields[i] = new FloatTextField(0.0, Double.MAX_VALUE, numDigits, true, applyListener);
					customTextFields[i].setAllowMinMax(false, true);
				}
				// Text field is allowed to be used as range field
				else {
					customTextFields[i] = new FloatTextField(numDigits, applyListener);
				}
			}
			customTextFields[i].setColumns(9);
			customTextFields[i].setMinimumSize(new Dimension(60, 21));
			// Column index 2 gives each field the plain custom-column label in its accessible
			// text.
			setSpeechForRangeComps(customTextFields[i], i, 2);
			// Set accessible label to dynamically created components
			AccessibilityUtil.makeComponentAccessible(customTextFields[i],
					rangeLabels[i],
					"ScalePaletteRangeRow" + i);
		}
		// Rebuild range panel
		remove(rangePanel);
		// A fresh panel is needed because the old one still holds the replaced text fields.
		rangePanel = new JPanel();
		layoutRangePanel();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		addUsingGBL(this, rangePanel, gbc, 0,0,1,1,GridBagConstraints.WEST, null);

		// Each auto box is set and then replayed through actionPerformed, where defaultFieldValue
		// writes the model value into the field when auto is on. Max is handled before min.
		autoCheckBoxs[RANGE_MAX].setSelected(m_scaleUIData.m_isMaxAuto);
		fireActionEvent(this, autoCheckBoxs[RANGE_MAX]);
		autoCheckBoxs[RANGE_MIN].setSelected(m_scaleUIData.m_isMinAuto);
		fireActionEvent(this, autoCheckBoxs[RANGE_MIN]);
		// Margin fields use RANGE_MIN (0) for the lower margin and RANGE_MAX (1) for the upper
		// margin.
		marginTextFields[RANGE_MIN].setText(m_scaleUIData.m_minMargin);
		marginTextFields[RANGE_MAX].setText(m_scaleUIData.m_maxMargin);
		customTextFields[RANGE_MAX].setValue(m_scaleUIData.m_maxCustom);
		customTextFields[RANGE_MIN].setValue(m_scaleUIData.m_minCustom);
		String s = null;
		// Date data use their own date format. removeExtraQ then shortens a run of ten Q
		// characters, and '.' becomes the locale separator.
		if ( m_scaleUIData.m_maxData instanceof  DataValue.DateValue) {
			s = m_scaleUIData.m_maxData.format();
			s = s.replace('.', mSymbol.getDecimalSeparator());
			s = removeExtraQ((DataValue.DateValue)m_scaleUIData.m_maxData, s);
			dataLabels[ScalePaletteView.RANGE_MAX].setText(s);
			s = m_scaleUIData.m_minData.format();
			s = s.replace('.', mSymbol.getDecimalSeparator());
			s = removeExtraQ((DataValue.DateValue)m_scaleUIData.m_minData, s);
			dataLabels[ScalePaletteView.RANGE_MIN].setText(s );
		}
		else {
			// Numbers are formatted without grouping, but any result longer than 20 characters is
			// replaced by the value's toString, which keeps very large magnitudes from widening
			// the label.
			s = m_scaleUIData.m_maxData.format(usFormat);
			s = s.replace('.', mSymbol.getDecimalSeparator());
			if (s.length() > 20) {
				s = m_scaleUIData.m_maxData.toString();
				s = s.replace('.', mSymbol.getDecimalSeparator());
			}
			dataLabels[RANGE_MAX].setText(s );
			s = m_scaleUIData.m_minData.format(usFormat);
			s = s.replace('.', mSymbol.getDecimalSeparator());
			if (s.length() > 20) {
				s = m_scaleUIData.m_minData.toString();
				s = s.replace('.', mSymbol.getDecimalSeparator());
			}
			dataLabels[RANGE_MIN].setText(s );
		}

		baseTextField.setText(m_scaleUIData.m_base);
		exponentTextField.setText(m_scaleUIData.m_exponent);
		logSafeCheckBox.setSelected(m_scaleUIData.m_isLogSafe);
		powerSafeCheckBox.setSelected(m_scaleUIData.m_isPowerSafe);

		// after value is set, the custom field not enabled
		autoCheckBoxs[RANGE_INC].setSelected(m_scaleUIData.m_isAutoIncrement);
		if (customTextFields[2] instanceof IntTextField)
			customTextFields[RANGE_INC].setText(Integer.toString((int)m_scaleUIData.m_customIncrement));
		else customTextFields[RANGE_INC].setText(Double.toString(m_scaleUIData.m_customIncrement));
		fireActionEvent(this, autoCheckBoxs[RANGE_INC]);

		autoCheckBoxs[RANGE_ORIGIN].setSelected(m_scaleUIData.m_isAutoOrigin);
		customTextFields[RANGE_ORIGIN].setValue(m_scaleUIData.m_customOrigin);
		fireActionEvent(this, autoCheckBoxs[RANGE_ORIGIN]);

		// A type of -1 means no method is chosen, so the group is cleared. Any other value must be
		// 0 to 2, and the replayed radio event enables the matching base or exponent controls.
		int type = m_scaleUIData.m_scaleType;
		if (type != -1) {
			typeRadioButtons[type].setSelected(true);
			fireActionEvent(this, typeRadioButtons[type]);
		}
		else
			typeRadioGroup.setSelected(null,false);

		lineAtOrigin.setSelected(m_scaleUIData.m_showLineOrigin);

		//set enabled state
		setComponentEnableState(rangeLabels[ScalePaletteView.RANGE_ORIGIN], !m_scaleUIData.m_isStackBarOrArea);
		setComponentEnableState(autoCheckBoxs[ScalePaletteView.RANGE_ORIGIN], !m_scaleUIData.m_isStackBarOrArea);
		setComponentEnableState(customTextFields[ScalePaletteView.RANGE_ORIGIN], customTextFields[ScalePaletteView.RANGE_ORIGIN].isEnabled() && !m_scaleUIData.m_isStackBarOrArea);
		setComponentEnableState(lineAtOrigin, !m_scaleUIData.m_isStackBarOrArea);

		// Runs after all values are set so that, on a SPLOM, custom text is blank in every row
		// whose auto box is checked.
		emptyCustomFieldsOnSPLOMAuto();

		// Fixed components keep their listeners across loads, but the custom fields are new
		// objects on every load, so their key listener is added each time.
		if ( ! m_isStatListenerOn )
			addStatListeners();
		addDynaListeners();
	}

	private void setViewSpecialAsNeeded() {
		// For a SPLOM the auto and custom column headers become two-line HTML labels, each with an
		// extra line of text under the heading.
		if (m_scaleUIData.m_isSplomChart) {
			typePanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("ScalePaletteType_SPLOM")));
			StringBuffer strbuf = new StringBuffer("<html>");
			strbuf.append(UILocale.getLabel("ScalePaletteRangeCol0"));
			strbuf.append("<br>");
			strbuf.append(UILocale.getLabel("ScalePaletteInd"));
			strbuf.append("</html>");
			String autoStr = strbuf.toString();

			strbuf = new StringBuffer("<html>");
			strbuf.append(UILocale.getLabel("ScalePaletteRangeCol2"));
			strbuf.append("<br>");
			strbuf.append(UILocale.getLabel("ScalePaletteAll"));
			strbuf.append("</html>");
			String customStr = strbuf.toString();

			autoLabel.setText(autoStr);
			customLabel.setText(customStr);
		}
		else {
			typePanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("ScalePaletteType")));
			autoLabel.setText(UILocale.getLabel("ScalePaletteRangeCol0"));
			customLabel.setText(UILocale.getLabel("ScalePaletteRangeCol2"));
		}

		// Pinning the minimum size to the preferred size keeps GridBagLayout from squeezing the
		// headers when space is short.
		autoLabel.setMinimumSize(autoLabel.getPreferredSize());
		customLabel.setMinimumSize(customLabel.getPreferredSize());
	}

	private void emptyCustomFieldsOnSPLOMAuto() {
		if (m_scaleUIData.m_isSplomChart) {
			for (int i=0; i <= 3; i++) {
				if (autoCheckBoxs[i].isSelected()) {
					customTextFields[i].setText("");
				}
			}
		}
	}

	/**
	 * Row 0 holds the column headers. Rows 1 to 4 hold min, max, increment and origin, the
	 * line-at-origin box spans all four columns on row 5, and only min and max get a data label.
	 */
	private void layoutRangePanel() {
		rangePanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel(m_rangeTitleKey)));
		rangePanel.setLayout(new GridBagLayout());
		GridBagConstraints rpgbc = new GridBagConstraints();

		addUsingGBL(rangePanel, autoLabel, rpgbc, 1,0,1,1,GridBagConstraints.WEST, new Insets(smallSpace,bigSpace,smallSpace,bigSpace));
		addUsingGBL(rangePanel, customLabel, rpgbc, 2,0,1,1,GridBagConstraints.WEST, new Insets(smallSpace,bigSpace *2,smallSpace,bigSpace *2));
		addUsingGBL(rangePanel, dataLabel, rpgbc, 3,0,1,1,GridBagConstraints.WEST, new Insets(smallSpace,bigSpace,smallSpace,bigSpace));

		addUsingGBL(rangePanel, rangeLabels[RANGE_MIN], rpgbc, 0,1,1,1,GridBagConstraints.WEST, new Insets(smallSpace,bigSpace,0,0));
		addUsingGBL(rangePanel, autoCheckBoxs[RANGE_MIN], rpgbc, 1,1,1,1,GridBagConstraints.CENTER, null);
		addUsingGBL(rangePanel, customTextFields[RANGE_MIN], rpgbc, 2,1,1,1,GridBagConstraints.WEST, new Insets(smallSpace,bigSpace *2,smallSpace,bigSpace *2));
		addUsingGBL(rangePanel, dataLabels[RANGE_MIN], rpgbc, 3,1,1,1,GridBagConstraints.WEST, new Insets(0,bigSpace,0,0));

		addUsingGBL(rangePanel, rangeLabels[RANGE_MAX], rpgbc, 0,2,1,1,GridBagConstraints.WEST, new Insets(0,bigSpace,0,0));
		addUsingGBL(rangePanel, autoCheckBoxs[RANGE_MAX], rpgbc, 1,2,1,1,GridBagConstraints.CENTER, null);
		addUsingGBL(rangePanel, customTextFields[RANGE_MAX], rpgbc, 2,2,1,1,GridBagConstraints.WEST, new Insets(smallSpace,bigSpace *2,smallSpace,bigSpace *2));

		addUsingGBL(rangePanel, rangeLabels[RANGE_INC], rpgbc, 0, 3, 1, 1, GridBagConstraints.WEST,  new Insets(0,bigSpace,0,0));
		addUsingGBL(rangePanel, autoCheckBoxs[RANGE_INC], rpgbc, 1, 3, 1, 1, GridBagConstraints.CENTER, null);
		addUsingGBL(rangePanel, customTextFields[RANGE_INC], rpgbc, 2, 3, 1, 1, GridBagConstraints.WEST,  new Insets(smallSpace,bigSpace *2,smallSpace,bigSpace *2));

		addUsingGBL(rangePanel, rangeLabels[RANGE_ORIGIN], rpgbc, 0,4,1,1,GridBagConstraints.WEST, new Insets(0,bigSpace,0,0));
		addUsingGBL(rangePanel, autoCheckBoxs[RANGE_ORIGIN], rpgbc, 1,4,1,1,GridBagConstraints.CENTER, null);
		addUsingGBL(rangePanel, customTextFields[RANGE_ORIGIN], rpgbc, 2,4,1,1,GridBagConstraints.WEST, new Insets(smallSpace,bigSpace *2,smallSpace,bigSpace *2));
		addUsingGBL(rangePanel, lineAtOrigin, rpgbc, 0,5,4,1,GridBagConstraints.WEST,new Insets(smallSpace,bigSpace,smallSpace,0));

		// The max data label is added last with weightx 1, so column 3 takes the spare width.
		rpgbc.weightx = 1;
		addUsingGBL(rangePanel, dataLabels[RANGE_MAX], rpgbc, 3,2,1,1,GridBagConstraints.WEST, new Insets(0,bigSpace,0,0));
	}

	/**
	 * Registers listeners only on components that live as long as the view: radio buttons, safe
	 * boxes, auto boxes and the origin line get action events, while base, exponent and margins
	 * get key events.
	 */
	private void addStatListeners() {
		for ( int i = 0; i < typeRadioButtons.length; i++ ){
			typeRadioButtons[i].addActionListener(this);
		}
		baseTextField.addKeyListener(mKeyAdapter);
		exponentTextField.addKeyListener(mKeyAdapter);
		logSafeCheckBox.addActionListener(this);
		powerSafeCheckBox.addActionListener(this);

		for ( int i = 0; i < 4; i++ ){
			autoCheckBoxs[i].addActionListener(this);
		}

		marginTextFields[RANGE_MIN].addKeyListener(mKeyAdapter);
		marginTextFields[RANGE_MAX].addKeyListener(mKeyAdapter);

		lineAtOrigin.addActionListener(this);
		// From here on setDirty records changes.
		m_isStatListenerOn = true;
	}

	private void addDynaListeners() {
		for ( int i = 0; i <= 3; i++ ){
			customTextFields[i].addKeyListener(mKeyAdapter);
		}
	}

	public void setModifiedState(boolean modified) {
		super.setModifiedState(modified);
		// Clearing happens only on false; passing true leaves the bits as they are.
		if (!modified) {
			for (int i=0; i < m_isDirty.length; i++) {
				m_isDirty[i] = false;
			}
		}
	}

	/**
	 * Assemble data to store into model
	 */
	public HashMap getNewData() {
		// Map keys: upperMapping and lowerMapping carry the auto state; maxCustom, minCustom,
		// delta and origin carry custom range values; method and base carry the scale type;
		// upperMargin, lowerMargin and origin_line carry the rest. A group whose dirty bit is
		// clear adds nothing.
		HashMap params = new HashMap();
		String sMax = null;
		String sMin = null;
		// The RANGE_MIN bit covers all four range rows, because every range change sets bits 0 to
		// 3 together.
		if (m_isDirty[RANGE_MIN]) {
			params.put("upperMapping", new Boolean(autoCheckBoxs[RANGE_MAX].isSelected()));
			params.put("lowerMapping", new Boolean(autoCheckBoxs[RANGE_MIN].isSelected()));
			if (autoCheckBoxs[RANGE_MAX].isSelected() == true)
				m_scaleUIData.m_isMaxAuto = true;
			else { // autoCheckBoxs[RANGE_MAX].isSelected() == false )
				m_scaleUIData.m_isMaxAuto = false;
				// A custom bound is sent only when the field has text and getValue parses it;
				// otherwise the key is left out and only the auto flag changes.
				if (customTextFields[RANGE_MAX].getText().length() > 0) {
					DataValue temp = customTextFields[RANGE_MAX].getValue();
					if (temp != null) {
						params.put("maxCustom", temp);
					}
				}
			}

			if (autoCheckBoxs[RANGE_MIN].isSelected() == true)
				m_scaleUIData.m_isMinAuto = true;
			else { // autoCheckBoxs[RANGE_MIN].isSelected() == false)
				m_scaleUIData.m_isMinAuto = false;
				if (customTextFields[RANGE_MIN].getText().length() > 0) {
					DataValue temp = customTextFields[RANGE_MIN].getValue();
					if (temp != null)
						params.put("minCustom", temp);
				}
			}

			if (autoCheckBoxs[RANGE_INC].isSelected() == true)
				m_scaleUIData.m_isAutoIncrement = true;
			else { // autoCheckBoxs[RANGE_INC].isSelected() == false )
				m_scaleUIData.m_isAutoIncrement = false;
				// The increment is sent as the field's raw text, not as a parsed value.
				String delta = customTextFields[RANGE_INC].getText();
				if (delta.length() > 0)
					params.put("delta", delta);
			}

			if (autoCheckBoxs[RANGE_ORIGIN].isSelected() == true)
				m_scaleUIData.m_isAutoOrigin = true;
			else { // autoCheckBoxs[RANGE_ORIGIN].isSelected() == false)
				m_scaleUIData.m_isAutoOrigin = false;
				if (customTextFields[RANGE_ORIGIN].getText().length() > 0) {
					// The origin value from the field is written to the model and sent without a
					// null test.
					m_scaleUIData.m_customOrigin = customTextFields[RANGE_ORIGIN].getValue();
					params.put("origin", m_scaleUIData.m_customOrigin);
				}
			}
		}

		if ( m_isDirty[SCALE_METHOD] ) {
			// The checks run in radio index order, so whichever button is selected decides the
			// method. The safe box turns LOG into LOG_SAFE and POWER into POWER_SAFE.
			if (typeRadioButtons[0].isSelected())
				params.put("method", ScaleMethodType.LINEAR);
			else if (typeRadioButtons[1].isSelected()) // log scale
			{
				m_scaleUIData.m_base = baseTextField.getText();
				params.put("base", m_scaleUIData.m_base);
				params.put("method",
					logSafeCheckBox.isSelected() ? ScaleMethodType.LOG_SAFE : ScaleMethodType.LOG);
			}
			else if (typeRadioButtons[2].isSelected()) //Power
			{
				m_scaleUIData.m_base = exponentTextField.getText();
				// Use reuse BASE to transmit exponent value
				params.put("base", m_scaleUIData.m_base);
				params.put("method",
					powerSafeCheckBox.isSelected() ? ScaleMethodType.POWER_SAFE : ScaleMethodType.POWER);
			}
		}

		if ( m_isDirty[MARGIN] ) {
			String temp = marginTextFields[RANGE_MAX].getText();
			// A margin is sent only when it differs from the value last saved. For example, with a
			// saved upper margin of "5" and a field still reading "5", no upperMargin key is
			// added.
			if (temp != null && temp.length() > 0 && !temp.equals(m_scaleUIData.m_maxMarginSaved)) {
				m_scaleUIData.m_maxMargin = temp;
				params.put("upperMargin", temp);
			}
			temp = marginTextFields[RANGE_MIN].getText();
			if (temp != null && temp.length() > 0 && !temp.equals(m_scaleUIData.m_minMarginSaved)) {
				m_scaleUIData.m_minMargin = temp;
				params.put("lowerMargin", temp);
			}
		}

		if ( m_isDirty[ORIGIN_LINE] ) {
			m_scaleUIData.m_showLineOrigin = lineAtOrigin.isSelected();
			params.put( "origin_line", new Boolean( m_scaleUIData.m_showLineOrigin ) );
		}

		return params;
	}

	/**
	 * Release object references; inherited from PaletteView
	 */
	public void release() {
		// After this the custom fields are null, and isValidPalette returns false.
		super.release();

		for (int i=0; i <= 3; i++) {
			customTextFields[i] = null;
		}
	}

	/**
	 * This method does specific error checking if data is valid.
	 * Best to be performed prior to storing the data and closing
	 */
	public boolean isValidPalette() {
		// the custom fields are null after release()
		if (customTextFields[RANGE_MIN] == null || customTextFields[RANGE_MAX] == null)
			return false;
		try {
			DataValue customMax, customMin;
			// getValue can return null when the text does not parse, such as letters in a number
			// field; condition2 and condition3 test for that.
			customMax = customTextFields[RANGE_MAX].getValue();
			customMin = customTextFields[RANGE_MIN].getValue();

			// condition1 needs text in both fields and at least one auto box unchecked before the
			// ordering test.
			boolean condition1 = customTextFields[RANGE_MAX].getText().length() > 0 &&
				customTextFields[RANGE_MIN].getText().length() > 0 &&
				(!autoCheckBoxs[RANGE_MAX].isSelected() || !autoCheckBoxs[RANGE_MIN].isSelected()) ;

			//must give minimum value when it is required: text that is no value (letters) gives none
			boolean condition2 = m_isDirty[RANGE_MIN] && customMin == null;
			boolean condition3 = m_isDirty[RANGE_MAX] && customMax == null;
			if ( condition1 && (condition2 || condition3) ){
				String labelId = condition2 ? "ScalePaletteRangeRow0" : "ScalePaletteRangeRow1";
				CETextField field = condition2 ? customTextFields[RANGE_MIN] : customTextFields[RANGE_MAX];
				showErrorMessage(MessageFormat.format(UILocale.getLabel("ScalePaletteInvalidCustomMsg1"),
															UILocale.getLabel(labelId)),
													UILocale.getLabel("ScalePaletteTab"));
				field.requestFocus();
				return false;
			}

			condition1 = condition1 && !(autoCheckBoxs[RANGE_MIN].isSelected() &&
										autoCheckBoxs[RANGE_MAX].isSelected());

			// Requires min strictly below max. For example, min 10 with max 5 fails, and min 5
			// with max 5 fails too.
			if ( condition1 && !customMin.lessThan(customMax) ) {
				//custom min > custom max
				showErrorMessage(UILocale.getLabel("ScalePaletteInvalidCustomMsg"),
									UILocale.getLabel("ScalePaletteTab") );

				// Focus goes to the min field unless it is disabled, in which case it goes to max.
				CETextField field = customTextFields[RANGE_MIN].isEnabled() ? customTextFields[RANGE_MIN] : customTextFields[RANGE_MAX];
				field.requestFocus();
				return false;
			}

			// (max - min) / custom increment may not exceed MAX_TOTAL_MAJORINC; an automatic
			// increment is not sent, so it is not checked
			if (customTextFields[RANGE_INC].isEnabled() && !autoCheckBoxs[RANGE_INC].isSelected()) {
				// The max and min here are the custom values even if a bound is on auto. For
				// example, max 1000, min 0 and increment 2 give 500 major steps, which is over
				// 300, so an error is shown.
				if (isMajorIncrementBeyondLimit(
					customTextFields[RANGE_INC].getValue(), customMax, customMin) == true) {

					showErrorMessage(UILocale.getLabel("ScalePaletteInvalidIncMsg"),
									UILocale.getLabel("ScalePaletteTab") );

					customTextFields[RANGE_INC].requestFocus();
					return false;
				}
			}

			// The exponent is parsed only when the power scale is selected; empty or non-numeric
			// text then throws NumberFormatException, which is caught below and returns false.
			if (typeRadioButtons[2].isSelected() && Double.parseDouble(exponentTextField.getText()) <= 0) {
				showErrorMessage(UILocale.getLabel("ScalePaletteNonZeroPowerMsg"),
									UILocale.getLabel("ScalePaletteTab") );

				exponentTextField.requestFocus();
				return false;
			}
			// Reached only when every earlier check passed; checkLog handles log and power scales
			// whose safe box is off.
			return checkLog();
		}
		catch (NumberFormatException nfe) {
			CETracer.printStackTrace(nfe, MyEditor.debug);
			return false;
		}
	}

	// method look to verify that selected combination of custom settings do not
	// exceed total allowable major increments
	private boolean isMajorIncrementBeyondLimit(DataValue inc, DataValue max, DataValue min)
	{
		boolean beyond = false;

		// The check applies only when all three values hold Doubles, so date and integer
		// increments always pass.
		Object idelta = inc.getValue();
		Object imax = max.getValue();
		Object imin = min.getValue();

		if(imax instanceof Double &&
			imin instanceof Double &&
			idelta instanceof Double) {

			double delta = ((Double)idelta).doubleValue();

			double totalIncrement = ((Double)imax).doubleValue() -
				((Double)imin).doubleValue();

			// A zero delta divides to infinity and counts as beyond the limit. A negative ratio,
			// as when min is above max, never exceeds it.
			double majorIncrement = totalIncrement / delta;

			if (majorIncrement > MAX_TOTAL_MAJORINC) {
				beyond = true;
			}
		}
		return beyond;
	}

	private void setSpeechForRangeComps(JComponent comp, int rowIndex, int colIndex) {
		String label = UILocale.getLabel("ScalePaletteRangeRow" + rowIndex);
		// Column 0, the auto column, uses the speech form of its label; other columns use the
		// on-screen label.
		String colStr = (colIndex == RANGE_MIN)
			? UILocale.getSpeechLabel("ScalePaletteRangeCol" + colIndex)
			: UILocale.getLabel("ScalePaletteRangeCol" + colIndex);
		AccessibilityUtil.setAccessibleText(comp, label + " " + colStr);
	}

	/**
	 * Batch mode marks all four range slots and ignores dirtyIndex. Nothing is recorded, and the
	 * modified state does not change, until the fixed listeners are attached.
	 */
	private void setDirty(int dirtyIndex, boolean batchMode) {
		if ( m_isStatListenerOn ) {
			if ( ! batchMode) {
				m_isDirty[dirtyIndex] = true;
			} else {
				for (int i = 0; i <= 3; i++) {
					m_isDirty[i] = true;
				}
			}
			setModifiedState(true);
		}
	}

	/**
	 * Use an action listener ( a centralized method of firing listeners)
	 * in order to properly enable or disable controls
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

        // handle autocheck boxs
		if (source instanceof JCheckBox ) {
			JCheckBox chkbx = (JCheckBox)source;
			// Each of the four range auto boxes can reload its field from the model and then marks
			// the whole range group.
			if ( chkbx == autoCheckBoxs[RANGE_MAX] ) {
				defaultFieldValue(RANGE_MAX, chkbx.isSelected());
				setDirty(RANGE_MIN, true);
			}
			else if ( chkbx == autoCheckBoxs[RANGE_MIN] ) {
				defaultFieldValue(RANGE_MIN, chkbx.isSelected());
				setDirty(RANGE_MIN, true);
			}
			else if ( chkbx == autoCheckBoxs[RANGE_INC] ) {
				defaultFieldValue(RANGE_INC, chkbx.isSelected());
				setDirty(RANGE_MIN, true);
			}
			else if ( chkbx == autoCheckBoxs[RANGE_ORIGIN] ) {
				defaultFieldValue(RANGE_ORIGIN, chkbx.isSelected());
				setDirty(RANGE_MIN, true);
			}
			else if (chkbx == logSafeCheckBox || chkbx == powerSafeCheckBox) {
				setDirty(SCALE_METHOD, false);
			}
		}
        // enables/disable components as needed
		if (source instanceof JRadioButton ) {
			// Re-evaluate state of incrementbox if linear radio button enabled
			boolean enableInc = false;
			JRadioButton b = (JRadioButton)source;
			if ( b == typeRadioButtons[0] ) { // Linear
				enableInc = true;
				setDirty(SCALE_METHOD, false);
			}
			else if ( b == typeRadioButtons[1] ) { // Log
				// Only the controls of the clicked button are enabled here; the controls of the
				// other non-linear type are not changed in this branch.
				setComponentEnableState(baseTextField, b.isSelected());
				setComponentEnableState(logSafeCheckBox, b.isSelected());
				setDirty(SCALE_METHOD, false);
			}
			else if ( b == typeRadioButtons[2] ) { // Power
				setComponentEnableState(exponentTextField, b.isSelected());
				setComponentEnableState(powerSafeCheckBox, b.isSelected());
				setDirty(SCALE_METHOD, false);
			}

			//set enabled state
			boolean enableAuto = autoCheckBoxs[ScalePaletteView.RANGE_INC].isSelected();

			setComponentEnableState(rangeLabels[ScalePaletteView.RANGE_INC], enableInc);
			setComponentEnableState(autoCheckBoxs[ScalePaletteView.RANGE_INC], enableInc);
			setComponentEnableState(customTextFields[ScalePaletteView.RANGE_INC], enableInc);

			//resetting the increment value to default one for the linear scale. Not for log/power
			if (customTextFields[ScalePaletteView.RANGE_INC] != null) {
				// The field shows the automatic delta when auto is on and the stored custom
				// increment otherwise. NaN means no value, and the text is left unchanged.
				double delta = enableAuto ? m_scaleUIData.m_autoDelta : m_scaleUIData.m_customIncrement;
				if (!Double.isNaN(delta)) {
					String s = m_scaleUIData.m_isDateAxis ? Integer.toString((int)delta) : Double.toString(delta);

					// A linear scale gets the increment text back, while log and power empty the
					// field.
					customTextFields[ScalePaletteView.RANGE_INC].setText(enableInc ? s : "");
				}
			}
		}

		if ( source == lineAtOrigin ) {
			setDirty(ORIGIN_LINE, false);
		}

        // mark model as changed
		setModifiedState(true);
		// Re-blanks custom text on SPLOM auto rows in case the steps above refilled it.
		emptyCustomFieldsOnSPLOMAuto();
	}

	/**
	 * Puts the model value back into the custom field when auto is selected
	 * or the chart is a SPLOM
	 */
	private void defaultFieldValue(int columnIndex, boolean allow) {
		CETextField c = customTextFields[columnIndex];
		// With auto unchecked on a non-SPLOM chart the field keeps whatever the user typed;
		// otherwise it is refilled from the model.
		if ( !allow && ! m_scaleUIData.m_isSplomChart )
			return;
		switch(columnIndex) {
			case RANGE_MAX :
				c.setValue(m_scaleUIData.m_maxCustom);
				break;
			case RANGE_INC :
				// The increment is refilled only when an automatic delta exists, and date axes
				// show it as a truncated whole number.
				if (!Double.isNaN(m_scaleUIData.m_autoDelta)) {
					String s = m_scaleUIData.m_isDateAxis ? Integer.toString((int)m_scaleUIData.m_autoDelta) : Double.toString(m_scaleUIData.m_autoDelta);
					c.setText(s);
				}
				break;
			case RANGE_MIN :
				c.setValue(m_scaleUIData.m_minCustom);
				break;
			case RANGE_ORIGIN:
				c.setValue(m_scaleUIData.m_customOrigin);
		}
	}

	//if use log scale, make sure values are larger than zero
	private boolean checkLog() {
		boolean retVal= true;

		// getIndexSelected 1 means log and 2 means power; each check applies only when its safe
		// box is off.
		boolean needLog = (typeRadioGroup.getIndexSelected() == 1 && !logSafeCheckBox.isSelected());
		boolean needPower = (typeRadioGroup.getIndexSelected() == 2 && !powerSafeCheckBox.isSelected());

		// A positive exponent removes the power requirement, so non-positive custom values are
		// refused only under an unsafe log scale or a non-positive exponent.
		if (needPower && (Double.parseDouble(exponentTextField.getText()) > 0)) {
			needPower = false;
		}

		if (needLog || needPower) {
			for (int i=0; i<=3; i++) {
				// Every row with auto off, the increment included, must parse as a number above
				// zero. For example, a custom min of 0 under an unsafe log scale shows the log
				// message and focuses that field. Text that does not parse throws
				// NumberFormatException, which isValidPalette catches and returns false.
				if (!autoCheckBoxs[i].isSelected() && Double.parseDouble(customTextFields[i].getText()) <= 0) {
					showErrorMessage(needLog ? UILocale.getLabel("ScalePaletteInvalidLogMsg") : UILocale.getLabel("ScalePaletteInvalidPowerMsg"),
						UILocale.getLabel("ScalePaletteTab"));
					customTextFields[i].requestFocus();
					return false;
				}
			}
		}
		return retVal;
	}

    /**
     * Only when the date format is a SimpleDateFormat whose pattern holds a run of ten Q letters
     * is the first such run in the formatted text replaced by a single Q; any other input comes
     * back unchanged.
     */
    protected String removeExtraQ(DataValue.DateValue dv, String s) {
		String original = s;
		if ( dv.getDateFormat() instanceof SimpleDateFormat ) {
			SimpleDateFormat sdf = (SimpleDateFormat)dv.getDateFormat();
			String pattern = sdf.toPattern();
			if ( pattern.indexOf("QQQQQQQQQQ") != -1 ) {
				StringBuffer qPattern = new StringBuffer();
				qPattern.append("QQQQQQQQQQ");
				int index = pattern.indexOf(qPattern.toString());
				if ( index != -1 ) {
					StringBuffer matches = new StringBuffer("QQQQQQQQQQ");
					original = s.replaceFirst(matches.toString(),"Q");
				}
			}
		}
		return original;
	}

	/**
	 * Listens for key releases, so each keystroke in a watched field updates the dirty state right
	 * away.
	 */
	class MyKeyAdapter extends KeyAdapter {
		public void keyReleased(KeyEvent e) {
			Object src = e.getSource();

			if(src == marginTextFields[RANGE_MIN] || src == marginTextFields[RANGE_MAX]) {
				// Either margin field marks only the margin group.
				setDirty(MARGIN, false);
			}
			else if(src == customTextFields[RANGE_MIN] || src == customTextFields[RANGE_MAX] ||
				src == customTextFields[RANGE_INC] || src == customTextFields[RANGE_ORIGIN]) {
				// handle dirty state and auto enable/disable
				setDirty(RANGE_MIN, true);
				// Typing in a custom field unchecks its auto box so the typed value will be sent.
				// setSelected fires no ActionEvent, so defaultFieldValue does not refill the
				// field.
				if (src == customTextFields[RANGE_MIN])
					autoCheckBoxs[RANGE_MIN].setSelected(false);
				if (src == customTextFields[RANGE_MAX])
					autoCheckBoxs[RANGE_MAX].setSelected(false);
				if (src == customTextFields[RANGE_INC])
					autoCheckBoxs[RANGE_INC].setSelected(false);
				if (src == customTextFields[RANGE_ORIGIN])
					autoCheckBoxs[RANGE_ORIGIN].setSelected(false);
			}
			else if(src == baseTextField) {
				// Typing in the base or exponent field marks the scale method group, because both
				// values travel under the base key.
				setDirty(SCALE_METHOD, false);
			}
			else if(src == exponentTextField) {
				setDirty(SCALE_METHOD, false);
			}
		}
	}
}
