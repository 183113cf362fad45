package com.qualara.vis.deployment.template;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

/**
 * EvaluationInfo type
 */
@Copyright("Copyright Example Vendor")
public final class TokenType extends EnumeratedType {

	/**
	 * SOURCE type for evaluationInfo
	 */
	public static final TokenType SOURCE = new TokenType("source");

	/**
	 * VARIABLE type for evaluationInfo
	 */
	public static final TokenType VARIABLE = new TokenType("variable");

	/**
	 * STRING type for evaluationInfo
	 */
	public static final TokenType STRING = new TokenType("string");

	/**
	 * Private, so SOURCE, VARIABLE and STRING are the only instances and can be compared with
	 * equals.
	 */
	private TokenType(String name) {
		super(name);
	}

	/**
	 * Return true if a TokenType contains a name.
	 * 
	 * @param name
	 * @return True if a TokenType contains a name.
	 */
	public static boolean contains(String name) {
		// Checks the name against the three declared constants.
		return EnumeratedType.contains(TokenType.class, name);
	}

}
