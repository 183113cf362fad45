/*
 * Tests how PageByCellProcessor divides a faceted table into pages whose edges fall between cells.
 * makeTableSpec builds a specification with one labeled interval per cell, paneled by a row and a
 * column variable, with each cell styled 100 by 50 pixels. Each test turns that specification into
 * a Visualization, wraps it in a PageByCellProcessor built with the same arguments, and checks the
 * page grid and the facets listed for each page. One test also renders single pages into a
 * MockGraphicsProcessor. The check helper compares each page's FacetInfo facet arrays against an
 * expected column range and row range.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageByCellProcessorTest extends ExtendedTestCase
{

   public void testForTable() throws Exception
   {
      // A 20-column by 10-row table: 200 records, one per cell, each labeled "Test".
      VisualizationSpecification spec = makeTableSpec(20, 10);

      Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);

      MockGraphicsProcessor ref = new MockGraphicsProcessor();

      vis.runProcessor(ref);

      // Collects only the DrawTextLayoutCollection commands recorded during the full, unpaged
      // render.
      List drawCommands = ref.getGraphicsCommands(MockGraphicsProcessor.DrawTextLayoutCollection.class);

      // 230 text layout draws are expected for the whole 200-cell table.
      assert 230 == drawCommands.size();

      // about 20*120 wide, 10*50
      assert vis.getOutputWidth() > 2400;
      assert vis.getOutputWidth() < 2600;
      assert vis.getOutputHeight() > 600;
      assert vis.getOutputHeight() < 720;

      // break down so we know what we're working with
      // should get about 6 pages

      MockGraphicsProcessor base = new MockGraphicsProcessor();

      // base is used only later, as the target of runOnPage.
      PageByCellProcessor pp = new PageByCellProcessor(vis, 0, 0, 1000, 400, true, null, null, 2);

      // Width counts pages across and height counts pages down; the facet checks below show
      // columns split as 0-7, 8-15, 16-19 and rows as 0-4, 5-9.
      assertEquals(new Dimension(3, 2), pp.getSizeInPages()); // 3 across, 2 down

      Map facetsOnPage = pp.getFacetsOnPage();
      // One map entry per page, keyed by Dimension(page column, page row): 3 times 2 gives 6.
      assertEquals(6, facetsOnPage.size());

      Dimension pageOne = pp.getPageSize(new Dimension(0, 0));
      // The first page column holds 8 columns and the last holds 4, and the widths are 1204 and
      // 804; both fit 100 per column plus 404.
      assertEquals(1204.0, pageOne.getWidth(), 1.0);
      assertEquals(454.0, pageOne.getHeight(), 1.0);

      Dimension pageSix = pp.getPageSize(new Dimension(2, 1));
      assertEquals(804.0, pageSix.getWidth(), 1.0);
      assertEquals(454.0, pageSix.getHeight(), 1.0);

      try
      {
         // (3, 3) lies outside the 3 by 2 grid, so IllegalStateException is expected; any other
         // exception type fails the test.
         pp.getPageSize(new Dimension(3, 3));
         fail("Should have failed with Page does not exist");
      }
      catch (IllegalStateException e)
      {
         // pass;
      }

      // should not contain faulty keys

      assertNull(facetsOnPage.get(new Dimension(-1, 2)));

      // page 0,0: first page; some rows, some columns
      List page = (List)facetsOnPage.get(new Dimension(0, 0));
      // Page (0, 0) holds columns 0-7 of rows 0-4, so 8 times 5 = 40 facets.
      check(0, 7, 0, 4, page);

      page = (List)facetsOnPage.get(new Dimension(1, 0));
      check(8, 15, 0, 4, page);

      page = (List)facetsOnPage.get(new Dimension(2, 0));
      // The last page column takes the 4 remaining columns, 16-19.
      check(16, 19, 0, 4, page);

      page = (List)facetsOnPage.get(new Dimension(0, 1));
      check(0, 7, 5, 9, page);

      page = (List)facetsOnPage.get(new Dimension(1, 1));
      check(8, 15, 5, 9, page);

      page = (List)facetsOnPage.get(new Dimension(2, 1));
      check(16, 19, 5, 9, page);

      // test legal and illegal page operations
      try
      {
         // Any Exception counts as a pass here, both for a page outside the grid and, below, for a
         // null location.
         pp.runOnPage(base, new Dimension(2, 4));
         fail("Should generate an error -- bad page");
      }
      catch (Exception e)
      {
         // pass
      }

      try
      {
         pp.runOnPage(base, null);
         fail("Should generate an error -- null page");
      }
      catch (Exception e)
      {
         // pass
      }

      // Both page renders go to the same base processor; page (0, 0), with 40 cells, expects 53
      // text layout draws.
      pp.runOnPage(base, new Dimension(0, 0));
      List commands00 = base.getGraphicsCommands(MockGraphicsProcessor.DrawTextLayoutCollection.class);
      assertEquals(53, commands00.size());

      pp.runOnPage(base, new Dimension(2, 1));
      List commands21 = base.getGraphicsCommands(MockGraphicsProcessor.DrawTextLayoutCollection.class);
      // Page (2, 1) holds 4 columns by 5 rows, 20 facets, and expects 29 text layout draws.
      assertEquals(29, commands21.size());
   }

   public void testForTableWithPageBreak() throws Exception
   {
      VisualizationSpecification spec = makeTableSpec(20, 10);
      // Finds the facet layout created by the paneling in makeTableSpec and the graph itself; the
      // breaks below are attached to that layout and target that graph.
      FacetLayoutSpecification layout = spec.findDescendantsOfType(FacetLayoutSpecification.class)[0];
      GraphSpecification graph = spec.findDescendantsOfType(GraphSpecification.class)[0];

      VariableSpecification[] varSpecs = spec.getVariableSpecifications();

      // Cells where varSpecs[1] equals "0" get a RIGHT break; the expected pages put column 0
      // alone in the first page column.
      SetCellPropertiesSpecification breakRightOfFirstColumn = new SetCellPropertiesSpecification(new WhereSpecification(varSpecs[1],
                                                                                                                         new String[] { "0" }));
      SetPageBreakSpecification breakSpec = new SetPageBreakSpecification(PageBreakType.RIGHT);
      breakSpec.setTarget(graph);
      breakRightOfFirstColumn.addCellProperty(breakSpec);
      layout.addSetCellProperties(breakRightOfFirstColumn);


      // Cells where varSpecs[0] equals "1" get a BELOW break, so the first page row is expected to
      // end after row 1.
      SetCellPropertiesSpecification breakBelowSecondRow = new SetCellPropertiesSpecification(new WhereSpecification(varSpecs[0],
                                                                                                                           new String[] { "1" }));

      SetPageBreakSpecification breakSpec2 = new SetPageBreakSpecification(PageBreakType.BELOW);
      breakBelowSecondRow.addCellProperty(breakSpec2);
      breakSpec2.setTarget(graph);
      layout.addSetCellProperties(breakBelowSecondRow);

      Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);

      PageByCellProcessor pp = new PageByCellProcessor(vis, 0, 0, 1000, 400, true, null, null, 2);

      // Forced breaks combine with size-driven splits: columns become 0, 1-7, 8-15, 16-19 and rows
      // become 0-1, 2-5, 6-9.
      assertEquals(new Dimension(4, 3), pp.getSizeInPages()); // 4 across, 3 down

      Map facetsOnPage = pp.getFacetsOnPage();
      assertEquals(12, facetsOnPage.size());

      // page 0,0: first page; some rows, first column only
      List page = (List)facetsOnPage.get(new Dimension(0, 0));
      // Page (0, 0) is column 0 of rows 0-1, so 1 times 2 = 2 facets.
      check(0, 0, 0, 1, page);

      page = (List)facetsOnPage.get(new Dimension(1, 0));
      check(1, 7, 0, 1, page);

      page = (List)facetsOnPage.get(new Dimension(2, 0));
      check(8, 15, 0, 1, page);

      page = (List)facetsOnPage.get(new Dimension(3, 0));
      check(16, 19, 0, 1, page);

      page = (List)facetsOnPage.get(new Dimension(0, 1));
      // Rows 2-5 start the second page row, directly after the forced break below row 1.
      check(0, 0, 2, 5, page);

      page = (List)facetsOnPage.get(new Dimension(1, 1));
      check(1, 7, 2, 5, page);

      page = (List)facetsOnPage.get(new Dimension(2, 1));
      check(8, 15, 2, 5, page);

      page = (List)facetsOnPage.get(new Dimension(3, 1));
      check(16, 19, 2, 5, page);

      page = (List)facetsOnPage.get(new Dimension(0, 2));
      check(0, 0, 6, 9, page);

      page = (List)facetsOnPage.get(new Dimension(1, 2));
      check(1, 7, 6, 9, page);

      page = (List)facetsOnPage.get(new Dimension(2, 2));
      check(8, 15, 6, 9, page);

      page = (List)facetsOnPage.get(new Dimension(3, 2));
      check(16, 19, 6, 9, page);
   }

   public void testForTableWithBreaksOnSameCell() throws Exception
   {
      // A 2 by 2 table with 4 cells.
      VisualizationSpecification spec = makeTableSpec(2, 2);
      FacetLayoutSpecification layout = spec.findDescendantsOfType(FacetLayoutSpecification.class)[0];
      GraphSpecification graph = spec.findDescendantsOfType(GraphSpecification.class)[0];

      SetPageBreakSpecification breakSpec = new SetPageBreakSpecification(PageBreakType.RIGHT);
      breakSpec.setTarget(graph);

      SetPageBreakSpecification breakSpec2 = new SetPageBreakSpecification(PageBreakType.BELOW);
      breakSpec2.setTarget(graph);


      // both breaks apply to cells in the first row or the first column

      UnionSpecification unionSpec = new UnionSpecification();

      VariableSpecification[] varSpecs = spec.getVariableSpecifications();
      // The union matches cells where varSpecs[0] is "0" or varSpecs[1] is "0": three of the four
      // cells, with cell (0, 0) matching both.
      unionSpec.addIntersect(new IntersectSpecification(new WhereSpecification(varSpecs[0], new String[] { "0" })));
      unionSpec.addIntersect(new IntersectSpecification(new WhereSpecification(varSpecs[1], new String[] { "0" })));

      // One SetCellPropertiesSpecification carries both break types, so each matched cell gets
      // both a RIGHT and a BELOW break.
      SetCellPropertiesSpecification setSpec = new SetCellPropertiesSpecification(unionSpec);
      setSpec.addCellProperty(breakSpec);
      setSpec.addCellProperty(breakSpec2);

      layout.addSetCellProperties(setSpec);

      Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);

      PageByCellProcessor pp = new PageByCellProcessor(vis, 0, 0, 1000, 400, true, null, null, 2);

      // Three cells carry each break, yet a 2 by 2 grid is expected: breaks on the table's last
      // column or row add no page, and repeated breaks on one boundary split it only once.
      assertEquals(new Dimension(2, 2), pp.getSizeInPages()); // 2 across, 2 down
   }

   /**
    * Asserts that page holds exactly (h1 - l1 + 1) * (h2 - l2 + 1) facets, then searches it for
    * facet arrays built from the loop values, failing on the first one that is missing; check(16,
    * 19, 5, 9, page) expects 4 * 5 = 20 facets.
    */
   private void check(int l1, int h1, int l2, int h2, List page)
   {
      assertEquals((h1 - l1 + 1) * (h2 - l2 + 1), page.size());

      // i is taken from the column range and j from the row range, matching facet[0] and facet[1]
      // of each FacetInfo.
      for (int i = l1; i < h1; i++)
      {
         for (int j = l2; j < h2; j++)
         {
            String[] test = new String[] { Integer.toString(i), Integer.toString(j) };

            boolean found = false;

            // page is a raw List with no lookup by facet, so the search is a linear scan comparing
            // array contents with Arrays.equals.
            for (Iterator iterator = page.iterator(); iterator.hasNext();)
            {
               PageByCellProcessor.FacetInfo info = (PageByCellProcessor.FacetInfo)iterator.next();
               String[] s = info.getFacet();

               if (Arrays.equals(s, test))
               {
                  found = true;
                  break;
               }
            }

            if (!found)
               fail("Could not find " + test[0] + "," + test[1] + " in curent page");
         }
      }
   }

   /**
    * Builds a columns-by-rows table as embedded data, one record per cell, and panels a single
    * interval graph by its row and column variables.
    */
   private VisualizationSpecification makeTableSpec(int columns, int rows) throws VisualizationException
   {
      VisualizationSpecification spec = new VisualizationSpecification();

      String[] row = new String[rows * columns];
      String[] column = new String[rows * columns];
      String[] value = new String[rows * columns];

      for (int i = 0; i < rows; i++)
      {
         for (int j = 0; j < columns; j++)
         {
            // Record i * columns + j holds row i and column j; with 20 columns, record 25 is row
            // 1, column 5.
            row[i * columns + j] = Integer.toString(i);
            column[i * columns + j] = Integer.toString(j);
            value[i * columns + j] = "Test";
         }
      }

      // The three arrays become parallel data columns named row, column and value.
      EmbeddedSourceSpecification data = new EmbeddedSourceSpecification(new String[] { "row", "column", "value" }, new Object[] { row, column, value });
      SourceVariableSpecification rowVar = new SourceVariableSpecification("row", data, true);
      SourceVariableSpecification colVar = new SourceVariableSpecification("column", data, true);
      SourceVariableSpecification valueVar = new SourceVariableSpecification("value", data, true);
      spec.addData(data);
      spec.addVariable(rowVar);
      spec.addVariable(colVar);
      spec.addVariable(valueVar);

      GraphSpecification graph = new GraphSpecification();
      IntervalSpecification element = new IntervalSpecification();
      LabelingSpecification labeling = new LabelingSpecification(valueVar);

      spec.addFrame(graph);
      graph.addElement(element);
      graph.addCoordinates(new CoordinatesSpecification(0));
      element.addAesthetic(labeling);

      // panel by row and by column
      new PanelByVariableAction(rowVar.getId()).modify(spec);
      new PanelByVariableAction(colVar.getId()).modify(spec);

      StyleSpecification style = new StyleSpecification();
      // Fixes each cell at 100 by 50 pixels, so output size and page splits depend only on the row
      // and column counts.
      style.setWidth(new Length("100px"));
      style.setHeight(new Length("50px"));
      graph.setCellStyle(style);

      FacetLayoutSpecification layout = graph.findDescendantsOfType(FacetLayoutSpecification.class)[0];
      layout.setCornerChild(new TableLayoutSpecification());

      return spec;
   }


}
