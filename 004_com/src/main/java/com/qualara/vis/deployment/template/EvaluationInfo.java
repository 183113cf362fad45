package com.qualara.vis.deployment.template;

import com.qualara.vis.util.Copyright;

/**
 * EvaluationInfo class used for GPL manipulations.
 */
@Copyright("Copyright Example Vendor")
final class EvaluationInfo {
	private final String name;
	private final String description;
	private final TokenType type;
	private final String source;
	/**
	 * Null for sources and strings; only variables carry TRUE or FALSE here.
	 */
	private final Boolean isCat;

	/**
	 * EvaluationInfo constructor.
	 * 
	 * @param name
	 * @param description
	 * @param source
	 * @param isCat
	 * @param type
	 */
	public EvaluationInfo(final String name, final String description, final String source, final Boolean isCat, final TokenType type) {
		this.name = name;
		this.description = description;
		this.source = source;
		this.isCat = isCat;
		this.type = type;
	}

	/**
	 * Get name.
	 * 
	 * @return Name of token.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get description.
	 * 
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get source.
	 * 
	 * @return String
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Get isCat.
	 * 
	 * @return Boolean
	 */
	public Boolean isCat() {
		return isCat;
	}

	/**
	 * Get type.
	 * 
	 * @return TokenType
	 */
	public TokenType getType() {
		return type;
	}
}
