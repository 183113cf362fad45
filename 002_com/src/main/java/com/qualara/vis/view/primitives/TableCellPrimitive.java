package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.elementTable.SimpleAllCellsTable;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.model.graphics.actionList.ActionList;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.view.renderers.LabelRendererContext;
import com.qualara.vis.view.renderers.LabelingRenderer;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.text.MovableTextInfo;
import com.qualara.vis.view.text.TextUtility;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A Primitive for tables.
 */
public class TableCellPrimitive extends ElementPrimitive {
	/** Auto label location used for cell labels */
	private static final LabelLocation autoLocation = new LabelLocation(1, 1, 500, null, false);

	/** The root cell */
	private final Cell rootCell;
	/** Supplies style overrides for individual cells. */
	private final ActionList actionList;
	/**
	 * Indexed by row in the table; an entry is null where no cell matches that row. Built in
	 * prepare and discarded in unprepare.
	 */
	private Cell[] cells;

	/**
	 * Set when a labeling renderer applies a per-cell style, so the next cell starts from the base
	 * label styles again.
	 */
	private boolean modified;	//need to reset label styles

	/** Create a new TableCellPrimitive object.
	 *  @param identifier The identifier for this primitive
	 *  @param rootCell The root cell
	 *  @param geometryTable The table of cells
	 *  @param renderers  The renderers to be used.
	 *  @param actionList Supplies style overrides for individual cells.
	 *  @param parentBounds  The bounding rectangle
	 */
	public TableCellPrimitive(Identifier identifier,Cell rootCell,
							  SimpleAllCellsTable geometryTable,
							  Renderer[] renderers,
							  ActionList actionList,
							  Rectangle2D parentBounds) throws VisualizationException {
		super(identifier, renderers, geometryTable, parentBounds);
		this.rootCell = rootCell;
		this.actionList = actionList;
	}

	protected LabelLocation getAutoLabelLocation(){
		return autoLocation;
	}

	ItemInfo getItemInfo(GraphicsProcessor g, RendererContext rendererContext, int index, Shape shape) throws VisualizationException {
		ItemInfo info = super.getItemInfo(g, rendererContext, index, shape);
		// Only rows that map to a cell carry a facet key; unmatched rows keep the plain info.
		if(info != null && cells[index] != null) info.put(ItemInfo.FACET_KEY, cells[index].getCellKey().toArray());
		return info;
	}

	protected Point2D getLabelAttachPoint(Shape shape, LabelRendererContext labelRendererContext,int index){
		return null;
	}

	void drawShape(GraphicsProcessor g, Shape shape, RendererContext rendererContext, ItemInfo info) throws VisualizationException {
		Rectangle2D bounds = shape.getBounds2D();
		// Cells thinner than .1 in either direction are skipped unless the processor also wants
		// invisible items.
		if(g.needsInvisibles() || ( bounds.getWidth() > .1 && bounds.getHeight() > .1 ) ){
			if(info != null){
				BoxDecoration bd = rendererContext.getStyle().getBoxDecoration(RectangleUtilities.get100PercentSize(bounds));
				info.setBoxDecoration(bd);
				info.put(ItemInfo.FOREGROUND_COLOR_KEY,rendererContext.getColor(ColorAffectType.FILL));
			}
			 super.drawShape(g, shape, rendererContext, info);
		}
	}

	protected Shape getShape(int i, RendererContext rendererContext){
		if(cells[i] != null) return cells[i].getBounds(true);
		else return null;
	}

	protected void augmentInfo(final ItemInfo info,int i) {
		super.augmentInfo(info,i);
		if(info != null && cells[i] != null) info.put(ItemInfo.FACET_KEY,cells[i].getCellKey().toArray());
	}

	protected void drawSingleLabel(GraphicsProcessor g,
								   final ItemInfo info,
								   final AString label,
								   final AString[] composites,
								   final LabelRendererContext labelRendererContext,
								   final Shape shape,final int[] parts,
								   final TextUtility tu,
								   final float[] upVector,
								   Point2D point){//this point is not used for cells
		Color c = labelRendererContext.getColor(ColorAffectType.STROKE);
		Rectangle2D bounds = shape.getBounds2D();
		// Labels need a cell larger than .5 each way and a stroke colour that is not fully
		// transparent, unless invisibles are requested.
		if(	(g.needsInvisibles() ||(bounds.getWidth() > .5 && bounds.getHeight() > .5) ) &&
			(c.getAlpha() > 0)){
			g.setPaint(c);
			g.setFont(labelRendererContext.getFont());
			addLabelInfo(info,parts,labelRendererContext);
			Style style = labelRendererContext.getStyle();
			tu.drawAttachedToShape(info,g, label, composites, shape , style, upVector, MovableTextInfo.FIXED);
		}
	}

	protected float[] getShapeCenter(int item) {
		return new float[0];
	}

