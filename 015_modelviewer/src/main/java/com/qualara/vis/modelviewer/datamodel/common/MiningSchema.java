/*
 * Maps field names to mining fields, keeping the order of insertion when iterated.
 */
package com.qualara.vis.modelviewer.datamodel.common;

import java.util.LinkedHashMap;

public class MiningSchema extends LinkedHashMap<String, MiningField> {

}
