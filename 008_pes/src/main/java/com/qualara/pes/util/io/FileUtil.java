package com.qualara.pes.util.io;

import com.qualara.pes.util.RepositoryFileType;
import com.qualara.repository.client.application.RepositoryFileObject;
import com.qualara.repository.client.application.RepositoryServerException;

import java.io.File;

/**
 * Utilities class for file manipulation operations
 */
public class FileUtil {

	public static final char BACK_SLASH_CHAR = '\\';
	public static final char FORWARD_SLASH_CHAR = '/';

	public static final String BACK_SLASH = "\\";
	public static final String FORWARD_SLASH = "/";

	/**
	 * FileUtil cannot be instantiated
	 */
	protected FileUtil() {
	}

	/**
	 * Determine the directory separator used by the specified file or directory
	 * path, which is in the form of either windows or unix style file name.
	 * @param pathname the path to inspect
	 * @param defaultSeparator separator used when the path does not decide it
	 * @return the separator
	 */
	protected static char getDirectorySeparator(String pathname, char defaultSeparator) {
		boolean         fwdSlash;
		boolean         backSlash;
		char            dirSep;

		if (pathname.length() > 0){  // Is string path??
			fwdSlash = ((pathname.indexOf(FileUtil.FORWARD_SLASH_CHAR)) >= 0);    // forward slash in string
			backSlash = ((pathname.indexOf(FileUtil.BACK_SLASH_CHAR)) >= 0);   // backslash in string

			if ((fwdSlash && backSlash) || (!fwdSlash && !backSlash)) {  // mixed/no slashes??
				dirSep = defaultSeparator;   // string not specific - use default separator
			}
			else {  // won't be both otherwise
				dirSep = fwdSlash ? FileUtil.FORWARD_SLASH_CHAR : FileUtil.BACK_SLASH_CHAR;  // * string is fully-qualified pathname *
			}
		}
		else {
			dirSep = defaultSeparator;
		}
		return dirSep;
	}

	/**
	 * Determine the directory separator used by the specified file or directory
	 * path, which is in the form of either windows or unix style file name.
	 * @param pathname the path to inspect
	 * @param defaultSeparator separator used when the path does not decide it
	 * @return the separator
	 */
	protected static String getDirectorySeparator(String pathname, String defaultSeparator) {
		boolean         fwdSlash;
		boolean         backSlash;
		String          dirSep;

		if (pathname.length() > 0){  // Is string path??
			fwdSlash = ((pathname.indexOf("/")) >= 0);    // forward slash in string
			backSlash = ((pathname.indexOf("\\")) >= 0);   // backslash in string

			if ((fwdSlash && backSlash) || (!fwdSlash && !backSlash)) {  // mixed/no slashes??
				dirSep = defaultSeparator;   // string not specific - use default separator
			}
			else {  // won't be both otherwise
				dirSep = fwdSlash ? "/" : "\\";  // * string is fully-qualified pathname *
			}
		}
		else {
			dirSep = defaultSeparator;
		}
		return dirSep;
	}

	/**
	 * Create the full name of file for the given directory, root filename and
	 * optional extension.
	 * @param directory in which the file resides
	 * @param fileName root of the filename
	 * @param extension optional extension, with or without the initial period('.')
	 * @param directorySeparator separator appended to the directory if missing
	 * @return full name of the file
	 */
	protected static String createFileName(String directory,
			String fileName,
			String extension,
			String directorySeparator) {

		// The separator is added only to a non-empty directory, so an empty directory leaves
		// fileName relative.
		directory = ((directory.length() > 0) && !directory.endsWith(directorySeparator)) ? directory + directorySeparator : directory;

		if (extension != null) {
			return directory + fileName + dotify(extension);
		}
		else {
			return directory + fileName;
		}
	}

	/**
	 * Removes the directory and extension from a filename. E.g.,
	 * "c:\test\trivial.sav" becomes
	 * "trivial"
	 * @param filename the original filename
	 * @return the original filename with any directory name or extension removed
	 */
	public static String getBaseName(String filename) {
		filename = getBaseNameAndExtension(filename);
		int dotPosn = filename.lastIndexOf('.');
		// A dot at index 0 is not treated as an extension, so ".profile" stays ".profile".
		if (dotPosn > 0) {
			return filename.substring(0, dotPosn);
		}
		return filename;
	}

	/**
	 * Gets the extension of a filename. E.g.,
	 * "c:\test\trivial.sav" returns
	 * ".sav"
	 * @param fileName the filename
	 * @return the filename with any directory name and base name removed
	 */
	public static String getExtension(String fileName) {
		return getExtension(fileName, true);
	}

	/**
	 * Gets the extension of a filename. E.g.,
	 * "c:\test\trivial.sav" returns
	 * ".sav"
	 * @param filename the original filename
	 * @param includeDot whether to include the dot in the returned extension
	 * @return the filename with any directory name and base name removed
	 */
	public static String getExtension(String filename, boolean includeDot) {
		String extension = "";

		filename = getBaseNameAndExtension(filename);
		int dotPosn = filename.lastIndexOf('.');
		// With includeDot false, a trailing dot with nothing after it yields "", e.g. "a." gives
		// "" but "a." with includeDot true gives ".".
		if (includeDot && dotPosn > 0) {
			return filename.substring(dotPosn);
		}
		else if (!includeDot && dotPosn > 0 && (dotPosn + 1) < filename.length()) {
			return filename.substring(dotPosn + 1);
		}
		else {
			return extension;
		}
	}

