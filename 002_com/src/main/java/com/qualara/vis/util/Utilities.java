package com.qualara.vis.util;

import com.qualara.vis.specification.VisualizationInterruptedException;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Miscellaneous utilities class for the application
 *
 */
public class Utilities {
	// These will be used to signal to the checkInterrupted method what log level is appropriate, depending on how big the step is.
	public static final ProgressState IGNORE = new ProgressState();
	public static final ProgressState MAJOR = new ProgressState();
	public static final ProgressState MINOR = new ProgressState();
	
	/** The delimeter used for string lists */
	public static final char LIST_DELIMITER = ';';
	/** The maximum length used for short labels */
	public static final int SHORT_LABEL_MAX = 6;
	
	/**
	 * Checks whether the current thread has been interrupted via its <code>interrupt</code> method.
	 * If so, throws a <code>VisualizationInterruptedException</code>.  If not simply
	 * yields control via <code>Thread.sleep(0)</code> so other threads will run.
	 * <P>
	 * This should be called periodically by code that can take a long time to ensure that the user
	 * can interrupt a long running process as they are able to in the rest of the UI.
	 * 
	 * @param source a source description that is displayed in the log if the thread has been
	 * interrupted
	 * @param progressState the size of the step, which selects the log level
	 * @throws VisualizationInterruptedException 
	 */
	static public void checkInterrupted(String source, ProgressState progressState) {
		try {
			// Log at a level matching the size of the step.
			if (progressState == IGNORE)
				Log.finest( "Utilities","checkInterrupted","At: " + source);
			// The three states are compared by identity, and the private ProgressState constructor
			// keeps these three constants the only instances; any other value, including null,
			// logs nothing but still checks for interruption.
			if (progressState == MINOR)
				Log.finer( "Utilities","checkInterrupted","At: " + source);
			if (progressState == MAJOR)
				Log.fine( "Utilities","checkInterrupted","At: " + source);
			Thread.sleep(0);
			// Thread.interrupted() clears the interrupt flag as it tests it, so the interruption
			// is reported once as the exception and is not seen again by later checks on this
			// thread.
			if (Thread.interrupted())
				throw new VisualizationInterruptedException(source);
		} catch (InterruptedException exception) {
			Log.fine( "Utilities","checkInterrupted",source+ " interrupted");
			throw new VisualizationInterruptedException(source);
		}
	}

	/**
	 * Copies the contents of the source file to the destination.
	 * 
	 * @param from the file to copy from, it must exist
	 * @param to the file to write to, it will be overwritten
	 * @throws IOException
	 * @throws FileNotFoundException if the file specifications refer to a file that does not
	 * exist.
	 */
	public static void copyFile(File from, File to) throws IOException, FileNotFoundException {
		// Buffered IO keeps the byte-by-byte copy reasonably fast.
		InputStream reader = new BufferedInputStream( new FileInputStream(from));
		OutputStream writer = new BufferedOutputStream( new FileOutputStream(to));
		
		// Read all the members of the stream and copy them to the output stream.
		int i;
		// This copies one byte per call; the buffers keep that from hitting the disk each time.
		for (i = reader.read(); i != -1; i = reader.read())
			writer.write(i);
		
		// If a read or write throws, neither stream is closed. The writer is closed last, so
		// buffered bytes are flushed only here.
		reader.close();
		writer.close();
	}
	
