package com.qualara.treemodeleditor.palette;

import com.qualara.charteditor.component.WindowsButtonGroup;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.treemodeleditor.AccessibilityUtil;
import com.qualara.treemodeleditor.TreeEditor;
import com.qualara.treemodeleditor.TreeViewUtil;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Represents the Text panel of the Tree Model Editor Text Palette.
 *
 */
public class TextTab extends JPanel implements PropertyChangeListener {

	// Constants that are the contents of the font point size listboxes
	static final String[] TEXT_SIZES = { "8", "9", "10", "11", "12", "14",
			"16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };

	// we use these to label the style list of the font listbox
	private static final String[] STYLE_STRS = {
			TreeResUtil.getString("TextPaletteNormal"),
			TreeResUtil.getString("TextPaletteBold"),
			TreeResUtil.getString("TextPaletteItalics"),
			TreeResUtil.getString("TextPaletteBoldItalics"),
			""
	};

	// keeps track if the user changed the font face
	private static final int FONT_FACE_POS = 0;
	private static final int FONT_SIZE_POS = 1;
	// if the user changes the font style
	private static final int FONT_STYLE_POS = 2;


	// if the user changes the text color
	private static final int INSIDE_TEXT_POS = 3;
	private static final int OUTSIDE_TEXT_POS = 4;
	private static final int NUM_ATTRS = 5;			// number of attributes in array

	private static final int NODE_TEXT_SWATCH = 0;	// index to the color wells
	private static final int BRANCH_TEXT_SWATCH = 1;

	private static final int NUM_SWATCHES = 2;

	private TreeEditor mEditor = null;

	// Main panel
	private JPanel mMainPanel = new JPanel();

	// Font panel and combo boxes within
	private JPanel mFontPanel = new JPanel();
	private JComboBox mFontComboBox = new JComboBox();
	private JComboBox mSizeComboBox = new JComboBox(TEXT_SIZES);
	private JComboBox mStyleComboBox = new JComboBox(STYLE_STRS);

	private boolean mListenersAdded = false;
	private boolean[] mDirtyBits = new boolean[NUM_ATTRS];
	private MyItemListener myItemListener = new MyItemListener(); // Text Palette UI listener

	private ColorWellPanel mColorWellPanel = null; // color well panel for colors on the right side of the palette
	private WindowsButtonGroup mColorSwatchGroup = new WindowsButtonGroup();
	private JPanel mCenterPanel = new JPanel();
	private ColorRadioButton[] mColorSwatchButtons = new ColorRadioButton[NUM_SWATCHES];	// buttons that
																							// hold the current
																							// selected
																							// color
																							// "picks"
	private JLabel[] mColorSwatchLabels = new JLabel[NUM_SWATCHES];
	private int mActiveColorType = NODE_TEXT_SWATCH;

	/**
	 * Constructs a new Text Palette Panel.
	 *
	 * @param editor The tree editor instance
	 * @param colorWellPanel The color panel to be used by the Text panel
	 */
	public TextTab(TreeEditor editor, ColorWellPanel colorWellPanel) {
		mEditor = editor;
		mColorWellPanel = colorWellPanel;

		buildFontPanel();
		buildCenterPanel();

		// initialize dirty bit array
		Arrays.fill(mDirtyBits, false);

		mMainPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		TreeViewUtil.addUsingGBL(mMainPanel, mCenterPanel, c, 0, 0, 1, 1, GridBagConstraints.NORTHWEST,
				new Insets(0, 0, 0, 0));
		TreeViewUtil.addUsingGBL(mMainPanel, mFontPanel, c, 0, 1, 1, 1, GridBagConstraints.NORTHWEST,
				new Insets(0, 10, 10, 10));

		add(mMainPanel);

		// Listeners are attached last, so building and laying out the controls does not set any
		// dirty bits.
		addListeners();
	}

	private void buildCenterPanel() {
		// ordering of colorSwatchLabels *must* match those of colorSwatchButtons
		final String[] swatchLabels = new String[] {
			TreeResUtil.getString("TextPaletteNodes"),
			TreeResUtil.getString("TextPaletteLinks")
		};

		mCenterPanel.setLayout(new GridBagLayout());

		JPanel colorSwatches = new JPanel();
		GridBagConstraints g = new GridBagConstraints();

		// create enough swatch buttons and add them to the button group
		mColorSwatchGroup.wantAllFocusable(true);
		for (int i = 0; i < mColorSwatchButtons.length; ++i) {
			// Swatch buttons and labels share indices with NODE_TEXT_SWATCH and
			// BRANCH_TEXT_SWATCH.
			mColorSwatchButtons[i] = new ColorRadioButton(3);
			mColorSwatchLabels[i] = new JLabel(swatchLabels[i]);
			mColorSwatchGroup.add(mColorSwatchButtons[i]);
		}

		colorSwatches.setLayout(new GridBagLayout());

		TreeViewUtil.addUsingGBL(colorSwatches, mColorSwatchButtons[0], g, 0, 0, 1,
				1, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0));
		TreeViewUtil.addUsingGBL(colorSwatches, mColorSwatchLabels[0], g, 1, 0, 1,
				1, GridBagConstraints.NORTHWEST, new Insets(0, 10, 0, 10));

		TreeViewUtil.addUsingGBL(colorSwatches, mColorSwatchButtons[1], g, 0, 1, 1,
				1, GridBagConstraints.NORTHWEST, new Insets(10, 0, 0, 0));
		TreeViewUtil.addUsingGBL(colorSwatches, mColorSwatchLabels[1], g, 1, 1, 1,
				1, GridBagConstraints.NORTHWEST, new Insets(10, 10, 0, 10));

		TreeViewUtil.addUsingGBL(mCenterPanel, colorSwatches, g, 0, 0, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(20, 10, 0, 10));

		AccessibilityUtil.makeComponentAccessible(mColorSwatchButtons[0], mColorSwatchLabels[0], "ColorPaletteBorderPrompt");
		AccessibilityUtil.makeComponentAccessible(mColorSwatchButtons[1], mColorSwatchLabels[1], "ColorPaletteBranchPrompt");

		// Add color well panel
		TreeViewUtil.addUsingGBL(mCenterPanel, mColorWellPanel, g, 1, 0, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(20, 43, 10, 10));
	}


