/*
 * Describes a source that reports its variables, date input formats and name, and defines a fixed
 * set of variable types, each with a display name and a three-state categorical flag.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Source;

public interface InformativeSource extends Source {

    static final int MAX_INTS_FOR_POSSIBLY_CATEGORICAL = 20;

    /**
     * Only the four constants below can exist because the constructor is private, so types can be
     * compared by identity.
     */
    final class VariableType {

        private final String name;
        private final Boolean categorical;

        private VariableType(String name, Boolean categorical) {
            this.name = name;
            this.categorical = categorical;
        }

        public String toString() {
            return name;
        }

        public String getName() {
            return name;
        }

        public Boolean getCategorical() {
            return categorical;
        }
    }

    static final VariableType NUMBER = new VariableType("numeric", Boolean.FALSE);

    static final VariableType CATEGORY = new VariableType("string", Boolean.TRUE);

    /**
     * Its categorical flag is null, unlike the other types, which are marked categorical or not.
     */
    static final VariableType ORDERED = new VariableType("integer", null);

    static final VariableType DATE = new VariableType("date", Boolean.FALSE);

    String[] getVariables();

    String[] getDateInputFormats();

    String getName();
}
