/*
 * Checked exception type that declares no fields, constructors or methods of its own.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.util.Copyright;

@Copyright("Copyright Example Corp.")
public class FeatureMergeException extends Exception {}
