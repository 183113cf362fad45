/*
 * Holds the original specification and its queries while a Builder collects MetaData, then builds
 * the new specification once when the builder closes and keeps it. doClosing first freezes the
 * metadata set. It then calls the subclass's doBuildNewVisualizationSpecification through
 * buildNewVisualizationSpecification, which marks the result as accelerated when any query is a
 * SummaryQuery.
 */
package com.qualara.vis.accelerator;

import com.qualara.vis.accelerator.metadata.MetaData;
import com.qualara.vis.accelerator.query.Query;
import com.qualara.vis.accelerator.query.SummaryQuery;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds a new VisualizationSpecification from the original one and the queries prepared for it.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public abstract class Transformer
{
	/**
	 * Not final, because doClosing replaces it with an unmodifiable view; the linked set keeps
	 * insertion order and drops equal duplicates.
	 */
	private Set<MetaData> metaDatas = new LinkedHashSet<MetaData>(10);

	private final Set<? extends Query> queries;

	private VisualizationSpecification newVisualizationSpecification;
	private final VisualizationSpecification original;


	public abstract static class Builder<T extends Transformer> extends com.qualara.vis.accelerator.util.Builder<T>
	{
		protected Builder(T instance)
		{
			super(instance);
		}


		/**
		 * The set is wrapped before building, so doBuildNewVisualizationSpecification sees the
		 * final metadata through getMetaDatas and cannot add to it.
		 */
		@Override
		protected void doClosing()
		{
			((Transformer) instance).metaDatas = Collections.unmodifiableSet(((Transformer) instance).metaDatas);
			((Transformer) instance).newVisualizationSpecification = ((Transformer) instance).buildNewVisualizationSpecification();
			super.doClosing();
		}


		public final void addMetaData(MetaData metaData)
		{
			checkNotDone();
			// Null metadata is refused with NullPointerException rather than stored in the set.
			if (metaData == null)
				throw new NullPointerException("\"metaData\" is null");

			((Transformer) instance).metaDatas.add(metaData);
		}
	}


	protected Transformer(VisualizationSpecification original, Set<? extends Query> queries)
	{
		this.original = original;
		this.queries = queries;
	}


	/** Return the new VisualizationSpecification built when the builder is closed */
	public final VisualizationSpecification getNewVisualizationSpecification()
	{
		// Null until the builder has been closed.
		return newVisualizationSpecification;
	}


	protected final VisualizationSpecification getOriginal()
	{
		return original;
	}


	protected final Set<? extends Query> getAllQueries()
	{
		return queries;
	}


	protected abstract VisualizationSpecification doBuildNewVisualizationSpecification();


	protected final Set<? extends MetaData> getMetaDatas()
	{
		return metaDatas;
	}


	private VisualizationSpecification buildNewVisualizationSpecification()
	{
		final VisualizationSpecification result = doBuildNewVisualizationSpecification();
		Utilities.markAccelerated(result, isAccelerated());
		return result;
	}


	private boolean isAccelerated()
	{
		// An empty query set, or one with no SummaryQuery, yields false.
		for (Query q : queries)
		{
			if (q instanceof SummaryQuery)
				return true;
		}
		return false;
	}
}
