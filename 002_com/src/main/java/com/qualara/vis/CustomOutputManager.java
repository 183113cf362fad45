package com.qualara.vis;

import com.qualara.vis.exception.VisualizationException;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.util.List;

/** 
 * Interface for a output-system-specific Pageable. 
 */
public interface CustomOutputManager extends Pageable {

  /**
   * Get a list of the layers for the visualization.
   * Each layer is described by an array of Strings
   * representing the categorical values.
   * The value returned is not guaranteed unique.
   * @throws VisualizationException if the layer list cannot be created.
   * @return the list of layers. This may not
   * be unique, This list may be zero length (but not <code>null</code>).
   */
  public List<String[]> getLayers() throws VisualizationException;
  
  /** 
   * Get the layer currently being paged for.
   * @return the current layer. If there are no layers return <code>new String[0]</code>.
   */
  public String[] getCurrentLayer();

  /**
   * Set the layer to be paged. If the layer is not present, the current layer is not changed.
   * @param layer the layer desired.
   */
  public void setCurrentLayer( String[] layer );
  
  /**
   * Get the size of the table in pages.
   * @return size of the table in pages.
   * @throws VisualizationException if could not determine for the given page size.
   */
  public Dimension getSizeInPages() throws VisualizationException;

  /**
   * Run a results processor on a visualization using
   * pagination parameters associated with this instance.
   * @param processor the processor to run.
   * @param resolution the resolution to use.
   * @throws VisualizationException upon underlying IO error.
   */
  public void runProcessor(ResultsProcessor processor, Dimension resolution ) throws VisualizationException;

  /**
   * Sets the page format used for pagination; pages after the first use it, and the first page
   * uses it too unless setFirstPageFormat supplies a different one.
   */
  public void setPageFormat( PageFormat pageFormat );

  /**
   * Get the page format used for the pages.
   * @return the page format
   */
  public PageFormat getPageFormat();

  /**
   * Define the text to show when continuing a row and column.
   * Both parameters may be null.
   * @param rowTxt the string to use to continue a row.
   * @param columnTxt the string to use to continue a column.
   */
  public void setContinuationText( String rowTxt, String columnTxt );

  /**
   * Set the # of labels to keep together for widows and orphans.
   * @param widowOrphans number of labels to keep as contiguous.
   */
  public void setWidowOrphanLimit(int widowOrphans );

  /**
   * Reports whether pagination follows the table's own row and column structure rather than
   * cutting the image at fixed page bounds. It may throw if the structure cannot be examined.
   */
  public boolean isPagedUsingTableStructure() throws VisualizationException;

  /**
   * The first flag chooses whether the preset shrink setting is kept; the second value is used
   * only when the preset one is not kept, and makes the table shrink to fit the page.
   */
  public void setShrinkToFit( boolean usePresetValue, boolean shrinksToFitValue );

  /**
   * Get the page size that will be used for pagination, given an overall page size.
   * @param overallPageSize the size in X,Y.
   * @return the size to be used for the page size.
   * @throws VisualizationException if no size is possible.
   */
  public Dimension getPageSize(Dimension overallPageSize) throws VisualizationException;

  /**
   * Set the first page format. If not set, it defaults to that of the initial page format.
   * @param firstPageFormat the first page format.
   */
  public void setFirstPageFormat(PageFormat firstPageFormat);

  /**
   * Set the scaling factor to use in pagination. The table will be shrunk or enlarged by this factor.
   * @param scalingFactor the factor to use. A non-positive value means a scale factor of one.
   */
  public void setScalingFactor( float scalingFactor );

  /**
   * Get the scaling factor used in pagination. A non-positive value means a scale factor of one.
   * @return the scaling factor used for pagination. */
  public float getScalingFactor();
}
