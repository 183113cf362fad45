package com.qualara.vis.graphboard.editor;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.palette.TextToolBar;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * A palette for displaying and editing the style sheet associated with a graphboard.
 * 
 */
public class StyleSheetToolBar
    extends TextToolBar
    implements NviznModelEventListener
{
  private static final String HELP_ID = "graphboard_editstylesheet";
  
  private final JTextPane text;
  
  private Graphboard graphboard;
  private final NviznModel model;


  /**
   * Set when the style sheet was replaced, so the floating size is worked out again once instead
   * of keeping the window's size.
   */
  private boolean styleSheetChanged;
  private String previousStyleSheet;
  
  public StyleSheetToolBar (Graphboard _graphboard)
  {
    super (_graphboard, "stylesheet");
    graphboard = _graphboard;
    model = graphboard.getModel();
    text = new JTextPane();
    text.setEditable (true);
    setInteriorComponent (new JScrollPane (text));
    addButton (new ApplyAction(), "apply.gif",
        PaletteInternationalization.getLocalizedMessage("applyToolTip"));
    setName(PaletteInternationalization.getLocalizedMessage("stylesheetPalette"));
    setMnemonic(KeyEvent.VK_Y);
    setToolTipText(PaletteInternationalization.getLocalizedMessage("styleSheetToolTip"));
    model.addListener (this);
    modelChanged(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    setHelpId(HELP_ID);
  }
  
  /**
   * Returns the preferred size of the palette.  For floating palettes the 
   * preferred size is taken from the root pane, if not set, the default
   * computed preferred size is used.
   * 
   * @return the preferred size
   */
  public Dimension getPreferredSize() {
    if (isFloating()) {
      Dimension size = getRootPane().getSize();
      int width = size.width;
      int height = size.height;
      // A floating window with a nonzero size keeps that size unless the style sheet changed; the
      // flag is cleared once it has been used.
      if (!styleSheetChanged && ((width !=0 ) || height != 0))
         return new Dimension(width, height);
            styleSheetChanged = false;
        return getPreferredFloatingSize();
    }
    else {
      Dimension size = getDockedPreferredSize();
      return new Dimension(size.width, size.height);
    }
  }

  // gets the font size for the text pane
  protected int getFontSize() {
    return text.getFont().getSize();
  }

  // sets the font size for the text pane
  protected void setFontSize(int newSize) {
    // The float overload of deriveFont changes only the point size.
    text.setFont(text.getFont().deriveFont((float)newSize));
  }  
  
  private class ApplyAction extends AbstractAction
  {
    ApplyAction() { super ("Apply"); }
    
    public void actionPerformed (ActionEvent e)
    {
      try
      {
        // A rejected style sheet goes to the graphboard error handler, and the text pane keeps
        // what the user typed.
        model.setBaseStyleSheet (text.getText(), false);
      }
      catch (NviznModelException exc)
      {
        graphboard.getErrorHandler().handleThrowable(exc);
      }
    }
  }

  /**
   * Method called when a change in one of the model properties occurs.  This
   * style sheet palette listens for the SPECIFICATION_CHANGED event.
   * Any other property change is ignored.
   */
  public void modelChanged(NviznModelEvent event)
  {
    if (event.getType() == NviznModelEvent.SPECIFICATION_CHANGED)
    {
      try
      {
        String styleSheet = model.getBaseStyleSheet();
        if(styleSheet == null)
        {
            // A null style sheet shows the "<empty>" placeholder and counts as changed only if one
            // was there before.
            styleSheet = "<empty>";
            styleSheetChanged = (previousStyleSheet != null) ? true : false;
        }
        else
        {
            // A new sheet that equals the old one or starts with it sets the changed flag.
            styleSheetChanged = isSimilarStyleSheets(previousStyleSheet, styleSheet);
        }
        previousStyleSheet = styleSheet;
        // Replaces the text on every specification change, so unapplied typing is lost.
        text.setText (styleSheet);
      }
      catch (Exception e) 
      {
          text.setText ("Error getting style sheet: " + e);
      }
    }
  }

    private boolean isSimilarStyleSheets(String previousStyleSheet, String styleSheet)
    {
        boolean bIsSame = false;
        
        if((previousStyleSheet != null) && (styleSheet != null))
        {
            if(previousStyleSheet.equals(styleSheet) == true)
            {
                bIsSame = true;
            }
            else
            {
                // Counts the new sheet as similar when the old one is a prefix of it.
                bIsSame = styleSheet.startsWith(previousStyleSheet);
            }
        }
        else
        {
            // Reached when either value is null; they match only if both are null.
            bIsSame = (previousStyleSheet == styleSheet) ? true : false;
        }
        
        return(bIsSame);
    }
}
