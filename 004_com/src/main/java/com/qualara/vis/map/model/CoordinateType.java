/*
 * Tags map coordinates as geographic or cartesian, pairing each with the exact string an SMZ file
 * uses for it; getCoordinateTypeFromSMZConstant maps such a string back to its constant.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public enum CoordinateType {

    geographic("longitude, latitude"),
    cartesian("other");

    private String smzConstant;

    CoordinateType(String smzConstant) {
        this.smzConstant = smzConstant;
    }

    public String getSmzConstant() {
        return smzConstant;
    }

    /**
     * Matching is exact and case-sensitive. An unknown string yields null, and a null argument
     * throws NullPointerException.
     */
    static CoordinateType getCoordinateTypeFromSMZConstant(String smzConstant) {
        if (smzConstant.equals(cartesian.getSmzConstant())) {
            return cartesian;
        } else if (smzConstant.equals(geographic.getSmzConstant())) {
            return geographic;
        } else {
            return null;
        }
    }
}
