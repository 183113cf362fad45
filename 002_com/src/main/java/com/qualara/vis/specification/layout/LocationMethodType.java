/*
 * Type-safe enumeration of the four ways a location part is resolved: fixed, sizeToContent, attach
 * and same. LocationSpecification stores these under its "method" attribute, and the private
 * constructor keeps them the only instances.
 */
package com.qualara.vis.specification.layout;

import com.qualara.vis.specification.EnumeratedType;

public final class LocationMethodType  extends EnumeratedType {
	public static final LocationMethodType FIXED = new LocationMethodType("fixed");
	public static final LocationMethodType SIZE_TO_CONTENT = new LocationMethodType("sizeToContent");
	public static final LocationMethodType ATTACH = new LocationMethodType("attach");
	public static final LocationMethodType SAME = new LocationMethodType("same");

    public static boolean contains(String string) {
        return contains(LocationMethodType.class, string);
    }

    private LocationMethodType(String s) {
        super(s);
    }



}
