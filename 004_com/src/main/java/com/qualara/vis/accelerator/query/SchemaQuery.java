/*
 * Describes a summary query built around one primary data item and optional secondary items, each
 * wrapped as an InputOutputField that pairs it with a derived output field. When the builder
 * closes, it drops any secondary that duplicates the primary or a field already used by a simple
 * group, then freezes the set. Output variables list the primary first, then the group variables,
 * then the secondaries, and dump prints the same parts as a Schema(...) line. Equality and hashing
 * extend the summary query's with the primary and the secondaries.
 */
package com.qualara.vis.accelerator.query;

import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;
import com.qualara.vis.accelerator.query.group.Group;
import com.qualara.vis.accelerator.query.group.SimpleGroup;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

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
public final class SchemaQuery extends SummaryQuery
{
	public static final class Builder extends SummaryQuery.Builder<SchemaQuery>
	{
		public Builder(SourceName sourceName, int sourceNumber, Data primary)
		{
			// Wrapping the primary here derives its output field at construction.
			super(new SchemaQuery(sourceName, sourceNumber, new InputOutputField(primary)));
		}

		@Override
		protected void doClosing()
		{
            // Secondaries must not contain the primary
			instance.secondaries.remove(instance.primary);
            // nor fields that are already represented in the groups
            removeGroupsFromSecondaries(instance.secondaries, instance.getGroups());
			// The set is frozen only after both removals, because removing from the unmodifiable
			// set would throw UnsupportedOperationException.
			instance.secondaries = Collections.unmodifiableSet(instance.secondaries);

            super.doClosing();
		}

		public void addSecondary(Data newSecondary)
		{
			if (newSecondary==null)
				throw new NullPointerException("\"secondaries\" is null");

			// Wrapping derives the output field. A secondary whose input matches one already added
			// is dropped, because InputOutputField equality depends only on the input.
			instance.secondaries.add(new InputOutputField(newSecondary));
		}

		/**
		 * Only Field inputs of simple groups are removed; other group kinds and other data inputs
		 * stay in place.
		 */
		private static void removeGroupsFromSecondaries(Set<InputOutputField> secondaries, Set<? extends Group> groups)
		{
			for (Group g : groups)
			{
				if (g instanceof SimpleGroup)
				{
					for (Data d : g.getInputs())
					{
						if (d instanceof Field)
							secondaries.remove(new InputOutputField(d));
					}
				}
			}
		}
	}

	private final InputOutputField primary;
	/**
	 * Insertion order fixes the order of the secondary variables and of the secondaries listed by
	 * dump.
	 */
	private Set<InputOutputField> secondaries = new LinkedHashSet<InputOutputField>(3);

	private SchemaQuery(SourceName inputSource, int sourceNumber, InputOutputField primary)
	{
		super(inputSource, sourceNumber);

		if (primary == null)
			throw new NullPointerException("\"primary\" is null");
		this.primary = primary;
	}

	// Overridden methods

	@Override
	public Set<? extends SourceVariableSpecification> getBaseOutputVariables(DataSpecification inputDataSpec)
	{
		final Set<SourceVariableSpecification> result = new LinkedHashSet<SourceVariableSpecification>(10);

		// The primary's variable comes first and is built from its output field, the suffix "_"
		// and its input.
		result.add(buildVariable(primary.getOutput(), inputDataSpec, "_", primary.getInput()));

		// Group variables follow, and the set skips any variable equal to one already added.
		result.addAll(getGroupVariables(inputDataSpec));

		for (InputOutputField s : secondaries)
			result.add(buildVariable(s.getOutput(), inputDataSpec, "_", s.getInput()));

		return result;
	}

	public InputOutputField getPrimary()
	{
		return primary;
	}

	public Set<InputOutputField> getSecondaries()
	{
		return secondaries;
	}

	@Override
	public String dump()
	{
		final StringBuilder result = new StringBuilder();

		// Generate "Schema(primary=1/1988,secondaries=1/1988,1/1989,groups=educ,marital,age,input=databasetable)"

		result.append("Schema(primary="+primary);

		// The secondaries section is left out when there are none. Entries print by input, joined
		// by commas with no leading comma.
		if (!secondaries.isEmpty())
		{
			result.append(",secondaries=");

			boolean firstTime = true;
			for (InputOutputField s : secondaries)
			{
				if (firstTime)
					firstTime = false;
				else
					result.append(",");

				result.append(s.getInput());
			}
		}

		final Set<? extends Group> groups = getGroups();
		if (!groups.isEmpty())
		{
			result.append(",groups=");
			boolean firstTime = true;
			for (Group g : groups)
			{
				if (firstTime)
					firstTime = false;
				else
					result.append(",");

				result.append(g);
			}
		}

		// For example, a primary printing p, one secondary s, no groups and source id T give
		// "Schema(primary=p,secondaries=s,input=T)".
		result.append(",input="+getInputSource().getId());
		result.append(")");

		return result.toString();
	}

	// Object methods

	@Override
	public boolean equals(Object rawOther)
	{
		if (!(rawOther instanceof SchemaQuery))
			return false;

		prerequisitesMet:
		{
			final SchemaQuery other = (SchemaQuery) rawOther;

			// The superclass comparison runs first, covering the summary-level and Query fields.
			if (!super.equals(other))
				break prerequisitesMet;

			if (!primary.equals(other.primary))
				break prerequisitesMet;

			if (!secondaries.equals(other.secondaries))
				break prerequisitesMet;

			return true;
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// This combines the same parts that equals compares, so equal queries hash alike.
		return super.hashCode() * 5
				+ primary.hashCode() * 3
				+ secondaries.hashCode() + 13;
	}
}
