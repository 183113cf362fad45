/*
 * Wraps a Source so that iterating it yields only the rows whose case numbers are on the currently
 * selected page, followed by the extra rows whose negative positions are also on that page.
 * setPage must be called first, because it fills the valid set from facetsPerPage, and both size
 * and the iterator read that set. While iterating, every underlying row, kept or not, is fed to
 * each Relabeling. Most other methods pass straight through to the wrapped source.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.PageByCellProcessor.CellItem;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.model.data.source.WrappedSource;
import com.qualara.vis.specification.format.FormatSpecification;

import java.awt.Dimension;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

class PagedSource extends WrappedSource
{
    PagedSource(Source source, Map<Dimension, Collection<CellItem>> facetsPerPage, Collection<ExtraRow> extras, Collection<Relabeling> relabelings)
    {
        super(source);
        this.facetsPerPage = facetsPerPage;
        this.extraRows = extras;
        this.relabelings = relabelings;
    }
    
    public Iterator<? extends Row> iterator(Collection visibleIndices) throws VisualizationException
    {
        return new PagedSourceIterator(visibleIndices);
    }
    
    private class PagedSourceIterator implements Iterator<Row>
    {
        /**
         * Fetches the first row ahead of time so hasNext only has to test for null; setPage must
         * already have run, since getNextRow reads valid.
         */
        private PagedSourceIterator(Collection visibleIndices) throws VisualizationException
        {
            this.iterator = wrapped.iterator(visibleIndices);
            this.extraRowIterator = extraRows.iterator();
            nextRow = getNextRow();
        }

        public boolean hasNext()
        {
            return nextRow != null;
        }

        public Row next()
        {
            Row toReturn = nextRow;
            nextRow = getNextRow();
            return toReturn;
        }

        public void remove()
        {
            throw new UnsupportedOperationException("Cannot remove from a row iterator");            
        }
        
        /**
         * Source rows are numbered 0, 1, 2... in iteration order and kept when that number is in
         * valid; extra rows are then numbered -1, -2... so a page picks them with negative case
         * numbers. For example, valid {0, 2, -1} yields source rows 0 and 2, then the first extra
         * row. Both counters advance whether or not the row is kept.
         */
        public Row getNextRow()
        {
            while(iterator.hasNext())
            {
                Row next = iterator.next();
                // Relabeling runs on every source row, including rows this page skips; extra rows
                // are never relabeled.
                processRelabeling(next);
                if(valid.contains(index++))
                {
                    return next;
                }
            }
            while(extraRowIterator.hasNext())
            {
                ExtraRow next = extraRowIterator.next();
                if(valid.contains(extraRowIndex--))
                {
                    return next;
                }
            }
            
            return null;
        }

        /**
         * Gives each relabeling the row's string for its column and for its label; a
         * VisualizationException from either lookup is ignored, so that relabeling simply gets
         * nothing from this row.
         */
        private void processRelabeling(Row row)
        {
            for (Iterator<Relabeling> iterator2 = relabelings.iterator(); iterator2.hasNext();)
            {
                Relabeling rel = iterator2.next();
                try
                {
                    rel.add(row.getString(rel.getColumnName()), row.getString(rel.getLabelName()));
                }
                catch (VisualizationException e)
                {
                }
            }            
        }

        private final Iterator<? extends Row> iterator;
        private final Iterator<ExtraRow> extraRowIterator;
        
        /**
         * Position of the next source row to test against valid.
         */
        private int index = 0;
        /**
         * Position of the next extra row, counting down from -1 so it never collides with the
         * non-negative source positions.
         */
        private int extraRowIndex = -1;
        private Row nextRow;
    }
    

    public String getID()
    {
        return wrapped.getID();
    }

    public int size() throws VisualizationException
    {
        // Counts the case numbers on the current page, including negative ones for extra rows, not
        // the rows in the wrapped source.
        return valid.size();
    }

    
    public void freeContents()
    {
        wrapped.freeContents();
    }

    public String[] getVariables()
    {
        return wrapped.getVariables();
    }

    public VariableType[] getType()
    {
        return wrapped.getType();
    }

    public String[] getDateInputFormats()
    {
        return wrapped.getDateInputFormats();
    }

    public String getName()
    {
        return wrapped.getName();
    }

    public FormatSpecification[] getOutputFormats()
    {
        return wrapped.getOutputFormats();
    }

    public String[] getVariableLabels()
    {
        return wrapped.getVariableLabels();
    }

    public String[] getColumnLabels()
    {
        return wrapped.getColumnLabels();
    }

    public String[][] getMultipleResponseComponents()
    {
        return wrapped.getMultipleResponseComponents();
    }

    /**
     * Replaces valid with the case numbers of the CellItems mapped to this page index; the
     * Dimension must be a key of facetsPerPage, because the looked-up collection is iterated
     * directly.
     */
    public void setPage(Dimension indexInPageSet)
    {
        Collection items = (Collection) facetsPerPage.get(indexInPageSet);
        valid = new HashSet();
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            CellItem item = (CellItem) iterator.next();
            valid.add(item.getCaseNumber());
        }
    }
    
    private final Map<Dimension, Collection<CellItem>> facetsPerPage;
    private Collection<ExtraRow> extraRows;
    /**
     * Case numbers on the current page; null until setPage is called.
     */
    private HashSet<Integer> valid;
    private Collection<Relabeling> relabelings;
}
