/*
 * Lets the user edit five tree display colors (node border, branch, node background, predictive
 * category highlight and tree background) by pairing one swatch radio button per color with a
 * shared ColorWellPanel of color wells. refresh() copies the editor's current display settings
 * into the swatches, and the active swatch is attached to the well panel as its target. A change
 * to a swatch's background property marks that swatch dirty and flags the enclosing TreePalette as
 * modified, and apply() later writes only the dirty swatches back into the display settings. Any
 * code that sets swatch backgrounds or selects wells itself first detaches the listeners, so those
 * changes are not counted as user edits.
 */
package com.qualara.treemodeleditor.palette;

import com.qualara.charteditor.component.WindowsButtonGroup;
import com.qualara.tree.treemodel.IVariable;
import com.qualara.treemodeleditor.AccessibilityUtil;
import com.qualara.treemodeleditor.TreeEditor;
import com.qualara.treemodeleditor.TreeViewUtil;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Listens to its own swatches and to part of the color well panel, so every listener it registers
 * points back at this single instance.
 */
public class ColorsTab extends JPanel implements ItemListener, PropertyChangeListener {

    /**
     * Editor whose model renderer's display settings are both read by refresh() and written by
     * apply().
     */
    private TreeEditor mEditor;
    /**
     * Color well panel shared with the palette; reAcquireColorWells() adds it to this tab again
     * when needed.
     */
    private ColorWellPanel mColorWellPanel;

    /**
     * Keeps only one swatch selected at a time; itemStateChanged reads its selected index and
     * looks up the matching swatch in the array.
     */
    private final WindowsButtonGroup mColorSwatchGroup = new WindowsButtonGroup();
    private final JPanel mCenterPanel = new JPanel();

    // Swatch indices into mColorSwatchButtons.
    public static final int NUM_SWATCHES = 5;
    public static final int BORDER_COLOR_SWATCH = 0;
    public static final int BRANCH_COLOR_SWATCH = 1;
    public static final int NODE_BKND_SWATCH = 2;
    public static final int PRED_CAT_SWATCH = 3;
    public static final int TREE_BKND_SWATCH = 4;

    /**
     * Filled in buildCenterPanel(), so every method that loops over it depends on the constructor
     * having run that method first.
     */
    private final ColorRadioButton[] mColorSwatchButtons = new ColorRadioButton[NUM_SWATCHES];
    private final JLabel[] mColorSwatchLabels = new JLabel [NUM_SWATCHES];
    /**
     * Index of the swatch currently attached to the color wells; refresh() and
     * initColorWellPanel() use it to choose the swatch and the well.
     */
    private int mActiveColorType = BORDER_COLOR_SWATCH; // BorderColor is default
    /**
     * Set by propertyChange when a swatch's background changes, read by apply(), getModFlags() and
     * isModified(), and cleared only by setModifiedFlag(false).
     */
    private final boolean[] dirtyBits = new boolean [NUM_SWATCHES];
    /**
     * Makes addListeners() and removeListeners() idempotent, so a listener is never registered
     * twice or removed when it is absent.
     */
    private boolean mListenersAdded = false;

    public ColorsTab ( TreeEditor editor, ColorWellPanel colorWellPanel ) {
        mEditor = editor;
        mColorWellPanel = colorWellPanel;
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout( new GridBagLayout() );
        // Must run before addListeners() below, because that call dereferences every element of
        // mColorSwatchButtons, and the elements are created here.
        buildCenterPanel();

        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.HORIZONTAL;

        TreeViewUtil.addUsingGBL( innerPanel, mCenterPanel, cons,
                                  0, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                  null );
        add(innerPanel);
        addListeners();
    }

