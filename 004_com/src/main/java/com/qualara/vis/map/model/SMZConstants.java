/*
 * Package-private marker strings; the SMZ writer emits NULL_STRING for null attribute values.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.util.Copyright;

@Copyright
public class SMZConstants {

	static final String NULL_STRING = "_nO_dAtA_";
	static final String MAP_MAGIC_STRING = "_map__layer_";

}
