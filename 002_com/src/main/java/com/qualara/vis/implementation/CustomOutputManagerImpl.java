/*
 * Lays out a visualization for printing and paged output, and lists the value combinations of its
 * layers. The constructor finds every layer specification and picks a data source; getLayers
 * returns the distinct complete rows of the layer variables, and setCurrentLayer writes one row
 * back and fires a change event. Paging goes through a lazily built PageProcessor sized from the
 * page format by a PrintScale; changing shrinking, page format or scaling factor discards both,
 * continuation text only the processor. print maps a flat page index onto the page grid and draws
 * through a Graphics2DProcessor.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.CustomOutputManager;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The implementation of CustomOutputManager.  See interface in com.qualara.vis
 * for more info.
 *
 */
class CustomOutputManagerImpl implements CustomOutputManager, Printable {
    
    private final VisualizationImplementation vis;
    private final List<LayerSpecification> layers;
    private final Source source;
    private PageProcessor processor;
    private PageFormat pageFormat;
    private PageFormat firstPageFormat;
    private String topContinuationText, bottomContinuationText;
    /**
     * Read only when the processor is built, so a new value applies from the next rebuild.
     */
    private int widowOrphans = 2;
    private boolean shrinkToFitHorizontally, shrinkToFitVertically;
    /**
     * Cached alongside the processor: null until getProcessor first builds it, and null again
     * after nullProcessorAndPrintScale.
     */
    private PrintScale printScale;
    /**
     * PageFormat measures in units of 1/72 inch, and this ratio relates those units to the DPI
     * reported by Length; for example a DPI of 96 would give 0.75.
     */
    private float scale = 72f/Length.getDPI();

    CustomOutputManagerImpl(VisualizationImplementation vis) {
        this.vis = vis;
        try {
            pageFormat = PrinterJob.getPrinterJob().defaultPage();
        } catch (Throwable ex) { // Headless machines do not have this
            pageFormat = new PageFormat();
        }
        // With no layer specifications there is no source, which getCurrentLayer relies on to
        // return null.
        layers = getLayers(vis);
        if (layers == null) {
            source = null;
            return;
        }
        DataSpecification sourceSpec = null;
        // Keeps the source of the last layer whose variable has one; layers on derived variables
        // are passed over.
        for (LayerSpecification layer:layers) {
            if (layer.getVariable().getSource() != null) { // derived fields have null source
                sourceSpec = layer.getVariable().getSource();
            }
        }
        if (sourceSpec == null) { // When we can't find a source, use the first source
            sourceSpec = vis.getSpecification().getDataSpecifications()[0];
        }
        // The first layer's own source, when present, overrides the loop's choice, so the loop
        // result only matters when the first layer's variable is derived.
        if (layers.get(0).getVariable().getSource() != null) {
            sourceSpec = layers.get(0).getVariable().getSource();
        }
        source = vis.getSource(sourceSpec.getId());
    }
    
    /**
     * Returns null rather than an empty list; the rest of the class tests for null to mean there
     * are no layers.
     */
    private List<LayerSpecification> getLayers(VisualizationImplementation vis) {
        LayerSpecification[] found = 
        vis.getSpecification().findDescendantsOfType(LayerSpecification.class);
        if (found.length == 0) {
            return null;
        }
        return Arrays.asList(found);
    }
    
    @Override // CustomOutputManager
    public void setWidowOrphanLimit(int widowOrphans) {
        this.widowOrphans = widowOrphans;
    }
    
    @Override // CustomOutputManager
    public void setShrinkToFit(boolean shrinkToFitHorizontally, boolean shrinkToFitVertically) {
        this.shrinkToFitHorizontally = shrinkToFitHorizontally;
        this.shrinkToFitVertically = shrinkToFitVertically;
        nullProcessorAndPrintScale();
    }
    
    /**
     * Builds the processor if needed; the answer is false only when building the cell-based
     * processor failed and the simple fallback was used.
     */
    public boolean isPagedUsingTableStructure() throws VisualizationException {
        return getProcessor() instanceof PageByCellProcessor;
    }
    
