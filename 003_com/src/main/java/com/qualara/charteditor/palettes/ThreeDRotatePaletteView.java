/*
 * Shows a palette for rotating a three-dimensional chart: two visibility checkboxes, four sliders
 * each paired with an integer text field (horizontal, vertical, spin, distance), a live preview
 * and a reset button. Slider changes drive everything: they copy the value into the text field,
 * repaint the preview, set a dirty bit and push the value into the ThreeDRotatePaletteModel. A
 * committed text field value moves its slider, which then follows the same slider path. loadView
 * copies model values into the controls, and the preview draws a small embedded visualization
 * whose rotation transform is rewritten from the sliders before each paint.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.IntTextField;
import com.qualara.charteditor.component.VerticalLabelUI;
import com.qualara.charteditor.imageWriter.BaseImageWriter;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringReader;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own controls: item events come from the checkboxes, change events from the
 * sliders, "value" property changes from the text fields and action events from the reset button.
 */
public class ThreeDRotatePaletteView extends PaletteView implements ItemListener, ChangeListener,
		PropertyChangeListener, ActionListener
{
	/**
	 * Angle sliders and their text fields run from -180 to 180 degrees.
	 */
	public static final int LOW_ANGLE = -180; //Angle
	public static final int HIGH_ANGLE = 180;
	/**
	 * Minimum of the vertical slider when loadView finds the model is not a scatter plot.
	 */
	public static final int LOW_ANGLE_BAR = 0; // only for bar chart
	/**
	 * Distance slider range, 1 to 100; DISTANCE_HIGH also sets the long side of each slider's
	 * preferred size.
	 */
	private static final int DISTANCE_HIGH = 100; // distance constants
	private static final int DISTANCE_LOW = 1;
	// index constants
	public static final int HORIZONTAL = 0;
	/**
	 * These indexes address the four-element slider, text field, label and AD dirty-bit arrays, so
	 * each index names one rotation control throughout the class.
	 */
	public static final int VERTICAL = 1;
	public static final int SPIN = 2;
	public static final int DISTANCE = 3;
	/**
	 * Preview visualization: three thick paths drawn between points of a 0-to-1 cube plus a
	 * wireframe guide, all inside coordinates whose rectangularTransform_17 element
	 * updateSampleSpec rewrites with the current angles and distance.
	 */
	private String m3DPattern = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><visualization id=\"frame1\" style=\"hidden\" version=\"2\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://xml.qualara.com/visualization\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.1.xsd\"><location id=\"location_28\" value=\"4.0px\" part=\"left\" method=\"fixed\"/><location id=\"location_29\" value=\"92.0px\" part=\"right\" method=\"fixed\"/><location id=\"location_30\" value=\"4.0px\" part=\"top\" method=\"fixed\"/><location id=\"location_31\" value=\"92.0px\" part=\"bottom\" method=\"fixed\"/>" +
			"<embeddedSource id=\"source1\"><names>v;v2</names>" +
			"<types>string;string</types><row>0;0</row><row>0;1</row></embeddedSource><sourceVariable id=\"v\" sourceName=\"v\" categorical=\"false\" label=\"v\" source=\"source1\"><numberFormat/></sourceVariable><sourceVariable id=\"v2\" sourceName=\"v2\" categorical=\"false\" label=\"v2\" source=\"source1\"><numberFormat/></sourceVariable><intervalDomain id=\"zeroOne\" date=\"false\"><range exact=\"false\" min=\"0.0\" max=\"1.0\"/></intervalDomain>" +
			"<graph id=\"frame2\" style=\"hidden\"><location id=\"location_22\" value=\"3.0px\" part=\"left\" method=\"fixed\"/><location id=\"location_23\" value=\"86.0px\" part=\"right\" method=\"fixed\"/><location id=\"location_24\" value=\"3.0px\" part=\"top\" method=\"fixed\"/><location id=\"location_25\" value=\"86.0px\" part=\"bottom\" method=\"fixed\"/><coordinates id=\"coordinates_13\"><dimension domain=\"zeroOne\"/><dimension domain=\"zeroOne\"/><dimension domain=\"zeroOne\"/><rectangularTransform id=\"rectangularTransform_17\" distance=\"1\" zeta=\"0\" phi=\"0\" theta=\"0\"/></coordinates><path id=\"line1\" style=\"thick\" showCollidingLabels=\"false\" name=\"line1\" dot=\"false\"><x variable=\"v\"/><y variable=\"v\"/><z variable=\"v2\"/></path><path id=\"line2\" style=\"thick\" showCollidingLabels=\"false\" name=\"line1\" dot=\"false\"><x variable=\"v2\"/><y variable=\"v\"/><z variable=\"v\"/></path><path id=\"line3\" style=\"thick\" showCollidingLabels=\"false\" name=\"line1\" dot=\"false\"><x variable=\"v\"/><y variable=\"v2\"/><z variable=\"v\"/></path><frameGuide id=\"wire\" style=\"thin\" complete=\"true\"/></graph><style id=\"thick\" stroke-width=\"3.0px\"/><style id=\"thin\" stroke-width=\"0.5px\"/><style id=\"hidden\" color2=\"transparent\"/></visualization>";

	/**
	 * Two checkboxes; their position matches the index passed to the model's visible flags and to
	 * mVisDirtyBits.
	 */
	private JCheckBox mCheckBoxs[] = new JCheckBox[2];
	private JSlider mSliders[] = new JSlider[4];

	private JPanel m3DPreview;

	private IntTextField mTextFields[] = new IntTextField[4];

	private JLabel mSliderLabels[] = new JLabel[4];
	private JLabel mTextLabels[] = new JLabel[4];

	private JButton mResetButton = new JButton(UILocale.getLabel("3DRotatePaletteReset"));

	/**
	 * mVisDirtyBits mirrors the two checkboxes and mADDirtyBits the four sliders; setDirty sets a
	 * bit and setModifiedState(false) clears them all.
	 */
	private boolean mVisDirtyBits[] = new boolean[2];
	private boolean mADDirtyBits[] = new boolean[4];
	/**
	 * Kept as a field so loadView can relabel the vertical slider's lower end to 0 for non-scatter
	 * charts.
	 */
	private JLabel mVertNumLowEndLabel = null; // this value can be 0 for bar
	/**
	 * Parsed once from m3DPattern and mutated in place on each preview paint.
	 */
	private VisualizationSpecification mVisSpec;

	public ThreeDRotatePaletteView(int type, ActionListener listener)
	{
		super(type, listener);

		try
		{
			jbInit();
			// The spec is parsed after the controls are built; if jbInit throws, the parse is
			// skipped and mVisSpec stays null.
			mVisSpec = new VisualizationSpecification(new StringReader(m3DPattern));
		}
		catch (Exception e)
		{
			CETracer.printStackTrace(e, MyEditor.debug);
		}
	}

	/**
	 * Lays out the view in a grid bag: the checkbox panel at row 0, the rotation panel at row 1,
	 * sharing one constraints object that each helper reconfigures before use.
	 */
	private void jbInit() {
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		buildNorthPanel(gbc);
		buildCenterPanel(gbc);

	}

	/**
	 * Stacks the two checkboxes vertically, each with a localized label and mnemonic keyed by its
	 * index.
	 */
	private void buildNorthPanel(GridBagConstraints gbc)
	{
		JPanel centerNorthPanel = new JPanel();
		setGBCFillWeight(gbc, GridBagConstraints.BOTH, 0, 0);
		centerNorthPanel.setLayout(new GridLayout(2, 1));

		for(int i =0; i<mCheckBoxs.length; i++)
		{
			mCheckBoxs[i] = new JCheckBox(UILocale.getLabel("3DRotatePaletteCheckBox" + i));
			mCheckBoxs[i].setMnemonic(UILocale.getAccessMnemonic("3DRotatePaletteCheckBox" + i));
			centerNorthPanel.add(mCheckBoxs[i]);
		}

		addUsingGBL(this, centerNorthPanel, gbc, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, null);
	}

	/**
	 * buildADComponents must run before the north and south builders, because they place the
	 * sliders, labels, fields and preview it creates.
	 */
	private void buildCenterPanel(GridBagConstraints gbc)
	{
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new GridBagLayout());
		centerPanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("3DRotatePaletteADTitle")));

		buildADComponents();

		// create the center north panel (rotate 3D plot panel) where we add
		// each label, slider and text field
		buildCenterNorthPanel(centerPanel, gbc);

		//Create the center south panel where we add the text fields and labels
		buildCenterSouthPanel(centerPanel, gbc);

		// The rotation panel takes the vertical weight but no fill; its width comes from the
		// inherited ipadx calculation so it keeps its preferred size.
		setGBCFillWeight(gbc, GridBagConstraints.NONE, 0, 1);
		// calculate desiredSize of ipadx, so add the panel with preferred width
		addUsingGBL(this, centerPanel, gbc, 0, 1, 1, 1, GridBagConstraints.NORTHWEST, null,
			calculateDesiredIpadx(centerPanel), 0);
	}

	/**
	 * Creates, for each of the four indexes, a slider label, a text label (slider label plus ":"),
	 * a slider and an IntTextField, wires their listeners and accessibility, then builds the
	 * preview panel.
	 */
	private void buildADComponents() {
		final Dimension HORIZONTAL_DIM = new Dimension(DISTANCE_HIGH, 30);
		final Dimension VERTICAL_DIM = new Dimension(30, DISTANCE_HIGH);

		// Any key press in a rotation text field marks that control dirty, even before its value
		// is committed.
		KeyAdapter textListener = new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				Object source = evt.getSource();
				if(source instanceof JTextField)
				{
					JTextField field = (JTextField) source;
					setDirty(whichIndex(field, true), true);
				}
			}
		};

		for(int i=0; i<=3; i++)
		{

			mSliderLabels[i] = new JLabel(UILocale.getLabel("3DRotatePaletteAD"+i));
			mTextLabels[i] = new JLabel(mSliderLabels[i].getText() + ":");
			// set up the tilt vertical label ui
			if(i == VERTICAL)
				mSliderLabels[i].setUI(new VerticalLabelUI(false));
			mSliderLabels[i].setHorizontalAlignment(JLabel.CENTER);

			// each slider has a min and max, major tick and minor tick.
			if(i == DISTANCE) //make distance slider a diff min, max, major tick
			{
				// Distance ticks every 24 on the 1-to-100 scale; no minor spacing is set.
				mSliders[i] = new JSlider(DISTANCE_LOW, DISTANCE_HIGH);
				mSliders[i].setMajorTickSpacing(24);
				mTextFields[i] = new IntTextField(DISTANCE_LOW, DISTANCE_HIGH, true, applyListener);
			}
			else
			{ // make the rest angle sliders and textfields
				// Angle sliders get major ticks at -180, 0 and 180 and minor ticks every 60
				// degrees.
				mSliders[i] = new JSlider(LOW_ANGLE, HIGH_ANGLE);
				mSliders[i].setMajorTickSpacing(180);
				mSliders[i].setMinorTickSpacing(60);
				mTextFields[i] = new IntTextField(LOW_ANGLE, HIGH_ANGLE,applyListener);
			}

			mSliders[i].setPaintTrack(true);
			mSliders[i].setPaintTicks(true);
			// Vertical and distance sliders stand upright at 30 by 100 pixels; horizontal and spin
			// lie flat at 100 by 30.
			mSliders[i].setOrientation(i == VERTICAL ||   i == DISTANCE ? JSlider.VERTICAL : JSlider.HORIZONTAL);
			mSliders[i].setPreferredSize(i == VERTICAL ||   i == DISTANCE ? VERTICAL_DIM: HORIZONTAL_DIM);

			// Both directions are wired: the slider updates its field in stateChanged, and the
			// field's committed "value" moves the slider in propertyChange.
			mSliders[i].addChangeListener(this);
			mTextFields[i].addPropertyChangeListener("value", this);

			mTextFields[i].addKeyListener(textListener);

			AccessibilityUtil.makeComponentAccessible(mTextFields[i], mTextLabels[i], "3DRotatePaletteADTx"+i);
			AccessibilityUtil.makeComponentAccessible(mSliders[i], mSliderLabels[i],"3DRotatePaletteAD"+i);
		}
		// create preview
		buildPreviewPanel();
	}

	/**
	 * Builds the rotation area: a grid with the horizontal slider above the preview, the vertical
	 * slider to its left and the spin slider below, plus a separate distance column to the right.
	 */
	private void buildCenterNorthPanel(JPanel centerPanel, GridBagConstraints gbc)
	{
		JPanel centerNorthPanel = new JPanel();
		centerNorthPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		JPanel centerNorthWestPanel = new JPanel();
		centerNorthWestPanel.setLayout(new GridBagLayout());

		// Column beside the vertical slider: "180" at the top, the rotated axis label in the
		// middle and the lower-end number at the bottom, since an upright slider puts its maximum
		// at the top.
		JPanel CNWVerticalLabelPanel = new JPanel();
		CNWVerticalLabelPanel.setLayout(new BorderLayout());
		CNWVerticalLabelPanel.add(createSliderNumLabel(false), BorderLayout.NORTH);
		CNWVerticalLabelPanel.add(mSliderLabels[VERTICAL], BorderLayout.CENTER);
		mVertNumLowEndLabel = createSliderNumLabel(true);
		CNWVerticalLabelPanel.add(mVertNumLowEndLabel, BorderLayout.SOUTH);

		//The following set up Distance components
		JPanel centerNorthPanelRight = new JPanel();
		centerNorthPanelRight.setLayout(new BorderLayout());
		JPanel centerNorthPanelDistance = new JPanel();
		centerNorthPanelDistance.setLayout(new GridBagLayout());

		JLabel distLabel = new JLabel(UILocale.getLabel("3DRotatePaletteDistance"));
		AccessibilityUtil.makeComponentAccessible(mSliders[DISTANCE], distLabel, "3DRotatePaletteDistance");
		// The distance slider is upright, so its maximum sits at the top: "Farther" with 100 is
		// placed above the slider and "Closer" with 1 below it.
		JLabel higherLabel = new JLabel(UILocale.getLabel("3DRotatePaletteDCloser") +" (" +DISTANCE_LOW+")");
		JLabel lowerLabel = new JLabel(UILocale.getLabel("3DRotatePaletteDFarther")+ " ("+DISTANCE_HIGH+")");
		higherLabel.setHorizontalAlignment(JLabel.CENTER);
		lowerLabel.setHorizontalAlignment(JLabel.CENTER);

		addUsingGBL(centerNorthPanelDistance, lowerLabel, gbc, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, null);
		addUsingGBL(centerNorthPanelDistance, mSliders[DISTANCE], gbc, 0, 1, 1, 1, GridBagConstraints.NORTHWEST, null);
		addUsingGBL(centerNorthPanelDistance, higherLabel, gbc, 0, 2, 1, 1, GridBagConstraints.NORTHWEST, null);

		centerNorthPanelRight.add(distLabel, BorderLayout.NORTH);
		centerNorthPanelRight.add(centerNorthPanelDistance, BorderLayout.CENTER);
		//End setting up Distance components

		setGBCFillWeight(gbc,GridBagConstraints.HORIZONTAL, 0, 0);
		// Grid positions: column 2 holds the horizontal slider (row 1), the preview (row 2) and
		// the spin slider (row 3), while columns 1 and 3 carry the -180 and 180 end labels.
		addUsingGBL(centerNorthWestPanel, mSliders[HORIZONTAL], gbc, 2, 1, 1, 1, GridBagConstraints.CENTER, null);

		setGBCFillWeight(gbc,GridBagConstraints.VERTICAL, 0, 0);
		addUsingGBL(centerNorthWestPanel, mSliders[VERTICAL], gbc, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, null);

		addUsingGBL(centerNorthWestPanel, CNWVerticalLabelPanel, gbc,0, 2, 1, 1, GridBagConstraints.NORTHWEST, null);

		setGBCFillWeight(gbc,GridBagConstraints.HORIZONTAL, 0, 0);
		addUsingGBL(centerNorthWestPanel, mSliders[SPIN], gbc, 2, 3, 1, 1, GridBagConstraints.CENTER, null);

		setGBCFillWeight(gbc,GridBagConstraints.NONE, 0, 0);
		addUsingGBL(centerNorthWestPanel, mSliderLabels[HORIZONTAL], gbc, 1, 0, 2, 1, GridBagConstraints.WEST, null);
		addUsingGBL(centerNorthWestPanel, createSliderNumLabel(true), gbc, 1, 1, 1, 1, GridBagConstraints.EAST, null);
		addUsingGBL(centerNorthWestPanel, createSliderNumLabel(false), gbc, 3, 1, 1, 1, GridBagConstraints.WEST, null);
		// The 80 by 80 internal padding gives the otherwise empty preview panel its drawing area.
		addUsingGBL(centerNorthWestPanel, m3DPreview, gbc, 2, 2, 1, 1, GridBagConstraints.NORTHWEST, null, 80, 80);

		JLabel lowerSpinAngle = createSliderNumLabel(true);
		JLabel HigherSpinAngle = createSliderNumLabel(false);
		addUsingGBL(centerNorthWestPanel, lowerSpinAngle, gbc, 1, 3, 1, 1, GridBagConstraints.EAST, null, 0, 0);
		addUsingGBL(centerNorthWestPanel, HigherSpinAngle, gbc, 3, 3, 1, 1, GridBagConstraints.WEST, null);

		addUsingGBL(centerNorthWestPanel, mSliderLabels[SPIN], gbc, 1, 4, 2, 1, GridBagConstraints.WEST, null);

		centerNorthPanel.add(centerNorthWestPanel);
		centerNorthPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		centerNorthPanel.add(centerNorthPanelRight);

		// Weight x of 1 lets this row take the spare width of the titled panel while keeping its
		// preferred size.
		setGBCFillWeight(gbc,GridBagConstraints.NONE, 1, 0);
		addUsingGBL(centerPanel, centerNorthPanel, gbc,
			0,0,1,1,GridBagConstraints.CENTER,
			new Insets(0,0,10,0));

		// second dim of the three dim, so hide it
		mSliders[SPIN].setVisible(false);
		// Spin controls are laid out but hidden, along with their end labels; updateSampleSpec
		// also forces zeta to 0 instead of reading the spin slider.
		mSliderLabels[SPIN].setVisible(false);
		lowerSpinAngle.setVisible(false);
		HigherSpinAngle.setVisible(false);
	}

	/**
	 * Lays out a two-row grid with the four text labels on top and their fields beneath in index
	 * order, followed by a right-aligned reset button.
	 */
	private void buildCenterSouthPanel(JPanel centerPanel, GridBagConstraints gbc)
	{
		JPanel centerSouthPanel = new JPanel();
		centerSouthPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
		centerSouthPanel.setLayout(new BorderLayout());

		JPanel CSNorthPanel = new JPanel();
		// Two rows by four columns with a 6-pixel horizontal gap, matching the four rotation
		// indexes.
		CSNorthPanel.setLayout(new GridLayout(2, 4, 6, 0));

		for (int row = 0; row < 2; row ++ )
		{
			for (int col = 0; col <= DISTANCE; col ++ )
			{
				if (row == 0)
				{
					CSNorthPanel.add(mTextLabels[col]);
				}
				else {
					CSNorthPanel.add(mTextFields[col]);
				}
			}
		}

		centerSouthPanel.add(CSNorthPanel, BorderLayout.NORTH);

		JPanel CSCPanel = new JPanel();
		CSCPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		mResetButton.addActionListener(this);
		AccessibilityUtil.setAccessibleText(mResetButton, UILocale.getSpeechLabel("3DRotatePaletteReset"));
		mResetButton.setMnemonic(UILocale.getAccessMnemonic("3DRotatePaletteReset"));

		CSCPanel.add(mResetButton);
		centerSouthPanel.add(CSCPanel, BorderLayout.CENTER);

		setGBCFillWeight(gbc,GridBagConstraints.BOTH, 1, 0);
		addUsingGBL(centerPanel, centerSouthPanel, gbc,
			0 , 1, 1, 1, GridBagConstraints.NORTH, null, 0, 0);

		// hide text field for spinning, second dimention of the 3D
		mTextLabels[SPIN].setVisible(false);
		mTextFields[SPIN].setVisible(false);
	}

	/**
	 * Only the checkbox item listeners are attached and detached here, so loadView can set
	 * checkbox states without running itemStateChanged.
	 */
	private void addDynaListeners()
	{
		for(int i=0; i< mCheckBoxs.length; i++)
			mCheckBoxs[i].addItemListener(this);
	}

	private void removeDynaListeners()
	{
		for(int i=0; i< mCheckBoxs.length; i++)
			mCheckBoxs[i].removeItemListener(this);
	}

	/**
	 * The preview rebuilds and renders the visualization on every paint, so repaint() is enough to
	 * reflect new slider positions.
	 */
	private void buildPreviewPanel() {
		m3DPreview = new JPanel()
		{
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				// Copies the current slider values into mVisSpec before rendering.
				updateSampleSpec();

				Graphics2D g2 = (Graphics2D) g;
				try
				{
					Visualization viz = VisualizationFactory.getInstance().makeVisualization(mVisSpec);
					// Renders at the panel's current size and draws the image at the top-left
					// corner; rendering errors are traced and leave only the white background.
					viz.setOutputSize(getWidth(),getHeight());

					viz.setRenderingHints(BaseImageWriter.getRendingHints());
					g2.drawImage(viz.makeImage(),0,0,null);
				}
				catch (Exception e)
				{
					CETracer.printStackTrace(e, MyEditor.debug);
				}
			}
		};
		m3DPreview.setBorder( BorderFactory.createLoweredBevelBorder());
		m3DPreview.setBackground(Color.white);
	}

	/**
	 * Maps sliders onto the transform: horizontal to phi, vertical to theta, zeta fixed at 0, and
	 * distance converted through the model before use.
	 */
	private void updateSampleSpec()
	{
		ThreeDRotatePaletteModel threedmodel = (ThreeDRotatePaletteModel) paletteModel;
		String phi = String.valueOf(mSliders[HORIZONTAL].getValue());
		String theta = String.valueOf(mSliders[VERTICAL].getValue());
		String zeta = String.valueOf(0);
		// Distance is passed through the model's convertDistanceToVE instead of being used as the
		// raw 1-to-100 slider value.
		String dist = String.valueOf(threedmodel.convertDistanceToVE(mSliders[DISTANCE].getValue()));

		RectangularCoordinateSpecification cs =
				(RectangularCoordinateSpecification) mVisSpec.getSpecification("rectangularTransform_17");

		// Each string comes from String.valueOf of a number, so all four properties are set on
		// every call.
		if (phi != null && phi.length() > 0)
			cs.setPhi(Double.valueOf(phi));
		if (theta != null && theta.length() > 0)
			cs.setTheta(Double.valueOf(theta));
		if (zeta != null && zeta.length() > 0)
			cs.setZeta(Double.valueOf(zeta));
		if (dist != null && dist.length() > 0)
			cs.setDistance(Double.valueOf(dist));
	}

	/**
	 * Returns "-180" right-aligned for a lower end or "180" left-aligned for an upper end, so each
	 * number sits against its slider.
	 */
	private JLabel createSliderNumLabel(boolean isLower)
	{
		Integer labelNumValue = new Integer(isLower ? LOW_ANGLE : HIGH_ANGLE);
		JLabel sliderNumLabel = new JLabel(labelNumValue.toString());
		sliderNumLabel.setHorizontalAlignment(isLower ? JLabel.RIGHT : JLabel.LEFT);
		return sliderNumLabel;
	}

	/**
	 * Clearing the modified state also clears every dirty bit; setting it leaves the bits as they
	 * are.
	 */
	public void setModifiedState(boolean state)
	{
		super.setModifiedState(state);

		if(!state)
		{
			for(int i=0; i< mADDirtyBits.length; i++)
				mADDirtyBits[i] = false;
			for(int i=0; i< mVisDirtyBits.length; i++)
				mVisDirtyBits[i] = false;
		}
	}

	/**
	 * Reset path: the model restores its defaults, then loadView copies them back into the
	 * controls.
	 */
	private void setDefaults()
	{
		((ThreeDRotatePaletteModel) paletteModel).setADToDefault();
		loadView();
	}

	/**
	 * Copies model state into the controls: checkbox flags, then each of the four values into both
	 * slider and field.
	 */
	public void loadView()
	{
		// Only checkbox listeners are detached; slider change listeners stay attached, so setValue
		// below runs stateChanged for any slider whose value actually changes.
		removeDynaListeners();
		ThreeDRotatePaletteModel threedmodel = (ThreeDRotatePaletteModel) this.paletteModel;

		for(int i=0; i< mCheckBoxs.length; i++)
			mCheckBoxs[i].setSelected(threedmodel.getVisibleFlag(i));
		for(int i=0; i<=DISTANCE; i++)
		{
			// The model value is truncated to int; for example 45.7 shows as 45 in both slider and
			// field.
			int value = (int)threedmodel.getAdValue(i);
			mSliders[i].setValue(value);
			mTextFields[i].setText(String.valueOf(value));
		}

		//bar case set the low end of vertical slider to zero
		if(!threedmodel.isScatterPlot())
		{
			// For non-scatter charts the vertical slider's lower end becomes 0 instead of -180, on
			// both its end label and its minimum.
			Integer labelNumValue = new Integer(LOW_ANGLE_BAR);
			mVertNumLowEndLabel.setText(labelNumValue.toString());
			mSliders[VERTICAL].setMinimum(LOW_ANGLE_BAR);
		}

		addDynaListeners();
	}

	/**
	 * Marks the palette modified and schedules a repaint, which in turn refreshes the spec from
	 * the sliders.
	 */
	private void refreshPreview()
	{
		setModifiedState(true);
		m3DPreview.repaint();
	}

	/**
	 * Each getter returns the array itself, so callers see later changes to the bits.
	 */
	public boolean[] getADDirtyBits() { return mADDirtyBits; }
	public boolean[] getVisDirtyBits() { return mVisDirtyBits; }

	/**
	 * Values reach the model directly from the listeners, so no data map is built here.
	 */
	public HashMap getNewData()
	{
		return null;
	}

	public boolean isValidPalette() {
		return true;
	}

	/**
	 * Sets the accessible text to the localized speech label, ":" and the control's current value,
	 * taken from the slider value or the field text.
	 */
	private void updateSpeech(JComponent source, int index)
	{
		String speech = UILocale.getSpeechLabel("3DRotatePaletteAD"+index);
		String speechValue = "";
		if(source instanceof JSlider)
		{
			JSlider slider = (JSlider) source;
			speechValue = String.valueOf(slider.getValue());
		}
		else if (source instanceof JTextField)
		{
			JTextField textfield = (JTextField) source;
			speechValue = textfield.getText();
		}
		AccessibilityUtil.setAccessibleText(source, speech+":"+speechValue);
	}

	/**
	 * Translates a checkbox toggle into its index, marks that visibility bit dirty and stores the
	 * new selection in the model.
	 */
	public void itemStateChanged(ItemEvent e) {
		ThreeDRotatePaletteModel threedmodel = (ThreeDRotatePaletteModel) this.paletteModel;
		Object source = e.getSource();

		if(source instanceof JCheckBox)
		{
			JCheckBox cb = (JCheckBox) source;
			int index = whichIndex(cb, false);
			setDirty(index, false);
			threedmodel.setVisibleFlags(cb.isSelected(), index);
		}
	}

	/**
	 * Main update path: for example, dragging the horizontal slider to 90 writes "90" into field
	 * 0, repaints the preview, sets mADDirtyBits[0] and stores 90 as model value 0.
	 */
	public void stateChanged(ChangeEvent e)
	{
		ThreeDRotatePaletteModel threedmodel = (ThreeDRotatePaletteModel) this.paletteModel;
		Object source = e.getSource();

		if(source instanceof JSlider)
		{
			JSlider aSlider = (JSlider) source;
			int sliderValue = aSlider.getValue();
			int index = whichIndex(aSlider, true);
			// when the value of the slider changes, the matching text field is updated too
			mTextFields[index].setText(Integer.toString(sliderValue));
			// Repaints before the model is updated; the preview reads the sliders directly, so it
			// does not depend on the model value.
			refreshPreview();
			setDirty(index, true);
			threedmodel.setADValue(sliderValue,index);
			updateSpeech(aSlider, index);
		}
	}

	/**
	 * Marks one control dirty in the AD array (sliders and fields) or the visibility array
	 * (checkboxes), and always flags the palette modified.
	 */
	private void setDirty(int index, boolean isADSlider)
	{
		if (isADSlider)
			mADDirtyBits[index] = true;
		else
			mVisDirtyBits[index] = true;

		setModifiedState(true);
	}

	/**
	 * Finds a component's position by identity in the slider and field arrays, or in the checkbox
	 * array when isAD is false, returning -1 if none matches.
	 */
	private int whichIndex(JComponent source, boolean isAD)
	{
		int matchingIndex = -1;

		if(isAD) //Used for sliders and text fields
		{
			for (int i=0; i<=DISTANCE; i++)
			{
				if ((source instanceof JSlider   && source == mSliders[i]) ||
						(source instanceof JTextField && source == mTextFields[i]))
				{
					matchingIndex = i;
					break;
				}
			}
		}
		else
			for (int i=0; i< mCheckBoxs.length; i++)
				if (source instanceof JCheckBox && source == mCheckBoxs[i])
				{
					matchingIndex = i;
					break;
				}

		return matchingIndex;
	}

	/**
	 * A committed field value moves its slider; the slider's change event then rewrites the field,
	 * updates the model and repaints.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		Object source = evt.getSource();
		if(source instanceof JTextField) // set the slider 's location
		{
			JTextField aTextField = (JTextField) source;
			int index = whichIndex(aTextField, true);
			if(index != -1)
			{
				// The new value is cast to String and parsed as an integer; for example "45" moves
				// slider index 0 to 45.
				String newValue = (String) evt.getNewValue();
				mSliders[index].setValue(Integer.parseInt(newValue));
				updateSpeech(aTextField, index);
			}
		}
	}

	/**
	 * Only the reset button is registered, so any action event restores the model defaults and
	 * reloads the view.
	 */
	public void actionPerformed(ActionEvent e) {
		// reset button
		setDefaults();
	}
}
