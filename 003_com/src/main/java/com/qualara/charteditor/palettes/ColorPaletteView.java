package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.ColorRadioButton;
import com.qualara.treemodeleditor.palette.ColorWellPanel;
import com.qualara.charteditor.component.FloatComboBox;
import com.qualara.charteditor.component.PatternPickerCombo;
import com.qualara.charteditor.component.WindowsButtonGroup;
import com.qualara.charteditor.imageWriter.BaseImageWriter;
import com.qualara.charteditor.uimodel.DefaultIconSelectionModel;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ColorDecoder;
import com.qualara.charteditor.util.ResUtil;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ColorPaletteView lets the user edit the fill and border colors, the pattern and
 * the border style, and shows a preview of the result.
 */
public class ColorPaletteView extends PaletteView implements ActionListener, ChangeListener,
		PropertyChangeListener, ItemListener {
	/**
	 * Backing model, set by setModel; its color array is written back in getNewData, so it must be
	 * set before loadView.
	 */
	private ColorPaletteModel colorUIData;

	/**
	 * Guards addListeners so that repeated loadView calls do not register the same listeners
	 * twice.
	 */
	private boolean isListenerOn = false;

	/** default is the fill color (specified by the swatch number) **/
	private int activeColorType = 0;

	/** modified flags: 0 fill, 1 border, 2 pattern, 3 weight, 4 dash, 5 end caps **/
	private boolean[] isModifiedFlags = new boolean[6];

	/**
	 * Must equal isModifiedFlags.length; setModifiedState(false) clears exactly this many flags.
	 */
	private static final int DIRTY_FLAG_TOTAL = 6;

	/** xml chart specification **/
	private String chartXML = "<?xml version=\"1.0\"?><visualization id=\"visualization_1\" version=\"2\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://xml.qualara.com/visualization\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.1.xsd\" style=\"style1\">   <style id=\"style1\"/></visualization>";

	/**
	 * Parsed once from chartXML in the constructor; updateChartXML mutates its single style on
	 * every refresh instead of rebuilding the document.
	 */
	private VisualizationSpecification mVisSpec = null;

	/** image represent the preview area **/
	private BufferedImage mPreviewImage = null;

	private JLabel previewLabel;

	private JPanel northPanel = new JPanel(), // preview
			centerPanel = new JPanel(), // colors
			southPanel = new JPanel(); // border

	private ColorWellPanel colorWellPanel; // color well

	private WindowsButtonGroup colorSwatchGroup = new WindowsButtonGroup(); // the
																			// buttonGroup
																			// for
																			// the
																			// swatches

	private ColorRadioButton[] colorSwatchButtons = new ColorRadioButton[2]; // color
																				// swatches

	private static final String[] swatchLabels = new String[] { UILocale.getLabel("ColorPaletteFill"),
			UILocale.getLabel("ColorPaletteBorder") };

	private JLabel[] colorSwatchLabels = new JLabel[2]; // labels

	private JLabel[] colorSwatchRGBs = new JLabel[2]; // haxadecimal value (#FFFFFF)

	private PatternPickerCombo patternCombo; // pattern combo

	private FloatComboBox weightComboBox; // weight combo
															// box

	private JComboBox styleComboBox; // style combo bo

	private JComboBox endCapsComboBox; // cap combo box

	/**
	 * Maps a picker position to a model pattern index; stateChanged reads it forward and
	 * convertPatternIndex searches it in reverse. Each pattern index appears exactly once.
	 */
	private int[] mPatternOrder = new int[] { 0, 12, 2, 3, 4, 5, 1, 7, 8, 9, 10, 11, 6, 13,
			14, 27, 16, 17, 18, 19, 20, 15, 22, 23, 24, 25, 26, 21, 28, 29 };

	/**
	 * Fully transparent black (alpha 0). Model colors equal to this are shown as a transparent
	 * swatch and written back as "transparent".
	 */
	private Color mTansparentColor = new Color(0, 0, 0, 0);

	// color palette constructor
	public ColorPaletteView(int whichPalette, ActionListener applyListener,
			ColorWellPanel theColorWell) {
		super(whichPalette, applyListener);
		colorWellPanel = theColorWell;
		try {
			StringReader reader = new StringReader(chartXML);
			// If parsing or UI construction throws, the error is only traced and the view stays
			// partly built.
			mVisSpec = new VisualizationSpecification(reader);

			jbInit();
		} catch (Exception e) {
			CETracer.printStackTrace(e, MyEditor.debug);
		}
	}

	/**
	 * Overrides PaletteView.setModel(). Stores reference to
	 * ColorPaletteModel.
	 */
	public void setModel(PaletteModel model) {
		super.setModel(model);
		// The cast requires a ColorPaletteModel; any other PaletteModel throws ClassCastException.
		colorUIData = (ColorPaletteModel) model; // store reference
	}

	// internal initialization
	private void jbInit() throws Exception {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		buildNorthPanel(); // controls on top
		buildCenterPanel(); // controls in the middle
		buildSouthPanel(); // controls on bottom
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL; // make it fill out width
		addUsingGBL(panel, northPanel, c, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, null);
		addUsingGBL(panel, centerPanel, c, 0, 1, 1, 1, GridBagConstraints.NORTHWEST,
				null);
		addUsingGBL(panel, southPanel, c, 0, 2, 1, 1, GridBagConstraints.NORTHWEST, null);
		add(panel);
		// Runs after the builders because the named components only exist once built.
		setComponentNames();
	}

	/** preview panel **/
	private void buildNorthPanel() {
		northPanel.setBorder(BorderFactory.createTitledBorder(UILocale
				.getLabel("ColorPalettePreview")));
		northPanel.setLayout(new BorderLayout());
		northPanel.setPreferredSize(new Dimension(320, 53));
		// Holds the minimum at 320x53 so GridBagLayout does not shrink the preview row.
		northPanel.setMinimumSize(northPanel.getPreferredSize()); // prevents it
																	// from
																	// resizing
																	// horizontally
		previewLabel = new JLabel() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D) g;
				try {
					// The image is null until the first updateChartXML succeeds, and stays stale
					// if rendering fails.
					if (mPreviewImage != null)
						g2d.drawImage(mPreviewImage, 0, 0, null);
				} catch (Exception ex) {
					CETracer.printStackTrace(ex, MyEditor.debug);
				}
			}
		};
		northPanel.add(previewLabel, BorderLayout.CENTER);
	}

	/**
	 * Copies the current control values into the single style of mVisSpec and renders the preview
	 * image. It always returns true, even when rendering fails.
	 */
	private boolean updateChartXML() {
		Color cFill = colorSwatchButtons[0].getBackground();
		Color cStroke = colorSwatchButtons[1].getBackground();
		int patternIndex = colorUIData.getPatternIndex();
		Float fWeight = null;
		String xgridStrokeWidthString = getCurrentWeightString();
		if (xgridStrokeWidthString != null && xgridStrokeWidthString.length() > 0) {
			// Throws NumberFormatException on text that is not a number, such as "abc", since the
			// editor accepts free text.
			fWeight = new Float(xgridStrokeWidthString);
		}
		String dashes = getCurrentDashString();
		StrokeCapType endCap = getCurrentEndCapString();

		StyleSpecification styleSpec = (StyleSpecification) mVisSpec.getStyle();
		if (cFill != null)
			styleSpec.setColor(cFill);
		else
			styleSpec.setColor(null);
		if (cStroke != null)
			styleSpec.setSecondaryColor(cStroke);
		else
			styleSpec.setSecondaryColor(null);
		if (patternIndex > -1)
			styleSpec.setPatternIndex(new Integer(patternIndex));
		else
			styleSpec.setPatternIndex(null);
		// A weight of zero or less clears the stroke width instead of drawing a zero-width stroke.
		if (fWeight != null && fWeight > 0.f)
			styleSpec.setStrokeWidth(new Length(fWeight.floatValue(), UnitType.PT));
		else
			styleSpec.setStrokeWidth(null);
		if (dashes != null && dashes.length() > 0)
			styleSpec.setStrokeDashing(StyleResolver.stringToDashing(dashes));
		else
			styleSpec.setStrokeDashing(null);
		if (endCap != null)
			styleSpec.setStrokeCap(endCap);
		else
			styleSpec.setStrokeCap(null);
		VisualizationFactory factory = VisualizationFactory.getInstance();
		Visualization viz;
		try {
			viz = factory.makeVisualization(mVisSpec);
			Dimension preferredSize = northPanel.getPreferredSize();
			// Subtracts the titled border's insets from the panel's preferred size: 320-13 by
			// 53-28 gives a 307x25 image.
			int width = preferredSize.width - 13;
			int height = preferredSize.height - 28;
			viz.setOutputSize(width, height);
			viz.setRenderingHints(BaseImageWriter.getRendingHints());
			mPreviewImage = viz.makeImage();
		} catch (VisualizationException e) {
			CETracer.printStackTrace(e, MyEditor.debug);
		}
		return true;
	}

	/** color panel **/
	private void buildCenterPanel() {
		centerPanel.setLayout(new GridBagLayout());
		centerPanel.setBorder(BorderFactory.createTitledBorder(UILocale
				.getLabel("ColorPaletteChangeColor")));
		JPanel colorSwatchPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();

		// Keeps every swatch focusable, not only the selected one, so both can be reached by
		// keyboard.
		colorSwatchGroup.wantAllFocusable(true); // swatches should act like
													// checkboxes
		for (int i = 0; i < colorSwatchButtons.length; i++) { // create color
																// swatches
			colorSwatchButtons[i] = new ColorRadioButton(ColorRadioButton.NORMAL_COLOR_BUTTON); // color
			colorSwatchGroup.add(colorSwatchButtons[i]);
			colorSwatchLabels[i] = new JLabel(swatchLabels[i]);
			colorSwatchRGBs[i] = new JLabel(); // hexadecimal label
			AccessibilityUtil.makeComponentAccessible(colorSwatchButtons[i],
					colorSwatchLabels[i], "ColorPalette" + i);
		}
		colorSwatchPanel.setLayout(new GridBagLayout()); // just for color
															// swatches
		addUsingGBL(colorSwatchPanel, colorSwatchButtons[0], c, 0, 0, 1, 1,
				GridBagConstraints.NORTHWEST, null);
		addUsingGBL(colorSwatchPanel, colorSwatchLabels[0], c, 1, 0, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(0, 10, 0, 0));
		addUsingGBL(colorSwatchPanel, colorSwatchRGBs[0], c, 0, 1, 2, 1,
				GridBagConstraints.NORTHWEST, new Insets(2, 0, 0, 0));
		addUsingGBL(colorSwatchPanel, colorSwatchButtons[1], c, 0, 2, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(5, 0, 0, 0));
		addUsingGBL(colorSwatchPanel, colorSwatchLabels[1], c, 1, 2, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(5, 10, 0, 0));
		addUsingGBL(colorSwatchPanel, colorSwatchRGBs[1], c, 0, 3, 2, 1,
				GridBagConstraints.NORTHWEST, new Insets(2, 0, 0, 0));
		addUsingGBL(centerPanel, colorSwatchPanel, c, 0, 0, 1, 1,
				GridBagConstraints.WEST, new Insets(5, 10, 0, 0));
		Box patternPanel = Box.createVerticalBox();
		// add pattern chooser
		JLabel patternLabel = new JLabel(UILocale.getLabel("ColorPalettePattern"));
		patternPanel.add(patternLabel);
		patternPanel.add(Box.createRigidArea(new Dimension(0, 3)));
		patternCombo = new PatternPickerCombo();
		AccessibilityUtil.makeComponentAccessible(patternCombo, patternLabel,
				"ColorPalettePattern");
		patternPanel.add(patternCombo);
		setGBCFillWeight(c, GridBagConstraints.NONE, 1.0, 1.0);
		addUsingGBL(centerPanel, patternPanel, c, 0, 1, 1, 1, GridBagConstraints.WEST,
				new Insets(0, 10, 0, 0));
		// Also re-added in refresh() with the same cell, because the color well panel is shared
		// and may have been placed in another palette.
		colorWellPanel.setDefaultColorWell();
		addUsingGBL(centerPanel, colorWellPanel, c, 1, 0, 1, 2, GridBagConstraints.NORTHWEST,
				new Insets(0, 0, 0, 10));
	}

	/** weight panel **/
	private void buildSouthPanel() {
		southPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		southPanel.setBorder(BorderFactory.createTitledBorder(UILocale
				.getLabel("ColorPaletteBorderStyle")));
		JLabel weightLabel = new JLabel(" " + UILocale.getLabel("LineWeight"));
		weightComboBox = new FloatComboBox(LinesPaletteView.fWeights, 0.001, 20, -1,
				true, applyListener);
		weightComboBox.setEditable(true);
		weightComboBox.setPreferredSize(new Dimension(50, 21));
		AccessibilityUtil.setAccessibleText(
				weightComboBox,
				MessageFormat.format(UILocale.getLabel("SpeechLineWeight"),
						weightComboBox.getSelectedString()));
		JLabel styleLabel = new JLabel(UILocale.getLabel("LineStyle"));
		styleComboBox = new JComboBox(LinesPaletteView.fStyles) {
			@Override
			public void firePopupMenuWillBecomeVisible() {
				// Drops the extra blank "no line" icon that loadBorderStyle appends, so it is
				// never offered in the popup.
				while (getItemCount() > LinesPaletteView.fDashes.length) {
					removeItemAt(LinesPaletteView.fDashes.length); // removes extra
																	// "no line"
																	// text icon
				}
				super.firePopupMenuWillBecomeVisible();
			}
		};
		styleComboBox.setLightWeightPopupEnabled(true);
		styleComboBox.setPreferredSize(new Dimension(150, 21));
		// Appends the "no line" entry at index fDashes.length; it has an empty description, which
		// getCurrentDashString returns as "".
		styleComboBox.addItem(new ImageIcon(ResUtil.getImageResource("LineStyle0.gif"),
				""));
		JLabel endCapsLabel = new JLabel(UILocale.getLabel("LineEndCaps"));
		endCapsComboBox = new JComboBox(LinesPaletteView.fEndCaps);
		// Empty end-cap entry at index fEndCaps.length, meaning none. It is a String, so
		// getCurrentEndCapString relies on the index bound to ignore it.
		endCapsComboBox.addItem("");
		int offset = 3, offsetLarge = 5; // offsetLarge: space label to combo
											// box; offset: space comboboxes
		// add weight combo box, style combo box and end caps combo box. The
		// combo boxes are labeled
		addUsingGBL(southPanel, weightLabel, c, 0, 0, 1, 1, GridBagConstraints.WEST,
				new Insets(offsetLarge, offset, offset, 0));
		addUsingGBL(southPanel, styleLabel, c, 1, 0, 1, 1, GridBagConstraints.WEST,
				new Insets(offsetLarge, offsetLarge, offset, 0));
		addUsingGBL(southPanel, endCapsLabel, c, 2, 0, 1, 1, GridBagConstraints.WEST,
				new Insets(offsetLarge, offsetLarge, offset, 0));
		addUsingGBL(southPanel, weightComboBox, c, 0, 1, 1, 1, GridBagConstraints.WEST,
				new Insets(0, offset, offset, offset));
		addUsingGBL(southPanel, styleComboBox, c, 1, 1, 1, 1, GridBagConstraints.WEST,
				new Insets(0, offsetLarge, offset, offset));
		addUsingGBL(southPanel, endCapsComboBox, c, 2, 1, 1, 1, GridBagConstraints.WEST,
				new Insets(0, offsetLarge, offset, offset));
		AccessibilityUtil.makeEditableComboAccessible(weightComboBox, weightLabel,
				"LineWeight");
		AccessibilityUtil.makeComponentAccessible(styleComboBox, styleLabel, "LineStyle");
		AccessibilityUtil.makeComponentAccessible(endCapsComboBox, endCapsLabel,
				"LineEndCaps");
	}

	/**
	 * Loads the model data into the controls. Overrides PaletteView.loadView().
	 */
	public void loadView() {
		// Must run before the swatches are loaded because it chooses activeColorType.
		checkImmutables(); // check model for disabled options
		refresh(); // load color well
		loadColorSwatchButtons(); // based on color data
		loadPickerCombo(); // pattern
		loadBorderStyle(); // weight, dash and end caps
		// Added after the controls are loaded so that loading does not fire change handlers that
		// set modified flags.
		addListeners();
		// Points the color well at the swatch picked by checkImmutables and refreshes the RGB
		// labels.
		setActiveType(activeColorType);
		this.updateChartXML();
	}

	private void checkImmutables() {
		boolean fillEnabled = true, strokeEnabled = true, patternEnabled = true;
		int immutables = colorUIData.getImmutables();

		activeColorType = 0; // fill by default
		// Immutable bits: 1 fill, 2 stroke, 4 pattern. If both fill and stroke are set, only fill
		// is disabled and stroke stays active.
		if ((immutables & 1) != 0) { // fill immutable
			fillEnabled = false; // disables the fill color button
			activeColorType = 1; // select the stroke instead
		} else if ((immutables & 2) != 0) { // stroke immutable
			strokeEnabled = false; // disables the stroke color button
			activeColorType = 0; // select the fill instead
		}
		if ((immutables & 4) != 0) { // pattern immutable
			patternEnabled = false; // disables picker combo only
		}
		for (int i = 0; i < colorSwatchButtons.length; i++)
			colorSwatchButtons[i].setSelected(activeColorType == i); // choose a
																		// default
		colorSwatchButtons[0].setEnabled(fillEnabled);
		colorSwatchButtons[1].setEnabled(strokeEnabled);
		patternCombo.setEnabled(patternEnabled);
	}

	/**
	 * Registered only once per view instance, guarded by isListenerOn.
	 */
	private void addListeners() { // performed only once
		if (isListenerOn == false) {
			isListenerOn = true;
			for (int i = 0; i < colorSwatchButtons.length; i++) {
				colorSwatchButtons[i].addItemListener(this); // switches the active swatch
				colorSwatchButtons[i].addPropertyChangeListener("background", this);
			}
			patternCombo.addSelChangeListener(this);
			weightComboBox.addActionListener(this);
			styleComboBox.addActionListener(this);
			endCapsComboBox.addActionListener(this);
			addComboboxKeyListener();
			// attaches a mousereleased listener to each of the color well buttons to
			// set modified.
			JRadioButton[] colorWellButtons = colorWellPanel.getColorWellButtons();
			if (colorWellButtons != null && colorWellButtons.length > 0) {
				for (int i = 0; i < colorWellButtons.length; i++) {
					colorWellButtons[i].addMouseListener(new MouseAdapter() {
						public void mouseReleased(MouseEvent event) {
							// A click on a well marks the palette modified even when the color
							// ends up unchanged.
							setModifiedState(true);
						}
					});
				}
			}
		}
	}

	// Overrides PaletteView.setModifiedState() to set state of all flags
	// simultaneously
	public void setModifiedState(boolean state) {
		super.setModifiedState(state);
		// A true state leaves the individual flags alone, and only a false state clears them all.
		if (state == false) { // if not modified, set all flags to false
			for (int i = 0; i < DIRTY_FLAG_TOTAL; i++)
				isModifiedFlags[i] = false;
		}
	}

	/**
	 * Sets active color type to either fill (0) or border (1) and updates RGB
	 * labels for the swatches. Keeps ColorWellPanel's target synchronized.
	 */
	public void setActiveType(int type) {
		activeColorType = type;
		// Requires type 0 or 1, since it is used as an index into colorSwatchButtons.
		colorWellPanel.attachTargetSwatchButton(colorSwatchButtons[activeColorType]);
		updateColorSwatchRGBs();
	}

	/** Returns fill (0) or border (1), the active color type */
	public int getActiveType() {
		return activeColorType;
	}

	/**
	 * Returns reference to stroke (border) radio button.
	 */
	public JRadioButton getStrokeRadioButton() {
		return colorSwatchButtons[1];
	}

	/**
	 * Returns reference to fill radio button.
	 */
	public JRadioButton getFillRadioButton() {
		return colorSwatchButtons[0];
	}

	/** Returns the color of either the fill or border swatch, based on selection **/
	public Color getCurrentColorSelection() {
		// get button at current index (the one selected)
		Color color = null;
		ColorRadioButton rb = colorSwatchButtons[activeColorType];
		color = rb.getBackground();
		return color;
	}

	// Sets label RGB values of fill and border.
	private void updateColorSwatchRGBs() {
		String label = null;
		ColorRadioButton button = null;

		for (int i = 0; i < colorSwatchRGBs.length; i++) {
			// The indeterminate state is detected by the swatch having the view's own background
			// color; see loadColorField.
			if (isIndeterminateColor(i) == true) { // check for
													// ColorField.INDETERMINATE_COLOR
				label = UILocale.getLabel("ColorPaletteMultiSelection");
			} else {
				button = colorSwatchButtons[i];
				label = button.toString(false);
			}
			colorSwatchRGBs[i].setText(label);
			// Only the active swatch's hex label is shown enabled.
			colorSwatchRGBs[i].setEnabled(i == activeColorType);

			String accessiblePrefix = UILocale.getSpeechLabel("ColorPalette" + i);
			String accessibleText = accessiblePrefix + " "
					+ colorSwatchButtons[i].toString(true);
			AccessibilityUtil.setAccessibleText(colorSwatchButtons[i], accessibleText);
		}
	}

	/**
	 * Loads data from the model into the fill and border swatch buttons' backgrounds.
	 */
	private void loadColorSwatchButtons() {
		for (int i = 0; i < colorSwatchButtons.length; i++) {
			loadColorField(i); // use color for initialization
			colorSwatchButtons[i].setSelected(activeColorType == i); // choose a
																		// default
		}
	}

	public Color getColorSwatchBackground(int i) {
		return colorSwatchButtons[i].getBackground();
	}

	/**
	 * Helper for loadColorSwatchButtons(). Loads single ColorField indicated by index
	 * into respective button.
	 */
	private void loadColorField(int index) {
		Color color;
		// An indeterminate model color, for example from a multiple selection, is shown by
		// painting the swatch with the view's background. isIndeterminateColor later relies on
		// that color match.
		if (ColorPaletteModel.INDETERMINATE_COLOR.equals(colorUIData.getColors()[index]) != true) {
			color = colorUIData.getColors()[index];
			if (mTansparentColor.equals(color)) {
				colorSwatchButtons[index].setTransparent(true,
						null);
			} else {
				colorSwatchButtons[index].setTransparent(false,
						color);
			}
		} else {
			// A real color equal to the view background would also be read as indeterminate.
			colorSwatchButtons[index].setBackground(this.getBackground());
		}
	}

	/**
	 * Returns a HashMap of styles data to be used in ChartWriter methods. Overrides
	 * PaletteView.getNewData().
	 */
	public HashMap getNewData() {
		// Holds only the styles the user changed; an empty map means nothing to apply.
		HashMap newStyles = new HashMap();

		/*
		 * Based on the modified flags, only put user changes into the map.
		 */
		if (isModifiedFlags[0] == true) { // fill swatch selection
			newStyles.put("fill", getCurrentColorString(colorSwatchButtons[0]));

			// set the new color back to colorUIData.getColors()[0]
			if (colorSwatchButtons[0].isTransparent()) {
				// Writes the edit back into the model's own color array so that a later loadView
				// shows it.
				colorUIData.getColors()[0] = this.mTansparentColor;
			} else {
				colorUIData.getColors()[0] = colorSwatchButtons[0]
						.getBackground(); // get Background instead
			}
		}
		if (isModifiedFlags[1] == true) { // border (stroke) swatch selection
			newStyles.put("stroke", getCurrentColorString(colorSwatchButtons[1]));

			// set the new color back to colorUIData.getColors()[1]
			if (colorSwatchButtons[1].isTransparent()) {
				colorUIData.getColors()[1] = this.mTansparentColor;
			} else {
				colorUIData.getColors()[1] = colorSwatchButtons[1]
						.getBackground(); // get Background instead
			}

		}
		if (isModifiedFlags[2] == true) { // pattern pick
			newStyles.put("pattern", getCurrentPatternString());
		}
		if (isModifiedFlags[3] == true) { // weight text field
			String weight = weightComboBox.getSelectedString();
			// An empty weight is left out of the map instead of being sent as "pt".
			if (weight.length() > 0)
				newStyles.put("stroke-width", weight + "pt");
		}
		if (isModifiedFlags[4] == true) { // dash pick
			String dash = getCurrentDashString();
			// a null dash string is stored as null
			newStyles.put("stroke-dasharray", (dash != null) ? appendDashUnits(dash)
					: null);
		}
		if (isModifiedFlags[5] == true) { // endcap pick
			StrokeCapType endCap = getCurrentEndCapString();
			// No key is added when no end cap is selected.
			if (endCap != null) // for the "no line" item
				newStyles.put("stroke-linecap", endCap);
		}
		return newStyles;
	}

	/**
	 * Gets string value for the color selection, "transparent" for a transparent
	 * swatch.
	 */
	private String getCurrentColorString(ColorRadioButton cb) {
		String colorString = null;
		if (cb.isTransparent()) {
			colorString = "transparent";
		} else {
			colorString = ColorDecoder.getColorValue(cb.getBackground());
		}

		return colorString;
	}

	/**
	 * Gets the dash description of the item selected in the style combo box.
	 */
	private String getCurrentDashString() {
		// Each style icon stores its dash list, such as "3,2", in its description. The "no line"
		// icon gives "".
		return ((ImageIcon) styleComboBox.getSelectedItem()).getDescription();
	}

	/** Gets string of the currently selected pattern index. **/
	private String getCurrentPatternString() {
		return Integer.toString(colorUIData.getPatternIndex());
	}

	/**
	 * Gets string of appropriate length for the border weight from the weight
	 * combo box.
	 */
	private String getCurrentWeightString() {
		return weightComboBox.getText();
	}

	private StrokeCapType getCurrentEndCapString() {
		StrokeCapType endCap = null;
		if (endCapsComboBox.getSelectedItem() instanceof String) {
			int index = endCapsComboBox.getSelectedIndex();
			// Only indices 0 to 2 are real caps; the appended empty item and -1 give null.
			if (index >= 0 && index <= 2) {
				endCap = LinesPaletteView.fEndCapsData[index];
			}
		}
		return endCap;
	}

	/**
	 * Indicates whether current selection (and possibly data) is valid.
	 * Always returns true for this class. Overrides PaletteView.isValidPalette().
	 */
	public boolean isValidPalette() {
		return true;
	}

	// selects the model's pattern in the picker combo
	private void loadPickerCombo() {
		boolean patternSelected = false;

		int patternIndex = colorUIData.getPatternIndex();
		// Indices outside 0 to mPatternOrder.length-1, including -1, leave the picker showing a
		// blank icon.
		if (patternIndex != -1 && patternIndex >= 0
				&& patternIndex < mPatternOrder.length)
			patternSelected = true;
		if (patternSelected) {
			patternCombo.setSelectedIndex(convertPatternIndex(patternIndex));
		}
		patternCombo.setBlankIcon(patternSelected == false);
	}

	private void loadBorderStyle() {
		// weight
		weightComboBox.setSelectedString(colorUIData.getWeight());
		// dash
		int idx = 0;
		String dashes = colorUIData.getDashes();
		if (dashes != null) {
			if (dashes.length() > 0) {
				// Starts at 1, so an unmatched dash list falls back to index 0.
				for (int i = 1; i < LinesPaletteView.fDashes.length; i++) {
					if (LinesPaletteView.fDashes[i].equals(colorUIData.getDashes())) {
						idx = i;
						break;
					}
				}
				styleComboBox.setSelectedIndex(idx);
			} else { // no line
				// Adds the "no line" icon so that it can be selected. The popup hook removes it
				// again when the list opens.
				styleComboBox.addItem(new ImageIcon(ResUtil
						.getImageResource("LineStyle0.gif"), ""));
				styleComboBox.setSelectedIndex(LinesPaletteView.fDashes.length);
			}
		} else {
			styleComboBox.setSelectedIndex(0);
		}
		// end caps
		if (colorUIData.getEndCaps().length() > 0) {
			idx = 0;
			for (int i = 0; i < LinesPaletteView.fEndCapsData.length; i++) {
				if (LinesPaletteView.fEndCapsData[i].toString().equals(
						colorUIData.getEndCaps())) {
					idx = i;
					break;
				}
			}
			endCapsComboBox.setSelectedIndex(idx);
		} else {
			// Selects the empty item appended after the fEndCaps entries.
			endCapsComboBox.setSelectedIndex(LinesPaletteView.fEndCaps.length); // none
			AccessibilityUtil.setAccessibleText(endCapsComboBox, "");
		}
	}

	/**
	 * Returns true if index of color swatch indicates that it is the indeterminate
	 * color (ColorField.INDETERMINATE_COLOR).
	 */
	private boolean isIndeterminateColor(int index) {
		Color indeterminateColor = this.getBackground();
		return colorSwatchButtons[index].getBackground()
				.equals(indeterminateColor);
	}

	/**
	 * Sets the appearance of chart component (triangles, lines, etc.) to match
	 * palette controls.
	 */
	private void refreshPreview(boolean setToModified) {
		if (setToModified) {
			setModifiedState(true); // set to modified
		}
		this.updateChartXML();

		previewLabel.repaint();
	}

	/**
	 * Updates the contents of view including the colorwell panel. Overrides
	 * PaletteView.refresh().
	 */
	public void refresh() {
		// Re-adds the shared color well panel to this view, since one panel may serve several
		// palettes.
		addUsingGBL(centerPanel, colorWellPanel, new GridBagConstraints(), 1, 0, 1, 2,
				GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 10));
		colorWellPanel.attachTargetSwatchButton(colorSwatchButtons[activeColorType]);
		initColorWellPanel();
		patternCombo.repaint(); // ensures proper icon appears
	}

	/**
	 * For the color swatch buttons. Called when color button is changed.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		patternCombo.repaint(); // prevents pattern icon from lagging behind (one
								// state behind) color change
		updateColorSwatchRGBs(); // includes setting the label background color
									// to the multiple-selection color
		isModifiedFlags[activeColorType] = true;
		// Records the change in the flag but does not set the palette's modified state.
		refreshPreview(false); // does not mark the palette as modified
	}

	/**
	 * For the weight combo, style combo and end caps combo.
	 */
	public void actionPerformed(ActionEvent ae) {
		boolean comboHit = false; // set to true when any effects combo box is
									// changed
		Object combo = ae.getSource();
		if (combo == weightComboBox) {
			weightComboBox.getSelectedString();
			AccessibilityUtil.setAccessibleText(weightComboBox, MessageFormat.format(
					UILocale.getLabel("SpeechLineWeight"),
					weightComboBox.getSelectedString()));
			comboHit = true;
			isModifiedFlags[3] = true;
		} else if (combo == styleComboBox) {
			styleComboBox.getSelectedItem();
			AccessibilityUtil.setAccessibleText(styleComboBox,
					UILocale.getLabel("SpeechLineStyle") + styleComboBox.getSelectedItem());
			comboHit = true;
			isModifiedFlags[4] = true;
		} else if (combo == endCapsComboBox) {
			int index = endCapsComboBox.getSelectedIndex();
			// The appended empty item (index 3) sets neither the flag nor the preview.
			if (index >= 0 && index <= 2) {
				String endCap = LinesPaletteView.fSpeechEndCaps[index];
				AccessibilityUtil.setAccessibleText(endCapsComboBox, endCap);
				comboHit = true;
				// only a real end cap (not the empty item) marks the end caps as modified
				isModifiedFlags[5] = true;
			}
		}
		if (comboHit) {
			refreshPreview(true); // set to modified
		}
	}

	/**
	 * For the image pick combo. ChangeListener to capture the change of the Image
	 * display combo item
	 */
	public void stateChanged(ChangeEvent evnet) {
		Object model = evnet.getSource();
		if (model instanceof DefaultIconSelectionModel) {
			isModifiedFlags[2] = true;

			// update the border pattern correspondingly
			int index = patternCombo.getSelectedImageIndex();

			// Ignores an index outside the order table, so the model pattern stays unchanged.
			if (index >= 0 && index < mPatternOrder.length) {
				colorUIData.setPatternIndex(mPatternOrder[index]);
			}

			// no transparent border when pattern selected
			ColorRadioButton cb = null;
			cb = colorSwatchButtons[1];

			// don't make modification if it's "Pattern None"
			if (index > 0) {

				// A no-colour swatch is the type this code treats as a transparent swatch.
				if (cb.getType() == ColorRadioButton.NOCOLOR_SWATCH_BUTTON) { // transparent
					colorSwatchButtons[1].setTransparent(false, Color.BLACK);

					// set the flag properly
					isModifiedFlags[1] = true;

				}
			}

			refreshPreview(true); // set to modified
		}
	}

	/**
	 * Color swatches for line or border (ColorRadioButton) - invoked when the state
	 * of any swatch changes.
	 */
	public void itemStateChanged(ItemEvent ie) {
		Object source = null;
		source = ie.getSource();

		if (source instanceof ColorRadioButton) {
			ColorRadioButton crb = (ColorRadioButton) source;
			int i = this.colorSwatchGroup.getIndexSelected();
			// either fill or border swatch is selected
			if (crb.isSelected() && colorSwatchButtons[i] == crb) { // they -
																	// should -
																	// match
				this.setActiveType(i);
			}
		}
	}

	/**
	 * Appends units to comma-separated list of dash lengths.
	 */
	private String appendDashUnits(String dashes) {
		// "none" keeps no units; otherwise "3,2" becomes "3pt,2pt". Empty tokens are skipped by
		// StringTokenizer.
		if ("none".equals(dashes))
			return dashes;

		StringBuffer sb = new StringBuffer("");
		StringTokenizer st = new StringTokenizer(dashes, ",");
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			if (sb.length() == 0) {
				sb.append(tok).append("pt");
			} else {
				sb.append(",").append(tok).append("pt");
			}
		}
		return sb.toString();
	}

	private int convertPatternIndex(int origPatternIndex) {
		int patternIndex = 0;
		// An unknown index returns 0, which is "Pattern None".
		for (int i = 0; i < mPatternOrder.length; i++) {
			if (origPatternIndex == mPatternOrder[i]) {
				patternIndex = i;
				break;
			}
		}
		return patternIndex;
	}

	private void initColorWellPanel() {
		int selectionIdx = -1;
		// Focus moves are suppressed while the well is programmatically selected, then turned back
		// on.
		colorWellPanel.turnOffFocusOnSelect();
		Color defaultColor = colorUIData.getColors()[activeColorType];
		if (this.mTansparentColor.equals(defaultColor)) {
			// Well entry 2 is the transparent choice.
			selectionIdx = 2; // transparent well entry
			colorWellPanel.setSelected(selectionIdx);
		} else {
			colorWellPanel.setSelected(defaultColor);
		}
		colorWellPanel.turnOnFocusOnSelect();
	}

	private void addComboboxKeyListener() {
		final Component weightEditor = weightComboBox.getEditor().getEditorComponent();
		weightEditor.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				boolean sameSource = false;
				Object source = ke.getSource();
				if (source == weightEditor) {
					sameSource = true;
				}
				if (sameSource) {
					char keyChar = ke.getKeyChar();
					// Enter is skipped because it commits the edit through the action listener,
					// which refreshes on its own. Other keys give a live preview.
					if (keyChar != '\n') {
						refreshPreview(true); // set to modified
					}
				}
			}
		});
	}

	private void setComponentNames() {
		colorWellPanel.setName("colorWell");
		patternCombo.setName("patternCombo");
		weightComboBox.setName("weightCombo");
		styleComboBox.setName("styleCombo");
		endCapsComboBox.setName("endCapsCombo");
		colorSwatchButtons[0].setName("fillColor");
		colorSwatchButtons[1].setName("borderColor");
	}
}
