package com.qualara.vis.model.data.column;

import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.engine.builder.DataBuilder;
import com.qualara.vis.engine.builder.DataPool;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.Describable;
import com.qualara.vis.model.algebra.Algebra;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.model.data.domain.DataDomain;
import com.qualara.vis.specification.Specifications;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;

/**
 * Describes one data variable: its id, label, format and categorical flag, plus the column and
 * domain attached to it later. The domain is built lazily and cached, except for derived or
 * composite variables.
 */
public final class Variable implements Describable {
    public static final char VARIABLE_DOMAIN_ID_PREFIX = '#';

    private final String id;
    private final String label;
    private final Source source;
    private final String sourceName;
    private boolean categorical;
    private final boolean isWeight;
    private DataDomain domain;
    private final Format format;
    private final String inputDateFormatPattern;
    private Column column;
    private MultipleResponseVariableInfo multipleResponseInfo;

    private Variable(String id, String label, Source source, String sourceName, boolean categorical, boolean isWeight, Format format, String inputDateFormatPattern) {
        this.id = id;
        this.label = label;
        this.source = source;
        this.sourceName = sourceName;
        this.categorical = categorical;
        this.isWeight = isWeight;
        this.format = format;
        this.inputDateFormatPattern = inputDateFormatPattern;
    }

    /**
     * Picks the first non-null of label, short label, then source name for source variables or the
     * id for multiple response variables. Any other kind with neither label gets null.
     */
    private static String getLabel(VariableSpecification spec) {
        String label;
        if (spec.getLabel() != null) {
            label = spec.getLabel();
        } else if (spec.getShortLabel() != null) {
            label = spec.getShortLabel();
        } else if (spec instanceof SourceVariableSpecification) {
            label = ((SourceVariableSpecification) spec).getSourceName();
        } else if (spec instanceof MultipleResponseVariableSpecification) {
            label = spec.getId();
        } else {
            label = null;
        }
        return label;
    }

    /**
     * Creates a new Variable from the specified parameters
     */
    public static Variable makeVariable(VariableSpecification spec, Source source, FormatBuilder builder, String sourceName, String inputDateFormatPattern) throws VisualizationException {
        // A missing categorical or weight flag counts as false, so the default format below is
        // built for a non-categorical variable.
        var id = spec.getId();
        var label = getLabel(spec);
        var categorical = getBoolean(spec.getCategorical());
        var isWeight = getBoolean(spec.getWeight());
        var format = makeFormat(builder, spec.getDisplayFormatChild(), spec);
        // makeFormat can return null when there is no format spec and no value labels, so every
        // variable built here ends up with a non-null format.
        if (format == null) {
            // Create a default format for this variable
            format = builder.makeDefaultFormat(inputDateFormatPattern, categorical);
        }

        return new Variable(id, label, source, sourceName, categorical, isWeight, format, inputDateFormatPattern);
    }

    public static Variable makeDerived(DerivedVariableSpecification spec, Source source, FormatBuilder builder) throws VisualizationException {
        return makeVariable(spec, source, builder, null, null);
    }

    public static Variable makeExpression(ExpressionVariableSpecification spec, FormatBuilder builder, String inputDateFormatPattern) throws VisualizationException {
        // The supplied date pattern is not passed on; expression variables are built with no
        // source name and no input date pattern.
        return makeVariable(spec, null, builder, null, null);
    }

    /**
     * Returns a format built from the format specification in the spec, or an empty format if
     * the variable has value labels and no format specification.
     */
    private static Format makeFormat(FormatBuilder formatBuilder, FormatSpecification formatSpec, VariableSpecification spec) throws VisualizationException {
        Format created;

        created = formatBuilder.buildIfPresent(formatSpec);
        // An empty format is returned only when a value label exists; otherwise null goes back to
        // the caller, which then falls back to a default format.
        if (created == null && ActionHelper.hasValueLabel(spec)) {
            // Specify an empty format so when we generate the icon it uses the right set of actions
            created = new Format(formatBuilder.getLocale(), null);
        }
        return created;
    }

