/*
 * Maps names to derived fields in a hash map, so iteration order is not fixed.
 */
package com.qualara.vis.modelviewer.datamodel.common;

import java.util.HashMap;

public class TransformationDictionary extends HashMap<String, DerivedField> {

}
