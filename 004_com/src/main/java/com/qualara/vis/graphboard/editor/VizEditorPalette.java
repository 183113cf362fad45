package com.qualara.vis.graphboard.editor;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.palette.TextToolBar;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.support.xml.StyledXMLDocument;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A combined palette for displaying and editing GPL and VIZML text.
 * 
 */
public class VizEditorPalette
    extends TextToolBar
    implements DocumentListener,
        NviznModelEventListener
{
  private final Graphboard graphboard;
  private JTabbedPane tabPane;
  private AbstractAction prettify;
  private AbstractAction apply;

  /**
   * Stays null until the palette is first shown and the tabs are built.
   */
  private VizEditorPane vizXmlPane;
  
  public VizEditorPalette (Graphboard _graphboard)
  {
    super (_graphboard, "vizml_gpl");
    setName(PaletteInternationalization.getLocalizedMessage("vizmlGplPalette"));
    setMnemonic(KeyEvent.VK_V);
    setToolTipText(PaletteInternationalization.getLocalizedMessage("vizmlGplToolTip"));
    graphboard = _graphboard;
  }

  // Returns the VizML text, or an empty string if there is none
  public String getVizml() 
  {
      // Before the tabs are built, and for the "<empty>" placeholder, an empty string is returned.
      if(null == vizXmlPane)
      {
          return("");
      }
      String strVizml = vizXmlPane.getText();
      if(strVizml.equals("<empty>") == true)
      {
          return("");
      }
      return(strVizml);
  }


  /**
   * Sets the visibility of the palette. Delays the construction of the complex
   * palette object to when the user expands the palette.
   * 
   * @param visible the visibility value
   */
  public void setVisible(boolean visible) {
    // The tabs are built only once, the first time the palette is shown.
    if (visible && tabPane == null) {
      build();
    }
    super.setVisible(visible);    
  }

  // gets the font size for the text pane
  protected int getFontSize() {
    // Before build() runs, getPane gives null, so these calls assume the palette has already been
    // shown.
    return getPane().getFontSize();
  }

  // sets the font size for the text pane
  protected void setFontSize(int newSize) {
    getPane().setFontSize(newSize);
  }

  private void build()
  {
    tabPane = new JTabbedPane();

    VizEditorPane gplPane = new GplPane (graphboard);
    gplPane.addDocumentListener (this);
    vizXmlPane = new VizmlPane(graphboard);
    // Each pane and the palette register with the model themselves, so all of them get
    // specification changes.
    graphboard.getModel().addListener (gplPane);
    graphboard.getModel().addListener (vizXmlPane);
    graphboard.getModel().addListener (this);
    vizXmlPane.addDocumentListener (this);
  
    // Tab order is relied on below: index 0 is VizML and index 1 is GPL.
    tabPane.addTab (PaletteInternationalization.getLocalizedMessage("vizmlPalette"), vizXmlPane);
    tabPane.addTab (PaletteInternationalization.getLocalizedMessage("gplPalette"), gplPane);

    if (null != graphboard.getModel().getGpl())
        tabPane.setSelectedIndex (1);
    
    setHelpId(vizXmlPane.getHelpId());
    
    setInteriorComponent (tabPane);

    prettify = new AbstractAction("prettify")
    {
      public void actionPerformed(ActionEvent e)
      {
          try
          {
              // apply edit pending if any
              getPane().applyEdits();

              // After applying edits...
              graphboard.getModel().apply(new PrettifyAction());
          }
          catch (Exception ex)
          {
              graphboard.getErrorHandler().handleThrowable(ex);
          }
      }
    };
    addButton (prettify, "prettify.gif",
        PaletteInternationalization.getLocalizedMessage("prettifyToolTip"));
    
    apply = new AbstractAction ()
    {
      public void actionPerformed (ActionEvent e)
      {
          // apply edit pending
          getPane().applyEdits();
      }
    };

    addButton (apply, "apply.gif",
        PaletteInternationalization.getLocalizedMessage("applyToolTip"));

    tabPane.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        VizEditorPane editor = (VizEditorPane) tabPane.getSelectedComponent();
        setHelpId(editor.getHelpId());
        String text = editor.getText();
        // A tab with no text disables both buttons; a GPL tab always disables prettify.
        boolean disable = text == null || (text.length() == 0);
        setButtonState(!disable);
        if (!editor.isVizml())
        {
            prettify.setEnabled(false);
        }
      }
    });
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
      if ((width !=0 ) || height != 0)
         return new Dimension(width, height);
        return getPreferredFloatingSize();
    }
    else {
      Dimension size = getDockedPreferredSize();
      return new Dimension(size.width, size.height);
    }
  }

  private VizEditorPane getPane()
  {
    if (tabPane == null)
        return null;
    return (VizEditorPane) tabPane.getSelectedComponent();
  }
  
  
  
  private void setButtonState(boolean enable) 
  {
    prettify.setEnabled(enable);
    apply.setEnabled(enable);
  }


  
  
  public SpecificationAction modifyAction(SpecificationAction action)
  {
      // if pane has edits, don't allow model to change
      VizEditorPane pane = getPane();
      // While the selected pane holds unapplied edits, returning null blocks the model change so
      // those edits are not lost.
      if (pane != null && pane.preserveEdits())
          return null;
      return action;
  }

  public boolean denyStyleChange()
  {
      // if pane has edits, don't allow model to change
      VizEditorPane pane = getPane();
      if (pane != null && pane.preserveEdits())
          return true;
      return false;
  }
  
  
  /**
   * Called when the contents of the document are updated.  This action enables
   * the apply and prettify buttons.
   * 
   * @param e event
   */
  public void insertUpdate(DocumentEvent e)
  {
      VizEditorPane editorPane = (VizEditorPane) tabPane.getSelectedComponent ();
      // Events from the tab that is not selected are ignored; a StyledXMLDocument marks the VizML
      // pane.
      if (editorPane.isVizml() != (e.getDocument() instanceof StyledXMLDocument))
          return;

      if (!apply.isEnabled())
      {
          apply.setEnabled (true);
      }
      // Only VizML can be prettified, so GPL edits enable Apply alone.
      if (!prettify.isEnabled() && editorPane.isVizml())
          prettify.setEnabled (true);
  }

  /**
   * Called when text is removed from the document.  Disables the buttons when
   * the selected editor has no text left.
   * 
   * @param e event
   */
  public void removeUpdate(DocumentEvent e)
  {
      VizEditorPane editorPane = (VizEditorPane) tabPane.getSelectedComponent ();
      if (editorPane.isVizml() != (e.getDocument() instanceof StyledXMLDocument))
          return;

      String text = editorPane.getText();
      // Buttons are turned off only when the text is fully empty; partly deleting it leaves them
      // on.
      if (text == null || text.length () == 0)
      {
          setButtonState (false);
      }
  }

  /**
   * Ignored.
   * 
   * @param e event
   */
  public void changedUpdate (DocumentEvent e)
  {
  }


  /**
   * Method called when a change in one of the model properties occurs.  This
   * palette listens for the SPECIFICATION_CHANGED event.  When this occurs,
   * it selects the GPL tab if the model has GPL, otherwise the VizML tab.
   * 
   */
  public void modelChanged(NviznModelEvent event)
  {
    if (tabPane != null && event.getType() == NviznModelEvent.SPECIFICATION_CHANGED)
    {
      if (graphboard.getModel().getGpl() != null)
          tabPane.setSelectedIndex (1);
      else
          tabPane.setSelectedIndex (0);
    }
  }

  
  private static final class PrettifyAction extends SpecificationAction
  {
      private boolean         containsExpressions;

      PrettifyAction()
      {
          super(SpecificationAction.ACTS_ON_WHOLE);
      }

      public Specification modifyWhole(VisualizationSpecification s) throws VisualizationException
      {
          // in case a document edit broke referential integrity
          s.checkReferentialIntegrity();
          // Worked out once for the whole tree, before any ids are renamed.
          containsExpressions = s.findDescendantsOfType(ExpressionVariableSpecification.class).length > 0;
          prettifyIdentifiers(s, s);
          return s;
      }

      private void prettifyIdentifiers(AbstractSpecification s, VisualizationSpecification vizSpec)
      {
          if (s instanceof VariableSpecification)
          {
              // When any expression exists, variable ids are kept, because expressions may refer
              // to them by name.
              if (containsExpressions)
                  return;
          }

          // References are collected under the old id before the rename, and also decide removal
          // below.
          Specification[] references = vizSpec.getReferencesTo(s.getId());
          String newId = ActionHelper.getGoodIDName(vizSpec, s, references);
          SpecificationConverter.setId(s, newId);

          Specification[] kids = s.getChildren();
          // Children are renamed before this node can be removed from its parent.
          for (int i = 0; i < kids.length; i++)
              prettifyIdentifiers((AbstractSpecification) kids[i], vizSpec);

          // also remove domains and style cycles if not referenced by anything
          //
          if (references.length == 0 && (s instanceof DomainSpecification || s instanceof StyleCycleSpecification))
          {
              // Domains and style cycles that nothing refers to are dropped from the
              // specification.
              s.getParent().remove(s);
          }
      }
  }
}
