package com.qualara.vis.modelviewer;

/**
 * An enum representing a name value for the NameType property of a
 * ModelViewer or DataModel implementation. Values are the literal Strings
 * used in the VIZML model definition to set these values.
 */
public enum NameType {

    /**
     * Each constant carries the literal string used in the VIZML model, so the spelling must match
     * the model definition.
     */
    VARIABLENAME("node"), DISPLAYNAME("displayName");

    /*
     * The literal value used in the VIZML model.
     */
    private String name;

    NameType(String name) {
        this.name = name;
    }

    /**
     * Returns the VIZML literal rather than the constant name, e.g. DISPLAYNAME gives
     * "displayName".
     */
    @Override
    public String toString() {
        return name;
    }
}
