package com.qualara.vis.deployment.template;

import com.qualara.vis.util.Copyright;

/**
 * GplTemplate parameter interface with static final String types.
 */
@Copyright("Copyright Example Vendor")
public interface GplTemplateParameter {
	public static final String PARAM = "@param";
	public static final String KEY = "@key";
	public static final String WEIGHT = "@weight";
	public static final String DESCRIPTION = "@description";
}
