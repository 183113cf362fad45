package com.qualara.vis.graphboard.editor;

import com.qualara.gpl.document.GplDocument;
import com.qualara.gpl.parser.BadArgumentException;
import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.parser.UndefinedFunctionException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.vizGplEditor.FindAction;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A text pane for displaying and editing GPL text.
 */
public class GplPane extends VizEditorPane {
  /**
   * Help topic id handed to the pane's help support in the constructor.
   */
  private static final String HELP_ID = "graphboard_editgpl";

  private final GplDocument gplDocument;

  /**
   * Id of the specification last shown, compared with the next one to tell a re-render of the same
   * chart from a new chart.
   */
  private String lastVisSpecID;
  
  /**
   * Creates an instance of <code>GplPane</code> on the specified graphboard.
   * 
   * @param theGraphboard the graphboard
   */
  public GplPane(Graphboard theGraphboard) {
    // The pane's own styled document must be created before the find actions and edit listener are
    // bound to it.
    super(theGraphboard, false);
    gplDocument = new GplDocument();

    // create find actions
    FindAction findAction = new FindAction(text, false);
    FindAction revfindAction = new FindAction(text, true);
    gplDocument.addTextActions(text, findAction, revfindAction);
    addEditListener(gplDocument);

    setViewportView(text);

    // Fills the document from the current model right away, so the pane is not blank before the
    // first model event.
    modelChanged (new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
    
    setHelpId(HELP_ID);
    
    // Runs last, after the document and listeners are in place.
    initUndoRedoAction();
  }

  /**
   * {@inheritDoc}
   * 
   * @return {@inheritDoc}
   */
  public int getFontSize() {
    return gplDocument.getBaseFontSize();
  }

  /**
   * {@inheritDoc}
   * 
   * @param baseFontSize {@inheritDoc}
   */
  public void setFontSize(int baseFontSize) {
    gplDocument.setBaseFontSize(baseFontSize);
  }
  
  
    
  // In some funky situation, the preferred size of the text
  // pane gets large when displaying the gpl text.  This
  // is intended to limit the height when gpl text is mangled
  //
  public Dimension getPreferredSize() {
    // Heights over 1000 are cut to a tenth, for example 4000 becomes 400, while the width is kept.
    Dimension sz = super.getPreferredSize();
    if (sz.height > 1000)
      sz = new Dimension(sz.width, sz.height / 10);

    return sz;
  }
  
  
  /**
 * When a GPL parsing exception occurs, select the badText in the GPL
 */
public void doHelpfulTextSelection(Exception ex) {

  // look for nested gpl parsing exception
  GplParsingException parseEx = extractGPLCause(ex);

  // Without a GPL parse error carrying bad text there is nothing to highlight.
  if (parseEx == null || parseEx.getBadText() == null)
    return;

  String badText = parseEx.getBadText();
  
  // if the parsing error is a function, lets instead select the function name
  if(parseEx instanceof BadArgumentException) {
    badText = ((BadArgumentException)parseEx).function.getName();
  }
  // if the parsing error is undefinedFunction, select function name
  if(parseEx instanceof UndefinedFunctionException) {
    badText = ((UndefinedFunctionException)parseEx).functionName;
  }
  
  // use a GPL line and column hint for setting the selection
  int pos = -1;
  // The line is used as an index into the root element's children, and the column as an offset
  // from that line's start.
  if (parseEx.getLine() >= 0 && parseEx.getColumn() >= 0) {
      try {
        Element root = gplDocument.getDefaultRootElement();
        int start = root.getElement(parseEx.getLine()).getStartOffset();
        pos = start + parseEx.getColumn();
        // The hint is kept only if the text at that spot really matches; an out-of-range line or
        // offset throws and also falls through to the scan.
        String checkText = text.getText(pos, badText.length());
        if (!(checkText.equals(badText)))
          pos = -1;
      }
      catch (Exception e) {
        pos = -1;
      }
  }

  // bug text wasn't found, scan the whole doc using brute force
  //
  if (pos < 0) {
    // The scan ignores case and returns the first match, which may not be the place the parser
    // meant.
    pos = getGPLOffset(badText);
  }

  // select the text
  //
  if (pos >= 0) {
    try {
      Element leaf = getLeafParagraph(pos);
      AttributeSet atts = leaf.getAttributes();

      text.select(pos, pos + badText.length());
      // The bad text is removed and inserted again with the highlight style, because the document
      // styles runs of text rather than selections.
      text.replaceSelection("");
      gplDocument.insertString(pos, badText, makeBugStyle(atts));
      // Selects the text again, since the replacement above cleared the selection.
      text.select(pos, pos + badText.length());

    }
    catch (BadLocationException exc) {
    }
  }

}

  /**
   * Called when a change in one of the model properties occurs.  This pane
   * listens for the SPECIFICATION_CHANGED event.
   *
   * @param event the model event
   */
  public void modelChanged(NviznModelEvent event)
  {
      boolean bPopulated = false;

      if(event.getType() == NviznModelEvent.SPECIFICATION_CHANGED)
      {
          // The empty-pane notice runs only while this preference is still true; once the user
          // turns it off, only the plain refresh below runs.
          if(GraphboardPreferences.getBoolean("showInfoForGplPaneTurnsToEmpty", true) == true)
          {
              try
              {
                  VisualizationSpecification vizspec = graphboard.getModel().getVisualizationSpecification();
                  if(null != vizspec)
                  {
                      String strID = vizspec.getId();

                      // Pay attention to the ID to determine if the same spec...
                      if(null != lastVisSpecID && lastVisSpecID.equals(strID))
                      {
                          final int oldLen = gplDocument.getLength();
                          updateDocumentFromSpecification();
                          bPopulated = true;

                          final int newLen = gplDocument.getLength();
                          // A document no longer than the "<empty>" placeholder counts as empty,
                          // so the notice fires only when real text shrinks to that size.
                          if(oldLen > "<empty>".length() && newLen <= "<empty>".length())
                          {
                              // Shown only when the change can be undone and the editor palette is
                              // visible.
                              if(graphboard.getModel().canUndo() == true)
                              {
                                  if(vizEditorPaletteIsShowing() == true)
                                  {
                                      if(Utilities.showInfoMessage(graphboard,
                                                                   "showInfoForGplPaneTurnsToEmpty",
                                                                   null) == true)
                                      {
                                          GraphboardPreferences.setBoolean("showInfoForGplPaneTurnsToEmpty", false);
                                      }
                                  }
                              }
                          }
                      }

                      // Set this so we can detect NEW spec values...
                      lastVisSpecID = strID;
                  }
              }
              catch (Exception e)
              {
              }
          }

          // Covers a new specification, a disabled preference and any exception caught above.
          if(bPopulated == false)
          {
              updateDocumentFromSpecification  ();
          }
      }

      // The base class gets the event after the document has been refreshed.
      super.modelChanged (event);
  }

  /**
   * Determines whether or not the palette (VizEditorPalette) is showing.
   * @return FALSE if the palette list is zero (aka empty) or if the visible flag
   *         is FALSE. TRUE otherwise.
   */
  private boolean vizEditorPaletteIsShowing()
  {
      final List     palettes = graphboard.getPalettes();
      if(null != palettes && palettes.size() != 0)
      {
          // Try to find the palette, and if found and visible, then return TRUE...
          for(final Object palette : palettes)
          {
              if(palette instanceof VizEditorPalette)
              {
                  if(((VizEditorPalette)palette).isVisible() == true)
                  {
                      return(true);
                  }
              }
          }
      }

      return(false);
  }
  
  private Element getLeafParagraph (int pos) {
    // pos+1 takes the paragraph of the character after pos.
    Element paragraph = gplDocument.getParagraphElement (pos+1);
    if (paragraph.isLeaf())
      return paragraph;
    else {
      int numKids = paragraph.getElementCount();
      for (int i = 0; i < numKids; i++)
      {
        Element kid = paragraph.getElement (i);
        // Returns the child run that covers pos, so the highlight keeps that run's attributes.
        if (kid.getStartOffset() <= pos && kid.getEndOffset() > pos)
          return kid;
      }
      return paragraph;

    }
  }
  private AttributeSet makeBugStyle (AttributeSet atts) {
    // Copies the surrounding attributes so font and colour stay the same, with only a yellow
    // background and bold added.
    SimpleAttributeSet sas = new SimpleAttributeSet(atts);
    StyleConstants.setBackground (sas, Color.yellow);
    StyleConstants.setBold (sas, true);
    return sas;
  }
  /**
   * Returns the location in the parsed GPL string for a sub string, or -1 if
   * the string is not found.
   *
   * @param str substring to search for
   * @return start offset in GPL
   */
  private int getGPLOffset (String str) {
    int strlen = str.length();
    try {
      // An empty string matches at 0; a string longer than the document finds nothing and gives
      // -1.
      for (int i = 0; i <= gplDocument.getLength() - strlen; i ++) {
        if (gplDocument.getText(i, strlen).equalsIgnoreCase(str))
          return i;
      }
      return -1;
    }
    catch (BadLocationException exc) { return -1; }
  }

  private GplParsingException extractGPLCause (Throwable ex) {
    if(ex instanceof GplParsingException) {
      return (GplParsingException)ex;
    }
    // Follows the cause chain until a GplParsingException is found; gives null if none.
    if (ex.getCause() != null) {
      return extractGPLCause(ex.getCause());
    }

    return null;
  }

  /**
   * Updates the document contents when an edit is applied.
   */
  protected void updateDocumentFromSpecification()
  {
      // Puts the GPL document back on the shared text component before it is refilled.
      text.setStyledDocument(gplDocument);
      try
      {
          GplParser parser = new GplParser();
          String gpl = graphboard.getModel().getGpl();
          if (gpl != null)
          {
              gplDocument.setGpl(parser.parse(gpl));
          }
          else
          {
              gplDocument.setGpl (null);
          }

      }
      catch (Exception e)
      {
          // Any parse failure leaves the document empty rather than showing stale GPL.
          gplDocument.setGpl (null);
      }
  }

}
