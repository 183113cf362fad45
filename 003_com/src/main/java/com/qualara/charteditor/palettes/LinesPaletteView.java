/*
 * Builds a Swing palette that edits a line's weight, dash style, end cap and color, and keeps a
 * live preview of the result. Each control writes straight into a LinesPaletteModel, sets a dirty
 * flag for its property, marks the palette modified and repaints the sample panel. The sample
 * panel redraws a one-line visualization whose static style object is refilled from the model
 * before every paint. initComponents loads the model back into the controls, so setModel must be
 * called with a LinesPaletteModel first. getNewData turns only the changed properties into stroke
 * attribute strings.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.ColorRadioButton;
import com.qualara.treemodeleditor.palette.ColorWellPanel;
import com.qualara.charteditor.component.FloatComboBox;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.AccessibilityUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.DrawUtil;
import com.qualara.charteditor.util.ResUtil;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;


/**
 * Listens to its own combos for action events and to the color button's "background" property, and
 * supplies help-file mapping through HelpFileMap.
 */
public class LinesPaletteView extends PaletteView implements ActionListener, PropertyChangeListener, HelpFileMap {
	
	/**
	 * Passed in by the constructor; setColorWellPanel places it in the color panel and attaches
	 * colorRadioButton as the swatch it targets.
	 */
	private ColorWellPanel colorWellPanel;
	/**
	 * The button's background is the working line color, and its "background" property changes
	 * drive propertyChange.
	 */
	private ColorRadioButton colorRadioButton = new ColorRadioButton(ColorRadioButton.NORMAL_COLOR_BUTTON);
	private JPanel fLinesPanel = new JPanel();
	private JPanel fColorPanel = new JPanel();
	/**
	 * Holds the preview; it is repainted after every edit so the swatch is redrawn from the
	 * current model.
	 */
	private JPanel fSamplePanel;
	private FloatComboBox fWeightComboBox;
	private JComboBox fStyleComboBox;
	private JComboBox fEndCapsComboBox;
	/**
	 * Shows the color name from colorRadioButton.toString(false) under the swatch.
	 */
	private JLabel fColorValue = new JLabel();
	
	/**
	 * The four dirty flags are set as the user edits, and getNewData emits an entry only for
	 * properties whose flag is set.
	 */
	private boolean mDirtyWidth;
	private boolean mDirtyDash;
	private boolean mDirtyCap;
	private boolean mDirtyColor;
	
    /**
     * Index-aligned with fEndCaps, fSpeechEndCaps and fEndCapsData; getNewData writes the string
     * at the selected combo index.
     */
    public static String[] fApplyEndCapsData = {"round","square","butt"};
    
    /**
     * Preset weights in points; the static block formats each one into the matching slot of
     * fWeights, the list shown by the weight combo.
     */
    public static double[] fDoubles = {.25, .5, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0};
    public static String[] fWeights = new String[fDoubles.length];
    /**
     * Comma-separated dash patterns, index-aligned with the icons in fStyles and with fSpchStyles;
     * entry 0 is null.
     */
    public static String[] fDashes;
    /**
     * ImageIcons for the style combo, built in the static block, one per speech label.
     */
    public static Vector fStyles;
    private LinesPaletteModel fModel = null;

    public static String[] fSpchStyles;
    public static String[] fEndCaps;
    public static String[] fSpeechEndCaps;
    /**
     * Maps an end-cap combo index to the cap type stored in the model.
     */
    public static StrokeCapType[] fEndCapsData;
    
    /**
     * Built per instance, but makeLineSwatch also replaces the static lineStyle, so lineStyle
     * belongs to the most recently built swatch.
     */
    private VisualizationSpecification lineSwatch = makeLineSwatch();
    
    /**
     * Style object inside the swatch's line; updateChartXML copies the model's color, width,
     * dashing and cap into it before each render.
     */
    private static StyleSpecification lineStyle;

