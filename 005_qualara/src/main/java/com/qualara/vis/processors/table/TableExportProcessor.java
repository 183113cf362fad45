package com.qualara.vis.processors.table;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.BorderDrawMethod;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.TextAlignment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Processor implementation that logs the ItemInfo of drawn items and,
 * on finish(), builds table items with their row and column spans for export.
 */
public class TableExportProcessor extends GraphicsProcessor implements TableLayer
{
  /**
   * Only these keys survive in logged items; everything else in the item info is dropped by log().
   */
  static private final ItemInfo.Key[] keys = new ItemInfo.Key[]
  {ItemInfo.CONTENT_KEY_STYLED, 
   ItemInfo.BORDER_COLOR_KEY, ItemInfo.BORDER_DRAW_KEY, ItemInfo.BACKGROUND_COLOR_KEY, 
   ItemInfo.FOREGROUND_COLOR_KEY, ItemInfo.ALIGNMENT_X_KEY, ItemInfo.ALIGNMENT_Y_KEY,
   ItemInfo.SHAPE_KEY, ItemInfo.PART_KEY, 
   ItemInfo.FACET_KEY, ItemInfo.FORMAT_KEY, ItemInfo.NUMERIC_VALUE_KEY, 
   ItemInfo.PADDING_KEY};
  private final Collection keysRequired;

  /**
   * the rows and columns of the table, filled in while building the table items
   */  
  private List<CellSpan> tableRows, tableColumns;

  /** the items of the table, sorted by their grid position */
  private List<TableItemImpl> tableItems;
  
  private final AffineTransform transform = AffineTransform.getScaleInstance(1,1);
  private LinkedList items = new LinkedList();
  private Color color = Color.black;

  private Font font = null;
  
  public TableExportProcessor()
  {
	// needsInvisibles is set so invisible items are drawn and thereby logged too.
	super(null, true);
	needsInvisibles = true;
	
	// only the values of these keys are kept when logging items
	keysRequired = new HashSet();
	for(int i = 0;i < keys.length;i++)
	  keysRequired.add(keys[i]);
  }
  
  @Override
  public void finish()
  {
	super.finish();
   
    // Results of a previous run are cleared before rebuilding from the items logged since.
    tableRows = null;
    tableColumns = null;
    tableItems = null; //labels and headings
        
    buildItemsForExport();
    // The logged items are discarded after building, so a second finish() without new drawing
    // yields an empty table.
    clearItems();
  }
  
  /**
   * @return the table size in columns and rows; empty until finish() has run
   */
  public Dimension getSizeInCells()
  {
    // Rows and columns are only set by finish(), so before that the size is zero by zero.
    if (tableRows == null || tableColumns == null) {
      return new Dimension();
    }
    return new Dimension(tableColumns.size(), tableRows.size());
  }
  
  public float[] getColumnWidths()
  {
    return getSpans(tableColumns);
  }
  
  public float[] getRowHeights()
  {
    return getSpans(tableRows);
  }
  
  public Iterator<? extends TableItem> getTableItems()
  {
    // tableItems is null until finish() has run, so calling this earlier throws.
    return tableItems.iterator();
  }
  
