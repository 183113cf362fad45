/*
 * Orders zone variables by the measurement level of their variable type, using that level's
 * natural ordering. Ties are broken by putting multiple response variables first. A single shared
 * instance is created lazily.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;

import java.util.Comparator;

/**
 * Comparator for the GraphBoard UI ZoneVariables. Sort by measurement level.
 * 
 */

final class GraphboardFieldComparator implements Comparator<ZoneVariable> {
    private static GraphboardFieldComparator instance;

    private GraphboardFieldComparator() {}

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    static synchronized GraphboardFieldComparator getInstance() {
        if (instance == null) {
            instance = new GraphboardFieldComparator();
        }
        return instance;
    }

    @Override
    public int compare(ZoneVariable z1, ZoneVariable z2) {
        // A null on either side makes the pair compare as equal.
        if (z1 == null ||z2 == null) {
            return 0;
        }
        int ret = compareLevel(z1, z2);
        // At the same measurement level, a multiple response variable sorts first. Two multiple
        // response variables count as equal.
        if (ret == 0) {
            ZoneVariable field1 = z1;
            ZoneVariable field2 = z2;
            if (field1 == null) {
                return 0;
            }
            if (field2 == null) {
                return 0;
            }
            // Only ZoneVariableV instances can count as multiple response; any other ZoneVariable
            // is treated as single. For example, at the same level, with only z2 multiple
            // response, the result is 1.
            boolean multi1 = field1 instanceof ZoneVariableV && ((ZoneVariableV) field1).isMultipleResponse();
            boolean multi2 = field2 instanceof ZoneVariableV && ((ZoneVariableV) field2).isMultipleResponse();
            if (multi1 && !multi2) {
                ret = -1;
            } else if (multi2 && !multi1) {
                ret = 1;
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    private int compareLevel(ZoneVariable z1, ZoneVariable z2) {
        return z1.getVariableType().getMeasurementLevel().compareTo(z2.getVariableType().getMeasurementLevel());
    }
}
