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
 * The Class StyleSheet.
 */
public class StyleSheet
{

    private String     style                   = null;
    private String     styleSheetName          = null;
    private ColorSwatch colorSwatch             = null;
    private String     createDate              = null;
    private String     description             = null;
    private String     styleSheetFileContent   = ""; //$NON-NLS-1$
    private String     styleSheetFileName      = ""; //$NON-NLS-1$
    private String location;
    private boolean isTooNew;

    public StyleSheet(String name, String style)
    {
    	this(name, null, style);
    }
    /**
     * Instantiates a new style sheet.
     * 
     * @param name
     *            the file name
     * @param inputStream
     *            the stream to read the content from
     * @throws StyleSheetLoaderException
     *             the stylesheet loader exception
     */
    public StyleSheet(String name, InputStream inputStream) throws StyleSheetLoaderException
    {
        styleSheetFileName = name;
        try
        {
            styleSheetFileContent = readFromInputStream(inputStream);
            checkTooNew();
        }
        catch (IOException e)
        {
            throw new StyleSheetLoaderException(e);
        }
    }

    public StyleSheet(File sourceFile) throws StyleSheetLoaderException
    {
    	styleSheetFileName = sourceFile.getName();
    	location = sourceFile.getAbsolutePath();
        try
        {
        createDate = new SimpleDateFormat("MMM-dd-yyyy HH:mm").format(sourceFile.lastModified()); //$NON-NLS-1$
            styleSheetFileContent = readFromInputStream(new FileInputStream(sourceFile));
            checkTooNew();
        }
        catch (Exception e)
        {
            throw new StyleSheetLoaderException(e);
        }
    }
    /**
     * Instantiates a new style sheet.
     * 
     * @param name
     *            the file name
     * @param lastModifiedDate
     *            the last modified date
     * @param style
     *            the content
     */
    public StyleSheet(String name, Date lastModifiedDate, String style)
    {
    	if (name != null)
    	{
    		styleSheetFileName = name;
    	}
        if (lastModifiedDate != null)
        {
            createDate = new SimpleDateFormat("MMM-dd-yyyy HH:mm").format(lastModifiedDate); //$NON-NLS-1$
        }
        if (style != null)
        {
            styleSheetFileContent = style;
        }
        checkTooNew();
    }
    
    /**
     * Reads the number after "version:", ending at ';', '}' or a newline found within four
     * characters, and marks the stylesheet too new if it is above 3.0. Example: "version:3.1;"
     * reads 3.1, which gives true.
     */
    private void checkTooNew() {
    	final String TOO_NEW_VERSION = "3.0";
    	final String versionLabel = "version:";
    	int versionPosIdx = styleSheetFileContent.indexOf(versionLabel);
    	// Index 0 also counts as no version, so content starting exactly with "version:" gets a
    	// version added.
    	if (versionPosIdx < 1) {
    		// No version: that means its an old style sheet--add in the current version
    		isTooNew = false;
    		addCurrentVersion();
    		return;
    	}
    	int endVerIdx = versionPosIdx + versionLabel.length();
    	int endIdx = styleSheetFileContent.indexOf(';', endVerIdx);
    	if (endIdx < endVerIdx || endIdx - endVerIdx > TOO_NEW_VERSION.length() + 1 ) {
    		// ';' is missing or further than expected from the end of the version marker..look for '}'
    		endIdx = styleSheetFileContent.indexOf('}', endVerIdx);
    	}
    	if (endIdx < endVerIdx || endIdx - endVerIdx > TOO_NEW_VERSION.length() + 1 ) {
    		// '}' is missing or further than expected from the end of the version marker..look for newline
    		endIdx = styleSheetFileContent.indexOf('\n', endVerIdx);
    	}
    	if (endIdx < endVerIdx || endIdx - endVerIdx > TOO_NEW_VERSION.length() + 1 ) {
    		// We're giving up..no telling how this style sheet might work so just say its not too new
    		this.isTooNew = false;
    		return;
    	}
		String verString = this.styleSheetFileContent.substring(endVerIdx, endIdx);
		// Text within range that is not a number, such as "x;", tells no version either, so the
		// style sheet is likewise taken as not too new.
		double version;
		try {
			version = Double.parseDouble(verString);
		} catch (NumberFormatException e) {
			this.isTooNew = false;
			return;
		}
		if (version > Double.parseDouble(TOO_NEW_VERSION))
			isTooNew = true;
		else
			isTooNew = false;
    }

    public boolean isTooNew() {
    	return isTooNew;
    }
    
