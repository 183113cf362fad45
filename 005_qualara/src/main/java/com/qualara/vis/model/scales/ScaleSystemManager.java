/*
 * Keeps one scale system per facet cell for a group of graphics and builds their scales in a fixed
 * order. Graphics are registered with addGraphic, and build then checks that their nesting agrees,
 * gathers area-under-curve sizes, and lets each graphic add its scales through addScales. Scales
 * flagged as shared on leaf cells are folded into one shared array, which get copies into every
 * cell's scale system. Last, each scale position is merged with every other manager that owns the
 * same ScaleModel, so that both cell systems hold the merged scale.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.IncompatibleNestingException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.model.facets.LeafCell;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//  Note: when a scale is merged with another manager's scale, both scale systems
//  hold the very same Scale instance afterwards.

public class ScaleSystemManager
    {
    /**
     * Scale systems keyed by facet cell, created on first request by get.
     */
    private Map<CellKey, ScaleSystem> m_cellCoordinateSystems =
            new HashMap<CellKey, ScaleSystem>();


    /**
     * Registered graphics in insertion order; build walks this list several times.
     */
    private List<ScaleSystemModifier> m_graphics = new LinkedList<ScaleSystemModifier>();


    /**
     * Merged scales for the positions flagged as shared, or null until a leaf cell shares one;
     * build and merges reset it.
     */
    private Scale[] m_sharedScales;
    private final ScaleModel[] m_scaleSpecs;
    private Identifier m_identifier;


    /**
     * @param scaleSpecs
     */
    public ScaleSystemManager(final ScaleModel[] scaleSpecs)
        {
        // Registering as owner lets every manager that shares a ScaleModel find the others when
        // build merges scales.
        m_scaleSpecs = scaleSpecs;
        for (ScaleModel scaleModel : scaleSpecs)
            scaleModel.addOwner(this);
        }


    public void build() throws VisualizationException
        {
        Log.finer("start");
        // Clearing first makes each build start from empty cell systems, so scales from an earlier
        // build are not merged twice.
        m_cellCoordinateSystems.clear();
        m_sharedScales = null;


        Log.finer("setSharedScaleStatus");
        setSharedScaleStatus();

        boolean needsAreas = false;
        for (ScaleSystemModifier element : m_graphics)
            needsAreas |= element.needsAreas();

        Log.finer("calculating area needs");

        // Graphics that do not need areas report theirs first, and graphics that need areas only
        // add theirs when no cell has reported any area yet.
        if (needsAreas)
            {
            for (ScaleSystemModifier element : m_graphics)
                if (!element.needsAreas())
                    element.addAreasTo();

            if (getAreaUnderCurve() == null)
                for (ScaleSystemModifier element : m_graphics)
                    if (element.needsAreas())
                        element.addAreasTo();

            }

        Log.finer("adding scales to graphics");

        LinkedList<ScaleSystemModifier> scalables = new LinkedList<ScaleSystemModifier>();
        // Walking backwards adds ElementGraphic scales in reverse stored order, while addFirst
        // keeps the other graphics in stored order; for stored order A, E1, B, E2 the calls run
        // E2, E1, A, B.
        for (int i = m_graphics.size() - 1; i > -1; i--)
            {
            ScaleSystemModifier element = m_graphics.get(i);
            if (element instanceof ElementGraphic)     // reverse stored order is used
                element.addScalesTo();
            else
                scalables.addFirst(element);
            }
        for (ScaleSystemModifier element : scalables)
            element.addScalesTo();


        Log.finer("merging shared scales");

        // Merging runs after every graphic has added its scales, so each cell's scale already
        // holds this manager's full data.
        for (int i = 0; i < m_scaleSpecs.length; i++)     // for every scale
            for (ScaleSystemManager other : m_scaleSpecs[i].getOwners())     // for every sharing graphic
                if (other != this)
                    mergeScaleWithOther(other, i);


        Log.finer("done");
        }


    /**
     * Merges scale position i for each cell key that both managers have, and writes the single
     * merged instance into both systems. Keys that only this manager has keep their own scale.
     */
    private void mergeScaleWithOther(ScaleSystemManager other, final int i)
            throws VisualizationException
        {
        for (CellKey cellKey : m_cellCoordinateSystems.keySet())     // for every facet
            {
            final ScaleSystem ss = m_cellCoordinateSystems.get(cellKey);      // for position i in every scale system
            final ScaleSystem os = other.m_cellCoordinateSystems.get(cellKey);

            if (os != null)
                {
                Scale scale = ss.getScales()[i];
                Scale otherScale = os.getScales()[i];
                scale = otherScale.merge(scale);
                ss.getScales()[i] = scale;
                os.getScales()[i] = scale;
                }
            }

        // Both shared arrays are dropped because their scales at position i may now differ from
        // the merged ones.
        m_sharedScales = null;           // clear to trigger recalculation
        other.m_sharedScales = null;
        }