    /**
     * Creates a Variable for testing the builder
     */
    public static Variable makeTestVariable(String id, boolean categorical, Format format, Source source) {
        // The id doubles as the source name, so describe("sourceName") returns the id for test
        // variables.
        return new Variable(id, null, source, id, categorical, false, format, null);
    }

    /**
     * Creates the column for the variable, a string column if categorical, otherwise a number column.
     *
     * @return new concrete column
     */
    public Column makeColumn() {
        // Replaces any column set earlier. source must be non-null here, so variables made by
        // makeExpression cannot call this.
        if (categorical) {
            column = Column.makeString(id, inputDateFormatPattern, format, null, source.getID());
        } else {
            column = Column.makeNumber(id, inputDateFormatPattern, format, null, source.getID());
        }

        return column;
    }

    private static boolean getBoolean(Boolean value) {
        // Treats a null Boolean as false, which keeps unboxing from throwing.
        return value == null ? false : value;
    }

    public boolean isWeight() {
        return isWeight;
    }

    public DataDomain getDomain(Pool pool) throws VisualizationException {
        // Checks in order: a column gives an implicit domain, an expression in the pool gives an
        // expression domain, and otherwise a fresh domain is returned and not cached. That means
        // every call for such a variable builds a new object.
        if (domain == null) {
            if (column != null) {
                // Passing a null pool is fine only while multipleResponseInfo is null; otherwise
                // the pool goes to getComponentCategories.
                domain = createImplicitDomain(null);
            } else {
                // Without a column this is an expression, derived or composite variable
                var expression = (String) pool.get(Pool.EXPRESSION, getId());
                if (expression != null) {
                    domain = createExpressionDomain(expression, pool);
                } else {
                    // Derived or composite; the domain is not cached
                    var domainId = VARIABLE_DOMAIN_ID_PREFIX + this.id;
                    var isDateTime = format != null && format.getDateTimeType() != null;
                    var columnId = getId();
                    return DataDomain.makeDataDomain(domainId, categorical, isDateTime, format, columnId, null);
                }
            }
        }
        return domain;
    }

    private DataDomain createExpressionDomain(String expression, Pool pool) throws VisualizationException {
        // First build a varset to get the underlying domain of the expression
        // Scary bit here is that the varset may use what ultimately becomes this variable
        var varset = Algebra.makeVarset(expression, DataBuilder.makeSimpleVarsets(pool, Purpose.COORDINATE), Purpose.COORDINATE);

        // Next create the domain
        var domainId = VARIABLE_DOMAIN_ID_PREFIX + id;
        if (isCategorical()) {
            // Only dimension 0 of the varset domain is used: its categories when categorical, or
            // its bounds when continuous.
            return DataDomain.makeCategoricalDomain(domainId, varset.getDomain().getDimensionDomain(0).getCategories(), format);
        } else {
            return DataDomain.makeContinuousDomain(domainId, varset.getDomain().getDimensionDomain(0).getBounds(), format);
        }
    }

    public String getLabel() {
        return label;
    }

    public Format getFormat() {
        return format;
    }

    public AString describe(String desc, int max, Format format) {
        // Each desc key is checked on its own; an unknown key, or a matching field that is null,
        // returns null.
        var result = (String) null;
        if ("id".equals(desc)) {
            result = id;
        }
        if ("label".equals(desc)) {
            result = label;
        }
        if ("sourceName".equals(desc)) {
            result = sourceName;
        }
        if (result == null) {
            return null;
        }
        // This is the format parameter, which hides the field of the same name. A null argument
        // returns the raw text unformatted.
        if (format == null) {
            return AString.getInstance(result);
        }
        return format.format(result);
    }

    public int getItemCount() {
        return 1;
    }

    public String getId() {
        return id;
    }

    public Source getSource() {
        return source;
    }

    public String getSourceName() {
        return sourceName;
    }

    public boolean isCategorical() {
        return categorical;
    }

    public void setCategorical(boolean value) {
        categorical = value;
    }

