/*
 * Package-private holder of integer constants for reading DBF tables: fixed header and trailer
 * lengths, the marker values for valid and deleted records, the field type codes, and the byte
 * width of a field name.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
class DBFConstants {

    public static final int FIXED_TRAILER_LENGTH = 1;
    public static final int FIXED_HEADER_LENGTH = 32;
    public static final int RECORD_IS_VALID = 32;
    public static final int CHARACTER_TYPE = 67;
    public static final int LOGICAL_TYPE = 76;
    public static final int RECORD_IS_DELETED = 42;
    public static final int FLOATING_TYPE = 70;
    public static final int NUMBER_TYPE = 78;
    public static final int BYTES_IN_FIELD_NAME = 11;

}
