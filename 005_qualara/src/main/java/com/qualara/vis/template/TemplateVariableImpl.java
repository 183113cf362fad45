package com.qualara.vis.template;

import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.support.xml.LocalizedString;

/**
 * Immutable holder for one template variable's constraints; every field is final and set only in
 * the constructor.
 */
class TemplateVariableImpl implements TemplateVariable {

    /** The name of the template variable */
    private final String name;

    /** Whether the variable may be categorical */
    private final boolean mayBeCategorical;

    /** Whether the variable may be continuous */
    private final boolean mayBeContinuous;

    /** The method for multiple variables */
    private final MultiSlotMethod method;

    /** Whether unknown variables are accepted */
    private final boolean permissive;

    /** The minimum measurement level */
    private final MeasurementLevel measurementLevelMin;

    /** The name in each language */
    private final LocalizedString localizedName;

    /** The description in each language */
    private final LocalizedString description;

    /**
     * Constructor
     *
     * @param name the name of the variable field
     * @param mayBeCategorical a flag indicating that a categorical variable may be used
     * @param mayBeContinuous a flag indicating that a continuous variable may be used
     * @param method the method for multiple variables.
     * @param measurementLevelMin the minimum measurement level.
     * @param permissive whether the variable is permissive regarding data attributes
     */
    public TemplateVariableImpl(String name, boolean mayBeCategorical,
        boolean mayBeContinuous, MultiSlotMethod method, MeasurementLevel measurementLevelMin,
        boolean permissive) {
        this(name, mayBeCategorical, mayBeContinuous, method, measurementLevelMin, permissive,
            new LocalizedString(), new LocalizedString());
        this.localizedName.setDefault(name);
    }

    /**
     * Constructor
     *
     * @param localizedName the name in each language; its default should be the name
     * @param description the description in each language
     */
    public TemplateVariableImpl(String name, boolean mayBeCategorical,
        boolean mayBeContinuous, MultiSlotMethod method, MeasurementLevel measurementLevelMin,
        boolean permissive, LocalizedString localizedName, LocalizedString description) {
        this.localizedName = localizedName;
        this.description = description;
        this.name = name;
        this.mayBeCategorical = mayBeCategorical;
        this.mayBeContinuous = mayBeContinuous;
        this.method = method;
        this.measurementLevelMin = measurementLevelMin;
        this.permissive = permissive;
    }

    /**
     * Returns the template variable's id, which is currently its name.
     *
     * @return id
     */
    public String getId() {
        // Id and name are the same value, so anything keyed by id is keyed by name.
        return getName();
    }

    /**
     * Returns the template variable's name
     * @return String name
     */
    public String getName() {
        return name;
    }

    /**
     * @see TemplateVariable#getLocalizedName()
     */
    public LocalizedString getLocalizedName() {
        return localizedName;
    }

    /**
     * @see TemplateVariable#getDescription()
     */
    public LocalizedString getDescription() {
        return description;
    }

    /**
     * @see TemplateVariable#mayBeCategorical()
     */
    public boolean mayBeCategorical() {
        return mayBeCategorical;
    }

    /**
     * @see TemplateVariable#mayBeContinuous()
     */
    public boolean mayBeContinuous() {
        return mayBeContinuous;
    }

    /**
     * @see TemplateVariable#getMultiMethod()
     */
    public MultiSlotMethod getMultiMethod() {
        return method;
    }

    /**
     * @see TemplateVariable#getMinimumMeasurementLevel()
     */
    public MeasurementLevel getMinimumMeasurementLevel() {
        return measurementLevelMin;
    }

    /**
     * Indicates whether the variable is permissive regarding data attributes. In other words,
     * does it accept data where fields have MeasurementLevel.UNKNOWN.
     *
     * @return true if permissive
     */
    boolean isPermissive()
    {
        return permissive;
    }

    /**
     * Returns a hashcode for the template variable.
     *
     * @return hashcode
     */
    public int hashCode() {
        // Folds in only name and the two category flags, all of which equals also compares, so
        // equal instances always hash alike; a null name throws here although equals accepts it.
        int hash = this.name.hashCode() * 17;
        if (this.mayBeCategorical) hash = hash * 2;
        hash = hash + 13;
        if (this.mayBeContinuous) hash = hash * 2;
        return hash;
    }

    /**
     * Compares the template variable to another one for equality.
     *
     * @param obj the other template variable
     * @return true if obj is equal to this instance; false otherwise.
     */
    public boolean equals(Object obj) {
        // Compares name, both flags and the multi-slot method; permissive and the minimum
        // measurement level do not count, so variables differing only in those are equal.
        if (!(obj instanceof TemplateVariableImpl)) return false;
        TemplateVariableImpl other = (TemplateVariableImpl) obj;
        return ((this.mayBeCategorical == other.mayBeCategorical) &&
            (this.mayBeContinuous == other.mayBeContinuous) &&
            (this.method == other.method) &&
            (this.name == null ? other.name == null : this.name.equals(other.name)));
    }
}
