package com.qualara.vis.specification.data;

public class DelimitedFileSourceSpecification extends DataSpecification {

	private static final String DELIMITER = "delimiter";
	private static final String HEADER = "header";
	
	public DelimitedFileSourceSpecification(){
		// Null arguments leave the path, delimiter and header attributes as null.
		this(null,null,null);
	}
	
	public DelimitedFileSourceSpecification(String filePath){
		this(filePath,null,null);
	}
	
	public DelimitedFileSourceSpecification(String filePath, String delimiter, boolean firstRowHasVarNames){
		// The primitive flag is boxed so that the private constructor can also receive null.
		this(filePath, delimiter, Boolean.valueOf(firstRowHasVarNames));
	}
	
	private DelimitedFileSourceSpecification(String filePath, String delimiter, Boolean firstRowHasVarNames){		
		setFilePath(filePath);
		setDelimiter(delimiter);
		setFirstRowHasVars(firstRowHasVarNames);		
	}
	
	public void setFilePath(String path){
		// The path is stored under the attribute name "fileName".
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
	
	public void setFirstRowHasVars(Boolean b){
		setAttribute(HEADER, b);
	}
	
	public Boolean getFirstRowHasVars(){
		return getAttributeAsBoolean(HEADER);
	}
}
