package com.qualara.vis.implementation;

import com.qualara.vis.CustomOutputManager;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationPageFitException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implementation of {@link CustomOutputManager}.
 */
class CustomOutputManagerImpl implements CustomOutputManager, Printable {
  private VisualizationImplementation targetVis;
  
  /**
   * Page format: the page dimensions and margins.
   */
  private final PageFormat pageFormat;

  /**
   * The {@link LayerSpecification} {@link Specification}s for this visualization.  Lists their current
   * values.
   */
  private final List<LayerSpecification> layerSpecs;

  /**
   * The list of all possible values of variables, in {@link LayerSpecification}s.
   * Each element is a String[], containing the layer value for each variable.
   */
  private final List<String[]> layers;

  /**
   * The desired page format of the first page.  if not null, this may be different than
   * {@link #pageFormat}.
   */
  private PageFormat firstPageFormat;

  /**
   * The {@link com.qualara.vis.implementation.PageProcessor} that tells us how to get the pages,
   * i.e. is responsible for splitting the visualization caused by {@link #targetSpec} into
   * pages when printed.
   */
  private PageProcessor pageProcessor;

  /**
   * The top continuation text, for pages that overflow vertically, as set by the user.
   */
  private String topContinuationText;

  /**
   * The bottom continuation text, for pages that overflow vertically, as set by the user.
   */
  private String bottomContinuationText;

  /**
   * The "widow/orphan" limit, i.e. the minimum number of cells the page-breaking algorithm
   * should never put on one side of a page break.  Is specific to a table-structured graphic.
   */
  private int widowOrphans = 2;

  /**
   * Whether shrinking to fit should be done horizontally.  Null means the default value should
   * be used, based on the type of visualization - true for simple graphics, false for tables.
   */
  private Boolean shrinkToFitHorizontally = null;

  /**
   * Whether shrinking to fit should be done vertically.  Null means the default value should
   * be used, based on the type of visualization - true for simple graphics, false for tables.
   */
  private Boolean shrinkToFitVertically = null;

  /**
   * Gives the scaling transform applied to {@link #pageProcessor}.
   */
  private PrintScale printScale;

  /**
   * The scaling factor: Java2D internal units per Venice device unit.
   */
  private float scale = 72f / Length.getDPI();

  /**
   * The {@link VisualizationSpecification} this complex structure refers to.
   */
  private VisualizationSpecification targetSpec;

  /**
   * A custom scale for the first page.  Only set if the first page is specified as having
   * a different size, using {@link #setFirstPageFormat(java.awt.print.PageFormat)}.
   */
  private PrintScale printScaleForFirstPage;

  private final Debugger debugger = new MyDebugger();

  CustomOutputManagerImpl(VisualizationImplementation targetVis, PageFormat pageFormat)
        throws VisualizationException {
    this.pageFormat = pageFormat;

    this.targetVis = targetVis;
    targetSpec = targetVis.getSpecification();
    layerSpecs = makeLayerSpecifications(targetSpec);
    // Runs after layerSpecs is assigned, because makeLayers reads that field; reordering these two
    // lines makes every call see null and return an empty list.
    layers = makeLayers(targetVis);
  }

  public List<String[]> getLayers() {
    return layers;
  }

  public void setWidowOrphanLimit(int widowOrphans) {
    this.widowOrphans = widowOrphans;
  }

  public void setShrinkToFit(boolean horizontal, boolean vertical) {
    shrinkToFitHorizontally = horizontal ? Boolean.TRUE : Boolean.FALSE;
    shrinkToFitVertically = vertical ? Boolean.TRUE : Boolean.FALSE;

    // Turning on any shrinking restores the default 72 points per device unit, discarding any
    // factor set through setScalingFactor.
    if (horizontal || vertical) {
      scale = 72f / Length.getDPI();
    }

    // Shrink settings feed PrintScale and the processor, so both cached objects must be rebuilt.
    nullProcessorAndPrintScale();
  }

  public boolean isPagedUsingTableStructure() throws VisualizationException {
    return getProcessor() instanceof PageByCellProcessor;
  }