    private void addCurrentVersion() {
    	final String CURRENT_VERSION = "3.0";
    	final String versionLabel = "version:";
		final String lineEnd = "\n";
    	// Index 0 counts as missing, so content that starts with "visualization" gets a second
    	// section prepended.
    	int visPos = styleSheetFileContent.indexOf("visualization");
    	if (visPos <= 0) {
    		// no visualization section found: prepend one
    		styleSheetFileContent = "visualization {" + lineEnd + "    " + versionLabel + Double.parseDouble(CURRENT_VERSION) + lineEnd + "}" + lineEnd +
    		styleSheetFileContent;
    		return;
    	}
    	int endBracePos = styleSheetFileContent.indexOf('}', visPos);
    	if (endBracePos <= visPos)
    		return;
    	int endValuePos = endBracePos;
    	while (endValuePos > visPos) {
    		String c = styleSheetFileContent.substring(endValuePos-1, endValuePos);
    		if (c.equals("\n") || c.equals(" ")) {
    			endValuePos--;
    			continue;
    		}
    		break;
    	}
    	// endValuePos - 1 now indexes the last non-space character
    	// in the visualization {} section 
    	styleSheetFileContent = styleSheetFileContent.substring(0, endValuePos) + ";" + lineEnd + "    " + versionLabel + Double.parseDouble(CURRENT_VERSION) + lineEnd + "}" +
    	lineEnd + styleSheetFileContent.substring(endBracePos + 1); 
    }
    
    public Object[] toObjectArray()
    {
        Object[] objs =
        {
                getInternationalizedName(), getCreateDate(), getDescription(), null
        };
        return objs;
    }

    /**
     * Gets the style.
     * 
     * @return the style
     */
    public String getStyle()
    {
        if (style == null)
        {
            // Strips each "//" comment to the end of its line. The pattern also matches "//"
            // inside values, and a bare "//" with nothing after it is kept.
            style = styleSheetFileContent.replaceAll("//.+", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return style;
    }
    
    public void setStyle(String s)
    {
    	styleSheetFileContent = s;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName()
    {
        if (styleSheetName == null)
        {
            // Example: "dark.vizstyle" gives "dark"; a name with no dot is used whole.
            int i = styleSheetFileName.lastIndexOf("."); //$NON-NLS-1$
            if (i < 0)
            {
                i = styleSheetFileName.length();
            }
            styleSheetName = styleSheetFileName.substring(0, i);
        }
        return styleSheetName;
    }

    /**
     * Gets the localized name.
     * 
     * @return the localized name
     */
    public String getInternationalizedName()
    {
        return getInternationalizedString(getName());
    }

    /**
     * Gets the color swatch.
     * 
     * @return the color swatch
     */
    public ColorSwatch getColorSwatch()
    {
        if (colorSwatch == null)
        {
            // Takes the first "cycle color={...}" list; if none is found this returns null on
            // every call.
            Pattern p = Pattern
                    .compile("cycle color=\\{([#A-Za-z0-9;\\s]+?)\\}"); //$NON-NLS-1$            
            Matcher m = p.matcher(styleSheetFileContent);
            if (m.find())
            {
                colorSwatch = new ColorSwatch(m.group(1));
            }
        }
        return colorSwatch;
    }

    /**
     * Gets the create date.
     * 
     * @return the create date
     */
    public String getCreateDate()
    {
        if (createDate == null)
        {
            createDate = "---"; //$NON-NLS-1$
        }
        return createDate;
    }

    /**
     * Gets the description.
     * 
     * @return the description
     */
    public String getDescription()
    {
        if (description == null)
        {
            Pattern p = Pattern.compile("// description: (.+)", //$NON-NLS-1$
                    Pattern.MULTILINE);
            Matcher m = p.matcher(styleSheetFileContent);
            if (m.find())
            {
                try
                {
                    // A description that is a message key is shown translated; if the lookup
                    // throws, the raw text is used.
                    description = GraphboardInternationalization.getLocalizedMessage(m.group(1));
                }
                catch (Exception e)
                {
                    description = m.group(1);
                }
            }
            else
            {
                description = ""; //$NON-NLS-1$
            }
        }
        return description;
    }

    /**
     * Gets the content.
     * 
     * @return the content
     */
    public String serialize()
    {
        return styleSheetFileContent;
    }
    
    public String getLocation()
    {
    	return location;
    }

    /**
     * Read from input stream.
     * 
     * @param inputStream
     *            the input stream
     * @return the string
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private String readFromInputStream(InputStream inputStream) throws IOException
    {
        String content = ""; //$NON-NLS-1$
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        for (; (line = reader.readLine()) != null;)
        {
            // Each line is prefixed with a newline, so the content always starts with "\n" and has
            // no trailing one. The platform default charset is used.
            content = content + "\n" + line; //$NON-NLS-1$
        }
        inputStream.close();
        return content;
    }

    /**
     * Gets the internationalized string.
     * 
     * @param key
     *            the key
     * @return the internationalized string
     */
    private String getInternationalizedString(String key)
    {
        String name = null;
        try
        {
            name = GraphboardInternationalization.getLocalizedMessage(key);
        }
        catch (Exception e)
        {
            name = key;
        }
        return name;
    }
}
