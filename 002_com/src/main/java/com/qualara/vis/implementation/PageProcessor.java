/*
 * Contract for paging a visualization: fixed page width and height, page grid size, one page's
 * size, and rendering one chosen page to a processor.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.exception.VisualizationException;

import java.awt.Dimension;

interface PageProcessor
{
   int getPageHeight();

   int getPageWidth();

   Dimension getSizeInPages();

   Dimension getPageSize(Dimension pageLoc) throws VisualizationException;

   void runOnPage(ResultsProcessor processor, Dimension pageLoc) throws VisualizationException;
}
