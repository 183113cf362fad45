package com.qualara.commoncode.fieldchooser.component;

/**
 * A plain field: a name and a type. Two common fields are equal when their class, name and type
 * are, so a field built again for the same item matches the one already listed.
 */
public class CommonField implements Field {
    private final String name;
    private final CommonFieldType type;

    public CommonField(String name, CommonFieldType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public CommonFieldType getFieldType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // Comparing classes means no subclass instance ever equals a CommonField, which keeps
        // equals symmetric.
        if (obj == null || obj.getClass() != getClass()) return false;
        CommonField other = (CommonField) obj;
        // The type is an enum, so == compares it fully. Either name or type may be null.
        return (name == null ? other.name == null : name.equals(other.name)) && type == other.type;
    }

    @Override
    public int hashCode() {
        // Built from the same name and type as equals, so equal fields hash alike in sets and
        // maps.
        return (name == null ? 0 : name.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
    }

    @Override
    public String toString() {
        return name;
    }
}
