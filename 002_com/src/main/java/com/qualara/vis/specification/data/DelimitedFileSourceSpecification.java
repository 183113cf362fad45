/*
 * Describes a delimited text file source: the file path, the delimiter, the character set, and
 * whether the first row names the variables, all kept as attributes. Every constructor chains into
 * one private constructor that takes a Boolean header flag. As a result, the constructors without
 * a header argument leave that attribute unset (null) rather than false, and none of them sets an
 * encoding. The delimiter string is treated as a set of characters that the helpers add to and
 * remove from one at a time.
 */
package com.qualara.vis.specification.data;

public class DelimitedFileSourceSpecification extends DataSpecification {

	private static final String DELIMITER = "delimiter";
	private static final String HEADER = "header";
	private static final String ENCODING = "encoding";
	
	public DelimitedFileSourceSpecification(){
		// Passes null for all three values, so path, delimiter and header flag all start unset.
		this(null,null,null);
	}
	
	public DelimitedFileSourceSpecification(String filePath){
		this(filePath,null,null);
	}
	
	public DelimitedFileSourceSpecification(String filePath, String delimiter, boolean firstRowHasVarNames){
		// The primitive flag is boxed so that this overload and the shorter ones meet in the same
		// private constructor.
		this(filePath, delimiter, Boolean.valueOf(firstRowHasVarNames));
	}
	
	private DelimitedFileSourceSpecification(String filePath, String delimiter, Boolean firstRowHasVarNames){		
		setFilePath(filePath);
		setDelimiter(delimiter);
		setFirstRowHasVars(firstRowHasVarNames);		
	}
	
	public void setFilePath(String path){
		// The path is stored under the attribute name "fileName", not under one of the constants
		// above.
		setAttribute("fileName", path);
	}
	
	public String getFilePath(){
		return getAttributeAsString("fileName");
	}
	
	public void setDelimiter(String delimiter){
		setAttribute(DELIMITER, delimiter);
	}
	
	public String getDelimiter(){
		return getAttributeAsString(DELIMITER);
	}
	
	/**
	 * The characters of the delimiter; fields are divided at any of them.
	 */
	public char[] getDelimiterChars(){
		String delimiter = getDelimiter();
		// A null delimiter yields an empty array rather than null, so callers can loop over the
		// result directly.
		return delimiter == null ? new char[0] : delimiter.toCharArray();
	}
	
	public void addDelimiterChar(char c){
		// With no delimiter set, the string starts empty. The character is appended only if
		// absent, so no character appears twice: with "," set, adding ';' gives ",;", and adding
		// ',' again changes nothing.
		String delimiter = getDelimiter() == null ? "" : getDelimiter();
		if (delimiter.indexOf(c) < 0) {
			setDelimiter(delimiter + c);
		}
	}
	
	/**
	 * Removing the last character leaves no delimiter, so the default applies.
	 */
	public void removeDelimiterChar(char c){
		String delimiter = getDelimiter();
		if (delimiter != null) {
			// Every occurrence of c is removed. For example, ",;" minus ',' leaves ";", and then
			// minus ';' leaves an empty string, which is stored as null.
			String rest = delimiter.replace(String.valueOf(c), "");
			setDelimiter(rest.length() == 0 ? null : rest);
		}
	}
	
	/**
	 * @param encoding the name of the character set the file is written in
	 */
	public void setEncoding(String encoding){
		setAttribute(ENCODING, encoding);
	}
	
	public String getEncoding(){
		return getAttributeAsString(ENCODING);
	}
	
	public void setFirstRowHasVars(Boolean b){
		setAttribute(HEADER, b);
	}
	
	public Boolean getFirstRowHasVars(){
		return getAttributeAsBoolean(HEADER);
	}
}
