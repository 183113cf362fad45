/*
 * Static helper that renders a query as SQL-like text. Only statistical queries are supported;
 * asSql throws UnsupportedOperationException for any other kind. For a statistical query it picks
 * one of four select shapes depending on whether the groups and the statistics are empty.
 */
package com.qualara.vis.accelerator.query;

import com.qualara.vis.accelerator.query.group.Group;
import com.qualara.vis.accelerator.query.statistic.Statistic;
import com.qualara.vis.util.Copyright;

import java.util.Set;

@Copyright(
		"\r\n\r\n" +
				"Licensed Materials - Property of Acme\r\n\r\n" +
				"Acme Products: Visualization Platform\r\n\r\n" +
				"(C) Copyright Acme Corp. 2003, 2011\r\n\r\n" +
				"US Government Users Restricted Rights - Use, duplication or\r\n" +
				"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n"
)
final class Querys
{
	private Querys()
	{}

	// Static methods

	public static String asSql(Query query)
	{
		if (query instanceof StatisticalQuery)
			return asSql((StatisticalQuery) query);

		// The message embeds the query's dump through toString.
		throw new UnsupportedOperationException("Cannot convert "+query+" to SQL");
	}

	private static String asSql(StatisticalQuery query)
	{
		final Set<? extends Group> groups = query.getGroups();
		final Set<? extends Statistic> statistics = query.getStatistics();

		// Utilities joins both sets with commas, in set order.
		final String statisticsSql = Utilities.buildDelimitedString(statistics, ",");
		final String groupsSql = Utilities.buildDelimitedString(groups, ",");
		final String sourceName = query.getInputSource().getId();

		final String fromClause = "from "+sourceName;
		if (!statistics.isEmpty() && !groups.isEmpty())
		{
			// For example, group text G, statistic text S and source id T give "select G,S from T
			// group by G".
			return "select "+groupsSql+","+statisticsSql+" "+fromClause+" group by "+groupsSql;
		}
		else
		if (statistics.isEmpty() && !groups.isEmpty())
		{
			// Groups alone still produce a group by clause, with no aggregate columns.
			return "select "+groupsSql+" "+fromClause+" group by "+groupsSql;
		}
		else
		if (!statistics.isEmpty() && groups.isEmpty())
		{
			// Statistics alone have no group by clause, so they aggregate over the whole source.
			return "select "+statisticsSql+" "+fromClause;
		}
		else
		{
			// With neither groups nor statistics, every column is selected.
			return "select * "+fromClause;
		}
	}
}