	private void buildFontPanel() {
		mFontPanel.setLayout(new GridBagLayout());
		JLabel fontLbl = new JLabel(TreeResUtil.getString("TextPaletteFont"));
		JLabel sizeLbl = new JLabel(TreeResUtil.getString("TextPaletteSize"));
		JLabel styleLbl = new JLabel(TreeResUtil.getString("TextPaletteStyle"));
		String[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(mEditor.getDisplayData().getOutputLocale());
		mFontComboBox.setPreferredSize(new Dimension(160, 23));
		for (int i = 0; i < fontList.length; i++) {
			mFontComboBox.addItem(fontList[i]);
		}
		mFontComboBox.setEditable(true);
		mSizeComboBox.setPreferredSize(new Dimension(40, 23)); // 23 is the height of a text field
		mSizeComboBox.setEditable(true);
		mStyleComboBox.setEditable(false);

		GridBagConstraints c = new GridBagConstraints();
		TreeViewUtil.addUsingGBL(mFontPanel, fontLbl, c, 0, 0, 2, 1,
				GridBagConstraints.NORTHWEST, new Insets(0, 3, 3, 0));
		TreeViewUtil.addUsingGBL(mFontPanel, sizeLbl, c, 2, 0, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(0, 3, 3, 0));
		TreeViewUtil.addUsingGBL(mFontPanel, styleLbl, c, 3, 0, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(0, 3, 3, 0));
		TreeViewUtil.addUsingGBL(mFontPanel, mFontComboBox, c, 0, 1, 2, 1,
				GridBagConstraints.NORTHWEST, new Insets(0, 3, 3, 0),
				8, 0);
		TreeViewUtil.addUsingGBL(mFontPanel, mSizeComboBox, c, 2, 1, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(0, 3, 3, 0));
		TreeViewUtil.addUsingGBL(mFontPanel, mStyleComboBox, c, 3, 1, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(0, 3, 3, 3),
				3, 0);

		AccessibilityUtil.makeEditableComboAccessible(mFontComboBox, fontLbl, "TextPaletteFont");
		AccessibilityUtil.makeEditableComboAccessible(mSizeComboBox, sizeLbl, "TextPaletteSize");
		AccessibilityUtil.makeComponentAccessible(mStyleComboBox, styleLbl, "TextPaletteStyle");
	}

	/**
	 * Invoked when changes to the text attributes have occurred. The external
	 * representation is immediately updated to reflect the modified text
	 * attributes.
	 *
	 * @param mask - attribute change mask bits
	 */
	public void notifyAttrChange(int mask)
	{
		// Listeners are detached while controls are set from the settings so that these changes do
		// not mark the tab dirty. They are reattached only if they were attached on entry.
		boolean hadListeners = mListenersAdded;
		if (hadListeners) {
			removeListeners();
		}

		if ((mask & 0x10) != 0) {
			// Mask bits: 0x10 is font face, 0x20 is font size, 1 is the interior node text color
			// and 2 is the exterior text color. getModFlags builds the same bits from the dirty
			// array.
			String tempFontName = mEditor.getModelRenderer().getTreeDisplaySettings().getFont().getFamily();
			mFontComboBox.setSelectedItem(tempFontName);

			// Update status for speech text.
			AccessibilityUtil.setAccessibleText(mFontComboBox, TreeResUtil.getSpeechLabel("TextSpeechFont") + mFontComboBox.getSelectedItem().toString());

			mDirtyBits[FONT_FACE_POS] = false;
		}
		if ((mask & 0x20) != 0) {
			int fontSize = mEditor.getModelRenderer().getTreeDisplaySettings().getFont().getSize();

			mSizeComboBox.setSelectedItem(String.valueOf(fontSize));

			// Update status for speech text.
			AccessibilityUtil.setAccessibleText(mSizeComboBox, TreeResUtil.getSpeechLabel("TextSpeechSize") + mSizeComboBox.getSelectedItem().toString());

			mDirtyBits[FONT_SIZE_POS] = false;
		}

		if ((mask & 1) != 0) {
			Color insideTextColor = mEditor.getModelRenderer().getTreeDisplaySettings().getInteriorNodeTextColor();

			mColorSwatchButtons[NODE_TEXT_SWATCH].setBackground(insideTextColor);

			// Update status for speech text.
			String speechString = TreeResUtil.getSpeechLabel("TextPaletteNodes");;
			speechString += " " + mColorSwatchButtons[NODE_TEXT_SWATCH].toString(true);
			AccessibilityUtil.setAccessibleText(mColorSwatchButtons[NODE_TEXT_SWATCH], speechString);

			if (mActiveColorType == NODE_TEXT_SWATCH) {
				initColorWellPanel();
			}
			mDirtyBits[INSIDE_TEXT_POS] = false;
		}
		if ((mask & 2) != 0) {
			Color outsideTextColor = mEditor.getModelRenderer().getTreeDisplaySettings().getExteriorNodeTextColor();

			mColorSwatchButtons[BRANCH_TEXT_SWATCH].setBackground(outsideTextColor);

			// Update status for speech text.
			String speechString = TreeResUtil.getSpeechLabel("TextPaletteLinks");;
			speechString += " " + mColorSwatchButtons[BRANCH_TEXT_SWATCH].toString(true);
			AccessibilityUtil.setAccessibleText(mColorSwatchButtons[BRANCH_TEXT_SWATCH], speechString);

			if (mActiveColorType == BRANCH_TEXT_SWATCH) {
				initColorWellPanel();
			}
			mDirtyBits[OUTSIDE_TEXT_POS] = false;
		}

		if (hadListeners) {
			addListeners();
		}
	}

	/**
	 * Restore the Text panel UI controls values to the current tree renderer settings.
	 */
	public void refresh() {
		//Store state of tab- listeners added or not.
		boolean hadListeners = mListenersAdded;
		if (hadListeners) {
			removeListeners();
		}

		Font font = mEditor.getModelRenderer().getTreeDisplaySettings().getFont();

		String tempFontName = font.getFamily();
		mFontComboBox.setSelectedItem(tempFontName);

		int fontSize = font.getSize();
		mSizeComboBox.setSelectedItem(String.valueOf(fontSize));

		// Style code:
		// 0 = Normal
		// 1 = Bold
		// 2 = Italics
		// 3 = Bold Italics
		int fontSyle = font.getStyle();
		// A style value outside these four leaves the style box selection unchanged.
		if (fontSyle == Font.PLAIN)			{ mStyleComboBox.setSelectedIndex(0); }
		else if (fontSyle == Font.BOLD)		{ mStyleComboBox.setSelectedIndex(1); }
		else if (fontSyle == Font.ITALIC)	{ mStyleComboBox.setSelectedIndex(2); }
		else if (fontSyle == (Font.BOLD + Font.ITALIC)) { mStyleComboBox.setSelectedIndex(3); }

		// Get and set selected radio button color
		Color insideTextColor = mEditor.getModelRenderer().getTreeDisplaySettings().getInteriorNodeTextColor();
		Color outsideTextColor = mEditor.getModelRenderer().getTreeDisplaySettings().getExteriorNodeTextColor();
		mColorSwatchButtons[NODE_TEXT_SWATCH].setBackground(insideTextColor);
		mColorSwatchButtons[BRANCH_TEXT_SWATCH].setBackground(outsideTextColor);
		// This reattaches the shared color wells to this tab's active swatch, because another tab
		// may have taken them over.
		setActiveType(mActiveColorType);
		mColorSwatchButtons[mActiveColorType].setSelected(true);
		initColorWellPanel();

		if (hadListeners) {
			addListeners();
		}
	}

	/**
	 * Center panel needs to reattach the color wells w/Center panel gbl.
	 */
	public void reAcquireColorWells() {
		GridBagConstraints c = new GridBagConstraints();
		TreeViewUtil.addUsingGBL(mCenterPanel, mColorWellPanel, c, 1, 0, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets(20, 43, 10, 10));
		// The same color well panel is shared with other tabs, so it is re-added to this tab's
		// layout and pointed back at this tab's active swatch.
		mColorWellPanel.attachTargetSwatchButton(mColorSwatchButtons[mActiveColorType]);
		initColorWellPanel();
	}

	private void setActiveType(int type)
	{
		mActiveColorType = type;
		mColorWellPanel.attachTargetSwatchButton(mColorSwatchButtons[mActiveColorType]);
	}


	/**
	 * Return OR of modification flags.
	 *
	 * @return int representing flags
	 */
	public int getModFlags() {
		int flags = 0;

		// Indices match FONT_FACE_POS, FONT_SIZE_POS, INSIDE_TEXT_POS and OUTSIDE_TEXT_POS. A
		// style change (index 2) has no flag bit, so it is seen by isModified but not reported
		// here.
		if (mDirtyBits[0]) flags |= 0x10;
		if (mDirtyBits[1]) flags |= 0x20;
		if (mDirtyBits[3]) flags |= 1;
		if (mDirtyBits[4]) flags |= 2;

		return flags;
	}
	/**
	 * Indicates if this tab has been modified since it was last explicitly
	 * "applied" (via the <code>apply()</code> method).
	 *
	 * @return the modified state of this tab
	 */
	public boolean isModified() {
		return (mDirtyBits[0] || mDirtyBits[1] || mDirtyBits[2] || mDirtyBits[3] || mDirtyBits[4]);
	}

	/**
	 * Pushes the modified text settings of this tab to the tree display settings.
	 */
public void apply()
{
	if (!mDirtyBits[FONT_FACE_POS] && !mDirtyBits[FONT_SIZE_POS]
			&& !mDirtyBits[FONT_STYLE_POS]
			&& !mDirtyBits[INSIDE_TEXT_POS] && !mDirtyBits[OUTSIDE_TEXT_POS])
		return;

	ITreeDisplaySettings utilTreeGroup = mEditor.getModelRenderer().getTreeDisplaySettings();
	// If there are no display settings, nothing is applied and the dirty bits stay set.
	if (utilTreeGroup == null) return;

	if (mDirtyBits[FONT_SIZE_POS] || mDirtyBits[FONT_STYLE_POS]) {
		// Start from a plain font of the current family and apply size and style attributes
		String fontFace = utilTreeGroup.getFont().getFamily();
		String fontSize = mSizeComboBox.getSelectedItem().toString();
		// The family-only constructor with size 1 gives a base attribute map; SIZE, POSTURE and
		// WEIGHT are overwritten below, so the 1 never reaches the final font. Example: face
		// "Arial", size box "14", style index 3 gives a 14-point bold oblique font.
		Font newFont = new FontUIResource(fontFace, Font.PLAIN, 1);

		Map fontAttributes = newFont.getAttributes();

		// Float.valueOf throws NumberFormatException if the editable size box holds text that is
		// not a number, such as "12pt"; the current font size is kept in that case.
		Float sizeValue;
		try {
			sizeValue = Float.valueOf(fontSize);
		} catch (NumberFormatException nfe) {
			sizeValue = new Float(utilTreeGroup.getFont().getSize2D());
		}
		fontAttributes.put(TextAttribute.SIZE, sizeValue);

		// Push new font attributes to accomadate italics style
		int styleIdx = mStyleComboBox.getSelectedIndex();
		Float italic;

		if(styleIdx == 2 || styleIdx == 3)
		{
			italic = TextAttribute.POSTURE_OBLIQUE;
		}
		else
		{
			italic = TextAttribute.POSTURE_REGULAR;
		}
		fontAttributes.put(TextAttribute.POSTURE, italic);

		// Push new font attributes to accomadate bold style
		Float bold;
		if(styleIdx == 1 || styleIdx == 3)
		{
			bold = TextAttribute.WEIGHT_BOLD;
		}
		else
		{
			bold = TextAttribute.WEIGHT_REGULAR;
		}
		fontAttributes.put(TextAttribute.WEIGHT, bold);

		utilTreeGroup.setFont(new Font(fontAttributes));

		// get editor to update
		mEditor.getModelRenderer().redraw();
	}

	// The face change runs on the event dispatch thread after this method returns, so it reads
	// size and style from the settings as they stand then, including any size or style just set
	// above. It also sets the legend font and tells other tabs through the frame with mask 0x10.
	if (mDirtyBits[FONT_FACE_POS]) {
		// The font face change is applied later on the event dispatch thread.
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					ITreeDisplaySettings utilTreeGroup = mEditor.getModelRenderer().getTreeDisplaySettings();
					Font selectedFont = utilTreeGroup.getFont();

					String fontFace = mFontComboBox.getSelectedItem().toString();
					Font newFont = new FontUIResource(fontFace, Font.PLAIN, 1);
					Map fontAttributes = newFont.getAttributes();
					Float size = new Float(selectedFont.getSize2D());
					fontAttributes.put(TextAttribute.SIZE, size);

					// Check for italic style.
					Float italic;
					if (selectedFont.isItalic())
					{
						italic = TextAttribute.POSTURE_OBLIQUE;
					}
					else
					{
						italic = TextAttribute.POSTURE_REGULAR;
					}
					fontAttributes.put(TextAttribute.POSTURE, italic);

					// Check for bold style
					Float bold;
					if (selectedFont.isBold())
					{
						bold = TextAttribute.WEIGHT_BOLD;
					}
					else
					{
						bold = TextAttribute.WEIGHT_REGULAR;
					}
					fontAttributes.put(TextAttribute.WEIGHT, bold);

					// Build the new font from the full attribute map rather than just the family name.
					newFont = new Font(fontAttributes);

					utilTreeGroup.setFont(newFont);

					// The legend uses the same font
					utilTreeGroup.setLegendFont(newFont);

					// get editor to update
					mEditor.getModelRenderer().redraw();

					// Notify other tabs of font change.
					mEditor.getFrame().notifyAttrChange(0x10, true);
					//set needs rerendering to true
					mEditor.setNeedsRerendering(true);
				}
			});
	}

	if (mDirtyBits[INSIDE_TEXT_POS]) {
		Color swatchColor = mColorSwatchButtons[NODE_TEXT_SWATCH].getBackground();
		// A transparent swatch keeps its RGB values but is stored with alpha 0.
		if (mColorSwatchButtons[NODE_TEXT_SWATCH].isTransparent()) { swatchColor = new Color(swatchColor.getRed(),swatchColor.getGreen(),swatchColor.getBlue(),0); }
		// Update displayData:
		utilTreeGroup.setInteriorNodeTextColor(swatchColor);
	}

	if (mDirtyBits[OUTSIDE_TEXT_POS]) {
		Color swatchColor = mColorSwatchButtons[BRANCH_TEXT_SWATCH].getBackground();
		if (mColorSwatchButtons[BRANCH_TEXT_SWATCH].isTransparent()) { swatchColor = new Color(swatchColor.getRed(),swatchColor.getGreen(),swatchColor.getBlue(),0); }
		// Update displayData:
		utilTreeGroup.setExteriorNodeTextColor(swatchColor);
	}
}


	/**
	 * Clears all modification flags when <code>modState</code> is false;
	 * a true value leaves them unchanged.
	 */
	public void setModifiedFlag(boolean modState) {
		// Only false has an effect; passing true never sets the bits.
		if (! modState)
			Arrays.fill(mDirtyBits, false);
	}

	/**
	 * Marks the owning palette as modified.
	 */
	private void setModified() {
		// Navigate up the tree, looking for the palette
		TreePalette panel = getPalette();
		if (panel != null)
			panel.setModified(true);
	}

	/**
	 * Implemented so that one set of color wells can be used with all tabs.
	 * Set the activeColorType for the buttons being sent over.
	 */
	private void initColorWellPanel() {
		boolean hadListeners = mListenersAdded;
		if (hadListeners) {
			removeListeners();
		}

		mColorWellPanel.turnOffFocusOnSelect();

		// A swatch of type 4 selects well 2 instead of matching by background color.
		if (4 == mColorSwatchButtons[mActiveColorType].getType()) {
			mColorWellPanel.setSelected(2);
		}
		else {
			mColorWellPanel.setSelected(mColorSwatchButtons[mActiveColorType].getBackground());
		}
		mColorWellPanel.turnOnFocusOnSelect();

		if (hadListeners) {
			addListeners();
		}
	}

	/**
	 * Searches for its <code>TreePalette</code> parent and returns it.
	 *
	 * @return the TreePalette parent of this tab
	 */
	private TreePalette getPalette() {
		// Navigate up the tree, looking for the palette
		Container parent = getParent();
		// Returns null if the tab is not yet inside a TreePalette, so callers must check for null.
		while (parent != null && !(parent instanceof TreePalette)) {
			parent = parent.getParent();
		}

		// If we found the owning palette, assign it
		TreePalette panel = null;
		if (parent != null) {
			panel = (TreePalette) parent;
		}
		return panel;
	}

	void addListeners() {
		// The flag guard makes repeated add or remove calls do nothing, so listeners are never
		// registered twice.
		if (! mListenersAdded) {
			mListenersAdded = true;

			mFontComboBox.addItemListener(myItemListener);
			mStyleComboBox.addItemListener(myItemListener);
			mSizeComboBox.addItemListener(myItemListener);

			for (int i = 0; i < mColorSwatchButtons.length; ++i) {
				mColorSwatchButtons[i].addItemListener(myItemListener);
				mColorSwatchButtons[i].addPropertyChangeListener("background", this);
			}

			// Add listeners to color wells
			JRadioButton[] rb = mColorWellPanel.getColorWellButtons();
			// Color well buttons before index 3 are skipped. Only index 3 and up are watched for
			// background changes, and removeListeners uses the same bound.
			for (int i = 3; i < rb.length; ++i) {
				rb[i].addPropertyChangeListener("background", this);
			}
		}
	}

	void removeListeners() {
		if (mListenersAdded) {
			mListenersAdded = false;

			mFontComboBox.removeItemListener(myItemListener);
			mStyleComboBox.removeItemListener(myItemListener);
			mSizeComboBox.removeItemListener(myItemListener);

			for (int i = 0; i < mColorSwatchButtons.length; ++i) {
				mColorSwatchButtons[i].removeItemListener(myItemListener);
				mColorSwatchButtons[i].removePropertyChangeListener("background", this);
			}

			// Remove listeners from color wells
			JRadioButton[] rb = mColorWellPanel.getColorWellButtons();
			for (int i = 3; i < rb.length; ++i) {
				rb[i].removePropertyChangeListener("background", this);
			}
		}
	}

	class MyItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				Object objAffected = e.getSource();

				if (objAffected == mFontComboBox) {
					// Update status for speech text.
					AccessibilityUtil.setAccessibleText(mFontComboBox, TreeResUtil.getSpeechLabel("TextSpeechFont") + mFontComboBox.getSelectedItem().toString());

					mDirtyBits[FONT_FACE_POS] = true;
					TextTab.this.setModified();
				}
				// if the user clicked the size box
				else if (objAffected == mSizeComboBox) {
					// Update status for speech text.
					AccessibilityUtil.setAccessibleText(mSizeComboBox, TreeResUtil.getSpeechLabel("TextSpeechSize") + mSizeComboBox.getSelectedItem().toString());

					mDirtyBits[FONT_SIZE_POS] = true;
					TextTab.this.setModified();
				}
				// if the user clicked the style box
				else if (objAffected == mStyleComboBox) {
					// Update status for speech text.
					AccessibilityUtil.setAccessibleText(mStyleComboBox, TreeResUtil.getSpeechLabel("TextSpeechStyle") + mStyleComboBox.getSelectedItem().toString());

					mDirtyBits[FONT_STYLE_POS] = true;
					TextTab.this.setModified();
				}
				else if (objAffected instanceof ColorRadioButton) {
					ColorRadioButton cb = (ColorRadioButton) objAffected;
					// The active color type changes only when the event's button is the one the
					// group reports as selected. The color wells are refreshed in either case.
					int index = mColorSwatchGroup.getIndexSelected();
					if (cb.isSelected() && (mColorSwatchButtons[index] == cb)) {
						TextTab.this.setActiveType(index);
					}
					TextTab.this.initColorWellPanel();
				}
			}
		}
	}

	/**
	* Text field that only accepts input parsable as an integer.
	*
	*/
	public class PosNumField extends JTextField
	{
		protected Document createDefaultModel()
		{
			return new PosNumDocument();
		}

		class PosNumDocument extends PlainDocument
		{
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
			{
				if (str == null)
				{
					return;
				}

				try
				{
					// Each inserted chunk must decode as an integer on its own. Integer.decode
					// also accepts a sign and hex or octal prefixes, and rejects an empty string,
					// which is dropped without inserting anything.
					Integer.decode(str);
				}
				catch (Exception e)
				{
					return;
				}

				super.insertString(offs, str, a);

				// Typing marks the palette modified only while listeners are attached, so text set
				// during a refresh does not count as a user edit.
				if (mListenersAdded)
					TextTab.this.setModified();
			}
		};
	}

	/**
	 * <code>PropertyChangeListener</code> implementation.  Allow ColorSwatchButtons
	 * to update colors from ColorWells; changes of other color well buttons
	 * are forwarded to the palette.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		boolean isTextColor = false;
		Object source = e.getSource();
		int i = 0;

		for (i = 0; i < mColorSwatchButtons.length; ++i) {
			if (mColorSwatchButtons[i] != source)
				continue;

			String speechString;
			if (i == NODE_TEXT_SWATCH) {
				speechString = TreeResUtil.getSpeechLabel("TextPaletteNodes");;
				mDirtyBits[INSIDE_TEXT_POS] = true;
			}
			else if (i == BRANCH_TEXT_SWATCH) {
				speechString = TreeResUtil.getSpeechLabel("TextPaletteLinks");;
				mDirtyBits[OUTSIDE_TEXT_POS] = true;
			}
			else {
				break;
			}

			speechString += " " + mColorSwatchButtons[i].toString(true);
			AccessibilityUtil.setAccessibleText(mColorSwatchButtons[i], speechString);
			setModified();
			isTextColor = true;
			break;
		}

		// Background changes from color well buttons are forwarded to the owning palette with the
		// well's index. When there is no palette, or the source is not a ColorRadioButton, the
		// change is ignored.
		if (! isTextColor) {
			ColorRadioButton cb = null;
			if (source instanceof ColorRadioButton) {
				cb = (ColorRadioButton) source;
			}

			// Get the owning palette
			TreePalette palette = getPalette();
			if (palette != null && cb != null) {
				Color bColor = cb.getBackground();
				palette.updateColorWellColor(mColorWellPanel.getRadioIndex(cb), bColor);
			}
		}
	}
}
