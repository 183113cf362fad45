package com.qualara.treemodeleditor.palette;

import com.qualara.treemodeleditor.TreeEditor;
import com.qualara.treemodeleditor.TreeMenuConstants;
import com.qualara.treemodeleditor.TreeUpdater;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TreePalette extends JDialog implements TreeMenuConstants, ActionListener, ChangeListener
{
    /**
     * Attribute bits for the flag masks passed to notifyAttrChange; each value is a distinct power
     * of two so several changes combine in one int.
     */
    public static final int NODE_TEXT_ATTR = 0x1;
    public static final int BRANCH_TEXT_ATTR = 0x2;
    public static final int NODE_BKND_ATTR = 0x4;
    public static final int TREE_BKND_ATTR = 0x8;
    public static final int FONT_FACE_ATTR = 0x10;
    public static final int FONT_SIZE_ATTR = 0x20;

    private JTabbedPane mTabbedPane = new JTabbedPane();
    private ButtonPanel mButtonPane = null;
    private ColorWellPanel mColorWells = null;

    private ColorsTab mColorsTab = null;
    private TextTab mTextTab = null;
    private NodesTab mNodesTab = null;

    TreeEditor mEditor = null;

    /**
    * The Constructor
    */
    public TreePalette(TreeEditor appEditor)
        throws HeadlessException
    {
        super(appEditor.getFrame(), TreeResUtil.getString("Palette_Win_Title"));

        mColorWells = new ColorWellPanel();

        mEditor = appEditor;
        mButtonPane = new ButtonPanel(this);

        // The swatch preferences are applied after the default wells are set, so they take
        // precedence over the defaults.
        Color[] pColorPrefs = mEditor.getDisplayData().getColorVector("swatchColors");
        mColorWells.setDefaultColorWell();
        mColorWells.applyColorPreferences(pColorPrefs);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(mTabbedPane, BorderLayout.CENTER);
        contentPane.add(mButtonPane, BorderLayout.SOUTH);
        mButtonPane.setEnabled(true);
        setResizable(false);
        getRootPane().setDefaultButton(mButtonPane.mApplyButton);

        // The window is not hidden directly on close, so closing always goes through the button
        // panel's close or cancel path.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                // closing the window acts like the close/cancel button
                mButtonPane.onAction(mButtonPane.getCloseOrCancelId());
        }});

        // Create the tabbed pane's tabs
        // ---------------------------
        mColorsTab = new ColorsTab(mEditor, mColorWells);
        mTabbedPane.addTab(TreeResUtil.getString("Colors_Tab_Title"),mColorsTab);

        mTextTab = new TextTab(mEditor, mColorWells);
        mTabbedPane.addTab(TreeResUtil.getString("Text_Tab_Title"),mTextTab);

        mNodesTab = new NodesTab(mEditor, mColorWells);
        mTabbedPane.addTab(TreeResUtil.getString("Nodes_Tab_Title"),mNodesTab);
        // ---------------------------

        // Set the active colorwell selection based on data brought over
        //   from the application
        mColorsTab.reAcquireColorWells();

        // Positioned before pack, so centering uses the size the dialog has before its contents
        // are laid out.
        setLocationRelativeTo(null);    // center window
        pack();

        // Registered after the tabs are added and the first tab is prepared, so adding tabs during
        // construction does not fire stateChanged and move listeners between tabs that are not yet
        // set up.
        mTabbedPane.addChangeListener(this);

    }

    /**
     * Save out any preferences that the palette controls
     */
    public void apply()
    {
        // The flags are bit masks OR'ed together; for example a colors change of NODE_BKND_ATTR
        // (0x4) plus a text change of FONT_SIZE_ATTR (0x20) gives 0x24. The nodes tab contributes
        // no flags here.
        int iApplyFlag = 0;
        iApplyFlag = mColorsTab.getModFlags();
        iApplyFlag |= mTextTab.getModFlags();

        mColorsTab.apply();
        mNodesTab.apply();
        mTextTab.apply();

        // The modified state is cleared before the frame is notified, so the apply button is
        // already off when the frame reacts.
        setModifiedFlag(false);

        mEditor.getFrame().notifyAttrChange(iApplyFlag, true);
        // A redraw and rerender are requested only when FONT_FACE_ATTR is not set; with a font
        // face change the frame notification alone handles the update.
        if (0 == (iApplyFlag & FONT_FACE_ATTR))
        {
            mEditor.getModelRenderer().redraw();
            mEditor.setNeedsRerendering(true);
        }
    }

    /**
     * Notification of an attribute modification made outside the palette.
     * @param iAttrChange  the modified attribute flags
     */
    public void notifyAttrChange(int iAttrChange)
    {
        // Background changes go only to the colors tab, and text and font changes only to the text
        // tab; the nodes tab receives no outside notifications.
        if ((iAttrChange & NODE_BKND_ATTR) != 0 ||
            (iAttrChange & TREE_BKND_ATTR) != 0)
            mColorsTab.notifyAttrChange(iAttrChange);

        if ((iAttrChange & NODE_TEXT_ATTR) != 0 ||
            (iAttrChange & BRANCH_TEXT_ATTR) != 0 ||
            (iAttrChange & FONT_FACE_ATTR) != 0 ||
            (iAttrChange & FONT_SIZE_ATTR) != 0)
            mTextTab.notifyAttrChange(iAttrChange);
    }

    /**
     * Update the color of the color well with the specified index in the frame.
     */
    public void updateColorWellColor(int iColorWellIndex, Color pNewColor)
    {
        mEditor.getFrame().updateColorWellColor(iColorWellIndex, pNewColor);
    }

    /**
     * Returns the buttons of the color wells.
     */
    public JRadioButton[] getColorWellButtons()
    {
        return mColorWells.getColorWellButtons();
    }

    /**
     * Handles the palette's button actions.
     */
    public void actionPerformed(ActionEvent e)
    {
        e.getID();
        String strCmd = e.getActionCommand();

        // The command strings must match the ones the button panel sets on its buttons.
        if (strCmd.equals("Palette_Apply_Action"))
        {
            apply();
        }
        else if (strCmd.equals("Palette_Close_Action") || strCmd.equals("Palette_Cancel_Action"))
        {
            // Close and cancel both drop the modified state without applying, so pending tab edits
            // are not saved.
            setModifiedFlag(false);
            showPaletteWin(false);
            // notify the AppFrame of the change in state of the palette window's visibilty so that it can be toggled in the Prop Menu too
            mEditor.getFrame().setPropWindowItemState(false);
        }
        // figure out which help section to call based on the selected tab
        else if (strCmd.equals("Palette_Help_Action"))
        {
            // The help section depends on the selected tab; the colors tab, or no match, keeps the
            // first section.
            int uSection = 9232;
            Component current = mTabbedPane.getSelectedComponent();
            if (current == mTextTab)
                uSection = 9233;
            else if (current == mNodesTab)
                uSection = 9234;

            TreeUpdater moduleUpdater = new TreeUpdater();
            moduleUpdater.getNativeHelp(138L, uSection);
        }
    }


    /**
     * Activate/hide the palette window.
     */
    public void showPaletteWin(boolean bShow)
    {
        if (bShow)
        {
            // Showing always refreshes, even while hidden, because the check for visibility is
            // skipped with false.
            refresh(false); // force a refresh
            setModifiedFlag(false);
        }
        // Focus can only be requested after the dialog is visible, hence the second test of bShow.
        setVisible(bShow);  // this shows or hides the palette window
        // set focus to the palette window's tabs
        if (bShow)
            mTabbedPane.requestFocus();
    }

    /**
     * Refresh the currently active panel.
     *
     * Need to distinguish between two types of refresh, one that is really
     *  intended to refresh the palette, and a second that is intended simply
     *  to determine if the selections in the palette must be changed in reaction
     *  to user initiated selections on the tree.  For the latter case, check
     *  whether the palette window is actually visible before refreshing.
     *
     * @param bCheckVisible   true to refresh only when the window is visible,
     *                        false for real refreshes.
     */
    public void refresh(boolean bCheckVisible)
    {
        // don't do extranaeous work if my window is hidden
        //  this is important.  Watch out in this section always.
        if(!bCheckVisible || isVisible())
        {
            // respond to the selected tab by drawing it with new data, if necessary
            Component current = mTabbedPane.getSelectedComponent();

            if (current == mColorsTab)
            {
                mColorsTab.refresh();
            }
            else if (current == mTextTab)
            {
                mTextTab.refresh();
            }
            else if (current == mNodesTab)
            {
                mNodesTab.refresh();
            }
        }
    }

    /**
     * Sets the modified state of the apply button.
     */
    protected void setModified(boolean bFlag)
    {
        mButtonPane.setModifiedState(bFlag);
    }

    /**
     * Set the modified flag of the palette and all the tabs.
     */
    protected void setModifiedFlag(boolean bFlag)
    {
        // Every tab is reset, not just the selected one, so the apply button and all tabs agree on
        // the modified state.
        mColorsTab.setModifiedFlag(bFlag);
        mTextTab.setModifiedFlag(bFlag);
        mNodesTab.setModifiedFlag(bFlag);

        setModified(bFlag);
    }

    /**
     * Invoked when the target of the listener has changed its state.
     * !! (Implementation of ChangeListener interface.) !!
     */
    public void stateChanged(ChangeEvent e)
    {
        Object source = e.getSource();

        if (source instanceof JTabbedPane)
        {
            JTabbedPane current = (JTabbedPane)source;
            source = current.getSelectedComponent();

            // Only the selected tab keeps its listeners on the shared color wells; the other two
            // tabs drop theirs first so a well click is handled by one tab only.
            if (source == mColorsTab)
            {
                mNodesTab.removeListeners();
                mTextTab.removeListeners();
                mColorsTab.reAcquireColorWells();
                // A tab with unapplied edits is not refreshed, so switching tabs keeps the user's
                // pending changes instead of reloading them from the editor.
                if (mColorsTab.isModified() == false)
                    mColorsTab.refresh();
                mColorsTab.addListeners();
            }
            else if (source == mNodesTab)
            {
                mColorsTab.removeListeners();
                mTextTab.removeListeners();
                mNodesTab.reAcquireColorWells();
                if (mNodesTab.isModified() == false)
                    mNodesTab.refresh();
                mNodesTab.addListeners();
            }
            else if (source == mTextTab)
            {
                mNodesTab.removeListeners();
                mColorsTab.removeListeners();
                mTextTab.reAcquireColorWells();
                if (mTextTab.isModified() == false)
                    mTextTab.refresh();
                mTextTab.addListeners();
            }

            //To Pack the Dialog according to newly selected tab's components
            pack();
        }
    }
}
