package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.component.ColorSwatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class that represents a single style file on disk. 
 * @see {@link ColorSwatch}.
 * @see {@link StyleSheetLoader} 
 *
 */
public class StyleSheet {
	private String style = null;
	private String styleSheetName = null;
	private ColorSwatch colorSwatch = null;	
	private String createDate = null;
	private String description = null;
	/**
	 * Content defaults to "" so the version check never sees null, even when a null content is
	 * passed.
	 */
	private String styleSheetFileContent = "";
	private String styleSheetFileName = "";
	private String location;
	private boolean isTooNew;
	
	public StyleSheet(String styleSheetFileName, String styleSheetFileContent){
		this(styleSheetFileName, null, styleSheetFileContent);
	}

	/**
	 * Create a style sheet from an input stream.
	 * @param styleSheetName Name of stylesheet
	 * @param inputStream InputStream for the data of stylesheet
	 * @throws StyleSheetLoaderException Error is read stylesheet file
	 */
	public StyleSheet(String styleSheetName, InputStream inputStream) throws StyleSheetLoaderException {
		this.styleSheetFileName = styleSheetName;
		
		try {
			this.styleSheetFileContent = readFromInputStream(inputStream);
			checkTooNew();
		} catch (IOException e) {
			throw new StyleSheetLoaderException(e);
		}
	}
	
	public StyleSheet(File styleFile) throws StyleSheetLoaderException{
		styleSheetFileName = styleFile.getName();
		location = styleFile.getAbsolutePath();
		
		try{
			createDate = new SimpleDateFormat("MMM-dd-yyyy HH:mm").format(styleFile.lastModified());
			this.styleSheetFileContent = readFromInputStream(new FileInputStream(styleFile));
			checkTooNew();
		}catch(Exception e){
			throw new StyleSheetLoaderException(e);
		}
	}

	public StyleSheet( 	String styleSheetName, 
						Date lastModificationDate,
						String styleSheetContent) {
		if(styleSheetName!=null) this.styleSheetFileName = styleSheetName;
		// The date uses the same "MMM-dd-yyyy HH:mm" format as the file constructor, so the list
		// shows both the same way.
		if(lastModificationDate!=null) this.createDate = new SimpleDateFormat("MMM-dd-yyyy HH:mm").format(lastModificationDate);
		if(styleSheetContent!=null) this.styleSheetFileContent = styleSheetContent;
		checkTooNew();
	}
	
	private void checkTooNew() {
		int versionIndex = styleSheetFileContent.indexOf("version:");
		// An index below 1 is treated as absent, including a "version:" at position 0. The current
		// version is then added to the content.
		if(versionIndex<1) {
			isTooNew = false;
			addCurrentVersion();
			return;
		}
		
		int startIndex = versionIndex + "version:".length();
		
		int endIndex = styleSheetFileContent.indexOf(';', startIndex);
		// The version value may be at most four characters ("2.7".length() + 1). The terminators
		// ';', '}' and newline are tried in that order, so "version:2.7;" yields "2.7". If none of
		// them falls within four characters, the sheet counts as not too new.
		if(endIndex<startIndex||endIndex-startIndex>"2.7".length()+1) {
			endIndex = styleSheetFileContent.indexOf('}', startIndex);
		}
		if(endIndex<startIndex||endIndex-startIndex>"2.7".length()+1) {
			endIndex = styleSheetFileContent.indexOf('\n', startIndex);
		}
		if(endIndex<startIndex||endIndex-startIndex>"2.7".length()+1) {
			isTooNew = false;
			return;
		}

		String versionNumberString = styleSheetFileContent.substring(startIndex, endIndex);
		
		// Text within the window that is not a number, such as "x.y", tells no version either, so
		// the sheet likewise counts as not too new.
		double versionNumber;
		try {
			versionNumber = Double.parseDouble(versionNumberString);
		} catch(NumberFormatException e) {
			isTooNew = false;
			return;
		}
		double currentDoubleVersion = Double.parseDouble("2.7");
		if(versionNumber>currentDoubleVersion) {
			isTooNew = true;
		} else {
			isTooNew = false;
		}
	}

	private void addCurrentVersion() {
		int visualizationIndex = styleSheetFileContent.indexOf("visualization");
		// An index of 0 also counts as absent. Content read from a stream starts with "\n", so a
		// sheet read from a file never has "visualization" at index 0.
		if(visualizationIndex<=0) {
			styleSheetFileContent = 
				"visualization {\n" + 
				"    " + "version:" + Double.parseDouble("2.7") + "\n" +
				"}\n" +
				"" +
				styleSheetFileContent;
			
		} else {
			int closeBraceIndex = styleSheetFileContent.indexOf('}', visualizationIndex);
			// If no closing brace follows "visualization", the content is left without a version.
			if(closeBraceIndex<=visualizationIndex) return;
			
			for(int i=closeBraceIndex;i>visualizationIndex;i--) {
				if(!styleSheetFileContent.substring(i-1, i).equals("\n") &&
					!styleSheetFileContent.substring(i-1, i).equals(" ")){
					//insert version after i
					styleSheetFileContent = styleSheetFileContent.substring(0, i) +
						";\n" +
						"    " + "version:" + Double.parseDouble("2.7") + "\n" +
						"}\n" +
						"" +
						styleSheetFileContent.substring(closeBraceIndex+1);
					break;
				}
			}
		}
	}
	
