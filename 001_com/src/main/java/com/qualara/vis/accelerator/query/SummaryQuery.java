package com.qualara.vis.accelerator.query;

import com.qualara.vis.accelerator.Unit;
import com.qualara.vis.accelerator.name.DomainName;
import com.qualara.vis.accelerator.name.FieldLabel;
import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.accelerator.name.SourceName;
import com.qualara.vis.accelerator.name.VizmlID;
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
import com.qualara.vis.util.Copyright;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@link Query} that summarizes its input source by groups, optionally using a weight field.
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Example Vendor\r\n" + "\r\n" + "Example Vendor Products: Visualization Platform\r\n"
        + "\r\n" + "(C) Copyright Example Vendor Inc. 2003, 2011\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n" + "\r\n")
public abstract class SummaryQuery extends Query {

    private final int sourceNumber;
    private final SourceName outputSource;

    /**
     * LinkedHashSet keeps groups in insertion order, which sets the order of variables from
     * getGroupVariables; doClosing replaces it with an unmodifiable view.
     */
    Set<Group> groups = new LinkedHashSet<Group>(5);
    Field weight;

    private static final String SOURCE_PREFIX = "_source";

    /**
     * Creates an instance.
     * 
     * @param inputSource_ the input source for this query.
     * @param number_ the number used to name the output source.
     */
    SummaryQuery(SourceName inputSource_, int number_) {
        super(inputSource_);
        sourceNumber = number_;
        // For example, number 3 gives the output source "_source3".
        outputSource = new SourceName(SOURCE_PREFIX + sourceNumber);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public final int getSourceNumber() {
        return sourceNumber;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public final SourceName getOutputSource() {
        return outputSource;
    }

    /**
     * Returns the groups.
     * @return the groups as a {@link Set}.
     */
    public final Set<? extends Group> getGroups() {
        return groups;
    }

    /**
     * Returns the weight.
     * @return the weight field.
     */
    public final Field getWeight() {
        return weight;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        // Subclasses of SummaryQuery with equal fields compare equal here unless Query.equals
        // checks the concrete class.
        if (!(obj instanceof SummaryQuery))
            return false;

        SummaryQuery other = (SummaryQuery) obj;
        // check parent first.
        if (!super.equals(obj))
            return false;
        // check groups
        if (!groups.equals(other.groups))
            return false;
        // check weight
        if (!Utilities.match(weight, other.weight))
            return false;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int HASH_CODE_PRIME_1 = 7;
        final int HASH_CODE_PRIME_2 = 5;
        final int HASH_CODE_PRIME_3 = 3;
        final int HASH_CODE_PRIME_4 = 13;
        // Folds the parent hash, groups and weight using the same fields equals compares, so equal
        // queries hash alike; a null weight adds 0.
        int hash = HASH_CODE_PRIME_1 * super.hashCode();
        hash += HASH_CODE_PRIME_2 * groups.hashCode();
        hash += HASH_CODE_PRIME_3 * (weight == null ? 0 : weight.hashCode());
        hash += HASH_CODE_PRIME_4;
        return hash;
    }

    /**
     * Builds the variable specification.
     * 
     * @param inputColumn_ the column to build the variable for.
     * @param source_ the data source of the variable.
     * @param separator_ the separator used in the variable id.
     * @return the specification for the variable.
     */
    final SourceVariableSpecification buildVariable(InputColumn inputColumn_, DataSpecification source_, String separator_) {
        if (inputColumn_ == null) {
            throw new NullPointerException("\"inputColumn\" is null");
        }
        if (source_ == null) {
            throw new NullPointerException("\"source\" is null");
        }
        if (separator_ == null) {
            throw new NullPointerException("\"separator\" is null");
        }
        boolean categorical = inputColumn_.isCategorical();
        FieldName fn = inputColumn_.getFieldName();
        SourceVariableSpecification result = new SourceVariableSpecification(fn.getId(), source_, categorical);
        // set the ID.
        SpecificationConverter.setId(result, getVariableId(fn, sourceNumber, separator_).getId());
        // label
        FieldLabel label = inputColumn_.getLabel();
        if (label != null)
            result.setLabel(label.getId());
        return result;
    }

    /**
     * Builds a full variable specification which includes a reference back to the original field
     * used in the query. Use this version when building the variable from the original data record.
     * 
     * @param inputColumn_ the column to build the variable for.
     * @param source_ the data source of the variable.
     * @param separator_ the separator used in the variable id.
     * @param original_ the original data field.
     * @return the built variable.
     */
    final SourceVariableSpecification buildVariable(InputColumn inputColumn_, DataSpecification source_, String separator_,
            Data original_) {
        if (original_ == null) {
            throw new NullPointerException("\"original\" is null");
        }
        SourceVariableSpecification result = buildVariable(inputColumn_, source_, separator_);
        // originalSourceName
        FieldName fn = original_.getFieldName();
        result.setOriginalSourceName(fn.getId());
        // label
        FieldLabel label = original_.getLabel();
        // A missing original label falls back to the field id, so this path always sets a label.
        if (label == null) {
            // fall back to the field name
            label = new FieldLabel(fn.getId());
        }
        result.setLabel(label.getId());
        // unit
        Unit unit = inputColumn_.getUnit();
        // CATEGORY and REAL need no change; any unit not listed below throws.
        if (unit != null && !unit.equals(Unit.CATEGORY) && !unit.equals(Unit.REAL)) {
            if (unit.equals(Unit.INTEGER)) {
                // need to reset the measurement level
                result.setMeasurementLevel(MeasurementLevel.ratio);
                FormatSpecification format = new FormatSpecification();
                format.setMaximumFractionDigits(0);
                result.setDisplayFormatChild(format);
            } else if (unit.equals(Unit.DAY)) {
                result.setInputDateFormatPattern("yyyy-MM-dd");
            } else if (unit.equals(Unit.SECOND)) {
                final String pattern0 = "yyyy-MM-dd HH:mm:ss.SSS";
                final String pattern1 = "HH:mm:ss.SSS";
                String currentPattern = inputColumn_.getInputDateFormatPattern();
                // A current pattern with a year, month or day letter keeps the full date-time
                // form; otherwise only time of day is used. Throws NullPointerException if the
                // column has no pattern.
                String pattern = currentPattern.contains("Y") || currentPattern.contains("M") || currentPattern.contains("d") ? pattern0
                        : pattern1;
                result.setInputDateFormatPattern(pattern);
            } else {
                throw new UnsupportedOperationException("Unknown unit " + unit);
            }
        }
        // default domain for categorical variables.
        DomainName domain = original_.getDomainName();
        // A categorical variable with no domain gets "<inputSourceId>:<fieldId>", for example
        // "src:region".
        if (domain == null && result.getCategorical()) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(getInputSource().getId());
            buffer.append(':');
            FieldName dn = original_.getFieldName();
            buffer.append(dn.getId());
            domain = new DomainName(buffer.toString());
        }
        // Written even when null, so a non-categorical variable with no domain still has the
        // attribute set to null.
        SpecificationConverter.setAttribute(result, "domainName", domain == null ? null
                : domain.getId());
        return result;
    }

    /**
     * Returns the variables used in the output of the groups' data.
     * 
     * @return the variables used in the output of the groups' data.
     */
    final Set<? extends SourceVariableSpecification> getGroupVariables(DataSpecification dataSpecification_) {
        Set<? extends Group> groups_ = getGroups();
        Set<SourceVariableSpecification> variables = new LinkedHashSet<SourceVariableSpecification>(10);
        for (Group group : groups_) {
            String groupSeparator = getGroupSeparator(group);
            for (Field field : group.getOutputFields()) {
                // if possible, try and set the original field information
                List<? extends Data> inputs = group.getInputs();
                SourceVariableSpecification sourceVariable;
                // A binned group with several inputs pairs each output with the input at the same
                // index, so its variable still carries its original field data.
                if (group instanceof BinnedGroup && inputs.size() > 1) {
                    inputs = adjustForMultiBinned(inputs, field, group.getOutputFields());
                }
                if (inputs.size() == 1) {
                    sourceVariable = buildVariable(field, dataSpecification_, groupSeparator, inputs.get(0));
                } else {
                    // With no single matching input, the variable has no original field reference.
                    sourceVariable = buildVariable(field, dataSpecification_, groupSeparator);
                }

                // Being a set, equal specifications from different groups are kept once.
                variables.add(sourceVariable);
            }
        }
        return variables;
    }

    /*
     * For a binned group with several inputs, returns only the input at the same position as
     * the given output field.
     */
    private List<Data> adjustForMultiBinned(List<? extends Data> inputs, Field field, List<? extends Field> outputFields) {
        if (inputs.size() != outputFields.size()) {
            throw new IllegalArgumentException("Input and output lists are different sizes");
        }
        int inputIndex = outputFields.indexOf(field);
        if (inputIndex < 0) {
            throw new IllegalArgumentException("Output field " + field + " not found in outputs: " + outputFields);
        }
        // For example, the second of three outputs maps to the second of three inputs.
        return Collections.singletonList(inputs.get(inputIndex));
    }

    private static VizmlID getVariableId(FieldName fieldName_, int sourceNumber_, String separator_) {
        String name = fieldName_.getId();
        name += separator_ + sourceNumber_;
        return new VizmlID(name);
    }

    /*
     * Binned groups use no separator in the variable id. For all other types of groups,
     * the separator is "_".
     */
    private static String getGroupSeparator(Group group_) {
        return group_ instanceof BinnedGroup ? "" : "_";
    }

    /**
     * Builder for a {@link SummaryQuery}.
     */
    public static abstract class Builder<T extends SummaryQuery> extends Query.Builder<T> {

        Builder(T instance_) {
            // instance is filled in by the builder methods until doClosing freezes the groups.
            super(instance_);
        }

        /**
         * Adds a group.
         * 
         * @param group_ the group to add to this input source.
         */
        public final void addGroup(Group group_) {
            // check for a valid state
            checkNotDone();
            // add
            ((SummaryQuery) instance).groups.add(group_);
        }

        /**
         * Sets the weight to use when summarizing the input columns.
         * 
         * @param field_ the field for the weight.
         */
        public final void setWeight(Field field_) {
            ((SummaryQuery) instance).weight = field_;
        }

        /** 
         * {@inheritDoc}
         */
        @Override
        protected void doClosing() {
            // Run before freezing the set, so a depth mismatch throws while the groups are still
            // mutable.
            checkVaryingBlendTerms(((SummaryQuery) instance).groups);
            ((SummaryQuery) instance).groups = Collections.unmodifiableSet(((SummaryQuery) instance).groups);
            super.doClosing();
        }

        /*
         * All groups whose depth is not 1 must share the same depth.
         */
        private static void checkVaryingBlendTerms(Set<Group> groups_) {
            // Depth 1 acts as "unset", so groups of depth 1 mix freely with groups of any one
            // other depth, e.g. depths 1, 3, 3 pass but 2 and 3 throw.
            int broadest = 1;
            for (Group group : groups_) {
                int depth = getDepth(group);
                if (depth == 1) {
                    continue;
                }
                if (broadest == 1) {
                    broadest = depth;
                    continue;
                }
                if (depth != broadest) {
                    throw new IllegalStateException("Query has depths " + depth + " and " + broadest);
                }
            }
        }

        /*
         * The depth of a group is the size shared by its inputs whose size is not 1, or 1 if
         * there are none. All such inputs must have the same size.
         */
        public static int getDepth(Group group_) {
            // Inputs of size 1 are skipped, so a group whose inputs have sizes 1, 4, 4 has depth
            // 4, while sizes 2 and 4 throw.
            int broadest = 1;
            // get the inputs for this group.
            List<? extends Data> inputs = group_.getInputs();
            // iterate through the inputs.
            for (Data data : inputs) {
                int depth = data.size();
                if (depth == 1) {
                    continue;
                }
                if (broadest == 1) {
                    broadest = depth;
                    continue;
                }
                if (depth != broadest) {
                    throw new IllegalStateException("Group has depths " + depth + " and " + broadest);
                }
            }
            return broadest;
        }

    }

}