  /**
   * builds the table items, rows and columns from the logged items
   * called by finish()
   */  
  private void buildItemsForExport()
  {
    Log.fine("Start");
    ItemInfo[] allItems = this.getItems();

    List<TableItemImpl> nonGraphItems = new ArrayList<TableItemImpl>();
    
    ArrayList<TableItemImpl> graphItemsList = new ArrayList<TableItemImpl>();

    // split items that are in the graph (ie, descendant of the graph specification)
    // from items not in the graph
    Log.finer("Separating by ancestor");
    seperateItemsByAncestor(allItems, nonGraphItems, graphItemsList);
    Log.finer("Done separating by ancestor");

    // This processor builds the rows and columns spans and TGCs for TableItemImpls in the graph. 
    Log.finer("Making GraphTableProcessor"); 
    GraphTableProcessor graphProcessor = new GraphTableProcessor(graphItemsList);
    Log.finer("Made GraphTableProcessor"); 
    
    // If labels have a frame, we'd like to merge the frame with the label, and add them as one item.
    // First get all the labels and the frames they might be contained within. 
    Log.finer("Starting removeMembersWithIdentifierOfType"); 
    // Labels, frame labels and container frames are pulled out of nonGraphItems so only other
    // items remain there for merging.
    List<TableItemImpl> labelItems = removeMembersWithIdentifierOfType(nonGraphItems, LabelSpecification.class);
    List<TableItemImpl> labelFrameItems = removeMembersWithIdentifierOfType(nonGraphItems, LabelFrameSpecification.class);
    List<TableItemImpl> containerItems = removeMembersWithIdentifierOfType(nonGraphItems, ContainerFrameSpecification.class);
    Log.finer("Finshed removeMembersWithIdentifierOfType"); 

    // Now merge the labels and frames. What remains in labelFrameItems and containerItems are frames that don't
    // have labels. So are left with a list of TableItemImpl's for items not intersecting the graph, and some
    // of them could be frames.
    Log.finer("Starting mergeLabelsAndFrames"); 
    // Must run before labels are added back, since merging removes matched frames from the frame
    // lists.
    mergeLabelsAndFrames(labelItems, labelFrameItems, containerItems);
    Log.finer("Done mergeLabelsAndFrames"); 
    
    nonGraphItems.addAll(labelItems);
    this.tableItems = nonGraphItems;

    // Now find the spans for each item
    Log.finer("Starting shiftToGlobalGrid"); 
    // Label positions are expressed relative to the graph's rows and columns, so this runs before
    // the graph items are added to tableItems.
    shiftToGlobalGrid(nonGraphItems, graphProcessor);
    Log.finer("Done shiftToGlobalGrid"); 

    this.tableItems.addAll(graphProcessor.getTableItems());
    // Sort the items
    Collections.sort(this.tableItems, new TableItemImplSorter());

    // The processor's row list may have gained title and footnote rows during shiftToGlobalGrid.
    this.tableRows = graphProcessor.getRowSpans();
    this.tableColumns = graphProcessor.getColumnSpans();

    Log.fine("Finished");
  }
  
  /**
   * remove all elements in `list' whose identifier is an instance of the specified `iface' (type)
   * and return them in their own list
   * 
   * @param list the List of TableItemImpls
   * @param iface the identifier type we're looking for
   * @return List of the removed TableItemImpls
   */  
  private List<TableItemImpl> removeMembersWithIdentifierOfType(final List<TableItemImpl> list, final Class iface)
  {
    List<TableItemImpl> found = new ArrayList<TableItemImpl>();
    // Iterating backwards lets items be removed by index without skipping any; found items end up
    // in reverse order.
    for (int i = list.size() - 1; i > -1; --i) {
      final TableItemImpl item = list.get(i);
      if (iface.isInstance(item.getIdentifier())) {
        found.add(item);
        list.remove(i);
      }
    }

    return found;
  }
  
  private static void shiftToGlobalGrid(List<TableItemImpl> tableItems, GraphTableProcessor processor)
  {
    // Holds only the non-graph items, so a lookup miss marks an item as part of the graph.
    final Map<TableItemImpl, TableItemImpl> globalItemList = new HashMap<TableItemImpl, TableItemImpl>();
    final List<TableItemImpl> items = new ArrayList<TableItemImpl>(tableItems);

    final List<CellSpan> tableRows = processor.getRowSpans();
    final List<CellSpan> tableColumns = processor.getColumnSpans();

    final List<TableItemImpl> graphItems = processor.getTableItems();
    // combining so call to shift row spans can operate on global items
    items.addAll(graphItems);

    for (TableItemImpl item : tableItems) {
      // know bounds of graph so the grid cell spans of the labels are now known 
      item.calculateGraphSpan(tableRows, tableColumns); 
      globalItemList.put(item, item);
    }

    // The row spans are ordered from 0-n going from top to bottom.
    // These will be the spans which change as items are inserted above an item.
    Collections.sort(items);
     
    // these two lists will contain the labels before the graph items (titles)
    // and the labels after them (captions and footnotes).
    final ArrayList<TableItemImpl> captions = new ArrayList<TableItemImpl>();
    final ArrayList<TableItemImpl> footnotes = new ArrayList<TableItemImpl>();

    splitLabelsIntoBeforeAndAfter(items, globalItemList, captions, footnotes);

    // titles are added above the first row, footnotes below the last row
    if (tableRows.isEmpty()) {
      // With no graph rows there is nothing to place titles above or footnotes below.
      return;
    }

    // Titles come first as they shift every graph item down; footnotes only append rows at the
    // end.
    addTitles(captions, tableRows, graphItems);
    shiftCaptionsAndFootnotes(footnotes, tableRows);
  }
  
