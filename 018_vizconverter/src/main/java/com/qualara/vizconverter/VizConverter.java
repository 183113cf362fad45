package com.qualara.vizconverter;

import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.parser.InternalParserException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.translator.GplTranslationException;
import com.qualara.gpl.translator.GplTranslator;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Converts a chart template definition in an older xml format
 * to the current format, or converts a chart template definition in GPL
 * to the current ViZml format.
 */
public class VizConverter
{
	private boolean mDebugFlag = false;		// See 'handleException' method
	private String mErrorString = "";	 	// Updated by 'handleException' method

	/**
	 * This semi-main method is for command-line tests.
	 */
	public static void main(String[] args)
	{
		try
		{
			VizConverter vizConverter = new VizConverter();

			if ( args.length > 1 )
			{
				String infilePath    = args[0];
				String outfilePath   = args[1];
				boolean inputIsGplF  = false;

				if ( args.length > 2 )
				{
					String gplArg = args[2];
					// The match is case-sensitive, so only exactly "GPL" selects GPL input;
					// anything else is treated as xml.
					if ( gplArg.equals("GPL")) inputIsGplF = true;
				}

				InputStream inStream = vizConverter.getFileAsStream(infilePath);
				// A missing input file produces no output and no message.
				if ( inStream != null )
				{
					// available() is taken as the full file size; a single read is assumed to fill
					// the buffer.
					byte[] inputBytes = new byte[inStream.available()];
					inStream.read(inputBytes);
					inStream.close();

					byte[] outputBytes = null;

					if ( inputIsGplF )
					{
						outputBytes = vizConverter.ConvertGPL(inputBytes);
					}
					else
					{
						outputBytes = vizConverter.ConvertXml(inputBytes);
					}

					File outputFile = new File(outfilePath);
					FileOutputStream outStream = new FileOutputStream(outputFile);
					// outputBytes is null when conversion failed, so write throws and the outer
					// catch prints the stack trace instead of saving a file.
					outStream.write(outputBytes);
					outStream.close();

					System.out.println(" ");
					System.out.print(infilePath);
					System.out.print(" converted and saved as ");
					System.out.println(outfilePath);
					System.out.println(" ");
				}
			}
			else
			{
				System.out.println("Upgrades older ViZml files, or converts GPL to ViZml");
				System.out.println("Usage: Vizconverter infile outfile [GPL]");
				System.out.println("   Where infile is the xml or gpl input file,");
				System.out.println("   and outfile is the location for the output");
				System.out.println("   ViZml file. If the optional \"GPL\" argument is");
				System.out.println("   in the third position, then the input file is");
				System.out.println("   assumed to gpl, otherwise it should be ViZml.");
				System.exit(0);
			}
		}
		catch ( Exception e )
		{ e.printStackTrace(); }
	}

	// -----------------------------------------------------------------------
	/**
	 * Upgrades an old Chart Template file to the current version. The 'inputXmlBytes'
	 * parameter is the old serialized viz spec in the format of a byte array.
	 * This is roughly the internal xml format of a chart template, a.k.a. ViZml.
	 * The return value is the serialized viz spec in the current format,
	 * also in the form of a byte array, or null if the conversion failed.
	 */
	public byte[] ConvertXml(byte[] inputXmlBytes) throws Exception
	{
		// Ensures a context class loader exists before the spec classes are used, since a thread
		// started from native code can have none.
		setClassLoaderContext();
		// Cleared on every call so getErrorMessage reflects only this conversion; a successful
		// call leaves it empty.
		mErrorString = "";
		byte[] serializedGraph = null;

		try
		{
			InputStream xmlInputStream = new ByteArrayInputStream(inputXmlBytes);

			if ( xmlInputStream != null )
			{
				// Input is read as UTF-8; loading into VisualizationSpecification and writing back
				// out is what produces the current format.
				VisualizationSpecification outgoingSpec = new VisualizationSpecification(new InputStreamReader(xmlInputStream, "UTF-8"));
				CharArrayWriter caw = new CharArrayWriter();
				outgoingSpec.writeXml(caw);
				// Output is always encoded as UTF-8, matching the encoding expected on input.
				serializedGraph = caw.toString().getBytes("UTF-8");
			}
			else
			{
				throw new Exception("Can't convert xml to ByteArrayInputStream!");
			}
		}
		catch (Exception e)
		{
			// Unless mDebugFlag is set, failures are swallowed here and the method returns null,
			// so callers must check for null and read getErrorMessage.
			handleException(e);
		}

		return serializedGraph;
	}

