/*
 * Describes a query that selects listed columns from a single source without aggregating them, so
 * its output source is its input source. The nested Builder collects the input columns and a
 * sampling flag, and it freezes the column set when it closes. After that, the query reports one
 * output variable per column in insertion order and renders itself as a select statement. Equality
 * and hashing extend those of Query with the column set and the sampling flag.
 */
package com.qualara.vis.accelerator.query;

import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.query.data.InputColumn;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Copyright(
		"\r\n\r\n" +
				"Licensed Materials - Property of Acme\r\n\r\n" +
				"Acme Products: Visualization Platform\r\n\r\n" +
				"(C) Copyright Acme Corp. 2003, 2011\r\n\r\n" +
				"US Government Users Restricted Rights - Use, duplication or\r\n" +
				"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n"
)
public final class DetailQuery extends Query
{
	public static final class Builder extends Query.Builder<DetailQuery>
	{
		public Builder(SourceName inputSource)
		{
			// The query starts empty and is filled through the methods below before the builder
			// closes.
			super(new DetailQuery(inputSource));
		}

		public void addVariable(InputColumn newInput)
		{
			// checkNotDone refuses additions once the builder is done, and the set ignores a
			// column equal to one already present.
			checkNotDone();

			instance.inputColumns.add(newInput);
		}

		@Override
		protected void doClosing()
		{
			// The set is frozen before the superclass closes, so the set returned by
			// getInputColumns can no longer change.
			instance.inputColumns = Collections.unmodifiableSet(instance.inputColumns);
			super.doClosing();
		}

		public void setSamplingForbidden(boolean samplingForbidden)
		{
			checkNotDone();
			instance.samplingForbidden = samplingForbidden;
		}
	}

	/**
	 * Insertion order fixes both the order of the output variables and the column order printed by
	 * dump.
	 */
	private Set<InputColumn> inputColumns = new LinkedHashSet<InputColumn>(10);
	private boolean samplingForbidden = false;

	/**
	 * This greedy pattern captures everything between the first "[" and the last "]" of a
	 * collection's toString.
	 */
	private static final Pattern bracketed = Pattern.compile("\\[(.*)\\]");

	private DetailQuery(SourceName inputSource)
	{
		super(inputSource);
		// The assertion always holds, because getOutputSource returns the input source.
		assert getInputSource().equals(getOutputSource());
	}

	// Overridden methods

	@Override
	public Set<? extends SourceVariableSpecification> getBaseOutputVariables(DataSpecification inputDataSpec)
	{
		final Set<SourceVariableSpecification> result = new LinkedHashSet<SourceVariableSpecification>();

		// Each column yields one variable that carries its field id and categorical flag, as built
		// in buildVariable.
		for (InputColumn ic : inputColumns)
			result.add(buildVariable(ic, inputDataSpec));

		return result;
	}

	public Set<? extends InputColumn> getInputColumns()
	{
		return inputColumns;
	}

	@Override
	protected int getSourceNumber()
	{
		// DetailQuery has no source number, and Query.getOutputVariables calls this only when a
		// source view has been set.
		throw new UnsupportedOperationException();
	}

	// Cover methods

	public final SourceName getOutputSource()
	{
		return getInputSource();
	}

	public final boolean isSamplingForbidden()
	{
		return samplingForbidden;
	}

	// Object methods
	@Override
	public boolean equals(Object rawOther)
	{
		if (!super.equals(rawOther))
			return false;

		if (!(rawOther instanceof DetailQuery))
			return false;

		// Each mismatch breaks out of the block and falls through to return false.
		otherIsNotNull:
		{
			final DetailQuery other = (DetailQuery) rawOther;

			if (samplingForbidden != other.samplingForbidden)
				break otherIsNotNull;

			if (!inputColumns.equals(other.inputColumns))
				break otherIsNotNull;
			return true;
		}
		return false;
	}

	@Override
	public String dump()
	{
		// Peel off the delimiters
		final Matcher matcher = bracketed.matcher(inputColumns.toString());
		// A set's toString looks like "[a, b]", so the match succeeds and group 1 is "a, b". With
		// no columns, group 1 is "", which gives "select  from ...".
		matcher.matches();
		final String columns = matcher.group(1);
		// For example, columns printing as a and b on source id T with sampling forbidden give
		// "select a, b from T:samplingForbidden".
		return "select "+columns+" from "+getInputSource().getId()+(samplingForbidden ? ":samplingForbidden" : "");
	}

	@Override
	public int hashCode()
	{
		// This uses only fields that equals compares, so equal queries hash alike.
		return super.hashCode() * 5 + 3*(samplingForbidden ? 1 : 0) + inputColumns.hashCode() + 17;
	}

	//------------------------ Helper methods -----------------------

	private static SourceVariableSpecification buildVariable(InputColumn input, DataSpecification inputDataSpec)
	{
		final boolean categorical = input.isCategorical();
		final FieldName fieldName = input.getFieldName();
		return new SourceVariableSpecification(fieldName.getId(), inputDataSpec, categorical);
	}
}