    public Domain makeDomain(Pool pool) throws VisualizationException {
        var data = getDomain(pool);
        // The domain is computed first, so this throws just as getDomain does when the expression
        // cannot be parsed.
        if (isCategorical()) {
            return Domains.categorical(data.getCategories());
        } else {
            return Domains.continuous(data.getRange());
        }
    }

    /**
     * Used to calculate the Format for a Variable if it was not explicitly specified. If the format is known, it is used. Otherwise use a format
     * that is based on the categorical (or not) state of the variable
     *
     * @param builder
     * @return format use for this variable
     */
    public Format getFormat(FormatBuilder builder) {
        if (format != null) {
            // Easy case, variable has an explicit format
            return format;
        }

        // Both branches build the same empty format with the builder's locale.
        if (isCategorical()) {
            return new Format(builder.getLocale(), null);
        } else {
            return new Format(builder.getLocale(), null);
        }
    }

    /**
     * Create the domain for this variable, either the explicitly assigned one or an implicit one
     */
    public void createDomainForVariable(VariableSpecification spec, DataPool pool) throws VisualizationException {
        // An explicit domain id in the spec overrides the implicit one. Either way this replaces
        // any cached domain.
        if (spec != null && spec.getDomain() != null) {
            // If the variable was explicitly assigned a domain then use it
            domain = pool.getDomain(spec.getDomain());
        } else {
            // Otherwise just create an "implicit" domain for the variable, what the data really is
            domain = createImplicitDomain(pool);
        }
    }

    /**
     * Create a domain for this data - at this point there is no assigned domain, but aggregation will still need to
     * work, so create an implicit domain that is appropriate.
     */
    private DataDomain createImplicitDomain(DataPool pool) throws VisualizationException {
        var domainId = VARIABLE_DOMAIN_ID_PREFIX + id;
        var isDateTime = format != null && format.getDateTimeType() != null;

        // Multiple response variables take their categories from their component variables, not
        // from their own column.
        if (multipleResponseInfo == null) {
            // Just make the domain appropriate for this variable as long as it is not multiple response which has special handling
            var columnId = getId();
            return DataDomain.makeDataDomain(domainId, categorical, isDateTime, format, columnId, column);
        } else {
            var components = multipleResponseInfo.getComponentCategories(pool);
            // For a multiple response variable, the domain is categorical even if the categorical
            // flag was false.
            return DataDomain.makeCategoricalDomain(domainId, Arrays.asList(components), format);
        }
    }

    /**
     * Injects a domain created elsewhere
     *
     * @param domain
     */
    void setDomain(DataDomain domain) {
        this.domain = domain;
    }

    public Column getColumn() {
        return column;
    }

    public static Variable makeSourceVariable(SourceVariableSpecification spec, Source source, FormatBuilder builder) throws VisualizationException {
        return makeVariable(spec, source, builder, spec.getSourceName(), spec.getInputDateFormatPattern());
    }

    public static Variable makeMultipleResponseVariable(MultipleResponseVariableSpecification spec, Source source, FormatBuilder builder) throws VisualizationException {
        // The format is chosen before setMultipleResponseInfo forces categorical, so it matches
        // the spec's flag rather than the forced one.
        var var = makeVariable(spec, source, builder, null, null);

        // Build the new MultipleResponseVariableInfo
        var members = Specifications.getVariableIds(spec.getResponses());
        // Only an explicit TRUE turns on category components; null counts as false.
        var categoryComponents = Boolean.TRUE.equals(spec.getCategoryComponents());
        var info = new MultipleResponseVariableInfo(members, categoryComponents);
        var.setMultipleResponseInfo(info);
        return var;
    }

    public void setColumn(Column column) {
        this.column = column;
    }


    public void setMultipleResponseInfo(MultipleResponseVariableInfo multipleResponseInfo) {
        this.multipleResponseInfo = multipleResponseInfo;
        // A multiple response variable is always categorical, whatever its spec said.
        setCategorical(true);
    }

    public MultipleResponseVariableInfo getMultipleResponseInfo() {
        return multipleResponseInfo;
    }

    public boolean hasDomain() {
        return domain != null;
    }
}