  private static List<LayerSpecification> makeLayerSpecifications(VisualizationSpecification spec) {
    LayerSpecification[] layers = (LayerSpecification[])
          spec.findDescendantsOfType(LayerSpecification.class);
    if (layers.length == 0) {
      return null;
    }

    return Arrays.asList(layers);
  }

  private List<String[]> makeLayers(VisualizationImplementation visImpl) throws VisualizationException {
    if (layerSpecs == null) {
      return Collections.emptyList();
    }

    List<String[]> list = new LinkedList<String[]>();
    Set<List<String>> set = new HashSet<List<String>>();

    List<String> layerVariables = getVariables();

    List<String[]> data = new LinkedList<String[]>();
    for (String rawVariable : layerVariables) {
      String[] column = visImpl.getColumnAsString(rawVariable);
      data.add(column);
    }

    String[][] dataArr = data.toArray(new String[data.size()][]);
    // Assumes at least one layer variable; layerSpecs is either null or non-empty, so dataArr[0]
    // exists whenever this loop is reached.
    for (int caseNum = 0; caseNum < dataArr[0].length; caseNum++) {
      // Check that the case has a value for every layer variable.
      boolean valid = true;
      // A case with a null value for any layer variable is skipped entirely rather than producing
      // a partial layer.
      for (int segIndex = 0; segIndex < layerVariables.size(); segIndex++) {
        if (dataArr[segIndex][caseNum] == null) {
          valid = false;
        }
      }

      if (valid) {
        List<String> layerArr = makeArray(dataArr, caseNum);
        // Lists compare by content, so the set removes duplicate combinations while the linked
        // list keeps first-seen order; e.g. cases (A,x),(B,y),(A,x) give two layers, A/x then B/y.
        if (!set.contains(layerArr)) {
          set.add(layerArr);
          list.add(layerArr.toArray(new String[layerArr.size()]));
        }
      }
    }

    return list;
  }

  private List<String> makeArray(String[][] data, int caseNum) {
    ArrayList<String> arr = new ArrayList<String>(data.length);
    for (String[] col : data) {
      arr.add(col[caseNum]);
    }
    return arr;
  }

  private List<String> getVariables() {
    LinkedList<String> res = new LinkedList<String>();
    for (Object layerSpec1 : layerSpecs) {
      LayerSpecification layerSpec = (LayerSpecification) layerSpec1;

      res.add(layerSpec.getVariable().getId());
    }
    return res;
  }

  public String[] getCurrentLayer() {
    if (layerSpecs == null) {
      return null;
    }

    String[] spec = new String[layerSpecs.size()];
    int specIndex = 0;

    for (Object layerSpec1 : layerSpecs) {
      LayerSpecification layerSpec = (LayerSpecification) layerSpec1;
      spec[specIndex++] = layerSpec.getValue();
    }

    return spec;
  }

  public void setCurrentLayer(String[] spec) {
    int specIndex = 0;
    for (Object layerSpec1 : layerSpecs) {
      LayerSpecification layerSpec = (LayerSpecification) layerSpec1;
      layerSpec.setValue(spec[specIndex++]);
    }

    // The visible layer changes the data being paged, so cached pages and scales are stale.
    pageProcessor = null;
    printScale = null;
    printScaleForFirstPage = null;

    targetVis.getSpecification().fireSpecificationChangedEvent(
          new SpecificationChangeEvent(this, "layer change"));
  }

  public int getNumberOfPages() {
    try {
      Dimension size = getSizeInPages();
      return size.width * size.height;
    } catch (VisualizationException e) {
      Log.warning("Error: " + e.toString());
      // -1 signals that the page count could not be computed; callers must not treat it as a
      // count.
      return -1;
    }
  }


  public PageFormat getPageFormat(int page) {
    // Only page index 0 uses the separate first-page format; every other index gets the regular
    // format.
    if (firstPageFormat == null || page != 0) {
      return getPageFormat();
    }

    return firstPageFormat;
  }


  public Printable getPrintable(int page) {
    return this;
  }

