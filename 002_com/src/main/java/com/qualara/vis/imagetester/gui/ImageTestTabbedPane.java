/*
 * Shows the outputs of the test currently selected in a shared SelectionModel as a set of tabs.
 * The constructor builds one panel per kind of output, all bound to the same model, and starts
 * with every tab present but disabled. On each selection change the pane clears itself and re-adds
 * only the panels that suit the new test: reference image and diff, text and HTML tables, old XML,
 * GPL input and exception. The nested providers query the model's current test each time a panel
 * asks, so one provider instance serves every selection.
 */
package com.qualara.vis.imagetester.gui;

import com.qualara.vis.imagetester.gui.panels.InputProvider;
import com.qualara.vis.imagetester.gui.panels.UrlProvider;
import com.qualara.vis.imagetester.panels.CommentPanel;
import com.qualara.vis.imagetester.panels.ComputedImagePanel;
import com.qualara.vis.imagetester.panels.DifferenceImagePanel;
import com.qualara.vis.imagetester.panels.ExceptionPanel;
import com.qualara.vis.imagetester.panels.GplPanel;
import com.qualara.vis.imagetester.panels.HtmlTablePanel;
import com.qualara.vis.imagetester.panels.ReferenceImagePanel;
import com.qualara.vis.imagetester.panels.TextTablePanel;
import com.qualara.vis.imagetester.panels.XmlPanel;
import com.qualara.vis.imagetester.tests.TableHtmlTest;
import com.qualara.vis.imagetester.tests.TableTest;
import com.qualara.vis.imagetester.tests.Test;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.swing.JTabbedPane;

/**
 * A {@link JTabbedPane} to display the output of the ImageTester.  It
 * listens to a {@link SelectionModel} in order to respond to user selections
 * of the tests.
 */
public class ImageTestTabbedPane extends JTabbedPane implements SelectionChangeListener {

  /**
   * Tab titles; each panel is always added under the same title, both in the constructor and in
   * selectionChanged.
   */
  private static final String COMPUTED = "Computed";
  private static final String REFERENCE = "Reference";
  private static final String DIFF = "Diff";
  private static final String COMMENT = "Comment";
  private static final String EXCEPTION = "Exception";
  private static final String OLD_XML = "Old XML";
  private static final String XML = "XML";
  private static final String GPL = "GPL";
  private static final String COMPUTEDTEXTTABLE = "Table(Text)";
  private static final String REFERENCETEXTTABLE = "Reference Table(Text)";
  private static final String COMPUTEDHTMLTABLE = "Table(HTML)";
  private static final String REFERENCEHTMLTABLE = "Reference Table(HTML)";

  /**
   * Kept so selectionChanged can look up the current test; it is assigned only after this pane
   * registers as a listener.
   */
  private SelectionModel selectionModel;
  private ComputedImagePanel computedImagePanel;
  private ReferenceImagePanel referenceImagePanel;
  private DifferenceImagePanel differenceImagePanel;
  private CommentPanel commentPanel;
  private ExceptionPanel exceptionPanel;
  private XmlPanel oldXmlPanel;
  private XmlPanel newXmlPanel;
  private GplPanel gplPanel;
  private TextTablePanel newTextTablePane;
  private TextTablePanel oldTextTablePane;
  private HtmlTablePanel newHtmlTablePanel;
  private HtmlTablePanel oldHtmlTablePanel;