/**
 * [def] nested graphics = nested categorical scales
 * @throws IncompatibleNestingException
 */
    private void setSharedScaleStatus() throws VisualizationException
        {
        // Stays null when no graphic reports nesting, and then the shared flags of the scale
        // models are left as they are.
        boolean[] isNested = null;

        for (ScaleSystemModifier graphicPoly : m_graphics)
            {
            boolean[] isPolyNested = graphicPoly.getCoordinateDimensionNested();
            // Every graphic with a non-null nesting array must match the first one exactly, or the
            // build fails.
            if (isNested == null)
                isNested = isPolyNested;
            else if (isPolyNested != null && !Arrays.equals(isNested, isPolyNested))
                throw new IncompatibleNestingException();
            }
        // Each scale that is not nested is marked as grammatically shared, so isNested needs at
        // least as many entries as there are scale specs.
        if (isNested != null)
            for (int i = 0; i < m_scaleSpecs.length; i++)
                m_scaleSpecs[i].setGrammaticalSharedScale(!isNested[i]);
        }


    /**
     * Returns the cell's scale system, creating and storing an empty one on first use, so it never
     * returns null. When shared scales exist, each non-null shared entry replaces the scale at
     * that position.
     */
    public ScaleSystem get(final Cell cell)
        {
        ScaleSystem css = m_cellCoordinateSystems.get(cell.getCellKey());
        if (css == null)
            {
            css = new ScaleSystem();
            m_cellCoordinateSystems.put(cell.getCellKey(), css);
            }
        if (m_sharedScales != null)
            {
            Scale[] scales = css.getScales();
            if (scales == null)
                {
                scales = m_sharedScales;
                try
                    {
                    css.addScales(m_sharedScales, true);
                    }
                catch (VisualizationException ex)
                    {
                    // ignored
                    }
                }

            for (int i = 0; i < m_sharedScales.length; i++)
                if (m_sharedScales[i] != null)
                    scales[i] = m_sharedScales[i];
            }
        return css;
        }


    /**
     * The boolean array flags which positions are shared, and it must have the same length as the
     * scale array. Scales go into the cell's own system first, and only a leaf cell also feeds the
     * flagged ones into the manager's shared array.
     */
    public void addScales(LeafCell cell, final Scale[] scaleSystem, boolean[] m_sharedScales)
            throws VisualizationException
        {
        addScales(cell, scaleSystem);
        assert m_sharedScales.length == scaleSystem.length;
        if (cell.isLeaf())
            shareScales(scaleSystem, m_sharedScales);
        }


    /**
     * @param cell
     * @param scaleSystem
     */
    private void addScales(final Cell cell, final Scale[] scaleSystem) throws VisualizationException
        {
        get(cell).addScales(scaleSystem, false);
        }


    /**
     * @param scaleSystem
     * @param sharedScales
     */
    private void shareScales(final Scale[] scaleSystem, boolean[] sharedScales) throws VisualizationException
        {
        // The first leaf cell copies its flagged scales. Each later leaf cell merges its scales
        // into the existing shared entries, so the shared scale covers every leaf cell.
        if (m_sharedScales == null)
            {
            m_sharedScales = new Scale[scaleSystem.length];
            for (int i = 0; i < sharedScales.length; i++)
                if (sharedScales[i])
                    m_sharedScales[i] = scaleSystem[i];
            }
        else
            {
            assert m_sharedScales.length == scaleSystem.length;
            for (int i = 0; i < sharedScales.length; i++)
                if (sharedScales[i])
                    m_sharedScales[i] = scaleSystem[i].merge(m_sharedScales[i]);
            }
        }


    /**
     * @param graphic
     */
    public void addGraphic(ScaleSystemModifier graphic)
        {
        m_graphics.add(graphic);
        }


    /**
     * @param cell
     * @param ySize
     */
    public void addArea(Cell cell, final Double ySize)
        {
        // Null, zero and negative sizes are ignored, so they never create a cell system.
        if (ySize == null || ySize <= 0)
            return;
        ScaleSystem css = get(cell);
        css.addAreaUnderCurve(ySize);
        }


    public ScaleModel[] getScaleSpecs()
        {
        return m_scaleSpecs;
        }


    public Scale[] getScales(Cell cell)
        {
        ScaleSystem css = get(cell);
        return css.getScales();
        }


    public Range[] getDataRanges(Cell cell)
        {
        ScaleSystem css = get(cell);
        return css.getDataRanges();
        }


    /**
     * Sums the average area of every cell system and skips cells without one. It returns null when
     * no cell has an area, which build uses to decide whether the graphics that need areas must
     * supply them.
     */
    public Double getAreaUnderCurve()
        {
        Double ySize = null;
        for (ScaleSystem css : m_cellCoordinateSystems.values())
            {
            Double yNew = css.getAverageAreaUnderCurve();
            if (ySize == null)
                ySize = yNew;
            else if (yNew != null)
                ySize = new Double(ySize + yNew);
            }
        return ySize;
        }

    public void setIdentifier(Identifier id)
        {
        m_identifier = id;
        }

    public Identifier getIdentifier()
        {
        return m_identifier;
        }

    }
