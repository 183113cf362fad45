/*
 * Base for queries built through builders: a builder fills a fresh instance, and doClosing wraps
 * its collections as unmodifiable. Each query holds a non-null input source, an optional source
 * view and an ordered set of element references. Output variables come from the subclass unless a
 * source view is set, in which case the view computes them using the subclass's source number.
 * toString always returns dump.
 */
package com.qualara.vis.accelerator.query;

import com.qualara.vis.accelerator.ElementReference;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.util.SourceView;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

@Copyright(
		"\r\n\r\n" +
				"Licensed Materials - Property of Acme\r\n\r\n" +
				"Acme Products: Visualization Platform\r\n\r\n" +
				"(C) Copyright Acme Corp. 2003, 2011\r\n\r\n" +
				"US Government Users Restricted Rights - Use, duplication or\r\n" +
				"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n"
)
public abstract class Query
{
	public static abstract class Builder<T extends Query> extends com.qualara.vis.accelerator.util.Builder<T>
	{
		/**
		 * The constructor is package-private, so only builders in this package can extend this
		 * one.
		 */
		Builder(T instance)
		{
			super(instance);
		}

		// Cover methods

		public final void addElements(ElementReference... elements)
		{
			((Query) instance).elements.addAll(Arrays.asList(elements));
		}

		/**
		 * Null is rejected, so a set view is never null, and getOutputVariables treats null as
		 * having no view.
		 */
		public final void setSourceView(SourceView sourceView)
		{
			if (sourceView==null)
				throw new NullPointerException("\"sourceView\" is null");

			((Query) instance).sourceView = sourceView;
		}

		// Overridden methods

		@Override
		protected void doClosing()
		{
			((Query) instance).elements = Collections.unmodifiableSet(((Query) instance).elements);

			// Each subclass builder in this package wraps its own set before calling up to here.
			super.doClosing();
		}
	}

	private final SourceName inputSource;
	/**
	 * This stays null unless a builder sets it, and it takes no part in equals or hashCode.
	 */
	private SourceView sourceView;
	/**
	 * When the builder closes, this is replaced by an unmodifiable view, and adding elements after
	 * that throws UnsupportedOperationException.
	 */
	private Set<ElementReference> elements = new LinkedHashSet<ElementReference>(5);

	Query(SourceName inputSource)
	{
		if (inputSource==null)
			throw new NullPointerException("\"inputSource\" is null");

		this.inputSource = inputSource;
	}

	// Abstract methods

	protected abstract Set<? extends SourceVariableSpecification> getBaseOutputVariables(DataSpecification inputDataSpec);

	protected abstract int getSourceNumber();

	// Public methods

	public final SourceName getInputSource()
	{
		return inputSource;
	}

	public abstract SourceName getOutputSource();

	public final Set<? extends ElementReference> getElements()
	{
		return elements;
	}

	public final SourceView getSourceView()
	{
		return sourceView;
	}

	public final Set<? extends SourceVariableSpecification> getOutputVariables(DataSpecification inputDataSpec)
	{
		// With no view, the subclass's base variables are returned. With a view, the view's result
		// replaces them entirely.
		if (sourceView==null)
			return getBaseOutputVariables(inputDataSpec);

		return sourceView.getOutputVariables(inputDataSpec, getSourceNumber());
	}

	public abstract String dump();

	// Object methods

	@Override
	public boolean equals(Object rawOther)
	{
		// A null argument fails instanceof, so no separate null check is needed.
		if (!(rawOther instanceof Query))
			return false;

		prerequisitesMet:
		{
			final Query other = (Query) rawOther;

			if (!inputSource.equals(other.inputSource))
				break prerequisitesMet;

			// The comparison goes through the abstract getter, so each subclass's own output
			// source takes part.
			if (!getOutputSource().equals(other.getOutputSource()))
				break prerequisitesMet;

			if (!elements.equals(other.elements))
				break prerequisitesMet;

			return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Only fields that equals compares are used, so equal queries get equal hashes.
		return elements.hashCode() * 7 + inputSource.hashCode() * 3 + 83;
	}

	// Cover methods
	@Override
	public final String toString()
	{
		// The method is final, so every query prints as its dump.
		return dump();
	}
}