	// -----------------------------------------------------------------------
	/**
	 * Converts a GPL chart template file to the current ViZml format. The
	 * 'inputGplBytes' parameter is the serialized gpl statement as a byte array
	 * and the return value is the serialized viz spec in the current
	 * format, also as a byte array, or null if the conversion failed.
	 */
	public byte[] ConvertGPL(byte[] inputGplBytes) throws Exception
	{
		setClassLoaderContext();
		mErrorString = "";
		byte[] serializedGraph = null;

		try
		{
			// GPL bytes are decoded as UTF-8 before parsing.
			String gplString = new String(inputGplBytes, "UTF-8");
			GplParser parser = new GplParser();
		    Specification gplSpecification = parser.parse(gplString);

			GplTranslator translator = new GplTranslator();
			VisualizationSpecification outgoingSpec = translator.getVisualizationSpecification(gplSpecification);

			CharArrayWriter caw = new CharArrayWriter();
			outgoingSpec.writeXml(caw);
			serializedGraph = caw.toString().getBytes("UTF-8");
		}
		catch (Exception e)
		{
			handleException(e);
		}

		return serializedGraph;
	}
	
	// -----------------------------------------------------------------------
	/**
	 * Returns the most recent error string, which is set by 'handleException'.
	 * By default the two public conversion methods 'ConvertXml' and 'ConvertGPL'
	 * pass exceptions to 'handleException', which sets 'mErrorString'. If
	 * 'mDebugFlag' is set to 'true', the exception is rethrown instead and
	 * 'mErrorString' is not set.
	 */
	public String getErrorMessage()
	{
		return mErrorString;
	}

	// =======================================================================
	//                    P R I V A T E    M E T H O D S
	// -----------------------------------------------------------------------

	/**
	 * Returns an InputStream for the given file path, or null if the file
	 * does not exist.
	 */
	private InputStream getFileAsStream(String path) throws Exception
	{
		InputStream retStream = null;
		File myFile = new File(path);
		// Returns null rather than throwing when the path does not exist.
		if ( myFile.exists() ) retStream = new FileInputStream(myFile);
		return retStream;
	}

	// -----------------------------------------------------------------------
	// Ensures the current thread has a context class loader, falling back to
	// the system class loader.

	private void setClassLoaderContext()
	{
		if ( Thread.currentThread().getContextClassLoader() == null )
		{
			Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		}
	}

	/*
	 * Builds the error string returned by 'getErrorMessage' from the exception.
	 * If 'mDebugFlag' is set, the exception is rethrown instead.
	 */
	private void handleException(Exception e) throws Exception
	{
		String causeString = "";

		// In debug mode the exception propagates to the caller of ConvertXml or ConvertGPL, so
		// mErrorString keeps the empty value it was reset to.
		if ( mDebugFlag ) throw e;	// This is useful during dev

		mErrorString = e.getLocalizedMessage();
		Throwable cause = e.getCause();
		if ( cause != null )
		{
			causeString = "\n" + cause.getLocalizedMessage();
			// Splitting on "Exception:" drops a leading "SomeException:" class prefix; the trimmed
			// text is kept only when exactly one such marker occurs, otherwise the whole cause
			// message stays.
			String[] tokens = causeString.split("Exception:"); // Trim leading class name
			if ( tokens.length == 2 )
			{
				causeString = "\n" + tokens[1].trim();
			}
		}

		if ( e instanceof GplTranslationException )
		{
			mErrorString = "GPL Translation Error:" + "\n" + mErrorString + causeString;
		}
		else if ( e instanceof InternalParserException )
		{
			// For parser-internal failures only the underlying cause's message is reported,
			// replacing any cause text built above.
			Throwable intCause = ((InternalParserException)e).getCause();
			if ( intCause != null )
			{
				mErrorString = intCause.getLocalizedMessage();
			}
			else
			{
				mErrorString = ((InternalParserException)e).getLocalizedMessage();
			}
		}
		else if ( e instanceof GplParsingException )
		{
			// Parse errors report only the offending text from the GPL source, not the exception
			// message.
			mErrorString = ((GplParsingException)e).getBadText();
		}
		else
		{
			// Any other exception gets its own message followed by the trimmed cause message on a
			// new line, if there is a cause.
			mErrorString = mErrorString + causeString;
		}

		e.printStackTrace();
	}
}