	public void applyRenderers(int i, RendererContext rendContext, boolean forLabelPass) throws VisualizationException {
		// Undoes label styles left by the previous cell before this cell's overrides are applied.
		if(modified){
			rendContext.resetLabelStyles();
			modified = false;
		}
		Cell cell = cells[i];
		if ( cell != null ) {
			CellKey facetVector = cell.getCellKey();
			// The facet, cell key and cell transform are set before the style overrides so that
			// the renderers below read the current cell.
			this.setFacet(cell.getCellKey());
			rendContext.setCellKey(facetVector);
			cellTransform = cell.getTransform(false);
			Map m = actionList.getStyleOverrides(facetVector);
			if(m != null) rendContext.applyStyleItems(m,null);
			Renderer[] renderers = getRenderers();
			int j = 0;
			for (int k = 0; k < renderers.length; k++) {
				Renderer ren = renderers[k];
				if(ren instanceof LabelingRenderer){
					LabelingRenderer lr = (LabelingRenderer)ren;
					Style s2 = lr.getStyle(facetVector);
					if(s2 != lr.getBaseStyle()){
						modified = true;
						// Label contexts are numbered over all labeling renderers, so j counts
						// every labeling renderer, not only overridden ones.
						LabelRendererContext labelContext = rendContext.getLabelContext(j);
						labelContext.setStyle(s2);
					}
					j++;
				}
			}
		}
		super.applyRenderers(i, rendContext, forLabelPass);
	}


	protected boolean isViewable(GraphicsProcessor g, int item) {
		return cells[item] != null && g.isViewable(cells[item].getBounds(true));
	}

	/** Builds the mapping from rows to cells before reading data
	 */
	protected void prepare(RendererContext rc) throws VisualizationException {
		rc.setCellKey(null);
		// The mapping is built only once per prepare/unprepare cycle; a later call only clears the
		// cell key.
		if(cells != null) return;
		Map cellToRow = makeCellRowMapping();
		
		cells = new Cell[getCases().getItemCount()];
		// A single leaf root is put straight into its row. If its key has no row in the table, the
		// lookup gives null and the root is left out.
		if(rootCell.isLeaf()){//special case for one cell...
			Integer row = (Integer) cellToRow.get(rootCell.getCellKey());
			if (row != null) cells[row.intValue()] = rootCell;
		}
		else {
			Iterator it = rootCell.getRecursiveCellIterator(true);
			while(it.hasNext()){
				Cell cell = (Cell) it.next();
				Integer row = (Integer) cellToRow.get(cell.getCellKey());
				// Cells with no matching valid row are left out, so their slot stays null.
				if (row != null) {
					cells[row.intValue()] = cell;
				}
			}
		}
	}

	/* Maps cell keys to rows in the table. */
	private Map makeCellRowMapping() {
		SimpleAllCellsTable geometryTable = (SimpleAllCellsTable)getTable();
		DataArray[] cellData = geometryTable.getCellData();
		Map map = new HashMap(geometryTable.getCases().getItemCount());
		// Builds a key from each valid row's string values, one value per cell data array. With
		// two arrays holding "A" and "x" at row 3, the key is [A, x] at the root's level and maps
		// to 3.
		if (cellData.length > 0) {
            // Each valid row gets a key built from its cell data values.
			for(int i = 0; i < cellData[0].size(); i++){
				if(geometryTable.isValidRow(i)) {
					List keys = new ArrayList(cellData.length);
					for(int j = 0; j < cellData.length; j++){
						keys.add(cellData[j].getString(i));
					}
					// If two rows give the same key, the later row replaces the earlier one.
					map.put(new CellKey(keys,rootCell.getLevel()),new Integer(i));
				}
			}
		}
        else {
            // No cell data: valid rows map to the root cell's key.
			for(int i=0;i<geometryTable.getCases().getItemCount();i++){
				if(geometryTable.isValidRow(i)){
					// Every valid row uses the same root key, so only the last valid row stays in
					// the map.
					map.put(rootCell.getCellKey(),new Integer(i));
				}
			}
		}
		return map;
	}

	/** Cleans up after reading data.
	 *  Throws away the cell mapping to release memory.
	 */
	protected void unprepare() {
		cells = null;
	}

	protected RendererContext makeRendererContext() throws VisualizationException{
		// Clears any facet left from an earlier pass before a new context is built.
		facet = null;
		RendererContext rendContext = new RendererContext(
			getStyle(),
			getBounds() == null ? 1000.0f : RectangleUtilities.get100PercentSize(getBounds()),
			getLabelingStyleList(),
			getAutoLabelLocation(),
			true,
			null,
			useStrokeWidthForWidth
		);
		resetStatistics();
		return rendContext;
	}

	protected float[] makeTransformedUpVector(float[] vector) {
		return vector;
	}
}