	/**
	 * Compares the contents of two files for equality.
	 * 
	 * @param file1 the first file to compare
	 * @param file2 the second file to compare
	 * @return true if the files have the same contents, false if they are different or an error
	 * occurs
	 */
	public static boolean compareFileContents(File file1, File file2) {
		// length inequality is a simple way to check for differences
		if (file1.length() != file2.length())
			return false;
		
		InputStream reader1 = null;
		InputStream reader2 = null;
		try {
			reader1 = new BufferedInputStream( new FileInputStream(file1));
			reader2 = new BufferedInputStream( new FileInputStream(file2));
			// Both streams are closed in the finally block even when the comparison returns early.
			return compareReaderContents(reader1, reader2);
		} catch (IOException e) {
			// in this case, there is some problem accessing one or both of the files
			return false;	
		} finally {
			// close the files if they were actually opened
			try {
				if (reader1 != null)
					reader1.close();
				if (reader2 != null)
					reader2.close();
			} catch (IOException e) {
				// empty catch, nothing we can do after this anyway
			}
		}
	}
	/**
	 * Compares the contents of two input streams.
	 * 
	 * @param reader1 the first stream to compare
	 * @param reader2 the second stream to compare
	 * @return true if the streams have the same contents, false otherwise
	 * @throws IOException if a read error occurs from either stream
	 */
	public static boolean compareReaderContents(InputStream reader1, InputStream reader2) throws IOException {
		int i = 0;
		// i starts at 0 only so the loop body runs at least once. The loop stops when both streams
		// return -1 together; if only one ends, that -1 differs from the other's byte and the
		// result is false.
		while (i != -1) {
			i = reader1.read();
			int j = reader2.read();
			if (i != j)
				return false;
		}
		// both read -1 for end of stream, therefore, success
		return true;
	}
	/**
	 * Creates an <code>ImageIcon</code> from the file specified.  This is often
	 * expected in the library as an <code>Icon</code>, but <code>ImageIcon</code>
	 * satisfies this.
	 * 
	 * @param file the file to read image data from
	 * @return the ImageIcon constructed from the file
	 */
	public static ImageIcon createImageIcon(File file) {
		try {
			byte[] imageData = new byte[(int) file.length()];
			FileInputStream input = new FileInputStream(file);
			// A single read call may fill only part of the array, and the cast to int limits this
			// to files under 2 GB. A file that cannot be decoded gives an ImageIcon with no image
			// rather than null.
			input.read(imageData);
			input.close();
			// ImageIcon is valid as this object from here
			return new ImageIcon(imageData);
		} catch (IOException e) {
			// Null means the file could not be read. Callers must handle a null icon.
			return null;
		}
	}
	
	/**
	 * Replaces the file extension denoted by <code>oldExtension</code> with
	 * <code>newExtension</code> at the end of the filename.
	 * 
	 * @param chartXMLFilename the filename to adjust
	 * @param oldExtension the extension to remove
	 * @param newExtension the extension to add
	 * @return the adjusted filename
	 */
	public static String replaceExtension(String chartXMLFilename, String oldExtension, String newExtension) {
		StringBuilder filename = new StringBuilder(chartXMLFilename);
		// The delete always removes four characters from the first occurrence of oldExtension,
		// whatever its length, so it matches only for four-character extensions such as ".xml".
		// Example: "chart.xml" with ".xml" and ".png" gives "chart.png". If oldExtension is
		// absent, indexOf returns -1 and delete throws StringIndexOutOfBoundsException.
		filename.delete(chartXMLFilename.indexOf(oldExtension), (chartXMLFilename.indexOf(oldExtension) + 4));
		filename.append(newExtension);
	    return filename.toString();
	}
	
	/**
	* Returns the contents of the file in a String.  The file must exist and
	* must be UTF-8 encoded.
	* 
	* @param file the file to read
	* @return the contents of the file that was read
	* @throws IOException
	*/
	public static String readFileContents(File file) throws IOException {
		StringBuilder contents = new StringBuilder();
		char[] buf = new char[1024];
		Reader reader = new InputStreamReader( new FileInputStream(file),
		"UTF-8");
		int len;
		do {
		len = reader.read(buf);
		if (len > 0)
		contents.append(buf, 0, len);
		} while (len != -1);
		reader.close();
		return contents.toString();
	}