    /**
     * Registers for selection and background changes on all five swatches and for background
     * changes on the color wells from index 3 onward; a second call before removeListeners() does
     * nothing.
     */
    void addListeners() {
        if ( mListenersAdded ) {
            return;
        }
        mListenersAdded = true;
        JRadioButton[] cwb;

        for ( int i = 0; i < mColorSwatchButtons.length; i++ ) {
            mColorSwatchButtons[i].addItemListener( this );
            mColorSwatchButtons[i].addPropertyChangeListener("background",this);
        }
        cwb = mColorWellPanel.getColorWellButtons();
        // Wells with an index below 3 get no listener, so a change to one of them never reaches
        // propertyChange.
        for ( int i = 3; i < cwb.length; i++ ) {
            // Track background changes of the color wells from index 3 on.
            cwb[i].addPropertyChangeListener("background",this);
        }
    }

    /**
     * Undoes addListeners() over the same swatches and the same well range, leaving no listener
     * from this tab behind.
     */
    void removeListeners() {
        if ( !mListenersAdded ) {
            return;
        }
        mListenersAdded = false;
        JRadioButton[] cwb;

        for ( int i = 0; i < mColorSwatchButtons.length; i++ ) {
            mColorSwatchButtons[i].removeItemListener( this );
            mColorSwatchButtons[i].removePropertyChangeListener("background",this);
        }
        cwb = mColorWellPanel.getColorWellButtons();
        for ( int i = 3; i < cwb.length; i++ ) {
            cwb[i].removePropertyChangeListener("background",this);
        }
    }

    // Build the center panel
    private void buildCenterPanel() {
        // The order must match the swatch index constants, since the loop below pairs
        // colorLabels[i] with swatch i.
        String[] colorLabels = { TreeResUtil.getString("ColorPaletteBorderPrompt"),
                TreeResUtil.getString("ColorPaletteBranchPrompt"),
                TreeResUtil.getString("ColorPaletteNodeFillPrompt"),
                TreeResUtil.getString("ColorPalettePredCatPrompt"),
                TreeResUtil.getString("ColorPaletteBkndFillPrompt")
      };
      mCenterPanel.setLayout(new GridBagLayout());
      JPanel swatchPanel = new JPanel();
      GridBagConstraints cons = new GridBagConstraints();
      mColorSwatchGroup.wantAllFocusable(true);
      //Add the radio buttons
      for(int i=0;i < mColorSwatchButtons.length;i++) {
           // Every swatch is built with the same argument 3; initColorWellPanel() later branches
           // on getType() of the active swatch.
           mColorSwatchButtons[i] = new ColorRadioButton(3);
           mColorSwatchLabels[i] = new JLabel(colorLabels[i]);
           // Swatches are added in index order, which keeps the group's selected index lined up
           // with the array that itemStateChanged checks.
           mColorSwatchGroup.add(mColorSwatchButtons[i]);
      }
      swatchPanel.setLayout(new GridBagLayout());

      // Each swatch sits in column 0 and its label in column 1 of row equal to its index; every
      // row after the first gets a top inset of 10.
      TreeViewUtil.addUsingGBL(swatchPanel, mColorSwatchButtons[BORDER_COLOR_SWATCH], cons, 0,0,1,1,GridBagConstraints.NORTHWEST,new Insets(0,0,0,0));
      TreeViewUtil.addUsingGBL(swatchPanel, mColorSwatchLabels[BORDER_COLOR_SWATCH], cons, 1,0,1,1,GridBagConstraints.NORTHWEST,new Insets(0,10,0,10));
      TreeViewUtil.addUsingGBL(swatchPanel, mColorSwatchButtons[BRANCH_COLOR_SWATCH], cons, 0,1,1,1,GridBagConstraints.NORTHWEST,new Insets(10,0,0,0));
      TreeViewUtil.addUsingGBL(swatchPanel, mColorSwatchLabels[BRANCH_COLOR_SWATCH], cons, 1,1,1,1,GridBagConstraints.NORTHWEST,new Insets(10,10,0,10));
      TreeViewUtil.addUsingGBL(swatchPanel, mColorSwatchButtons[NODE_BKND_SWATCH], cons, 0,2,1,1,GridBagConstraints.NORTHWEST,new Insets(10,0,0,0));
      TreeViewUtil.addUsingGBL(swatchPanel, mColorSwatchLabels[NODE_BKND_SWATCH], cons, 1,2,1,1,GridBagConstraints.NORTHWEST,new Insets(10,10,0,10));
      TreeViewUtil.addUsingGBL(swatchPanel, mColorSwatchButtons[PRED_CAT_SWATCH], cons, 0,3,1,1,GridBagConstraints.NORTHWEST,new Insets(10,0,0,0));
      TreeViewUtil.addUsingGBL(swatchPanel, mColorSwatchLabels[PRED_CAT_SWATCH], cons, 1,3,1,1,GridBagConstraints.NORTHWEST,new Insets(10,10,0,0));
      TreeViewUtil.addUsingGBL(swatchPanel, mColorSwatchButtons[TREE_BKND_SWATCH], cons, 0,4,1,1,GridBagConstraints.NORTHWEST,new Insets(10,0,0,0));
      TreeViewUtil.addUsingGBL(swatchPanel, mColorSwatchLabels[TREE_BKND_SWATCH], cons, 1,4,1,1,GridBagConstraints.NORTHWEST,new Insets(10,10,0,10));

      // Swatch column goes in cell (0,0) of the center panel, and the color wells take cell (1,0)
      // further down.
      TreeViewUtil.addUsingGBL(mCenterPanel, swatchPanel, cons,0,0,1,1,GridBagConstraints.NORTHWEST,new Insets(20,10,0,10));

      // Add information for screen readers
      AccessibilityUtil.makeComponentAccessible(mColorSwatchButtons[BORDER_COLOR_SWATCH], mColorSwatchLabels[BORDER_COLOR_SWATCH],"ColorPaletteBorderPrompt");
      AccessibilityUtil.makeComponentAccessible(mColorSwatchButtons[BRANCH_COLOR_SWATCH], mColorSwatchLabels[BRANCH_COLOR_SWATCH],"ColorPaletteBranchPrompt");
      AccessibilityUtil.makeComponentAccessible(mColorSwatchButtons[NODE_BKND_SWATCH], mColorSwatchLabels[NODE_BKND_SWATCH],"ColorPaletteNodeFillPrompt");
      AccessibilityUtil.makeComponentAccessible(mColorSwatchButtons[PRED_CAT_SWATCH], mColorSwatchLabels[PRED_CAT_SWATCH],"ColorPalettePredCatPrompt");
      AccessibilityUtil.makeComponentAccessible(mColorSwatchButtons[TREE_BKND_SWATCH], mColorSwatchLabels[TREE_BKND_SWATCH],"ColorPaletteBkndFillPrompt");

      //Add color wells
      TreeViewUtil.addUsingGBL(mCenterPanel, mColorWellPanel,cons,1,0,1,1,GridBagConstraints.NORTHWEST,new Insets(20,10,10,10));
    }

