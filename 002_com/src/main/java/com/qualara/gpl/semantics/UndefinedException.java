/*
 * Unchecked exception for a failed name lookup that keeps the name and the class used as its
 * namespace, e.g. "Undefined <class name>: foo".
 */
package com.qualara.gpl.semantics;

public class UndefinedException extends RuntimeException {
    private final String name;
    private final Class nameSpace;

    UndefinedException(Class nameSpace, String name) {
        super("Undefined " + nameSpace.getName() + ": " + name);
        this.nameSpace = nameSpace;
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public Class getNameSpace() {
        return nameSpace;
    }
}