	/**
	* Saves the given string into a text file, using a UTF-8 character coding.
	* If the file does not already exist, it is created; if it does exist,
	* the content is replaced.
	* 
	* @param file the required output file
	* @param string the text to write
	* @throws IOException
	*/
	public static void writeFileContents(File file, String string)
	throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter( new FileOutputStream(file), "UTF8");
		writer.write(string);
		writer.close();
	}
	
	/**
	 * This method deletes all files and nested subdirectories in a directory and
	 * then the directory itself, because Java cannot delete non-empty directories
	 * directly.
	 * 
	 * @param dir  A non-null directory.
	 */
	private static void deleteNestedDirs(File dir) {
	    File[] files = dir.listFiles();
	    // listFiles returns null if dir is not a directory or cannot be listed, so this line would
	    // throw a NullPointerException. Delete failures are ignored, so a locked file leaves its
	    // directory in place.
	    for (int i=0; i<files.length; i++) {
	        File x = files[i];
	        if (x.isDirectory()) {
	            deleteNestedDirs(x);
	        }
	        x.delete();
	    }
	    dir.delete();
	}
	
	/**
	 * Convert a comma-separated list of integers to an array of integers.
	 *
	 * @param  csvString   comma-separated integer list
	 * @param  arraySize   number of values expected in the list
	 * @return             array of integer values
	 */
	public static int[] csvToInt(String csvString, int arraySize) {
		int[] result = new int[arraySize];
		int index = 0;
		for (int i = 0; i < arraySize; i++) {
			// Values are taken in order, up to the next comma or the end of the string. Example:
			// "1, 2,3" with arraySize 3 gives {1,2,3}. Extra values are ignored. Too few values
			// cause substring to throw once index passes the length, and a non-integer throws
			// NumberFormatException.
			int comma = csvString.indexOf(',', index);
			if (comma < 0)
				comma = csvString.length();
			String thisValue = csvString.substring(index, comma).trim();
			result[i] = Integer.parseInt(thisValue);
			index = comma+1; // Pass the comma
		}
		return result;
	}
	
	/**
	 * Reads all of the input into a single byte array.
	 * 
	 * @param input the InputStream to read
	 * @return the collected bytes from the stream as a byte array
	 * @throws IOException
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		int movingTotal = 0;
		int bufferIncrease = 5000;
		int currentBufferSize = 1;
		
		byte[] movingResult = new byte[bufferIncrease*currentBufferSize];
		byte[] buffer = new byte[bufferIncrease];
		
		boolean endOfStream = false;
		// Read the file into our memory structures.
		while (!endOfStream) {
			int count = 0;
			int nextBlock;
			// When available() reports zero, the next read is done one byte at a time, so a stream
			// that never reports available bytes is read byte by byte.
			if (input.available() != 0) {
				nextBlock = input.read(buffer);
				endOfStream = nextBlock == -1;
				if (!endOfStream)
					count = nextBlock;
			} else {
				// Fall back to reading a single byte.
				nextBlock = input.read();
				endOfStream = nextBlock == -1;
				buffer[0] = (byte)nextBlock;
				if (!endOfStream)
					count = 1;
			}
			
			if (!endOfStream) {
				// Grow the buffer by one block when the new bytes would not fit.
				if ((movingTotal + count) > (bufferIncrease * currentBufferSize)) {
					currentBufferSize++;
					byte[] newContainer = new byte[bufferIncrease*currentBufferSize];
					System.arraycopy(movingResult, 0, newContainer, 0, movingTotal);
					movingResult = newContainer;
				}
				
				// Append the bytes just read.
				System.arraycopy(buffer, 0, movingResult, movingTotal, count);
				movingTotal += count;
			}
		}
		
		// The result is trimmed to exactly the bytes read; an empty stream gives a zero-length
		// array.
		byte[] result = new byte[movingTotal];
		if (movingTotal != 0)
			System.arraycopy(movingResult, 0, result, 0, movingTotal);
		
		return result;
	}
	
	/**
	 * Creates an <code>Icon</code> from the input stream specified.  This is often
	 * expected in the library as an <code>Icon</code>.
	 * 
	 * @param stream the stream to read image data from
	 * @return the Icon constructed from the file
	 */
	public static Icon createImageIcon(InputStream stream) throws IOException {
		if (stream == null)
			return null;
		
		BufferedImage image = ImageIO.read(stream);
		
		if (image == null)
			return null;
		
		// ImageIO.read returns null for formats it cannot decode, so null here means an
		// unrecognised image, not a missing stream.
		return new ImageIcon(image);
	}
	
	/**
	 * This class is just providing types for the checkInterrupted method.
	 */
	/**
	 * Shows the information message of the given key in a modal {@link InfoMessageDialog}.
	 * @param parent the component the dialog is shown over
	 * @param key the message key
	 * @param parameters values formatted into the message, or null
	 * @return true when the user ticked the box not to show the message again
	 */
	public static boolean showInfoMessage(Component parent, String key, Object[] parameters) {
		InfoMessageDialog dialog = new InfoMessageDialog(parent, key, parameters);
		dialog.setModal(true);
		dialog.setVisible(true);
		return dialog.isChecked();
	}

	public static final class ProgressState {private ProgressState() {};}
}