  /**
   * Constructs an ImageTestTabbedPane to listen to the given {@link SelectionModel}
   *
   * @param selectionModel The {@link SelectionModel} to listen to
   */
  public ImageTestTabbedPane(final SelectionModel selectionModel) {
    //create all panels
    computedImagePanel = new ComputedImagePanel(selectionModel);
    referenceImagePanel = new ReferenceImagePanel(selectionModel);
    differenceImagePanel = new DifferenceImagePanel(selectionModel);
    commentPanel = new CommentPanel(selectionModel);
    exceptionPanel = new ExceptionPanel(selectionModel);
    // The two XmlPanels differ only in their provider: one reads the test's old XML input, the
    // other its current XML input.
    oldXmlPanel = new XmlPanel(selectionModel, new OldXMLInputProvider(selectionModel));
    newXmlPanel = new XmlPanel(selectionModel, new NewXmlInputProvider(selectionModel));
    gplPanel = new GplPanel(selectionModel);
    
    //add them to tabs
    addTab(COMPUTED, computedImagePanel);
    addTab(REFERENCE, referenceImagePanel);
    addTab(DIFF, differenceImagePanel);
    addTab(COMMENT, commentPanel);
    addTab(EXCEPTION, exceptionPanel);
    addTab(OLD_XML, oldXmlPanel);
    addTab(XML, newXmlPanel);
    addTab(GPL, gplPanel);

    // The table panels are added after the first eight tabs, so in the initial layout they occupy
    // the last four positions.
    newTextTablePane = new TextTablePanel(selectionModel, false, new NewTextTableInputProvider(selectionModel));
    oldTextTablePane = new TextTablePanel(selectionModel, false, new OldTextTableInputProvider(selectionModel));
    newHtmlTablePanel = new HtmlTablePanel(selectionModel, false, new NewHtmlTableInputProvider(selectionModel));
    oldHtmlTablePanel = new HtmlTablePanel(selectionModel, false, new OldHtmlTableInputProvider(selectionModel));
    addTab(COMPUTEDTEXTTABLE, newTextTablePane);
    addTab(REFERENCETEXTTABLE, oldTextTablePane);
    addTab(COMPUTEDHTMLTABLE, newHtmlTablePanel);
    addTab(REFERENCEHTMLTABLE, oldHtmlTablePanel);
    
        
    //disable the panels
    for (int i = 0; i < getTabCount(); i++) {
      // Tabs stay disabled until the first selection event, which removes them all and re-adds the
      // needed ones through addTab, which creates enabled tabs.
      setEnabledAt(i, false);
    }
    
    // From here on, selectionChanged runs on every selection change of the shared model.
    selectionModel.addSelectionListener(this);
    this.selectionModel = selectionModel;
  }

  /**
   * Called when the selection changes.  Puts the appropriate tabs in the
   * tabbed pane.
   * 
   * @param selectionEvent (unused)
   * @see com.qualara.vis.imagetester.gui.SelectionChangeListener#selectionChanged(com.qualara.vis.imagetester.gui.SelectionEvent)
   */
  public void selectionChanged(SelectionEvent selectionEvent) {
    Test currentTest = selectionModel.getCurrentTest();
    // Captured before removeAll, because removing the tabs resets the pane's selection.
    int selectedIndex = getSelectedIndex();

    //remove current tabs from pane
    removeAll();
    
    // With no test selected the pane is left with no tabs at all.
    if (currentTest == null) {
      //there is no test selected.
      return;
    }

    addTab(COMPUTED, computedImagePanel);

    // Reference and diff appear only for non-table tests whose known file exists; a table test
    // with an existing known file gets the reference table tabs instead.
    if (!(currentTest instanceof TableTest) && currentTest.getKnownFile() != null && currentTest.getKnownFile().exists()) {
      //test has a known image
      //we must be running an image test
      addTab(REFERENCE, referenceImagePanel);
      addTab(DIFF, differenceImagePanel);
    }

    addTab(COMMENT, commentPanel);
    // XML is always shown, and Old XML is added after it, so here their order is the reverse of
    // the constructor's.
    addTab(XML, newXmlPanel);

    if (currentTest.hasOldXMLInput()) {
      addTab(OLD_XML, oldXmlPanel);
    }

    if (currentTest.hasGPLInput()) {
      addTab(GPL, gplPanel);
    }

    if (currentTest.hasException()) {
      addTab(EXCEPTION, exceptionPanel);
    }

    // Table tests and HTML table tests are checked independently, and each shows its reference tab
    // only when the known file exists.
    if (currentTest instanceof TableTest) {
      addTab(COMPUTEDTEXTTABLE, newTextTablePane);
      if (currentTest.getKnownFile() != null && currentTest.getKnownFile().exists()) {
        addTab(REFERENCETEXTTABLE, oldTextTablePane);
      }
    }

    if (currentTest instanceof TableHtmlTest) {
      addTab(COMPUTEDHTMLTABLE, newHtmlTablePanel);
      if (currentTest.getKnownFile() != null && currentTest.getKnownFile().exists()) {
        addTab(REFERENCEHTMLTABLE, oldHtmlTablePanel);
      }
    }
    
    // Restores by position, not by title: if Diff (index 2) was selected and the new test is a
    // non-table test without a known file, its tabs are Computed, Comment, XML, so index 2 now
    // shows XML. An index beyond the new tab count is ignored.
    if (selectedIndex >= 0 && selectedIndex < getTabCount()) {
      setSelectedIndex(selectedIndex);
    }

    

  }

