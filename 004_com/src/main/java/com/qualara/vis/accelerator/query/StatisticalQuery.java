/*
 * Describes a summary query whose outputs are the group variables followed by one variable per
 * statistic. The builder adds statistics, can expose the unfinished query through peek, and
 * freezes the statistic set when it closes. dump renders the query as SQL through Querys.asSql.
 * Equality and hashing extend the summary query's with the statistic set.
 */
package com.qualara.vis.accelerator.query;

import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.statistic.Statistic;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Copyright(
		"\r\n\r\n" +
				"Licensed Materials - Property of Acme\r\n\r\n" +
				"Acme Products: Visualization Platform\r\n\r\n" +
				"(C) Copyright Acme Corp. 2003, 2011\r\n\r\n" +
				"US Government Users Restricted Rights - Use, duplication or\r\n" +
				"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n"
)
public final class StatisticalQuery extends SummaryQuery
{
	public static final class Builder extends SummaryQuery.Builder<StatisticalQuery>
	{
		public Builder(SourceName inputSource, int sourceNumber)
		{
			super(new StatisticalQuery(inputSource, sourceNumber));
		}

		@Override
		protected void doClosing()
		{
			instance.statistics = Collections.unmodifiableSet(instance.statistics);

			super.doClosing();
		}

		public StatisticalQuery peek()
		{
			// This returns the live instance under construction, whose statistic set is still
			// mutable until closing.
			return instance;
		}

		public void addStatistic(Statistic newStatistic)
		{
			checkNotDone();

			// The set ignores a statistic equal to one already present.
			instance.statistics.add(newStatistic);
		}
	}

	/**
	 * Insertion order fixes both the order of the statistic variables and their order in the
	 * generated SQL.
	 */
	private Set<Statistic> statistics = new LinkedHashSet<Statistic>(5);

	private StatisticalQuery(SourceName inputSource, int sourceNumber)
	{
		super(inputSource, sourceNumber);
	}

	// Public methods

	public Set<? extends Statistic> getStatistics()
	{
		return statistics;
	}

	@Override
	public Set<? extends SourceVariableSpecification> getBaseOutputVariables(DataSpecification inputDataSpec)
	{
		final Set<SourceVariableSpecification> result = new LinkedHashSet<SourceVariableSpecification>(10);

		// Group variables come first, then the statistics in insertion order.
		result.addAll(getGroupVariables(inputDataSpec));

		for (Statistic s : statistics)
		{
			final String outputSuffix = "";
			final SourceVariableSpecification v;
			final List<? extends Data> inputs = s.getInputs();
			// Only a statistic with exactly one input has that input passed to buildVariable.
			// Statistics with zero or several inputs use the three-argument form.
			if (inputs.size()==1)
				v = buildVariable(s.getOutputField(), inputDataSpec, outputSuffix, inputs.get(0));
			else
				v = buildVariable(s.getOutputField(), inputDataSpec, outputSuffix);
			result.add(v);
		}

		// Unlike the sets built by DetailQuery and SchemaQuery, this result is unmodifiable.
		return Collections.unmodifiableSet(result);
	}

	// Object methods
	@Override
	public boolean equals(Object rawOther)
	{
		// A null argument fails instanceof, and super.equals then adds the summary and Query
		// checks.
		if (!(rawOther instanceof StatisticalQuery))
			return false;

		prerequisitesMet:
		{
			final StatisticalQuery other = (StatisticalQuery) rawOther;

			if (!super.equals(other))
				break prerequisitesMet;

			if (!statistics.equals(other.statistics))
				break prerequisitesMet;

			return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return super.hashCode() * 3 + statistics.hashCode() + 3;
	}

	@Override
	public String dump()
	{
		// Querys handles statistical queries, so this returns the select text rather than
		// throwing.
		return Querys.asSql(this);
	}
}