  private static void shiftCaptionsAndFootnotes(final List<TableItemImpl> footnotes, 
                                                final List<CellSpan> tableRows)
  {
    if (footnotes.isEmpty()) {
      return;
    }

    CellSpan lastRow = (CellSpan) tableRows.get(tableRows.size() - 1);
    boolean first = true;
    for (TableItemImpl footnote : footnotes) {
      final Rectangle2D bounds = footnote.getBounds();
      // A footnote starting below the previous last row (within 0.1) gets a new row of its own, at
      // the index equal to the current row count.
      if ((lastRow.end - 0.1) < bounds.getY()) {
        // footnote lies below the last row: give it a row of its own
        footnote.shiftSpan(tableRows.size(), true);
        lastRow = new CellSpan(bounds.getY(), bounds.getMaxY());
        tableRows.add(lastRow);
      } else if(first){ // this will be the first row(s) of the footnote
        // The first footnote overlapping the last row gets one new row starting there, at least
        // 0.1 high; later overlapping footnotes share rows already made.
        footnote.shiftSpan(tableRows.size(), true);
        lastRow = new CellSpan(lastRow.end, Math.max(lastRow.end + 0.1, bounds.getMaxY()));
        tableRows.add(lastRow);
      }
      first = false;
    }
  }
  
  private static void addTitles(final List<TableItemImpl> captions, 
                                final List<CellSpan> tableRows, 
                                final List<TableItemImpl> graphItems) 
  {
    if (captions.isEmpty()) {
      return;
    }

    List<CellSpan> newRows = getTitleRows(captions, tableRows);
    if (!newRows.isEmpty()) {
      // Graph items move down by the number of title rows, which go ahead of the existing rows in
      // the same list object.
      GraphTableProcessor.shiftSpan(graphItems, newRows.size(), true);
      newRows.addAll(tableRows);
      tableRows.clear();
      tableRows.addAll(newRows);
    }
  }
  
  private static void splitLabelsIntoBeforeAndAfter(final List<TableItemImpl> items, 
                                                    final Map<TableItemImpl, TableItemImpl> globalItemList,
                        final List<TableItemImpl> beforeActualData, 
                        final List<TableItemImpl> afterActualData)
  {
    // labels before the first graph item go before the data, all other labels after it
    boolean pastGraphData = false;
    for (TableItemImpl item : items) {
      if (globalItemList.get(item) == null) {
        // this item is part of the graph
        pastGraphData = true;
      } else if (!pastGraphData) {
        beforeActualData.add(item);
      } else{
        afterActualData.add(item);
      }
    }
  }
  
  private static List<CellSpan> getTitleRows(final List<TableItemImpl> captions, final List<CellSpan> tableRows) 
  {
    final List<CellSpan> newRows = new ArrayList<CellSpan>();
    CellSpan firstRow = tableRows.get(0);
    CellSpan lastSpan = null;
    int count = -1;
    for (TableItemImpl caption : captions) {
      final Rectangle2D bounds = caption.getBounds();
      // The 0.1 tolerances let a caption touching the first row, or touching the previous caption
      // row, still count as separate.
      if (((firstRow.start + 0.1) > bounds.getMaxY()) && // caption above first graph row
          ((lastSpan == null) || ((lastSpan.end - 0.1) < bounds.getY()))) { // and below any new caption row
        lastSpan = new CellSpan(bounds.getY(), bounds.getMaxY());
        newRows.add(lastSpan);
        ++count;
      }
      // count is the index of the latest new row, or -1 if the caption fit none; each caption is
      // shifted by it.
      caption.shiftSpan(count, true);
    }
    return newRows;
  }
  
  private void seperateItemsByAncestor(ItemInfo[] allItems, 
                                       final List<TableItemImpl> nonGraphItems, 
                                       final List<TableItemImpl> graphItems)
  {
    for (ItemInfo itemInfo : allItems) {
      Identifier identifier = itemInfo.getIdentifier();

      if (identifier instanceof VisualizationSpecification) {
        // we will raise an exception if more than one graph is being
        // drawn from this visualization
        int graphCount = ((VisualizationSpecification) identifier).findDescendantsOfType(GraphSpecification.class).length;
        // Any count other than one, including zero graphs, stops the export.
        if (graphCount != 1) {
          throw new UnsupportedOperationException("Cannot use table exporter on a visualization with more than one graph in it");
        }
      } else if (identifier instanceof AbstractSpecification) {
        boolean isGraphSub = ((AbstractSpecification) identifier).findAncestorOfType(GraphSpecification.class) != null;
        if (!isGraphSub) {
          nonGraphItems.add(new TableItemImpl(itemInfo));
        } else {
          graphItems.add(new TableItemImpl(itemInfo));
        }
      }
    }    
  }
  