    @Override // CustomLayoutInfo
    public List<String[]> getLayers() throws VisualizationException {
        if (layers == null) {
            return Collections.emptyList();
        }
        // Rows are kept as ArrayLists because their content-based equals and hashCode make
        // duplicate combinations collide in found, which String arrays would not.
        List result = new LinkedList();
        Set found = new HashSet();
        List<String> vars = getVariables(); 
        List<String[]> values = new LinkedList<String[]>();
        for (String variable:vars) {
            values.add(vis.getColumnAsString(variable));
        }
        String[][] data = values.toArray(new String[values.size()][]);
        // Rows are counted from the first column; for example columns {A, B, A} and {X, Y, X} give
        // rows [A, X] and [B, Y], the third row being a duplicate.
        for (int row=0; row<data[0].length; row++) {
            boolean valid = true;
            for (int column=0; column<vars.size(); column++) // null if from a source done reading

            if (data[column][row] == null) {
                // A row with a null in any column is skipped entirely.
                valid = false;
            }
            if (valid) {
                List<String> strings = makeArray(data, row);
                // Only the first occurrence of each combination is added, so the result keeps
                // first-seen order.
                if (!found.contains(strings)) {
                    found.add(strings);
                    result.add(strings.toArray(new String[strings.size()]));
                }
            }
        }
        return result;
    }
    
    /**
     * Gathers one row across all columns, in layer order.
     */
    private List<String> makeArray(String[][] data, int row) {
        ArrayList list = new ArrayList(data.length);
        for (String[] strings : data) {
            list.add(strings[row]);
        }
        return list;
    }

    private List<String> getVariables() {
        LinkedList<String> result = new LinkedList<String>();
        for(LayerSpecification layerSpecification: layers) {
             result.add(layerSpecification.getVariable().getId());
        }
        return result;
    }
    
    @Override // CustomLayoutInfo
    public String[] getCurrentLayer() {
        // source is null when no layers were found, so this also guards the loop below against a
        // null layers list.
        if (source == null) {
            return null;
        }
        String[] result = new String[layers.size()];
        int i = 0;
        for(LayerSpecification layerSpecification: layers) {
            // Values come back in the same layer order that getLayers uses for each row.
            result[i++] = layerSpecification.getValue();
        }
        return result;
    }