  /**
   * Provides the {@link XmlPanel} with an {@link InputProvider} that
   * retrieves the old XML.
   */
  private static class OldXMLInputProvider implements InputProvider {

    /**
     * Queried at read time rather than caching a test, so the provider follows the selection.
     */
    private final SelectionModel selectionModel;

    OldXMLInputProvider(SelectionModel selectionModel) {
      this.selectionModel = selectionModel;
    }

    /**
     * {@inheritDoc}
     */
    public Reader getReader() throws IOException {
      // Resolves the current test only when the panel asks, so the reader always matches the
      // selection in effect at that moment.
      return selectionModel.getCurrentTest().getOldXMLInput();
    }
  }

  /**
   * Provides the {@link XmlPanel} with an {@link InputProvider} that
   * retrieves the new XML.
   */
  private static class NewXmlInputProvider implements InputProvider {

    private final SelectionModel selectionModel;

    NewXmlInputProvider(SelectionModel selectionModel) {
      this.selectionModel = selectionModel;
    }

    /**
     * {@inheritDoc}
     */
    public Reader getReader() throws IOException {
      // Same lazy lookup as the old-XML provider, but for the test's current XML input.
      return selectionModel.getCurrentTest().getXMLInput();
    }
  }

  private static class NewTextTableInputProvider implements InputProvider{

    private final SelectionModel selectionModel;

    NewTextTableInputProvider(SelectionModel selectionModel) {
      this.selectionModel = selectionModel;
    }

    /**
     * {@inheritDoc}
     */
    public Reader getReader() throws IOException {
      // Opens the current test's own test file as UTF-8 text to show the computed table.
      return new InputStreamReader(new FileInputStream(selectionModel.getCurrentTest().getTestFile()), "utf-8");
    }
  }

  private static class OldTextTableInputProvider implements InputProvider{

    private final SelectionModel selectionModel;

    OldTextTableInputProvider(SelectionModel selectionModel) {
      this.selectionModel = selectionModel;
    }

    /**
     * {@inheritDoc}
     */
    public Reader getReader() throws IOException {
      // Returns null when the test has no known-good stream; otherwise that stream is decoded as
      // UTF-8 for the reference table.
      if (selectionModel.getCurrentTest().getKnownGoodStream() != null) {
        return new InputStreamReader(selectionModel.getCurrentTest().getKnownGoodStream(), "utf-8");
      }
      return null;
    }
  }

    /**
     * The HTML panels take a URL instead of a Reader; this one points at the current test's test
     * file.
     */
    private static class NewHtmlTableInputProvider implements UrlProvider {

    private final SelectionModel selectionModel;

    NewHtmlTableInputProvider(SelectionModel selectionModel) {
      this.selectionModel = selectionModel;
    }

    public URL getUrl() throws IOException {
      return selectionModel.getCurrentTest().getTestFile().toURL();
    }
  }

  private static class OldHtmlTableInputProvider implements UrlProvider {

    private final SelectionModel selectionModel;

    OldHtmlTableInputProvider(SelectionModel selectionModel) {
      this.selectionModel = selectionModel;
    }

    public URL getUrl() throws IOException {
      // Points at the known file, whose tab selectionChanged adds only when that file exists.
      return selectionModel.getCurrentTest().getKnownFile().toURL();
    }
  }
}
