/*
 * Renders a print preview as a grid of page images. Each setter stores one setting and calls
 * rebuild, which interrupts any running build thread, waits for it to end, and starts a new one.
 * That thread clears the panel, rebuilds on a fresh output manager made from a cloned
 * specification, and relays out. Page images are drawn on the builder's thread, and layout and
 * label changes go to the event thread. The constructor does one build on its own thread.
 */
package com.qualara.vis.graphboard.actions.print;

import com.qualara.vis.CustomOutputManager;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.util.PrintOptions;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PrintPreviewPanel extends JPanel implements Runnable
{
  /**
   * Preview-only size factor for page images. It is never passed to the output manager.
   */
  private float zoom = 0.25f;
  private final VisualizationComponent component;
  private boolean showAllLayers = false;
  private CustomOutputManager customOutputManager;
  private boolean shrinkToFitHorizontally, shrinkToFitVertically;
  private String topText, bottomText;
  private int widowOrphans = 2;
  /**
   * Print scale that buildStructure turns into the output manager's scaling factor.
   */
  private float scale = 1.0f;
  /**
   * Null until the first rebuild. Afterwards it holds the latest build thread.
   */
  private Thread buildThread;
  private PrintOptions printOptions;

  public PrintPreviewPanel(VisualizationComponent component)
  {
    this.component = component;

    try
    {
      printOptions = PrintOptions.getInstance();
      // Created before the first build so PrintCenter can ask about table-structured paging.
      // buildStructure replaces it.
      customOutputManager = component.getVisualization().getCustomOutputManager(printOptions.getPageFormat());
      buildStructure();
    } catch (Exception e)
    {
      component.getErrorHandler().handleThrowable(e);
    }
  }

  /**
   * Runs as the build thread's body: it queues the panel clearing on the event thread, builds the
   * pages, then queues a relayout of the parent.
   */
  public void run()
  {
    try
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          removeAll();
          invalidate();
          getParent().validate();
          getParent().repaint();
        }
      });
      buildStructure();
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          invalidate();
          getParent().validate();
          getParent().repaint();
        }
      });
    } catch (VisualizationException e)
    {
      component.getErrorHandler().handleThrowable(e);
    }
  }

  public String getBottomText()
  {
    return bottomText;
  }

  public void setBottomText(String bottomText)
  {
    this.bottomText = bottomText;
    rebuild();
  }

  public CustomOutputManager getCustomOutputManager()
  {
    return customOutputManager;
  }

  public String getTopText()
  {
    return topText;
  }

  public void setTopText(String topText)
  {
    this.topText = topText;
    rebuild();
  }

  public float getScale()
  {
    return scale;
  }

  public void setScale(float scale)
  {
    this.scale = scale;
    rebuild();
  }

  public int getWidowOrphans()
  {
    return widowOrphans;
  }

  public void setWidowOrphans(int widowOrphans)
  {
    this.widowOrphans = widowOrphans;
    rebuild();
  }

  public float getZoom()
  {
    return zoom;
  }

  public void setZoom(float zoom) throws VisualizationException
  {
    // An unchanged zoom skips the rebuild, e.g. setting 0.25 while at 0.25.
    if (zoom == this.zoom)
      return;
    this.zoom = zoom;
    rebuild();
  }

  public boolean isShowAllLayers()
  {
    return showAllLayers;
  }

  public void setShowAllLayers(boolean showAllLayers)
  {
    this.showAllLayers = showAllLayers;
    rebuild();
  }

  public boolean isShrinkToFitHorizontally()
  {
    return shrinkToFitHorizontally;
  }

  public void setShrinkToFitHorizontally(boolean shrinkToFitHorizontally)
  {
    this.shrinkToFitHorizontally = shrinkToFitHorizontally;
    rebuild();
  }

  public boolean isShrinkToFitVertically()
  {
    return shrinkToFitVertically;
  }

  public void setShrinkToFitVertically(boolean shrinkToFitVertically)
  {
    this.shrinkToFitVertically = shrinkToFitVertically;
    rebuild();
  }

  /**
   * The interrupt makes the old build's sleeps throw InterruptedException, which buildStructure
   * catches. join(0) waits with no time limit, so the new thread starts only after the old one has
   * ended.
   */
  public void rebuild()
  {
    try
    {
      if (buildThread != null)
      {
        buildThread.interrupt();
        buildThread.join(0);
      }
      buildThread = new Thread(this, "PrintPreviewBuilder");
      buildThread.start();
    } catch (Exception e)
    {
      component.getErrorHandler().handleThrowable(e);
    }
  }

  /**
   * The constructor builds on the event thread and runs the change at once; a rebuild's
   * background thread hands it to the event thread.
   */
  private static void onEventThread(Runnable change)
  {
    if (SwingUtilities.isEventDispatchThread())
      change.run();
    else
      SwingUtilities.invokeLater(change);
  }

  /**
   * Draws page (x, y) into an image of the first page format's size times zoom, rounded up by
   * adding 0.99 before truncation. E.g. 612 by 792 at zoom 0.3 gives 184 by 238.
   */
  private void addPage(int x, int y) throws VisualizationException, InterruptedException
  {
    Log.fine("start page");
    GraphicsConfiguration gc = component.getJComponent().getGraphicsConfiguration();
    PageFormat format = customOutputManager.getPageFormat(0);
    int imageWidth = (int) format.getWidth();
    int imageHeight = (int) format.getHeight();
    
    final BufferedImage image = gc.createCompatibleImage(
      (int) (imageWidth * zoom + 0.99),
      (int) (imageHeight * zoom + 0.99));
    Graphics2D subGraphics = image.createGraphics();

    // Scaling the graphics lets the white fill and the processor draw in page units while the
    // image holds the zoomed size.
    subGraphics.scale(zoom, zoom);

    // Fill the page with a white background
    subGraphics.setColor(Color.white);
    subGraphics.fillRect(0, 0, imageWidth, imageHeight);
 
    Log.finer("run processor");
    // These short sleeps are points where an interrupt from rebuild surfaces and stops the build.
    Thread.currentThread().sleep(10);
    customOutputManager.runProcessor(new Graphics2DProcessor(subGraphics), new Dimension(x, y));
    subGraphics.dispose();
    Thread.currentThread().sleep(10);
    Log.finer("done run processor");

    // The page becomes a padded label added on the event thread, after the image is fully drawn.
    onEventThread(new Runnable()
    {
      public void run()
      {
        JLabel label = new JLabel(new ImageIcon(image));
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(label);
      }
    });
    Log.finer("end page");
  }

  /**
   * Walks pages row by row (j is the row, k the column), so labels fill the grid left to right,
   * top to bottom.
   */
  private void addingPages() throws VisualizationException, InterruptedException
  {
    Log.fine("getSizeInPages");
    Dimension size = customOutputManager.getSizeInPages();
    Thread.currentThread().sleep(10);
    Log.fine("adding pages: " + size );
    for (int j = 0; j < size.height; j++)
    {
      for (int k = 0; k < size.width; k++)
      {
        // Only in the last row of a multi-row layout, and past its first column, is the page size
        // checked; a null or zero-width page is skipped. For 3 by 2 pages that checks (1,1) and
        // (2,1).
        if (j == size.height - 1 && j > 0 && k > 0) // checking final column/row that might be empty
        {
          Dimension pageSize = customOutputManager.getPageSize(new Dimension(k, j));
          if (pageSize == null || pageSize.width <= 0)
            continue;
        }
        addPage(k, j);
      }
    }
    Log.fine("end");
  }

  private void buildStructure() throws VisualizationException
  {
    try
    {
      Log.fine("start");
      // Building from a clone on a new visualization applies preview settings to a separate output
      // manager, not the displayed one.
      VisualizationSpecification spec = component.getVisualization().getSpecification().clone();

      customOutputManager = VisualizationFactory.getInstance().makeVisualization(spec)
        .getCustomOutputManager(printOptions.getPageFormat());
      customOutputManager.setContinuationText(topText, bottomText);
      customOutputManager.setShrinkToFit(shrinkToFitHorizontally, shrinkToFitVertically);
      customOutputManager.setWidowOrphanLimit(widowOrphans);
      // Converts the print scale for the output manager, e.g. scale 1.0 with getDPI returning 96
      // gives 72/96 = 0.75.
      customOutputManager.setScalingFactor(scale * 72f / Length.getDPI());
      Thread.currentThread().sleep(10);

      // In all-layers mode, the pages of each layer are added in turn to a three-column grid. The
      // current layer is restored after the loop.
      if (showAllLayers)
      {
        final List layers = customOutputManager.getLayers();
        onEventThread(new Runnable()
        {
          public void run()
          {
            setLayout(new GridLayout(0, 3));
          }
        });

        // With no layer list, the pages of the current output are added once.
        if (layers == null)
          addingPages();
        else
        {
          Log.fine("getSizeInPages");
          String[] oldLayers = customOutputManager.getCurrentLayer();
          Iterator it = layers.iterator();
          while (it.hasNext())
          {
            String[] layer = (String[]) it.next();
            customOutputManager.setCurrentLayer(layer);
            addingPages();
          }
          customOutputManager.setCurrentLayer(oldLayers);
        }
      }
      else
      {
        // Without all layers, the grid has exactly the page count's rows and columns.
        final Dimension size = customOutputManager.getSizeInPages();
        onEventThread(new Runnable()
        {
          public void run()
          {
            setLayout(new GridLayout(size.height, size.width));
          }
        });
        addingPages();
      }
    } catch (InterruptedException e)
    {
      onEventThread(new Runnable()
      {
        public void run()
        {
          removeAll();
        }
      });
    }
  }
}