  // Each label is merged with the frame label or container frame whose identifier
  // is the label's parent identifier; frame labels are merged with their parent container.
  private void mergeLabelsAndFrames(List<TableItemImpl> labelList, 
                                    List<TableItemImpl> frameLabelList,
                                    List<TableItemImpl> containerList) 
  {
    // Nothing to merge unless there are labels and at least one kind of frame.
    if (labelList.isEmpty() || (frameLabelList.isEmpty() && containerList.isEmpty())) {
      return; 
    }

    final Map<Identifier, TableItemImpl> specs = new HashMap<Identifier, TableItemImpl>();
    
    // first map each container frame by its identifier
    for (TableItemImpl containerItem  : containerList) {
      specs.put(containerItem.getIdentifier(), containerItem);
    }
    
    for (TableItemImpl frameLabelItem : frameLabelList) {
      Identifier frameSpec = frameLabelItem.getIdentifier();
      // find the parent container frame and merge the two together
      TableItemImpl container = specs.get(frameSpec.getParentIdentifier());
      // A frame label whose parent has no container item is merged with null; it then replaces
      // that entry under its own identifier.
      frameLabelItem.merge(container, false);
      specs.put(frameSpec, frameLabelItem);
    }
    
    for (TableItemImpl labelItem : labelList) {
      Identifier labelRoot = labelItem.getIdentifier();
      // Frame labels were put in the map after containers, so a label whose parent is a frame
      // label finds the merged frame label.
      TableItemImpl found = specs.get(labelRoot.getParentIdentifier());

      labelItem.merge(found, true);
      // A frame merged with a label is dropped from both frame lists so it is not exported on its
      // own.
      frameLabelList.remove(found);
      containerList.remove(found);
    }
  }
  
  private float[] getSpans(final List<CellSpan> cellSpans) 
  {
    if (cellSpans == null) {
      return new float[0];
    }
    float[] spans = new float[cellSpans.size()];
    // Each value is the span length, end minus start, in the same order as the rows or columns.
    for (int i = 0, iSize = spans.length; i < iSize; ++i) {
      CellSpan cellSpan = (CellSpan) cellSpans.get(i);
      spans[i] = cellSpan.getSpan();
    }
    return spans;
  }
  
  //// METHODS REQUIRED / USED BY GraphicsProcessor:
  
  @Override
  public Color getColor()
  {
    return color;
  }

  @Override
  public Font getFont()
  {
    return font;
  }

  @Override
  public void setFont(Font font)
  {
    this.font = font;
  }

  public ItemInfo[] getItems()
  {
    return (ItemInfo[]) items.toArray(new ItemInfo[items.size()]);
  }

  @Override
  public void setPaint(Paint p) 
  {
    // Only plain colours are recorded; other paints leave the last colour in place.
    if (p instanceof Color) {
      color = (Color) p;
    }
  }

  @Override
  public void setStroke(BasicStroke stroke)
  {
  }

  /**
   * Logs the current item info; nothing is drawn.
   * @see java.awt.Graphics2D draw(Shape)
   */
  @Override
  public void draw(Shape s) 
  {
    log(info);
  }

