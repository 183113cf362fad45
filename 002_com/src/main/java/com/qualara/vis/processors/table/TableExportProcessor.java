package com.qualara.vis.processors.table;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * InformationProcessor providing table data for export.
 */
public class TableExportProcessor
    extends InformationProcessor
    implements TableLayer {

  // Keys collected for each exported item.
  private static final ItemInfo.Key[] keys = { ItemInfo.CONTENT_KEY_STYLED,
        ItemInfo.CONTENT_KEY,
        ItemInfo.BORDER_COLOR_KEY,
        ItemInfo.BACKGROUND_COLOR_KEY,
        ItemInfo.FOREGROUND_COLOR_KEY,
        ItemInfo.FORMAT_PATTERN_KEY,
        ItemInfo.PARAMETERS_KEY,
        ItemInfo.ALIGNMENT_X_KEY,
        ItemInfo.ALIGNMENT_Y_KEY,
        ItemInfo.FONT_KEY,
        ItemInfo.SUBPARTS_KEY,
        ItemInfo.SHAPE_KEY,
        ItemInfo.PART_KEY,
        ItemInfo.CASES_KEY,
        ItemInfo.FACET_KEY,
        ItemInfo.CLASS_KEY,
        ItemInfo.FORMAT_KEY,
        ItemInfo.NUMERIC_VALUE_KEY,
        ItemInfo.BORDER_DRAW_KEY,
        ItemInfo.PADDING_KEY };
  private List<CellSpan> tableRows;
  private List<CellSpan> tableColumns;
  private List<TableItemImpl> tableItems;

  public TableExportProcessor() {
    super( new AcceptAllFilter(), keys, false );
  }

  /**
   * Builds the export items from the collected items and then clears them.
   */
  @Override
  public void finish() {
    tableRows = null;
    tableColumns = null;
    tableItems = null;
        
    // Fields are nulled first so that, if building fails, the size getters report an empty table
    // rather than stale data.
    buiildItemsForExport();
    // Raw items are released after the export items are built; the export lists keep the only
    // remaining data.
    clearItems();
  }

  public Dimension getSizeInCells() {
    return ( tableRows != null && tableColumns != null ?
        new Dimension( tableColumns.size(), tableRows.size() ) : new Dimension() );
  }

  public float[] getColumnWidths() {
    return getSpans( tableColumns );
  }

  public float[] getRowHeights() {
    return getSpans( tableRows );
  }

  public Iterator<? extends TableItem> getTableItems() {
    // Throws NullPointerException if called before finish has built the items.
    return tableItems.iterator();
  }

  /**
   * Take the raw items and build TableItemImpl items for export.
   */
  private void buiildItemsForExport() {
    // Separate items by their graph ancestor.
    Map<Identifier, List<TableItemImpl>> graphMap = new HashMap<Identifier, List<TableItemImpl>>();
    ItemInfo[] infoItems = super.getItems();
    List<TableItemImpl> visChildren = new ArrayList<TableItemImpl>();
    seperateItemsByAncestor( infoItems, visChildren, graphMap );
    GraphTableProcessor graphProcessor = makeGraph( graphMap.values() );
    if ( graphProcessor == null ) { // No graph to align against, so export an empty table.
      tableItems = new ArrayList<TableItemImpl>();
      return;
    }

    // Merge labels with LabelFrames and container frames
    List<TableItemImpl> labels = removeMembersWithIdentifierOfType( visChildren, LabelSpecification.class );
    List<TableItemImpl> frames = removeMembersWithIdentifierOfType( visChildren, LabelFrameSpecification.class );
    List<TableItemImpl> containers = removeMembersWithIdentifierOfType( visChildren,
        ContainerFrameSpecification.class );
    mergeLabelsAndFrames( labels, frames, containers );
    visChildren.addAll( labels );

    // Our list, to be used as the export list
    tableItems = visChildren;

    // Align caption/footnoteLabels and titles with the list
    shiftToGlobalGrid( visChildren, graphProcessor );

    // Add in the graph items.
    tableItems.addAll( graphProcessor.getTableItems() );

    // Sort according to cell spans starting with top-left
    Collections.sort( tableItems, new TableItemImplSorter() );

    // Add in row and column cell spans.
    tableRows = graphProcessor.getRowSpans();
    tableColumns = graphProcessor.getColumnSpans();
  }

  private List<TableItemImpl> removeMembersWithIdentifierOfType( List<TableItemImpl> list, Class aClass ) {
    List<TableItemImpl> membersOfType = new ArrayList<TableItemImpl>();
    // Iterates backwards so removing by index does not skip the element that slides into the
    // removed slot.
    for ( int i = list.size() - 1; i > -1; i-- ) {
      TableItemImpl member = list.get( i );
      if ( aClass.isInstance( member.getIdentifier() ) ) {
        membersOfType.add( member );
        list.remove( i );
      }
    }
    return membersOfType;
  }

  /**
   * Align captions in visChildren with title items.
   *
   * @param visChildren  List of TableItemImpl for which to update the span information
   * @param graphProcessor A GraphTableProcessor which will match the update spans
   */
  private static void shiftToGlobalGrid( List<TableItemImpl> visChildren, GraphTableProcessor graphProcessor ) {
    Map<TableItemImpl, TableItemImpl> map = new HashMap<TableItemImpl, TableItemImpl>();
    List<TableItemImpl> list = new ArrayList<TableItemImpl>( visChildren );

    List<CellSpan> rows = graphProcessor.getRowSpans();
    List<CellSpan> columns = graphProcessor.getColumnSpans();
    List<TableItemImpl> graphItems = graphProcessor.getTableItems();
    list.addAll( graphItems );

    // Calculate the span information from the graph's data
    for ( TableItemImpl child : visChildren ) {
      child.calculateGraphSpan( rows, columns );
      // The map acts as a membership set of labels, used to tell them apart from graph items after
      // sorting.
      map.put( child, child );
    }
    // Sorting the combined list by their natural order places labels relative to graph items,
    // which the before/after split depends on.
    Collections.sort( list );

    List<TableItemImpl> before = new ArrayList<TableItemImpl>();
    List<TableItemImpl> after = new ArrayList<TableItemImpl>();

    // split labels into before and after groups where before includes all those before and
    // including the start of the plot.
    splitLabelsIntoBeforeAndAfter( list, map, before, after );

    // If we have rows
    if ( !rows.isEmpty() ) {
      addTitles( before, rows, graphItems );
      // Titles are added before captions are shifted, so caption row indices count any inserted
      // title rows.
      shiftCaptionsAndFootnotes( after, rows );
    }
  }

  /**
   * Shift items in the footnote band if necessary so they don't overlap.
   */
  private static void shiftCaptionsAndFootnotes( List<TableItemImpl> after, List<CellSpan> rows ) {
    if ( after.isEmpty() ) {
      return;
    }
    // Iterate over the footnotes and captions seeing if we need to add more rows.
    CellSpan bottom = rows.get( rows.size() - 1 );
    boolean isFirst = true;
    for ( TableItemImpl footnote : after ) {
      Rectangle2D bounds = footnote.getBounds();
      // The 0.1 tolerance lets an item whose top touches or barely overlaps the last row's bottom
      // count as clear, so rounding does not create a spurious row.
      if ( ( bottom.end - .1 ) < bounds.getY() ) {
        // Is this item clear of the last row, then shift and update bounds
        footnote.shiftSpan( rows.size(), true );
        // The new row takes the caption's own vertical bounds, so later captions are compared
        // against this caption's bottom rather than the graph's.
        bottom = new CellSpan( bounds.getY(), bounds.getMaxY() );
        rows.add( bottom );
      }
      else if ( isFirst ) {
        // Must default down.
        footnote.shiftSpan( rows.size(), true );
        // Forces a non-empty row of at least 0.1 below the current bottom, so an overlapping first
        // caption still gets its own band even when its bounds end above the last row.
        bottom = new CellSpan( bottom.end, Math.max( bottom.end + .1, bounds.getMaxY() ) );
        // Add the row.
        rows.add( bottom );
      }
      // Only the first overlapping caption forces a new row; later overlapping ones keep whatever
      // span shifting they already have and share the current bottom row.
      isFirst = false;
    }
  }

  /**
   * Shift the graph and top items in the band if necessary.
   *
   * @param before    The top items in the labels table.
   * @param rows      The list of row spans.
   * @param graphItems   The list of graph items.
   */
  private static void addTitles( List<TableItemImpl> before, List<CellSpan> rows, List<TableItemImpl> graphItems ) {
    if ( before.isEmpty() ) { // Nothing to do, no titles.
      return;
    }
    // Shift our graph items if necessary.
    List<CellSpan> upperRows = getTitleRows( before, rows );
    if ( !upperRows.isEmpty() ) { // shift the graphItems
      // Graph items move down by the number of title rows, and those rows are then prepended so
      // row indices stay consistent with the shifted spans.
      GraphTableProcessor.shiftSpan( graphItems, upperRows.size(), true );
      upperRows.addAll( rows );
      rows.clear();
      rows.addAll( upperRows );
    }
  }

  private static void splitLabelsIntoBeforeAndAfter( List<TableItemImpl> list,
                                                     Map<TableItemImpl, TableItemImpl> map,
                                                     List<TableItemImpl> before, List<TableItemImpl> after ) {
    boolean isBefore = true;
    for ( TableItemImpl child : list ) {
      // Graph items are absent from the map, so the first graph item reached in sorted order flips
      // the split; every label sorted after it goes to the after group.
      if ( map.get( child ) == null ) {
        isBefore = false;
      }
      else if ( isBefore ) {
        before.add( child );
      }
      else {
        after.add( child );
      }
    }
  }

  private static List<CellSpan> getTitleRows( List<TableItemImpl> titles, List<CellSpan> rows ) {
    List<CellSpan> titleRows = new ArrayList<CellSpan>();
    CellSpan graphTop = rows.get( 0 ); // we know it's populated.
    CellSpan lowestTitleDim = null;
    int count = -1;
    for ( TableItemImpl title : titles ) {
      Rectangle2D bounds = title.getBounds();
      // A title starts a new row only if it ends above the graph's top (within 0.1) and begins
      // below the previous title row, so titles that overlap vertically share one row.
      if ( ( graphTop.start + .1 > bounds.getMaxY() ) && ( lowestTitleDim == null ||
          ( lowestTitleDim.end - .1 < bounds.getY() ) ) ) {
        // Titles flow downward.
        lowestTitleDim = new CellSpan( bounds.getY(), bounds.getMaxY() );
        titleRows.add( lowestTitleDim );
        count++;
      }
      // Count starts at -1, so a title before any qualifying row is shifted by -1; the first
      // qualifying title lands in row 0 of the new title rows.
      title.shiftSpan( count, true );
    }
    return titleRows;
  }

  /**
   * Group <code>ItemInfo</code> objects into <code>TableItemImpl</code> lists by their graph ancestor.
   *
   * @param infoItems   The <code>ItemInfo</code> array which contains identifiers to group appropriately
   * @param visChildren Receives items which have no graph ancestor
   * @param graphMap A map from an ancestor identifier to a list of TableItemImpl objects.
   */
  private void seperateItemsByAncestor( ItemInfo[] infoItems, List<TableItemImpl> visChildren, Map<Identifier, List<TableItemImpl>> graphMap ) {
    for ( ItemInfo info : infoItems ) {
      Identifier id = info.getIdentifier();
      // Visualization specifications and identifiers that are not AbstractSpecification are
      // skipped entirely and never exported.
      if ( !( id instanceof VisualizationSpecification ) &&
          ( id instanceof AbstractSpecification ) ) { // Filter out visualization.
        Identifier graphSpec = ( (AbstractSpecification) id ).findAncestorOfType( GraphSpecification.class );
        if ( graphSpec == null ) { // not related to a graph so use default.
          visChildren.add( new TableItemImpl( info ) );
        }
        else { // add item to the appropriate graph list.
          GraphTableProcessor.getItemInfoList( graphMap, graphSpec ).add( new TableItemImpl( info ) );
        }
      }
    }
  }

  /**
   * Create a processor from the first graph item list, or return null if there is none.
   */
  private GraphTableProcessor makeGraph( Collection<List<TableItemImpl>> infos ) {
    // Only the first graph group is used; any further graphs' items are dropped. With no graph
    // this returns null, and buiildItemsForExport then builds an empty table.
    for ( Iterator iterator = infos.iterator(); iterator.hasNext(); ) {
      List<TableItemImpl> list = (List<TableItemImpl>) iterator.next();
      return new GraphTableProcessor( list );
    }
    return null;
  }


  /**
   * Merge the labels with frames and then the frames with container frames.
   */
  private void mergeLabelsAndFrames( List<TableItemImpl> labels, List<TableItemImpl> frames, List<TableItemImpl> containers ) {
    if ( labels.isEmpty() || ( frames.isEmpty() && containers.isEmpty() ) ) {
      return;
    }
    Map<Identifier, TableItemImpl> map = new HashMap<Identifier, TableItemImpl>();
    for ( TableItemImpl container : containers ) {
      map.put( container.getIdentifier(), container );
    }
    for ( TableItemImpl frame : frames ) {
      Identifier identifier = frame.getIdentifier();
      // A frame whose parent is not a container gets a null lookup, and merge is called with null
      // in that case.
      TableItemImpl container = map.get( identifier.getParentIdentifier() );
      frame.merge( container, false );
      // Frames are registered after containers so a label's parent lookup can find either a frame
      // or a container, frames overriding on equal identifiers.
      map.put( identifier, frame );
    }
    for ( TableItemImpl label : labels ) {
      TableItemImpl frame = map.get( label.getIdentifier().getParentIdentifier() );
      label.merge( frame, true );
      // Remove merged frames and containers
      frames.remove( frame );
      containers.remove( frame );
    }
  }

  private float[] getSpans( List<CellSpan> list ) {
    // Null before finish runs or after a failed build, giving an empty array.
    if ( list == null ) {
      return new float[0];
    }
    int size = list.size();
    float[] widths = new float[size];
    for ( int i = 0; i < size; i++ ) {
      CellSpan dim = list.get( i );
      widths[i] = dim.getSpan();
    }
    return widths;
  }
}