	/**
	 * Removes the directory from a filename. E.g.,
	 * "c:\test\trivial.sav" becomes
	 * "trivial.sav"
	 * @param filename the original filename
	 * @return the filename with any directory name removed
	 */
	public static String getBaseNameAndExtension(String filename) {
		// lastIndexOf returns -1 when no separator exists, so substring(0) returns the whole name.
		int sepPosn = Math.max(filename.lastIndexOf('\\'),
				filename.lastIndexOf('/'));
		if (sepPosn >= -1) {
			return filename.substring(sepPosn + 1);
		}
		return filename;
	}

	/**
	 * Removes the final directory from a name or path name. E.g.,
	 * "c:\test\trivial.sav" becomes
	 * "c:\test"
	 * @param name the original directory name
	 * @return the original directory name with the last directory removed
	 */
	public static String getDirectoryName(String name) {
		int sepPosn = Math.max(name.lastIndexOf('\\'),
				name.lastIndexOf('/'));
		// A separator at index 0 is not stripped, so "/x" is returned unchanged rather than as "".
		if (sepPosn > 0) {
			return name.substring(0, sepPosn);
		}
		return name;
	}

	/**
	 * Checks if a filename has an extenstion
	 * @param fileName the filename
	 * @return true if the filename has an extension
	 */
	public static boolean hasExtension(String fileName) {
		// Unlike getExtension, a leading dot counts here, so ".profile" reports an extension.
		return getBaseNameAndExtension(fileName).indexOf('.') >= 0;
	}

	protected static String dotify(String extension) {
		if (extension.startsWith(".")) {
			return extension;
		}
		return "." + extension;
	}

	/**
	 * Adds the given extension to the end of the given filename
	 * @param filename the original filename
	 * @param extn the new extension
	 * @param addIfHasExtension whether to add the extension even
	 * if the filename already has an extension
	 * @return the new filename
	 */
	public static String addExtension(String filename, String extn, boolean addIfHasExtension) {
		boolean hasExtension = hasExtension(filename);
		if (!hasExtension || hasExtension && addIfHasExtension) {
			// A trailing "*" (as in a filter pattern like "sav*") is removed before the extension
			// is appended.
			if (extn.endsWith("*")) {
				extn = extn.substring(0, extn.lastIndexOf("*"));
			}
			return filename + dotify(extn);
		}
		return filename;
	}

	/**
	 * Adds the extension corresponding to the Mime type with the given fileObject.
	 * @param filename the original filename
	 * @param fileObj the Repository file object for determining the file type
	 * @return the new filename
	 */
	public static String addExtension(String filename, RepositoryFileObject fileObj) {
		return addExtension(filename, FileUtil.getExtension(fileObj), false);
	}

	public static String getExtension(RepositoryFileObject fileObj) {
		String rc = "";
		RepositoryFileType repositoryFileType;
		try {
			// If the server lookup fails the stack trace is printed and "" is returned, so callers
			// then add just ".".
			repositoryFileType = RepositoryFileType.getRepositoryFileType(fileObj.getBaseMimeType());
			rc = repositoryFileType.getExtension();
		}
		catch (RepositoryServerException ex) {
			ex.printStackTrace();
		}
		return rc;
	}

	/**
	 * Removes the given extension from the filename (if present) and
	 * returns the new filename. Case is ignored so .spv will remove .SPV.
	 * @param filename the original filename
	 * @param extensionToRemove the extension to remove
	 * @return the original filename with the given extension removed
	 */
	public static String removeExtension(String filename, String extensionToRemove) {
		// The check ignores case, but removal goes through removeExtension(filename), which strips
		// whatever follows the last dot.
		if (filename.toLowerCase().endsWith(extensionToRemove.toLowerCase())) {
			return removeExtension(filename);
		}
		return filename;
	}

	/**
	 * Removes the extension from the filename (if present) and returns the
	 * new filename
	 * @param filename the original filename
	 * @return the original filename with the extension removed
	 */
	public static String removeExtension(String filename) {
		int index = filename.lastIndexOf('.');
		// The dot must come after every separator and not at index 0, so "dir.v2/file" and ".cfg"
		// are returned unchanged.
		if(index >= 1 && filename.lastIndexOf('/') <= index && filename.lastIndexOf('\\') <= index) {
			return filename.substring(0, index);
		}
		return filename;
	}

	/**
	 * Create a unique file name based on the given basename,  i.e.,  if it's not already existed,  then the same name will be sent back.
	 * If the sepcified file name is existed,  then a number will be attched to the basename and check again.
	 */
	public static String createUniqueFile(String basename, String directoryPath, String extn) {
		int MaxNum = 100;
		String cleanName = LocalFileUtil.cleanFileName(basename);
		String fullpath = directoryPath + cleanName + extn;
		File outputFile = new File(fullpath);

		if (outputFile.exists()) {
			// Numbered candidates use the cleaned basename. Suffixes run 1 to 99; if all
			// exist, the last path tried (suffix 99) is returned even though it exists.
			for (int i = 1; i < MaxNum; i++) {
				String name = cleanName + i;
				fullpath = directoryPath + name + extn;
				outputFile = new File(fullpath);
				if (!outputFile.exists()) {
					break;
				}
			}

		}
		return fullpath;
	}

}
