/*
 * Wraps a source so that iteration and size cover only the cases that belong to the currently
 * selected page, with extra rows appended after the wrapped rows. setPage has to run before size
 * or iterator, since it builds the set of shown case numbers from that page's table cells. Each
 * iterator reads every wrapped row, passes each to the relabelings whether or not it is shown, and
 * then offers the extra rows. Most metadata calls are handed straight to the wrapped source.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.model.data.source.WrappedSource;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;

import java.awt.Dimension;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class PagedSource extends WrappedSource {
	/**
	 * Page coordinate to its content; setPage reads the table cells of one entry to decide which
	 * cases are shown.
	 */
	private final Map<Dimension, PageContent> facetsPerPage;
    private Collection<ExtraRow> extraRows;
	/**
	 * Case numbers shown on the current page: wrapped rows are numbered 0, 1, 2… in iteration
	 * order, extra rows -1, -2, -3…. A new set replaces it on every setPage.
	 */
	private HashSet<Integer> valid;
    private Collection<Relabeling> relabelings;//must run through the rows to ensure that the relabels are picked regardless of order

	PagedSource(Source source, Map<Dimension, PageContent> facetsPerPage, Collection<ExtraRow> extraRows, Collection<Relabeling> relabelings) {
		super(source);
		this.facetsPerPage = facetsPerPage;
        this.extraRows = extraRows;
        this.relabelings = relabelings;
	}

    @Override
    public Iterator<? extends Row> iterator(Collection unWanted) throws VisualizationException {
        return new PagedSourceIterator(unWanted);
    }

    public String getID() {
		return wrapped.getID();
	}

	/**
	 * Counts the case numbers on the page, which equals the rows yielded only when every number
	 * matches an existing row.
	 */
	public int size() throws VisualizationException{
		return valid.size();
	}

	public void freeContents() {
		wrapped.freeContents();
	}

	public String[] getVariables() {
		return wrapped.getVariables();
	}

	public VariableType[] getType() {
		return wrapped.getType();
	}

	public String[] getDateInputFormats() {
		return wrapped.getDateInputFormats();
	}

	public String getName() {
		return wrapped.getName();
	}

	public FormatSpecification[] getOutputFormats() {
		return wrapped.getOutputFormats();
	}

	public String[] getVariableLabels() {
		return wrapped.getVariableLabels();
	}

	public String[] getColumnLabels() {
		return wrapped.getColumnLabels();
	}

	public String[][] getMultipleResponseComponents(){
		return wrapped.getMultipleResponseComponents();
	}

	/*
	 * this sets the page and creates a hashset of cases that should be shown on this page, based on the facetsPerPage
	 */
	public void setPage(Dimension page){
		final Collection<PageContent.CellItem> items = facetsPerPage.get(page).getTableCells();
		// With no cells the set stays empty, so size is 0 and iteration yields nothing.
		valid = new HashSet<Integer>();

        if (items == null) {
            return;
        }

        for (PageContent.CellItem item: items) {
			valid.add(item.getCaseNumber());
		}
	}

    private class PagedSourceIterator implements Iterator<Row> {
        private final Iterator<? extends Row> iterator;
        private final Iterator<ExtraRow> extraRowIterator;
        private int index=0;
        private int extraRowIndex = -1;
        private Row nextRow;

        private PagedSourceIterator(Collection unWanted) throws VisualizationException {
            this.iterator = wrapped.iterator(unWanted);
            this.extraRowIterator = extraRows.iterator();
            // Reads one row ahead, so hasNext is just a null check and next returns the buffered
            // row before fetching the following one.
            nextRow = getNextRow();
        }

        public boolean hasNext() {
            return nextRow != null;
        }

        public Row next() {
            final Row row = nextRow;
            nextRow = getNextRow();
            return row;
        }

        /**
         * Not supported. Throws {@see UnsupportedOperationException} upon call
         */
        public void remove() {
            throw new UnsupportedOperationException("Cannot remove from a row iterator");
        }

        /**
         * Example: with valid {1, -2} and three wrapped rows, rows 0 and 2 are skipped and row 1
         * is returned; then the first extra row (-1) is skipped and the second (-2) is returned.
         */
        public Row getNextRow() {
            while (iterator.hasNext()) {
                final Row row = iterator.next();
                processRelabeling(row);
                // The index advances for every wrapped row, shown or not, so it stays the row's
                // position in the wrapped source.
                if (valid.contains(index++)) {
					return row;
				}
            }

            // extra rows are numbered with negative indices
            while (extraRowIterator.hasNext()) {
                 final ExtraRow extraRow = extraRowIterator.next();
                if (valid.contains(extraRowIndex--)) {
					return extraRow;
				}
            }

            return null;
        }

        /**
         * Each relabeling receives the column value and label value of every row read. If either
         * read throws, that relabeling skips the row and the others still run.
         */
        private void processRelabeling(Row row) {
            for (Relabeling relabel: relabelings) {
                try {
                    relabel.add(row.getString(relabel.getColumnName()), row.getString(relabel.getLabelName()));
                } catch (VisualizationException e) {
                }
            }
        }
    }
}