    @Override // CustomOutputManager
    public void setCurrentLayer(String[] currentLayer) {
        // Values are assigned by position, so the array must follow getLayers' column order and
        // hold at least one entry per layer.
        int i = 0;
        for(LayerSpecification layerSpecification: layers) {
            layerSpecification.setValue(currentLayer[i++]);
        }
        // The event is fired once, after every layer value is set, so the whole combination
        // changes together.
        vis.getSpecification().fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "layer change"));
    }
    
    @Override // CustomLayoutInfo
    public int getNumberOfPages() {
        try {
            Dimension sizeInPages = getSizeInPages();
            return sizeInPages.width * sizeInPages.height;
        } catch (VisualizationException e) {
            Log.warning("VisualizationImplementation", "getNumberOfPages", "Error: "+e.toString());
            // -1 tells the caller the page grid could not be computed.
            return -1;
        }
    }

    @Override // CustomLayoutInfo
    public PageFormat getPageFormat(int pageIndex) {
        // Only page index 0 uses the first-page format.
        if (firstPageFormat == null || pageIndex != 0) {
            return getPageFormat();
        } else {
            return firstPageFormat;
        }
    }

    @Override // CustomLayoutInfo
    public Printable getPrintable(int pageIndex) {
        // The same object serves every page; print picks the content from the page index.
        return this;
    }

    @Override // CustomOutputManager.pages
    public Dimension getSizeInPages()
    throws VisualizationException {
        Dimension sizeInPages = getProcessor().getSizeInPages();
        Log.fine("VisPagination", "getSizeInPages", "Size="+sizeInPages);
        return sizeInPages;
    }

    /* Implementation of Printable interface
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
    @Override
    public int print(Graphics graphics, PageFormat pf, int pageIndex)
        throws PrinterException {
        try {
            pageFormat = pf;
            Dimension pages = getSizeInPages();
            // Turns the flat index into a column and row, filling each row left to right; with a 3
            // by 2 grid, index 4 gives column 1, row 1, and index 6 gives row 2, which fails the
            // bounds test below.
            Dimension p = new Dimension(pageIndex%pages.width, pageIndex/pages.width);
            if (p.width < 0 || p.height < 0 ||
                    p.width >= pages.width || p.height >= pages.height) {
                return Printable.NO_SUCH_PAGE;
            }
            Graphics2D g2d = (Graphics2D)graphics;
            // Scaling is applied here, so runProcessor is called with isScale false to avoid
            // scaling the graphics a second time.
            printScale.scaleForDrawing(g2d);
            runProcessor(new Graphics2DProcessor(g2d), p, false);
            printScale.unscaleForDrawing(g2d);
            return Printable.PAGE_EXISTS;
        } catch (VisualizationException e) {
            throw new PrinterException("Error processing page: "+e.getMessage());
        }
    }

    @Override // CustomOutputManager.pages
    public PageFormat getPageFormat() {
        Log.fine("VisPagination", "getPageFormat", "Returning page of size "+
                pageFormat.getImageableWidth()+"x"+pageFormat.getImageableHeight());
        return pageFormat;
    }
    
    @Override // CustomOutputManager.pages
    public void runProcessor(ResultsProcessor processor, Dimension page) throws VisualizationException {
        runProcessor(processor, page, true);
    }
    
    // If given a Graphics2DProcessor, scale the results
    public void runProcessor(ResultsProcessor processor, Dimension page, boolean isScale) throws VisualizationException {
        Log.finer("VisPagination", "runProcessor", "Running on page "+page);
        PageProcessor pageProcessor = getProcessor();
        // Only a Graphics2DProcessor is scaled, and each scaleForDrawing is paired with
        // unscaleForDrawing after the page runs.
        if (isScale && processor instanceof Graphics2DProcessor) {
            Graphics2D g2 = ((Graphics2DProcessor)processor).getGraphics();
            printScale.scaleForDrawing(g2);
            pageProcessor.runOnPage(processor, page);
            printScale.unscaleForDrawing(g2);
        } else {
            pageProcessor.runOnPage(processor, page);
        }
    }
    
    @Override // CustomOutputManager.pages
    public Dimension getPageSize(Dimension page) throws VisualizationException {
        Dimension pageSize = getProcessor().getPageSize(page);
        // Without a print scale, the processor's size is returned unchanged.
        pageSize = printScale == null ? pageSize : printScale.getUnscaledSize(pageSize);
        Log.fine("VisPagination", "getPageSize", "Size="+pageSize);
        return pageSize;
    }

    // Returns the PageByCellProcessor or PagesSimpleProcessor responsible for
    // printing this visualization.
    private PageProcessor getProcessor()  throws VisualizationException {
        // Built lazily and cached until a setter clears it.
        if (processor == null) {
            Log.fine("VisPagination", "getProcessor", "Building processor for size "+
                    pageFormat.getImageableWidth()+"x"+pageFormat.getImageableHeight());
            try {
                if (printScale == null) {
                    // The print scale is kept across rebuilds unless shrink settings, the page
                    // format or the scaling factor change.
                    printScale = new PrintScale(shrinkToFitHorizontally, shrinkToFitVertically,
                        pageFormat, vis.getOutputWidth(), vis.getOutputHeight(), scale);
                }
                int width = printScale.getScaledImageableWidth();
                int height = printScale.getScaledImageableHeight();
                // With no separate first-page format, the first-page dimensions are passed as 0
                // and 0.
                if (firstPageFormat == null) {
                    processor =  new PageByCellProcessor(vis, 0, 0, width, height,
                        true, topContinuationText, bottomContinuationText, widowOrphans);
                } else {
                    // The first-page PrintScale is rebuilt on each processor rebuild and is not
                    // cached.
                    PrintScale printScaleForFirstPage = new PrintScale(shrinkToFitHorizontally, shrinkToFitVertically,
                            firstPageFormat, vis.getOutputWidth(), vis.getOutputHeight(), scale);
                    processor =  new PageByCellProcessor(vis,
                            printScaleForFirstPage.getScaledImageableWidth(),
                            printScaleForFirstPage.getScaledImageableHeight(),
                            width, height,
                            true,  topContinuationText, bottomContinuationText, widowOrphans);
                }
            } catch (Exception e) {
                // Any failure while building the cell-based processor falls back to the simple
                // one, sized from the imageable area divided by scale; for example 468 wide at
                // scale 0.75 gives 624.
                processor = new PagesSimpleProcessor(vis, (int)(pageFormat.getImageableWidth()/scale),
                        (int)(pageFormat.getImageableHeight()/scale));
            }
        }
        return processor;
    }

    @Override // CustomOutputManager.pages
    public void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
        nullProcessorAndPrintScale();
    }

    @Override // CustomOutputManager.pages
    public void setContinuationText(String top, String bottom) {
        topContinuationText = top;
        bottomContinuationText = bottom;
        // Only the processor is reset; the continuation text does not enter the print scale.
        processor = null;
    }    
    
    // When something important changes, it's time to start over.
    private void nullProcessorAndPrintScale() {
        processor = null;
        printScale = null;
    }

    @Override // CustomOutputManager.pages
    public void setFirstPageFormat(PageFormat firstPageFormat) {
        // Read when the processor is next built.
        this.firstPageFormat = firstPageFormat;
    }

    @Override // CustomOutputManager.pages
    public void setScalingFactor(float scale) {
        // The processor and print scale are cleared so the new scale takes effect on the next
        // rebuild.
        this.scale = scale;
        nullProcessorAndPrintScale();
    }
    
    @Override // CustomOutputManager.pages
    public float getScalingFactor() {
        return scale;
    }
}
