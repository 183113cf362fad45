package com.qualara.vis.modelviewer.util;

import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;

/**
 * A column of an {@link ArraySource}: its name, and the label, type, input date format and
 * output format the source reports for it. Two variables are equal when their names are.
 */
public class Variable {

    private final String name;
    private String label;
    private VariableType type;
    private String dateInputFormat;
    private FormatSpecification format;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public VariableType getType() {
        return type;
    }

    public void setType(VariableType type) {
        this.type = type;
    }

    public String getDateInputFormat() {
        return dateInputFormat;
    }

    public void setDateInputFormat(String dateInputFormat) {
        this.dateInputFormat = dateInputFormat;
    }

    public FormatSpecification getFormat() {
        return format;
    }

    public void setFormat(FormatSpecification format) {
        this.format = format;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Variable)) {
            return false;
        }
        String other = ((Variable) o).name;
        return name == null ? other == null : name.equals(other);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