  public Dimension getSizeInPages() throws VisualizationException {
    PageProcessor processor = getProcessor();
    Dimension size = processor.getSizeInPages();

    Log.fine("Size=" + size);

    return size;
  }

  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    try {
      Log.fine("Printing page " + pageIndex);

      Dimension size = getSizeInPages();
      // Pages run across first, then down; with a 3x2 grid, index 4 maps to column 1, row 1.
      Dimension page = new Dimension(pageIndex % size.width, pageIndex / size.width);
      if (page.width < 0 || page.height < 0 ||
          page.width >= size.width || page.height >= size.height) {
        return Printable.NO_SUCH_PAGE;
      }

      Graphics2D g2d = (Graphics2D) graphics;
      // Column 0 is passed together with pageIndex as the row, so the first-page scale is chosen
      // only for index 0.
      PrintScale scale = getPrintScale(new Dimension(0, pageIndex));
      scale.scaleForDrawing(g2d);

      Graphics2DProcessor graphics2DProcessor = new Graphics2DProcessor(g2d);
      graphics2DProcessor.setParameter("printing_fix", "true");

      // Scaling has already been applied to g2d above, so the processor is run without scaling a
      // second time.
      runProcessor(graphics2DProcessor, page, false);
      scale.unscaleForDrawing(g2d);
      return Printable.PAGE_EXISTS;
    } catch (VisualizationException e) {
      throw new PrinterException("Error processing page: " + e.getMessage());
    }
  }


  public PageFormat getPageFormat() {
    Log.fine("Returning page of size " + pageFormat.getImageableWidth() + 'x' + pageFormat.getImageableHeight());

    return pageFormat;
  }

  public void runProcessor(ResultsProcessor processor, Dimension page) throws VisualizationException {
    runProcessor(processor, page, true);
  }

  public void runProcessor(ResultsProcessor processor, Dimension page, boolean scale) throws VisualizationException {
    Log.finer("Running on page " + page);

    PageProcessor pgProc = getProcessor();

    if (scale && processor instanceof Graphics2DProcessor) {
      Graphics2DProcessor g2dProc = (Graphics2DProcessor) processor;
      PrintScale printScale = getPrintScale(page);

      printScale.scaleForDrawing(g2dProc);
      pgProc.runOnPage(processor, page);
      printScale.unscaleForDrawing(g2dProc);
    } else {
      pgProc.runOnPage(processor, page);
    }
  }

  private PrintScale getPrintScale(Dimension page) {
    // The first-page scale applies only to the top-left page (0,0) and only when a separate
    // first-page format was set.
    return (printScaleForFirstPage != null && page.width == 0 && page.height == 0 ? printScaleForFirstPage :
                                                                              printScale);
  }

  public Dimension getPageSize(Dimension page)
        throws VisualizationException {
    PageProcessor pgProc = getProcessor();

    Dimension size = pgProc.getPageSize(page);
    // A null size means the content could not be fitted onto the page.
    if (size == null) {
      throw new VisualizationPageFitException();
    }

    PrintScale printScale = getPrintScale(page);
    // The size is reported in unscaled visualization units so that callers see the content
    // dimensions, not the printed ones.
    Dimension originalSize = (printScale == null ? size : printScale.getUnscaledSize(size));

    Log.fine("Size=" + originalSize);

    return originalSize;
  }

  /**
   * Builds a page processor.
   * This processor can then be used to do conversions necessary to get and print pages properly,
   * from the vis API's terms (which is what the {@link CustomOutputManager} works in) to
   * the processors' coordinates, which is what they expect!
   */
  private PageProcessor getProcessor() throws VisualizationException {
    // Default: true for simple graphics, false for tables.
    boolean table = PageByCellProcessor.isApplicable(targetSpec);

    // Explicit user settings win; otherwise graphics shrink to fit and tables do not.
    boolean shrinkToFitHoriz = (shrinkToFitHorizontally != null ? shrinkToFitHorizontally : !table),
        shrinkToFitVert = (shrinkToFitVertically != null ? shrinkToFitVertically : !table);

    // Both objects are built lazily and cached; the setters clear them to force a rebuild with new
    // settings.
    if (printScale == null) {
      // Only tables reserve room for continuation text; simple graphics always get zero.
      int continuationHeight = getContinuationTextHeight(table);

      printScale = new PrintScale(shrinkToFitHoriz, shrinkToFitVert, pageFormat, targetVis, scale, continuationHeight);
    }

    if (pageProcessor == null) {
      Log.fine("Building processor for size " + pageFormat.getImageableWidth() + 'x' + pageFormat.getImageableHeight());

      if (table) {
        makeProcessorForTable(shrinkToFitHoriz, shrinkToFitVert);
      } else {
        // Use the PagesSimpleProcessor.
        int pageWidth = printScale.getScaledImageableWidth(),
            pageHeight = printScale.getScaledImageableHeight();

        pageProcessor = new PagesSimpleProcessor(targetVis, pageWidth, pageHeight);
      }
    }

    return pageProcessor;
  }

  private int getContinuationTextHeight(boolean table) {
    return (table ?
            PageByCellProcessor.getContinuationHeight(topContinuationText, bottomContinuationText, targetSpec,
                                                      (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight(),
                                                      makeFontRenderContext()) :
            0);
  }

  private void makeProcessorForTable(boolean scaleHoriz, boolean scaleVert)
        throws VisualizationException {
    try {
      int pageWidth = printScale.getScaledImageableWidth(),
          pageHeight = printScale.getScaledImageableHeight();

      // Without a separate first page, the first-page scale is cleared and the first-page size of
      // 0 by 0 is passed.
      if (firstPageFormat == null) {
        printScaleForFirstPage = null;

        // Use the PageByCellProcessor.
        pageProcessor =
            new PageByCellProcessor(targetVis, 0, 0, pageWidth, pageHeight,
                                    topContinuationText, bottomContinuationText, widowOrphans,
                                    makeFontRenderContext());
      } else {
        // Separate scale and page size for the first page.
        int continuationHeightPage1 = getContinuationTextHeight(true);

        printScaleForFirstPage = new PrintScale(scaleHoriz, scaleVert,
                                                firstPageFormat, targetVis, scale, continuationHeightPage1);

        pageProcessor =
            new PageByCellProcessor(targetVis, printScaleForFirstPage.getScaledImageableWidth(),
                                    printScaleForFirstPage.getScaledImageableHeight(), pageWidth, pageHeight,
                                    topContinuationText, bottomContinuationText, widowOrphans, makeFontRenderContext());
      }
    } catch (VisualizationException ex) {
      // Rethrown unchanged so that it is not wrapped by the general catch below.
      throw ex;
    } catch (Exception ex) {
      throw new VisualizationRuntimeException(ex);
    }
  }

  private FontRenderContext makeFontRenderContext() {
    // Uses the page's transform so that text measurement matches how the page will be drawn.
    AffineTransform at = new AffineTransform(pageFormat.getMatrix());
    return new FontRenderContext(at, true, false);
  }

  public void setContinuationText(String topText, String bottomText) {
    topContinuationText = topText;
    bottomContinuationText = bottomText;

    // Continuation text feeds the continuation height in PrintScale, so both cached objects must be
    // rebuilt.
    nullProcessorAndPrintScale();
  }

  private void nullProcessorAndPrintScale() {
    pageProcessor = null;
    printScale = null;
    printScaleForFirstPage = null;
  }

  public void setFirstPageFormat(PageFormat firstPageFormat) {
    this.firstPageFormat = firstPageFormat;
    nullProcessorAndPrintScale();
  }

  public void setScalingFactor(float scaleFactor) {
    // Cached scales and processor are cleared so the new factor takes effect on the next rebuild.
    this.scale = scaleFactor;
    nullProcessorAndPrintScale();
  }

  public float getScalingFactor() {
    return scale;
  }

  /**
   * After this call the getters that reach targetVis or targetSpec fail, so the manager must not
   * be used again.
   */
  public void dispose() {
    targetSpec = null;
    targetVis = null;
  }

  public final Debugger getDebugger() {
    return debugger;
  }

  public final class MyDebugger extends Debugger {
    @Override
    public Visualization getTargetVisualization() {
      return targetVis;
    }
  }
}