    /**
     * For each dirty swatch, takes its background and writes it to the matching display setting; a
     * swatch reported as transparent keeps its RGB with alpha 0, so a transparent swatch showing
     * (200,30,30) is stored as (200,30,30,0). Dirty bits are left set here.
     */
    public void apply() {
        Color swatchColor;
        if ( dirtyBits[BORDER_COLOR_SWATCH] ) {
            swatchColor = mColorSwatchButtons[BORDER_COLOR_SWATCH].getBackground();
            if ( mColorSwatchButtons[BORDER_COLOR_SWATCH].isTransparent() ) {
                swatchColor = new Color( swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue(), 0 );
            }
            mEditor.getModelRenderer().getTreeDisplaySettings().setNodeBorderColor( swatchColor );
        }
        if (dirtyBits[BRANCH_COLOR_SWATCH] ) {
            swatchColor = mColorSwatchButtons[BRANCH_COLOR_SWATCH].getBackground();
            if ( mColorSwatchButtons[BRANCH_COLOR_SWATCH].isTransparent() ) {
                swatchColor = new Color( swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue(), 0 );
            }
            mEditor.getModelRenderer().getTreeDisplaySettings().setLinkColor( swatchColor );
        }
        if ( dirtyBits[NODE_BKND_SWATCH] ) {
            swatchColor = mColorSwatchButtons[NODE_BKND_SWATCH].getBackground();
            if ( mColorSwatchButtons[NODE_BKND_SWATCH].isTransparent() ) {
                swatchColor = new Color( swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue(), 0 );
            }
            mEditor.getModelRenderer().getTreeDisplaySettings().setNodeBkndPaint( swatchColor );
        }
        if ( dirtyBits[PRED_CAT_SWATCH] ) {
            swatchColor = mColorSwatchButtons[PRED_CAT_SWATCH].getBackground();
            if ( mColorSwatchButtons[PRED_CAT_SWATCH].isTransparent() ) {
                swatchColor = new Color( swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue(), 0 );
            }
            mEditor.getModelRenderer().getTreeDisplaySettings().setDominantCategoryHighlightPaint( swatchColor );
        }
        if ( dirtyBits[TREE_BKND_SWATCH] ) {
            swatchColor = mColorSwatchButtons[TREE_BKND_SWATCH].getBackground();
            if ( mColorSwatchButtons[TREE_BKND_SWATCH].isTransparent() ) {
                swatchColor = new Color( swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue(), 0 );
            }
            mEditor.getModelRenderer().getTreeDisplaySettings().setTreeBkndPaint( swatchColor );
        }
    }
    /**
     * Takes the display settings' bit flags (4 = node background, 8 = tree background, as in
     * getModFlags), so attrib 12 updates both swatches and 2 updates neither. Listeners are off
     * while it runs, so the new backgrounds are not marked dirty, and both paints must be Color
     * instances or the cast throws ClassCastException.
     */
    public void notifyAttrChange(int attrib){
        boolean listenersWereAdded = mListenersAdded;
        if ( listenersWereAdded ) {
            removeListeners();
        }
        // Bit 4: node background paint changed
        if ((attrib & 4) != 0) {
            Paint p = mEditor.getModelRenderer().getTreeDisplaySettings().getNodeBkndPaint();
            mColorSwatchButtons[NODE_BKND_SWATCH].setBackground((Color)p);
            String s = TreeResUtil.getSpeechLabel("ColorPaletteNodes");
            s += " " + mColorSwatchButtons[NODE_BKND_SWATCH].toString(true);
            AccessibilityUtil.setAccessibleText(mColorSwatchButtons[NODE_BKND_SWATCH], s);
            // The wells are reselected only when the updated swatch is the active one, because
            // they show only the active swatch's color.
            if ( NODE_BKND_SWATCH == mActiveColorType ) {
                initColorWellPanel();
            }
        }
        // Bit 8: tree background paint changed
        if ((attrib & 8) != 0) {
            Paint p = mEditor.getModelRenderer().getTreeDisplaySettings().getTreeBkndPaint();
            mColorSwatchButtons[TREE_BKND_SWATCH].setBackground((Color)p);
            String s = TreeResUtil.getSpeechLabel("ColorPaletteBknd");
            s += " " + mColorSwatchButtons[TREE_BKND_SWATCH].toString(true);
            AccessibilityUtil.setAccessibleText(mColorSwatchButtons[TREE_BKND_SWATCH], s);
            if ( TREE_BKND_SWATCH == mActiveColorType ) {
                initColorWellPanel();
            }
        }
        // The saved flag is restored instead of calling addListeners() outright, so nested calls
        // such as initColorWellPanel() leave registration as they found it.
        if ( listenersWereAdded ) {
            addListeners();
        }
    }