  /**
   * processes text - this method does not actually draw anything.  Instead it 
   * logs the text together with its decoration and style information, and
   * registers any references found in the text.
   * @see com.qualara.vis.processors.GraphicsProcessor#drawInternal(DrawableText)
   */
  @Override
  public void drawInternal(DrawableText positionedText) 
  {
    Shape sCompiled = positionedText.getBoundary(BoundaryOption.VISIBLE);
    Shape[] rFromShape = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
    // A shape stored in the item info overrides the text's visible boundary for drawing the
    // decoration.
    if (rFromShape != null)
      sCompiled = rFromShape[0];
    // A copy of the current info is filled in, so the text and colours are not written into the
    // shared info.
    ItemInfo info = ItemInfo.makeItemInfo(this.info.getIdentifier(),this.info.getAll());

    info.setTextInformation(positionedText.getPositionedText());
    info.put(ItemInfo.BACKGROUND_COLOR_KEY, backgroundColor);

    positionedText.drawDecoration(this,info,sCompiled);
    positionedText.getBoundary(BoundaryOption.UNTRANSFORMED).getBounds2D();
    info.put(ItemInfo.FOREGROUND_COLOR_KEY, color);

    String reference = null;
    AttributedCharacterIterator iterator = positionedText.getText();
    char current = iterator.first();
    while (current != CharacterIterator.DONE) {
      String ref = (String) iterator.getAttribute(TextAlignment.REFERENCE);
      // Consecutive characters with the same reference register it only once; the same reference
      // reappearing later is added again.
      if (ref != null && !ref.equals(reference)) {
        addReference(ref);
        reference = ref;
      }
      current = iterator.next();
    }
    log(info);
  }

  public void drawString(String str, float x, float y) 
  {
	  throw new IllegalStateException("Should never call InformationProcessor draw for drawString");
  }

  @Override
  public void fill(Shape s)
  {
    log(info);
  }

  @Override
  public boolean handlesShadows() 
  {
	return false;
  }


  /**
   * logs a copy of the item info, keeping only the required keys and dropping
   * default borders, padding and alignment, to the internal list
   */
  public void log(ItemInfo info) {
	if (info == null)
	  return;

	ItemInfo newInfo = ItemInfo.makeItemInfo(info.getIdentifier());
	Set entrySet = info.getAll().entrySet();
	Iterator entries = entrySet.iterator();
	Map.Entry entry;
	
	while(entries.hasNext()) {
	  entry = (Map.Entry) entries.next();
	  if (keysRequired.contains(entry.getKey())) {
		  Object value = entry.getValue();
		  newInfo.put((ItemInfo.Key)entry.getKey(), value);
	  }
	}
	
	// All-NONE or absent borders and zero padding are dropped so only non-default settings are
	// exported.
	if (noBorders(newInfo)) {
	  newInfo.remove(ItemInfo.BORDER_DRAW_KEY);
	  newInfo.remove(ItemInfo.BORDER_COLOR_KEY);
	}
	if(noPadding(newInfo))
	  newInfo.remove(ItemInfo.PADDING_KEY);
	
	if(TableItemImpl.DEFAULT_ALIGNMENT_VALUE.equals((newInfo.get(ItemInfo.ALIGNMENT_X_KEY))))
	  newInfo.remove(ItemInfo.ALIGNMENT_X_KEY);
	if(TableItemImpl.DEFAULT_ALIGNMENT_VALUE.equals(newInfo.get(ItemInfo.ALIGNMENT_Y_KEY)))
	  newInfo.remove(ItemInfo.ALIGNMENT_Y_KEY);
	// Items without their own foreground colour take the last colour set through setPaint.
	if (newInfo.get(ItemInfo.FOREGROUND_COLOR_KEY) == null)
	  newInfo.put(ItemInfo.FOREGROUND_COLOR_KEY, color);//adds the last color used 
	  
	// Added to the front, so getItems() returns items in reverse order of drawing.
	items.addFirst(newInfo);
  }
  
  private boolean noBorders(ItemInfo newInfo) {
    BorderDrawMethod[] rBorderMethods = (BorderDrawMethod[]) newInfo.get(ItemInfo.BORDER_DRAW_KEY);
    if(rBorderMethods == null)
      return true;
    // Border methods are expected as an array of four, one per side.
    if(rBorderMethods[0] != BorderDrawMethod.NONE 
      || rBorderMethods[1] != BorderDrawMethod.NONE
      || rBorderMethods[2] != BorderDrawMethod.NONE
      || rBorderMethods[3] != BorderDrawMethod.NONE)
      return false;
    else
      return true;
  }
  
  private boolean noPadding(ItemInfo info) {
    float[] rPadding = (float[]) info.get(ItemInfo.PADDING_KEY);
    if(rPadding == null)
      return true;
    if (rPadding[0] == 0f && rPadding[1] == 0f && rPadding[2] == 0f && rPadding[3] == 0f)
      return true;
    return false;    
  }
  
  @Override
  public void rotate(double theta, float x, float y) {
	transform.rotate(theta, x, y);
  }

  protected void clearItems()
  {
    items = new LinkedList();
  }
}
