/*
 * Provides the base for queries that group an input source into a numbered output source. Builders
 * add groups and a weight. On closing, the builder checks that groups with multi-valued inputs
 * share one depth, then freezes the group set. getGroupVariables turns each output field of each
 * group into a SourceVariableSpecification on a given data specification, copying the label,
 * original name, unit formatting and domain from the matching input. equals and hashCode extend
 * Query's with the groups and the weight.
 */
package com.qualara.vis.accelerator.query;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;
import com.qualara.vis.accelerator.query.data.InputColumn;
import com.qualara.vis.accelerator.query.group.BinnedGroup;
import com.qualara.vis.accelerator.query.group.Group;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class SummaryQuery extends Query {
	/**
	 * Number of the output source; it is also appended to every generated variable id.
	 */
	private final int sourceNumber;
	private final SourceName outputSource;
	private       Set<Group>  groups       = new LinkedHashSet<Group>(5);
	private       Field       weight;

	private static final String SOURCE_PREFIX = "_source";

	protected SummaryQuery(SourceName inputSource, int sourceNumber) {
		super(inputSource);
		this.sourceNumber = sourceNumber;
		// For example, sourceNumber 3 gives the output source "_source3".
		this.outputSource = new SourceName(SOURCE_PREFIX + sourceNumber);
	}

	@Override
	public final int getSourceNumber() {return sourceNumber;}

	@Override
	public final SourceName getOutputSource() {return outputSource;}

	/**
	 * After the builder closes, this set is unmodifiable.
	 */
	public final Set<? extends Group> getGroups() {return groups;}

	public final Field getWeight() {return weight;}

	@Override
	public boolean equals(Object x) {
		if (x instanceof SummaryQuery == false) return false;
		final SummaryQuery that = (SummaryQuery) x;
		if (super.equals(that) == false) return false;
		if (this.groups.equals(that.groups) == false) return false;
		if (Utilities.match(this.weight, that.weight) == false) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// A null weight contributes 0 to the hash.
		return super.hashCode() * 7 + this.groups.hashCode() * 5 + (this.weight == null ? 0 : this.weight.hashCode()) * 3 + 13;
	}


	/**
	 * The variable takes the output field's id and categorical flag, and its id is set to fieldId
	 * + separator + sourceNumber. For example, "price", "_" and 2 give "price_2".
	 */
	final SourceVariableSpecification buildVariable(InputColumn source, DataSpecification dataSpec, String groupSeparator) {
		if (source == null) throw new NullPointerException("\"inputColumn\" is null");
		if (dataSpec == null) throw new NullPointerException("\"source\" is null");
		if (groupSeparator == null) throw new NullPointerException("\"separator\" is null");
		final boolean categorical = source.isCategorical();
		final FieldName fieldName = source.getFieldName();
		final SourceVariableSpecification result = new SourceVariableSpecification(fieldName.getId(), dataSpec, categorical);
		final String varId = getVariableId(fieldName, sourceNumber, groupSeparator);
		SpecificationConverter.setId(result, varId);
		return result;
	}

	/**
	 * Extends the plain overload with metadata from the original input: the original field id
	 * becomes the source name, and it is also the fallback label when the input has none.
	 */
	final SourceVariableSpecification buildVariable(InputColumn source, DataSpecification dataSpec, String groupSeparator, Data original) {
		if (original == null) throw new NullPointerException("\"original\" is null");
		final SourceVariableSpecification result = buildVariable(source, dataSpec, groupSeparator);
		final String originalSourceName = original.getFieldName().getId();
		result.setOriginalSourceName(originalSourceName);
		final String label = original.getLabel();
		result.setLabel(label != null ? label : originalSourceName);
		final Unit unit = source.getUnit();
		// Null, CATEGORY and REAL units set nothing. INTEGER gives ratio level with no fraction
		// digits. DAY parses as yyyy-MM-dd. Any other unit apart from SECOND throws.
		if (unit == null || unit.equals(Unit.CATEGORY) || unit.equals(Unit.REAL)) {
			// leave it to GG toolkit or client defaults...
		}
		else if (unit.equals(Unit.INTEGER)) {
			result.setMeasurementLevel(MeasurementLevel.ratio);
			final FormatSpecification formatSpecification = new FormatSpecification();
			formatSpecification.setMaximumFractionDigits(0);
			result.setDisplayFormatChild(formatSpecification);
		}
		else if (unit.equals(Unit.DAY)) {
			result.setInputDateFormatPattern("yyyy-MM-dd");
		}
		else if (unit.equals(Unit.SECOND)) {
			final String inputDateFormat = source.getInputDateFormatPattern();
			final String outputDateFormat;
			// This check is case-sensitive, so "HH:mm" contains no Y, M or d and becomes
			// time-only. "yyyy-MM-dd HH:mm" contains M and becomes full date-time.
			if (inputDateFormat.contains("Y") || inputDateFormat.contains("M") || inputDateFormat.contains("d")) {
				outputDateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
			}
			else {
				outputDateFormat = "HH:mm:ss.SSS";
			}
			result.setInputDateFormatPattern(outputDateFormat);
		}
		else throw new UnsupportedOperationException("Unknown unit " + unit);

		DomainName domainName = original.getDomainName();
		// A categorical variable with no domain gets "inputSourceId:fieldId". A non-categorical
		// variable with no domain gets a null domainName attribute.
		if (domainName == null && result.getCategorical()) {
			domainName = new DomainName(getInputSource().getId() + ":" + original.getFieldName().getId());
		}
		SpecificationConverter.setAttribute(result, "domainName",
				domainName != null ? domainName.getId() : null
		);
		return result;
	}

	final Set<? extends SourceVariableSpecification> getGroupVariables(DataSpecification source) {
		final Set<? extends Group> groups = getGroups();
		final Set<SourceVariableSpecification> varSpecs = new LinkedHashSet<SourceVariableSpecification>(10);
		for (Group group : groups) {
			final String separator = getGroupSeparator(group);
			final List<? extends Field> outputFields = group.getOutputFields();
			for (Field output : outputFields) {
				final List<? extends Data> inputs = group.getInputs();
				// For a binned group with several inputs, only the input at the output field's
				// index is used. For example, inputs [a,b] with outputs [f0,f1] give [b] for f1.
				// Exactly one input selects the metadata-copying overload.
				final List<? extends Data> mutated = group instanceof BinnedGroup && inputs.size() > 1 ? adjustForMultiBinned(inputs, output, group.getOutputFields()) : inputs;
				final SourceVariableSpecification vs;
				if (mutated.size() == 1) {
					vs = buildVariable(output, source, separator, mutated.get(0));
				}
				else {
					vs = buildVariable(output, source, separator);
				}
				varSpecs.add(vs);
			}
		}
		return varSpecs;
	}

	/**
	 * The input and output lists must be the same size. indexOf matches by equals and takes the
	 * first hit.
	 */
	private List<Data> adjustForMultiBinned(List<? extends Data> inputs, Field field, List<? extends Field> outputFields) {
		if (inputs.size() != outputFields.size()) throw new IllegalArgumentException("Input and output lists are different sizes");
		final int i = outputFields.indexOf(field);
		if (i < 0) throw new IllegalArgumentException("Output field " + field + " not found in outputs: " + outputFields);
		return Collections.<Data>singletonList(inputs.get(i));
	}

	private static String getVariableId(FieldName fieldName, int sourceNumber, String separator) {
		final String result = fieldName.getId() + separator + sourceNumber;
		return result;
	}

	private static String getGroupSeparator(Group group) {
		// For example, field "age" in source 4 gets the id "age4" when binned and "age_4"
		// otherwise.
		final String separator = group instanceof BinnedGroup ? "" : "_";
		return separator;
	}

	public static abstract class Builder<T extends SummaryQuery> extends Query.Builder<T> {
		protected Builder(T inst) {super(inst);}

		/**
		 * Adding a group after closing is rejected by checkNotDone.
		 */
		public final void addGroup(Group group) {checkNotDone(); ((SummaryQuery) instance).groups.add(group);}

		public final void setWeight(Field weight) {((SummaryQuery) instance).weight = weight;}

		@Override
		protected void doClosing() {
			// The depth check runs on the still-mutable set before it is wrapped as unmodifiable
			// and the base closing runs.
			checkVaryingBlendTerms(((SummaryQuery) instance).groups);
			((SummaryQuery) instance).groups = Collections.unmodifiableSet(((SummaryQuery) instance).groups);
			super.doClosing();
		}

		/**
		 * Depth-1 groups are ignored, the first other depth becomes the expected one, and a
		 * different later depth throws. For example, 1,3,3 passes but 3,2 fails.
		 */
		private static void checkVaryingBlendTerms(Set<Group> s) {
			int depth = 1;
			for (Group g : s) {
				final int dd = getDepth(g);
				if (dd != 1) {
					if (depth == 1) {
						depth = dd;
					}
					else if (dd != depth) {
						throw new IllegalStateException("Query has depths " + dd + " and " + depth);
					}
				}
			}
		}

		/**
		 * Computes a group's depth from its inputs' sizes by the same rule. For example, sizes
		 * 1,4,4 give 4, while all-1 sizes or no inputs give 1.
		 */
		public static int getDepth(Group g) {
			int depth = 1;
			for (Data x : g.getInputs()) {
				final int xdepth = x.size();
				if (xdepth != 1) {
					if (depth == 1) {
						depth = xdepth;
					}
					else if (xdepth != depth) {
						throw new IllegalStateException("Group has depths " + xdepth + " and " + depth);
					}
				}
			}
			return depth;
		}
	}
}
