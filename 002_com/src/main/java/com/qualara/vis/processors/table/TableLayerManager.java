/*
 * Lists and switches a visualization's layers, where each layer is one value per filter. The
 * constructor keeps every filter specification. If the first filter's source is a FilteredSource,
 * it also keeps that source and each filter's column name, all in one shared index order.
 * getLayers collects distinct combinations from the unfiltered data, getCurrentLayer reads each
 * filter domain's single category, and setCurrentLayer writes them and fires a specification
 * change.
 */
package com.qualara.vis.processors.table;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.FilteredSource;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TableLayerManager
{

	private final Visualization vis;

	private final FilterSpecification[] filters;

	/**
	 * Null when there are no filters or the first filter's source is not a FilteredSource;
	 * getLayers then returns an empty list.
	 */
	private final FilteredSource source;

	private final String[] filterVariables;

	public TableLayerManager(Visualization vis)
	{
		this.vis = vis;
		this.filters = vis.getSpecification().findDescendantsOfType(FilterSpecification.class);
		if (filters.length == 0)
		{
			this.source = null;
			this.filterVariables = null;
		}
		else
		{
			// Only the first filter's parent is used, so every filter's column is read from this
			// one source.
			DataSpecification sourceSpec = (DataSpecification) filters[0].getParent();
			Source s = vis.getSource(sourceSpec.getId());
			if (!(s instanceof FilteredSource))
			{
				this.source = null;
				this.filterVariables = null;
			}
			else
			{
				this.source = (FilteredSource) s;
				this.filterVariables = new String[filters.length];
				for (int i = 0; i < filters.length; i++)
				{
					filterVariables[i] = filters[i].getSourceName();
				}
			}
		}
	}

	/**
	 * Report the layers contained in this table
	 * 
	 * @throws VisualizationException
	 */
	public List<String[]> getLayers() throws VisualizationException
	{
		if (this.source == null)
		{
			return Collections.emptyList();
		}
		else
		{
			List<String[]> result = new LinkedList<String[]>();
			Set<List<String>> found = new HashSet<List<String>>(); // in order to prevent duplicates without relying on reference equality
			// Reading the wrapped, unfiltered source lets rows outside the current layer
			// contribute their combinations.
			Iterator<? extends Row> iterator = this.source.getWrapped().iterator(Arrays.asList(filterVariables));
			while (iterator.hasNext())
			{
				Row row = iterator.next();
				String[] values = new String[filterVariables.length];
				boolean valid = true;
				for (int i = 0; i < filterVariables.length; i++)
				{
					values[i] = row.getString(filterVariables[i]);
					// A null in any column drops the whole row, so no reported layer holds a null
					// entry.
					if (values[i] == null)
					{
						valid = false;
					}
				}
				if (valid)
				{
					List<String> strings = Arrays.asList(values);
					// Layers keep first-appearance order, e.g. city/D, then rural/U, then rural/D
					// in the test data.
					if (!found.contains(strings))
					{
						found.add(strings);
						result.add(values);
					}
				}
			}
			return result;
		}
	}

	/**
	 * Get the current layer, as an array of one string for each filter. This
	 * function assumes that each filter is not a layer-only filter and thereby
	 * has a single fixed value rather than a range of possible values.
	 */
	public String[] getCurrentLayer()
	{
		String[] result = new String[this.filters.length];
		for (int i = 0; i < filters.length; i++)
		{
			Specification[] domainChildren = filters[i].getDomain().getChildren();
			// An entry stays null unless the filter's domain is one FixedCategorySpecification
			// holding exactly one category.
			if (domainChildren.length == 1 &&
				domainChildren[0] instanceof FixedCategorySpecification)
			{
				String[] categories = ((FixedCategorySpecification) domainChildren[0]).getCategories();
				if (categories.length == 1)
				{
					result[i] = categories[0];
				}
			}
		}
		return result;
	}

	/**
	 * Set the current layer
	 */
	public void setCurrentLayer(String[] currentLayer)
	{
		for (int i = 0; i < this.filters.length; i++)
		{
			// currentLayer needs at least filters.length entries; other domain shapes are skipped,
			// yet the event below still fires.
			Specification[] domainChildren = filters[i].getDomain().getChildren();
			if (domainChildren.length == 1 &&
				domainChildren[0] instanceof FixedCategorySpecification)
			{
				((FixedCategorySpecification) domainChildren[0]).setCategories(new String[] { currentLayer[i] });
			}
		}
		vis.getSpecification().fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "layer change"));
	}

}