    /**
     * Reports only two of the five swatches: node background gives 4 and tree background gives 8,
     * so both dirty give 12, while border, branch or predictive category edits alone give 0.
     */
    public int getModFlags() {
        int modFlags = 0;
        if ( dirtyBits[NODE_BKND_SWATCH] ) {
            modFlags |= 4;
        }
        if ( dirtyBits[TREE_BKND_SWATCH] ) {
            modFlags |= 8;
        }
        return modFlags;
    }

    /**
     * True when at least one swatch is dirty; all five bits are checked, unlike getModFlags().
     */
    public boolean isModified() {
        boolean modified = false;

        for ( int i = 0; i < NUM_SWATCHES; i++ ) {
            if ( dirtyBits[i] ) {
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Reloads all five swatches from the display settings, then puts the active swatch back on the
     * color wells and selects it.
     */
    public void refresh() {
        // Detach listeners while the swatches are updated programmatically.
        boolean listenersWereAdded = mListenersAdded;
        if ( listenersWereAdded ) {
            removeListeners();
        }
        Color c0 = mEditor.getModelRenderer().getTreeDisplaySettings().getNodeBorderColor();
        Color c1 = mEditor.getModelRenderer().getTreeDisplaySettings().getLinkColor();
        Paint c2 = mEditor.getModelRenderer().getTreeDisplaySettings().getNodeBkndPaint();
        Paint c3 = mEditor.getModelRenderer().getTreeDisplaySettings().getDominantCategoryHighlightPaint();
        Paint c4 = mEditor.getModelRenderer().getTreeDisplaySettings().getTreeBkndPaint();

        mColorSwatchButtons[BORDER_COLOR_SWATCH].setBackground(c0);
        mColorSwatchButtons[BRANCH_COLOR_SWATCH].setBackground(c1);
        mColorSwatchButtons[NODE_BKND_SWATCH].setBackground((Color)c2);
        mColorSwatchButtons[PRED_CAT_SWATCH].setBackground((Color)c3);
        mColorSwatchButtons[TREE_BKND_SWATCH].setBackground((Color)c4);

        // With a model whose target variable has scale measurement level, the predictive category
        // swatch and its label are disabled.
        if ( ( mEditor.getTreeModel() != null ) &&
                ( mEditor.getTreeModel().getMetadata() != null ) &&
                ( mEditor.getTreeModel().getMetadata().getTarget().getMeasurementLevel() == IVariable.MEASUREMENT_SCALE ) ) {
            mColorSwatchButtons[PRED_CAT_SWATCH].setEnabled( false );
            mColorSwatchLabels[PRED_CAT_SWATCH].setEnabled( false );
        }

        // Listeners are detached here, so selecting the swatch does not reach itemStateChanged,
        // and the wells must be initialised explicitly on the next lines.
        setActiveType(mActiveColorType);
        mColorSwatchButtons[mActiveColorType].setSelected(true);
        initColorWellPanel();
        if ( listenersWereAdded ) {
            addListeners();
        }
    }

    // Clears all dirty bits when modDone is false.
    public void setModifiedFlag(boolean modDone) {
        // Passing true does nothing; dirty bits are set only by propertyChange.
        if (!modDone) {
            for(int i=0;i < NUM_SWATCHES;i++) {
                dirtyBits[i] = false;
            }
        }
    }

    // Re-add the color well panel and re-attach the active swatch to it.
    public void reAcquireColorWells() {
        // Container.add moves the shared panel here from any other parent, since a Swing component
        // has only one parent at a time.
        TreeViewUtil.addUsingGBL(mCenterPanel, mColorWellPanel, new GridBagConstraints(), 1,0,1,1,GridBagConstraints.NORTHWEST,new Insets(20,10,10,10));
        mColorWellPanel.attachTargetSwatchButton(mColorSwatchButtons[mActiveColorType]);
        initColorWellPanel();
    }

    // Set the selected color well when appropriate
    private void initColorWellPanel() {
        // Listeners stay off while a well is selected by code, so events raised during selection
        // are not taken as user edits of the swatches.
        boolean listenersWereAdded = mListenersAdded;
        if ( listenersWereAdded ) {
            removeListeners();
        }
        // Since we're programatically selecting the color well, don't want to have focus transfer, so turn off
        // focus on selection until we're done.
        mColorWellPanel.turnOffFocusOnSelect();
        // Type 4 swatches select color well 2; others select their background color.
        if ( 4 == mColorSwatchButtons[mActiveColorType].getType() ) {
            mColorWellPanel.setSelected(2);
        }
        else {
            // Selects the well that matches the active swatch's current background color.
            mColorWellPanel.setSelected( mColorSwatchButtons[mActiveColorType].getBackground() );
        }
        mColorWellPanel.turnOnFocusOnSelect();
        if ( listenersWereAdded ) {
            addListeners();
        }
    }

    /**
     * Has no effect while the tab is not inside a TreePalette.
     */
    private void setModified() {
        TreePalette tp = getPalette();
        if ( tp != null ) {
            tp.setModified( true );
        }
    }

    /**
     * Walks up the parent chain to the nearest TreePalette and returns null when none is found,
     * for example before the tab has been added to a window.
     */
    private TreePalette getPalette() {
        Container tmp = getParent();
        while ( ( tmp != null ) && !( tmp instanceof TreePalette ) ) {
            tmp = tmp.getParent();
        }
        TreePalette tp = null;
        if ( tmp != null ) {
            tp = (TreePalette) tmp;
        }
        return tp;
    }

    /**
     * Attaching the swatch makes it the target of later color well picks, so any well choice after
     * this point updates this swatch.
     */
    private void setActiveType( int activeColorType )
    {
        mActiveColorType = activeColorType;
        mColorWellPanel.attachTargetSwatchButton( mColorSwatchButtons[mActiveColorType] );
    }

    // Interface ItemListener to capture user selction of color well or make another item active.
    public void itemStateChanged(ItemEvent e) {
        // A selection change fires this for the swatch losing selection and again for the one
        // gaining it; only the selected swatch that matches the group's index becomes active, but
        // the wells are reselected on both events.
        Object source = e.getSource();
        if (source instanceof ColorRadioButton) { // Get in here if user selects SWATCH
            ColorRadioButton swatch = (ColorRadioButton) source;

            int selectedIndex = mColorSwatchGroup.getIndexSelected();
            if (swatch.isSelected() && (mColorSwatchButtons[selectedIndex] == swatch)) {
                setActiveType( selectedIndex );
            }
            initColorWellPanel();
         }
    }

    /**
     * A swatch background change marks that swatch dirty, updates its screen reader text and flags
     * the palette; any other source is treated as a color well.
     */
    public void propertyChange(PropertyChangeEvent e) {
        boolean handledIt = false;
        String action = null;

        Object source = e.getSource();

        // If initiated from one of the color swatches, set the appropriate label and make the modified bit true.
        for (int i = 0; i < mColorSwatchButtons.length; i++) {
            if (mColorSwatchButtons[i] != source) {
                continue;
            }
            if ( i == BORDER_COLOR_SWATCH ) {
                action = TreeResUtil.getSpeechLabel( "ColorPaletteBorder" );
            }
            else if ( i == BRANCH_COLOR_SWATCH ) {
                action = TreeResUtil.getSpeechLabel( "ColorPaletteBranch" );
            }
            else if ( i == NODE_BKND_SWATCH ) {
                action = TreeResUtil.getSpeechLabel( "ColorPaletteNodes" );
            }
            else if ( i == PRED_CAT_SWATCH ) {
                action = TreeResUtil.getSpeechLabel( "ColorPalettePredCat" );
            }
            else {
                action = TreeResUtil.getSpeechLabel( "ColorPaletteBknd" );
            }
            // The screen reader text is the color's speech label, a space, and the swatch's
            // toString(true) text.
            action += " " + mColorSwatchButtons[i].toString( true );
            AccessibilityUtil.setAccessibleText( mColorSwatchButtons[i], action );
            dirtyBits[i] = true;
            setModified();
            handledIt = true;
            break;
        }

        // Otherwise a color well changed; pass its new color on to the palette.
        if ( !handledIt ) {
            // Only a source that is a ColorRadioButton is passed on, and only when a TreePalette
            // encloses this tab; its well index and new color go to the palette.
            ColorRadioButton swatch = null;
            if ( source instanceof ColorRadioButton ) {
                swatch = (ColorRadioButton) source;
            }
            TreePalette tp = getPalette();
            if ( ( tp != null ) && ( swatch != null ) ) {
                Color background = swatch.getBackground();
                tp.updateColorWellColor( mColorWellPanel.getRadioIndex(swatch), background );
            }
        }
    }
}