	public boolean isTooNew() {
		return isTooNew;
	}
	
	/**
	 * Formats the style sheet in an Object [] to be displayed in a table.
	 * @return Object []
	 */
	public Object [] toObjectArray(){
		Object [] result = new Object [4];
		result[0] = this.getInternationalizedName();
		result[1] = this.getCreateDate();
		result[2] = this.getDescription();
		return result;
	}

	/**
	 * Returns the raw style contents (properties and values specifying a style).
	 * @return String
	 */
	public String getStyle(){
		if(style == null) 
			this.style = styleSheetFileContent.replaceAll("//.+", "");
		return this.style;		
	}
	
	public void setStyle(String content) {
		styleSheetFileContent = content;
	}
	
	/**
	 * Returns the name of the file (less the extension).
	 * @return String File name (up to the 'dot') or entire file name if there is no dot.
	 */
	public String getName(){
		if(styleSheetName == null){
			int lastDotIndex = styleSheetFileName.lastIndexOf(".");
			// Only the text after the last dot is cut off, so "a.b.vizstyle" gives "a.b". A name
			// without a dot is kept whole.
			if(lastDotIndex < 0) lastDotIndex = styleSheetFileName.length();
			this.styleSheetName = styleSheetFileName.substring(0, lastDotIndex);
		}		
		return styleSheetName;
	}
	
	/**
	 * Returns name of stylesheet which has I18n the string for the name
	 * @return Name which can be I18n but not for user defined name
	 */
	public String getInternationalizedName() {
		return getInternationalizedString(getName());			
	}	
	
	/**
	 * Returns color swatch.
	 * @return ColorSwatch ColorSwatch for this style sheet.
	 */
	public ColorSwatch getColorSwatch(){
		if(colorSwatch == null){						
			// Only the first "cycle color={...}" is used. The result stays null when the content
			// has none.
			Pattern pattern = Pattern.compile("cycle color=\\{([#A-Za-z0-9;\\s]+?)\\}");
			Matcher matcher = pattern.matcher(styleSheetFileContent);
			if(matcher.find()) {
				colorSwatch = new ColorSwatch(matcher.group(1));			
			}
		}		
		return colorSwatch;		
	}

	/**
	 * Returns the last modified date of the file.
	 * @return String Last modified of the file is in the display format: <code>MMM-dd-yyyy HH:mm</code>.
	 */
	public String getCreateDate()	{
		if(createDate == null){
			// A sheet without a date shows "---".
			createDate = "---";
		}		
		return createDate;
	}
	
	/**
	 * Returns the description of this style sheet.
	 * @return String
	 */
	public String getDescription(){
		if(description == null){
			// The first description line wins, and everything after "// description: " up to end
			// of line is taken.
			Pattern pattern = Pattern.compile("// description: (.+)", Pattern.MULTILINE);
			Matcher matcher = pattern.matcher(styleSheetFileContent);
			if(matcher.find()){
				description = matcher.group(1);				
			} else {
				description = "";
			}
		}		
		return description;
	}
	
	public String serialize() {
		return styleSheetFileContent;
	}
	
	/**
	 * @return the abs location of the local file, null if it was not read from a file
	 */
	public String getLocation() {
		return location;
	}
	
	/**
	 * Read data from an InputStream and return the data as a string, new lines
	 * are maintained
	 * @param stream InputStream to read
	 * @return Data in the string format
	 * @throws IOException Error read from stream
	 */
	private String readFromInputStream(InputStream stream) throws IOException {
		String content = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line = null;
		while((line=reader.readLine())!=null) {
			// Every line gets a leading "\n", so non-empty content starts with a newline and line
			// endings become "\n". An empty stream yields "". The platform default charset is
			// used.
			content += "\n" + line;
		}
		stream.close();
		return content;
	}

	/**
	 * Gets localized string from GraphboardInternationalization.UiBundle
	 * if result not valid return the key
	 * @param key Key
	 * @return String
	 */
	private String getInternationalizedString(String key){
		try{
			return GraphboardInternationalization.UiBundle.getString(key);
		}catch(Exception e){
			// A name with no bundle entry is returned unchanged, so user-defined names display as
			// typed.
			return key;
		}		
	}	
}