    static {
        // Uses a fixed locale so the decimal separator is always a period, for example "0.25".
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        // With this format 1.0 becomes "1" and 2.5 becomes "2.5", because trailing zero fractions
        // are dropped.
        for (int i = 0; i < fDoubles.length; i++) {
            fWeights[i] = format.format(fDoubles[i]);
        }

        // Sixteen entries, matching the sixteen speech labels; the icon loop indexes this array
        // with fSpchStyles.length, so the two lengths must stay equal.
        fDashes = new String[] { null, "3,2", "3,6", "5,5", "8,8", "12,3", "6,3,3,3", "6,3,6", "8,2,4,2", "12,5,3,5",
                                 "15,2,6,2", "10,2,2,2", "8,1,8,7,2,7", "6,2,3,5,2,2", "12,2,2,10,2,2", "12,2,2,2,2,2,2,2" };

        fStyles = new Vector();

        fSpchStyles = new String[] { UILocale.getLabel("SpeechStyel0"),
                                     UILocale.getLabel("SpeechStyel1"),
                                     UILocale.getLabel("SpeechStyel2"),
                                     UILocale.getLabel("SpeechStyel3"),
                                     UILocale.getLabel("SpeechStyel4"),
                                     UILocale.getLabel("SpeechStyel5"),
                                     UILocale.getLabel("SpeechStyel6"),
                                     UILocale.getLabel("SpeechStyel7"),							
                                     UILocale.getLabel("SpeechStyel8"),
                                     UILocale.getLabel("SpeechStyel9"),
                                     UILocale.getLabel("SpeechStyel10"),
                                     UILocale.getLabel("SpeechStyel11"),
                                     UILocale.getLabel("SpeechStyel12"),
                                     UILocale.getLabel("SpeechStyel13"),
                                     UILocale.getLabel("SpeechStyel14"),
                                     UILocale.getLabel("SpeechStyel15")
                                   };
        
        // These three arrays and fApplyEndCapsData share one order: index 0 round, 1 square, 2
        // butt.
        fEndCaps = new String[] { UILocale.getLabel("LineRound"), UILocale.getLabel("LineSquare"),
                                  UILocale.getLabel("LineButted")};
        
        fSpeechEndCaps = new String[] { UILocale.getLabel("SpeechRound"), UILocale.getLabel("SpeechSquare"),
                                        UILocale.getLabel("SpeechButted")};
        fEndCapsData = new StrokeCapType[] {StrokeCapType.ROUND, StrokeCapType.SQUARE, StrokeCapType.BUTT};
        
        // Each style icon carries its dash pattern as description and speaks its accessible name
        for (int i = 1; i <= fSpchStyles.length; i++) {
        	// Copied into a final local so the anonymous icon class can read it; icon i uses image
        	// "LineStyle" + i and dash pattern fDashes[i - 1].
        	final int indx = i - 1;
        	// The icon description carries the dash string, which actionPerformed converts to
        	// lengths and getNewData returns as-is.
        	ImageIcon icon = new ImageIcon(ResUtil.getImageResource("LineStyle" + i + ".gif"),fDashes[i - 1]){
        		// String concatenation in the accessible text, for example "label" +
        		// getSelectedItem(), picks up this speech label instead of the image path.
        		public String toString(){
        			return fSpchStyles[indx];
        		}
        	};
        	fStyles.add(icon);
        }
    }
    
