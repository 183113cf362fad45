package com.qualara.vis.accelerator.util;

import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;

import java.util.Collection;
import java.util.Iterator;

/**
 * Doubles (or more) rows by duplicating them.
 *
 * @param <R> row type
 * @param <O> target row type
 */
public abstract class DoublingIterator<R extends Row, O extends Row>
	implements Iterator<O>
{
	private final Iterator<R> wrapped;
	private final int copiesWanted;
	/**
	 * Starts above any copy count so the first next() call fetches a fresh prototype.
	 */
	private int copyNumber=Integer.MAX_VALUE;
	private R prototype;
	private final Collection<String>strings;
	private final Collection<String>doubles;


	/**
	 * Creates an iterator that yields two copies of each wrapped row.
	 * 
	 * @param wrapped the iterator supplying the rows to copy
	 */
	public DoublingIterator(
			Iterator<R> wrapped,
			Collection<String>strings,
			Collection<String>doubles)
	{
		this(wrapped, strings, doubles, 2);
	}

	/**
	 * 
	 * @param wrapped the iterator supplying the rows to copy
	 * @param strings a collection of string column identifiers
	 * @param doubles a collection of double column identifiers
	 * @param copiesWanted the number of copies yielded per wrapped row
	 */
	public DoublingIterator(
			Iterator<R> wrapped,
			Collection<String>strings,
			Collection<String>doubles,
			int copiesWanted
	)
	{
		this.wrapped = wrapped;
		this.copiesWanted=copiesWanted;
		this.strings=strings;
		this.doubles=doubles;
	}


	/**
	 * Implement to form a correct copy.
	 * The prototype from which this row is replicated will not get
	 * passed back to the client, so anything that requires some fixing
	 * should be fixed on the current row.
	 * 
	 * @param row a row to be modified
	 * @param rowNumber the copy number, 1 for the first copy
	 * @return new, modified row
	 */
	protected abstract O modify(ModifiableRow row, int rowNumber);

	/**
	 * @return the number of copies wanted.
	 */
	public final int getCopiesWanted()
	{
		return this.copiesWanted;
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean hasNext()
	{
		if(this.wrapped.hasNext())return true;
		// True while copies of the current prototype remain, even after the wrapped iterator is
		// drained.
		return this.copyNumber<=this.copiesWanted;
	}



	/**
	 * {@inheritDoc}
	 */
	public final O next()
	{
		// After the last copy, for example the third call when copiesWanted is 2, the next wrapped
		// row becomes the prototype and numbering restarts at 1.
		if(this.copyNumber>this.copiesWanted)
		{
			this.prototype=this.wrapped.next();
			this.copyNumber=1;
		}
		// Every copy is built fresh from the prototype, so changes in modify never carry over to
		// later copies.
		return this.modify(this.copy(this.prototype),this.copyNumber++);
	}

	/**
	 * 
	 * @param row
	 * @return a copy of a row
	 */
	private ModifiableRow copy(final R row)
	{
		try
		{
			return ModifiableRow.makeInstance(row, strings, doubles);
		}
		catch (VisualizationException vex)
		{
			// Iterator.next cannot throw a checked exception, so the failure is wrapped unchecked.
			throw new RuntimeException(vex);
		}
	}

	/**
	 * This implementation does not support row removal.
	 * 
	 */
	public final void remove()
	{
		throw new UnsupportedOperationException("Removal not supported");
	}

}
