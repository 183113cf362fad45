package com.qualara.gpl.syntax.function;

/**
 * The type a Function returns. A named argument holds its parameters by type, so a type names
 * the role a parameter plays, such as "Position" or "Dim". Types are created by the library and
 * compared by name.
 */
public final class Type implements Comparable<Type> {
    private final String name;

    public Type(String name) {
        // Null is rejected here, so compareTo, equals and hashCode can use name without a check.
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Orders by name, which agrees with equals, so sorted and hashed collections of types treat
     * the same types as equal.
     */
    public int compareTo(Type other) {
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Type && name.equals(((Type) o).name);
    }

    @Override
    public int hashCode() {
        return 31 + name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
