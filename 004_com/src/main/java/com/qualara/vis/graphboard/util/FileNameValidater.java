/*
 * Checks a file name: it is invalid if null, blank, longer than 255 characters, or containing any
 * of the nine characters in invalidChars, so a:b fails.
 */
package com.qualara.vis.graphboard.util;

public class FileNameValidater {

	private String fileName;
	private static String invalidChars =  "/\\:*?\"<>|";

	public FileNameValidater(String fileName){
		this.fileName = fileName;
	}
	
	public boolean valid() {
		boolean isValid = true;
		if (null==fileName || fileName.trim().equals("") || fileName.length() > 255) 
			isValid = false;

		for (char s : invalidChars.toCharArray()) {
			if (fileName != null && fileName.contains(s+"")) 
				isValid = false;
		}
		return isValid;
	}
}