    /**
     * Describes a chart holding one horizontal line from (0,1) to (10,1) in a 300 by 30 pixel
     * graph, fed by embedded data columns named "1" and "2".
     */
    private static VisualizationSpecification makeLineSwatch(){

    	VisualizationSpecification swatch = new VisualizationSpecification();
		double[] xValues = new double[] { 0,10 };
		double[] yValues = new double[] { 1,1 };
		// Column 0 holds the x values and column 1 the y values; the names array gives them the
		// variable names "1" and "2" that are bound below.
		double[][] data = new double[][] { xValues, yValues };
		String[] names = new String[] { "1", "2" };
		EmbeddedSourceSpecification embeddedSource = new EmbeddedSourceSpecification(names, data);
		SourceVariableSpecification xVariable = new SourceVariableSpecification("1", embeddedSource, false);
		SourceVariableSpecification yVariable = new SourceVariableSpecification("2", embeddedSource, false);

		GraphSpecification graph = new GraphSpecification();
		graph.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length((float)0,UnitType.PX)));
		graph.addLocation(new LocationSpecification(LocationPartType.TOP, new Length((float)0,UnitType.PX)));
		graph.addLocation(new LocationSpecification(LocationPartType.WIDTH, new Length((float)300,UnitType.PX)));
		graph.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length((float)30,UnitType.PX)));
		// Two dimensions, x and y; each gets a 5 percent margin at both ends below.
		CoordinatesSpecification coordinates = new CoordinatesSpecification(2, false);
		graph.addCoordinates(coordinates);
        coordinates.getDimensionSpecifications()[0].setUpperMargin(new Length(5,UnitType.PERCENT));
        coordinates.getDimensionSpecifications()[0].setLowerMargin(new Length(5,UnitType.PERCENT));
        coordinates.getDimensionSpecifications()[1].setUpperMargin(new Length(5,UnitType.PERCENT));
        coordinates.getDimensionSpecifications()[1].setLowerMargin(new Length(5,UnitType.PERCENT));
        
		
		
		
		LineSpecification line = new LineSpecification();
		graph.addElement(line);
		// Assigning the static field here is what lets updateChartXML restyle the line later; the
		// cast relies on StyleSpecification implementing LineStyle.
		lineStyle = new StyleSpecification();
		line.setStyle((LineStyle)lineStyle);
		line.setX(xVariable);
		line.setY(yVariable);
		
		swatch.addFrame(graph);
    	
    	return swatch;
    }

    /**
     * Exceptions while building the controls are logged through CETracer and not rethrown.
     */
    public LinesPaletteView(int tab, ActionListener view, ColorWellPanel wellPanel) {
        super(tab,view);
        colorWellPanel = wellPanel;
        try {
            jbInit();
        }
        catch (Exception ex) {
        	CETracer.printStackTrace(ex, MyEditor.debug);
        }

    }

    private void jbInit() throws Exception {
        // All three panels must exist before they are laid out, and the combos must exist before
        // addListeners and setComponentNames run.
        buildSamplePanel();
        buildLinesPanel();
        buildColorPanel();
        JPanel pan = new JPanel();
        pan.setLayout(new GridBagLayout());
        GridBagConstraints con = new GridBagConstraints();
        con.fill = GridBagConstraints.HORIZONTAL;
        // Stacks the sample, lines and color panels in rows 0, 1 and 2 of a single column.
        addUsingGBL(pan, fSamplePanel, con, 0, 0, 1, 1, GridBagConstraints.CENTER, null);
        addUsingGBL(pan, fLinesPanel, con, 0, 1, 1, 1, GridBagConstraints.CENTER, null);
        addUsingGBL(pan, fColorPanel, con, 0, 2, 1, 1, GridBagConstraints.CENTER, null);

        add(pan);

        AccessibilityUtil.setAccessibleText(this, UILocale.getLabel("SpeechLinePaletteTab"));
        
        addListeners();
        setComponentNames();
    }

    /**
     * fModel changes only when the new model is a LinesPaletteModel; otherwise it keeps its
     * previous value, which starts as null.
     */
    public void setModel(PaletteModel model) {
        super.setModel(model);
        if (paletteModel != null && paletteModel instanceof LinesPaletteModel) {
            fModel = (LinesPaletteModel)paletteModel;
        }
    }

    /**
     * Copies the model into every control: color well, end cap, weight, color swatch and dash
     * style, in that order.
     */
    public void initComponents() {
        refresh();
        int index = -1;
        StrokeCapType capType = fModel.getStrokeCap();
        for (int i = 0; i < fEndCapsData.length; i++) {
            if (fEndCapsData[i].equals(capType)) {
                index = i;
                break;
            }
        }
        // An unmatched cap adds a blank fourth entry and selects it; the item-count check keeps
        // repeated calls from adding a second blank, and actionPerformed ignores index 3.
        if (index >= 0) {
            fEndCapsComboBox.setSelectedIndex(index);
            AccessibilityUtil.setAccessibleText(fEndCapsComboBox, fSpeechEndCaps[index]);
        }
        else if (fEndCapsComboBox.getItemCount() == 3) {
            fEndCapsComboBox.addItem("");
            index = fEndCapsData.length;
            fEndCapsComboBox.setSelectedIndex(index);
            AccessibilityUtil.setAccessibleText(fEndCapsComboBox, "");
        }

        Length lp = fModel.getStrokeWidth();
        if (lp != null) {
            float pt = lp.getValue();
            // The weight is shown as Float.toString of its value, so 0.25 pt shows as "0.25".
            fWeightComboBox.setSelectedString(Float.toString(pt));
        }

        Color color = fModel.getColor();
        if (color != null) {
            // An alpha of 0 is treated as transparent; any other color is copied onto the button's
            // background.
            if (color.getAlpha() == 0) {
                colorRadioButton.setTransparent(true, null);
            }
            else {
                colorRadioButton.setBackground(fModel.getColor());
                colorRadioButton.setTransparent(false, null);
            }
        }
        // Must run before updateColorLabel and initColorWellPanel, since both act only when the
        // color button is enabled.
        checkImmutables();
        updateColorLabel(false);
        initColorWellPanel();

        // Compares each preset, turned into a Length array, with the model's dashing element by
        // element with Arrays.equals.
        index = -1;
        for (int i = 0; i < fDashes.length; i++) {
            if (Arrays.equals(Length.makeLengthArray(fDashes[i]), fModel.getDashing())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            fStyleComboBox.setSelectedIndex(index);
        }
        else {
            // No preset matched, so a placeholder icon with an empty description goes in at index
            // fDashes.length (16) and is selected; actionPerformed skips that index and the popup
            // override removes it.
            fStyleComboBox.addItem(new ImageIcon(ResUtil.getImageResource("LineStyle0.gif"),""));
            fStyleComboBox.setSelectedIndex(fDashes.length);
        }
    }
    /**
     * Reads the model's immutables bit mask: bit 1 disables the color button, 8 the style combo
     * and 0x80 the weight combo; the end-cap combo is never disabled here.
     */
    private void checkImmutables() {
        boolean enableColor = true;
        boolean enableStyle = true;
        boolean enableWeight = true;
        int immutables = fModel.getImmutables();
        if ((immutables & 1) != 0) {
            enableColor = false;
        }
        if ((immutables & 8) != 0) {
        	enableStyle  = false;
        }
        if ((immutables & 0x80) != 0) {
            enableWeight  = false;
        }
        colorRadioButton.setEnabled(enableColor);
        fStyleComboBox.setEnabled(enableStyle);
        fWeightComboBox.setEnabled(enableWeight);
        // A disabled weight combo is also made non-editable so its text field can't be typed into.
        if (!enableWeight) {
            fWeightComboBox.setEditable(false);
        }
    }

    /**
     * Uses absolute layout, with the 300 by 38 preview placed at (13,18) inside the titled border.
     */
    private void buildSamplePanel() {
        fSamplePanel = new JPanel();
        fSamplePanel.setLayout(null);
        
        JPanel samplePanel = new JPanel() {
        	// Each paint refreshes lineStyle from the model, builds a fresh visualization from
        	// lineSwatch and renders it at 300 by 30 into this panel's graphics.
        	protected void paintComponent(Graphics g) {
        		super.paintComponent(g);
        		Graphics2D g2 = (Graphics2D)g;
        		updateChartXML();
				try {
					Visualization visualization = VisualizationFactory.getInstance().makeVisualization(lineSwatch);
					visualization.setOutputSize(300, 30);
					setRenderingHints(g2);
					visualization.runProcessor(new Graphics2DProcessor(g2));
				} 
		catch (Exception exception) {
			CETracer.printStackTrace(exception, MyEditor.debug);
		}

        	}
        };
        
        
        samplePanel.setBounds(13, 18, 300, 38);
        fSamplePanel.add(samplePanel);
        
        
        fSamplePanel.setPreferredSize(new Dimension(320, 60));
        fSamplePanel.setMinimumSize(new Dimension(320, 60));
        fSamplePanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("LineSample")));
       
    }

    private void buildLinesPanel() {
        JLabel weightL = new JLabel(" " + UILocale.getLabel("LineWeight"));
        fWeightComboBox = new FloatComboBox(fWeights,.001,20.0,-1,true,applyListener)
        {
            // When disabled, paints a control-colored cover over the children and a lock icon at
            // (2,2).
            protected void paintChildren(Graphics g) {
                super.paintChildren(g);
                if(!this.isEnabled()){

                    ImageIcon aImage = new ImageIcon(UILocale.getImageURL("LOCK"));
                    Rectangle aRect = new Rectangle(this.getSize());
                    DrawUtil.fillRect(g,SystemColor.control, aRect);
                    aRect.setSize(aImage.getIconWidth(),aImage.getIconHeight());
                    aRect.setLocation(2,2);
                    DrawUtil.fillImage(g, aImage, aRect,null);

                }
	    }
	};

        fWeightComboBox.setLightWeightPopupEnabled(true);
        fWeightComboBox.setEditable(true);
        fWeightComboBox.setPreferredSize(new Dimension(50, 20));
        // The accessible text is built from the currently selected weight string and is refreshed
        // in actionPerformed.
        AccessibilityUtil.makeEditableComboAccessible(fWeightComboBox, weightL, "LineWeight");
        AccessibilityUtil.setAccessibleText(fWeightComboBox, MessageFormat.format(
            UILocale.getLabel("SpeechLineWeight"),
            new Object[]{ fWeightComboBox.getSelectedString() } ));

        JLabel styleL = new JLabel(UILocale.getLabel("LineStyle"));
        fStyleComboBox = new JComboBox(fStyles)
        {
        	// Drop the placeholder entry added for an unmatched dash pattern before showing the list
        	public void firePopupMenuWillBecomeVisible(){
        		// Removes every entry at index 16 or above, which is the placeholder from
        		// initComponents.
        		while (getItemCount() > fDashes.length) {
        			removeItemAt(fDashes.length);
        		}
        		super.firePopupMenuWillBecomeVisible();
        	}
        	
        	// Same disabled look as the weight combo: control-colored fill plus a lock icon at
        	// (2,2).
        	protected void paintComponent(Graphics g) {
        		super.paintComponent(g);
        		if (!this.isEnabled()) {
        			ImageIcon aImage = new ImageIcon(UILocale.getImageURL("LOCK"));
        			Rectangle aRect = new Rectangle(this.getSize());
        			DrawUtil.fillRect(g,SystemColor.control, aRect);
        			aRect.setSize(aImage.getIconWidth(),aImage.getIconHeight());
        			aRect.setLocation(2,2);
        			DrawUtil.fillImage(g, aImage, aRect,null);
        		}

        	}
        };
        fStyleComboBox.setLightWeightPopupEnabled(true);
        fStyleComboBox.setPreferredSize(new Dimension(150, 20));
        AccessibilityUtil.makeComponentAccessible(fStyleComboBox, styleL, "LineStyle");
        // getSelectedItem is an icon whose toString gives its speech label, so the spoken text
        // names the style.
        AccessibilityUtil.setAccessibleText(fStyleComboBox, UILocale.getLabel("SpeechLineStyle") + fStyleComboBox.getSelectedItem());
        
        
        JLabel capL = new JLabel(UILocale.getLabel("LineEndCaps"));

        fEndCapsComboBox = new JComboBox(fEndCaps)
        {
        	
        	// Drop the blank entry added for an unmatched cap type before showing the list
        	public void firePopupMenuWillBecomeVisible(){
        		// Removes every entry at index 3 or above, which is the blank added by
        		// initComponents.
        		while (getItemCount() > fEndCapsData.length) {
        			removeItemAt(fEndCapsData.length);
        		}
        		super.firePopupMenuWillBecomeVisible();
        	}
        	
        };
        fEndCapsComboBox.setLightWeightPopupEnabled(true);
        AccessibilityUtil.makeComponentAccessible(fEndCapsComboBox, capL, "LineEndCaps");
        

        // Two rows: labels in row 0 and the matching combos in row 1, in the columns weight,
        // style, end caps.
        fLinesPanel.setLayout(new GridBagLayout());
        fLinesPanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("LineLines")));
        GridBagConstraints con = new GridBagConstraints();
        int row = 0;
        addUsingGBL(fLinesPanel, weightL, con, 0, row, 1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 10, 2, 0));
        addUsingGBL(fLinesPanel, styleL, con, 1, row, 1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 10, 2, 0));
        addUsingGBL(fLinesPanel, capL, con, 2, row, 1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 10, 2, 0));
        row++;
        addUsingGBL(fLinesPanel, fWeightComboBox, con, 0, row, 1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 10, 2, 0));
        addUsingGBL(fLinesPanel, fStyleComboBox, con, 1, row, 1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 10, 2, 0));
        addUsingGBL(fLinesPanel, fEndCapsComboBox, con, 2, row, 1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 10, 2, 10), 3, 0);
    }

    /**
     * An inner panel holds the color button, its label and, spanning both columns beneath, the
     * color name; setColorWellPanel then adds the well to column 1.
     */
    private void buildColorPanel() {
        fColorPanel.setLayout(new GridBagLayout());
        fColorPanel.setBorder(BorderFactory.createTitledBorder(UILocale.getLabel("LineColor")));

        JPanel label = new JPanel();
        label.setLayout(new GridBagLayout());
        
        
        GridBagConstraints con = new GridBagConstraints();
        JLabel colorName = new JLabel(UILocale.getLabel("LineLine"));
        addUsingGBL(label, colorRadioButton, con, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 5));
        addUsingGBL(label, colorName, con, 1, 0, 1, 1, GridBagConstraints.NORTHWEST, null);
        addUsingGBL(label, fColorValue, con, 0, 1, 2, 1, GridBagConstraints.NORTHWEST, null);



        con.weightx = 1.0;
        con.weighty = 1.0;
        addUsingGBL(fColorPanel, label, con, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, new Insets(5, 10, 0, 0));
        
        setColorWellPanel();
        
        AccessibilityUtil.makeComponentAccessible(colorRadioButton, colorName, "LineLine");
        AccessibilityUtil.setAccessibleText(colorRadioButton, UILocale.getLabel("SpeechFillColorSwatch") + colorRadioButton.toString(true));
        // Only changes to the "background" property reach propertyChange.
        colorRadioButton.addPropertyChangeListener("background", this);
    }

    /**
     * Overridden with an empty body, so listeners registered on the palette through this
     * one-argument method are dropped; the two-argument call on the color button is a different
     * method and is unaffected.
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
    }

    /**
     * Keys are SVG-style stroke attribute names and values are strings; with nothing dirty the map
     * is empty.
     */
    public HashMap getNewData() {
        HashMap map = new HashMap();

        if (mDirtyWidth) {
	    // For example a selected weight of "1.5" becomes "1.5pt".
	    String size = fWeightComboBox.getSelectedString()+"pt";
	    map.put("stroke-width", size);
        }

        if (mDirtyDash) {
	    // The value is the selected icon's dash string, so the first preset puts a null value
	    // under this key.
	    String stroke = ((ImageIcon)fStyleComboBox.getSelectedItem()).getDescription();
	    map.put("stroke-dasharray", stroke);
        }

        if (mDirtyCap) {
	    int index = fEndCapsComboBox.getSelectedIndex();
	    // Indexes outside 0 to 2, such as the blank entry 3 or -1, add no cap entry.
	    if (index >= 0 && index <= 2) {
	    	String cap = fApplyEndCapsData[index];
		map.put("stroke-linecap", cap);
	    }
        }

        if (mDirtyColor) {
	    String value = null;
	    String color = null;
	    // Transparency wins over the RGB value; otherwise the color is written as "#" followed by
	    // DrawUtil.hex of red, green and blue, and alpha is not included.
	    if (getColorButton().isTransparent()) {
		value = "transparent";
	    }
	    else {
		value = "#" + DrawUtil.hex(colorRadioButton.getBackground().getRed()) +
		            DrawUtil.hex(colorRadioButton.getBackground().getGreen()) +
		            DrawUtil.hex(colorRadioButton.getBackground().getBlue());
            }
	    map.put("stroke", value);
        }

        return map;
         
    }

    public boolean isValidPalette() {
        return true;
    }

    /**
     * Finds the combo that fired, pushes its value into the model and updates its spoken text; any
     * accepted change marks the palette modified and repaints the preview.
     */
    public void actionPerformed(ActionEvent e) {
		boolean enableApply = false;
        Object source = e.getSource();
        if (fModel != null) {
			if (source == fWeightComboBox) {
				String wt = fWeightComboBox.getSelectedString();
				// Float.parseFloat throws NumberFormatException if the combo text isn't a number.
				fModel.setStrokeWidth(new Length(Float.parseFloat(wt), UnitType.PT));
				AccessibilityUtil.setAccessibleText(fWeightComboBox, MessageFormat.format(
				    UILocale.getLabel("SpeechLineWeight"),
				    new Object[]{ fWeightComboBox.getSelectedString() } ));
				mDirtyWidth = true;
				enableApply = true;
			}
			// Indexes of 16 and above belong to the placeholder icon, which has no dash pattern to
			// apply.
			if (source == fStyleComboBox && fStyleComboBox.getSelectedIndex() < fDashes.length) {
				String style = 
					((ImageIcon)((JComboBox)source).getSelectedItem()).getDescription();
				fModel.setDashing(toLengthArray(style));
				AccessibilityUtil.setAccessibleText(fStyleComboBox, UILocale.getLabel("SpeechLineStyle") + fStyleComboBox.getSelectedItem());
				mDirtyDash = true;
				enableApply = true;
			}
		   
			if (source == fEndCapsComboBox) {
				int index = fEndCapsComboBox.getSelectedIndex();
				if (index >= 0 && index <= 2) {
					fModel.setStrokeCap(fEndCapsData[index]);
					AccessibilityUtil.setAccessibleText(fEndCapsComboBox, fSpeechEndCaps[index]);
					mDirtyCap = true;
					enableApply = true;
				}
			}
			if (enableApply) {
				setModifiedState(true);
				fSamplePanel.repaint();
			}
        }
    }

    /**
     * Returns null for null or "none"; otherwise splits on commas, so "6,3,3,3" yields four Length
     * objects built from "6", "3", "3" and "3".
     */
    private Length[] toLengthArray(String dash) {
        if (dash == null) {
            return null;
        }
        if (dash.equals("none")) {
        	return null;
        }
        StringTokenizer st = new StringTokenizer(dash, ",");
        Length[] lengths = new Length[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            lengths[i++] = new Length(st.nextToken());
        }
        return lengths;
    }

    /**
     * Fired when the color button's background changes, usually from the color well, and treated
     * as a user color change.
     */
    public void propertyChange(PropertyChangeEvent e) {
             updateColorLabel(true);

        setModifiedState(true);
        fSamplePanel.repaint();
    }

    /**
     * Does nothing while the color button is disabled; otherwise it shows the color name, stores
     * the color in the model and sets transparency from that name.
     */
    private void updateColorLabel(boolean setDirty) {
        if (colorRadioButton.isEnabled()) {
			String colorName = colorRadioButton.toString(false);
			fColorValue.setText(colorName);
			// initComponents passes false so that loading a color doesn't set the color flag;
			// propertyChange passes true.
			if (setDirty) {
				mDirtyColor = true;
			}
			fModel.setColor(colorRadioButton.getBackground());
			if ("Transparent".equals(colorName)) {
				colorRadioButton.setTransparent(true, null);
			}
			else {
				colorRadioButton.setTransparent(false, null);
			}
			AccessibilityUtil.setAccessibleText(colorRadioButton, UILocale.getLabel("SpeechFillColorSwatch") + colorRadioButton.toString(true));
		}
	}

    /**
     * Selects the well's entry with the fixed index 2 for a transparent color, otherwise the entry
     * matching the button's background.
     */
    private void initColorWellPanel() {
        if (colorRadioButton.isEnabled()) {
			if ("Transparent".equals(colorRadioButton.toString(false))) {
				colorWellPanel.setSelected(2);
			}
			else {
				colorWellPanel.setSelected(colorRadioButton.getBackground());
			}
		}
	}

    /**
     * Re-adds the well to this palette's color panel and reselects its entry, because a Swing
     * component has one parent and an add moves it from any container it was in.
     */
    public void refresh() {
        setColorWellPanel();
        initColorWellPanel();
    }

    private void setColorWellPanel() {
        GridBagConstraints con = new GridBagConstraints();
        addUsingGBL(fColorPanel, colorWellPanel, con, 1, 0, 1, 1, GridBagConstraints.NORTHWEST,
                new Insets(0, 0, 0, 10));
        colorWellPanel.attachTargetSwatchButton(colorRadioButton);
    }

    /**
     * Calls enableApply only when the palette becomes modified; clearing the state leaves the
     * apply control alone.
     */
    public void setModifiedState( boolean isModified ) {
        super.setModifiedState(isModified);
        if  (isModified) {
            enableApply();
        }
    }

    public ColorRadioButton getColorButton() {
        return colorRadioButton;
    }

    /**
     * This is what connects the model to the preview: the swatch's line reads its style from
     * lineStyle when rendered.
     */
    private void updateChartXML(){
    	lineStyle.setColor(fModel.getColor());
    	lineStyle.setStrokeWidth(fModel.getStrokeWidth());
    	lineStyle.setStrokeDashing(fModel.getDashing());
    	lineStyle.setStrokeCap(fModel.getStrokeCap());
    }
    
    /**
     * Registered after the combos exist and after construction-time selection, so only later
     * selections reach actionPerformed.
     */
    private void addListeners(){
    	fWeightComboBox.addActionListener(this);
        fStyleComboBox.addActionListener(this);
        fEndCapsComboBox.addActionListener(this);
        addComboboxKeyListener();        
    }
    
    /**
     * Parses the editor text on every key release so the model and preview follow typing; an empty
     * or non-numeric text makes Float.parseFloat throw.
     */
    private void addComboboxKeyListener(){  	    	
    	final Component weightEditor = fWeightComboBox.getEditor().getEditorComponent();
    	weightEditor.addKeyListener(new KeyAdapter() {
    		public void keyReleased(KeyEvent evt) {
    			Object source = evt.getSource();
    			boolean enableApply = false;
    			if (source == weightEditor) {
    				fModel.setStrokeWidth(new Length(Float.parseFloat(fWeightComboBox.getText()), UnitType.PT));
    				enableApply = true;
    			}

    			// On Enter the model is still updated, but the modified state and repaint are left
    			// to the combo's own action event, which actionPerformed handles.
    			if (enableApply && evt.getKeyChar() != '\n') {    
    				setModifiedState(true);
    				fSamplePanel.repaint();
    			}
    		}
    	});
    }
    /**
     * Gives the controls and the shared well fixed names so they can be found with
     * Component.getName.
     */
    private void setComponentNames(){
    	fWeightComboBox.setName("weightCombobox");
    	fStyleComboBox.setName("styleCombobox");
    	fEndCapsComboBox.setName("endCapsCombobox");
    	colorWellPanel.setName("colorWell");
    	colorRadioButton.setName("colorRadioButton");
    }
    
    
}
