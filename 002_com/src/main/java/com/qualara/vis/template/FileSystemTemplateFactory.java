package com.qualara.vis.template;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.ExtensionFilter;
import com.qualara.vis.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads templates from a directory in the file system. The templates are cached until the directory is modified.
 * 
 * @internal 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - " + "Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n\r\n")
class FileSystemTemplateFactory extends TemplateFactory
{
	private ArrayList<Template> templates;
	private final File directory;
    private long directoryLastModified;

	FileSystemTemplateFactory(File directory) throws VisualizationException
	{
		this.directory = directory;
	}

	/** 
	 * Returns a list of templates, which are read from the specified directory.
	 * @return a list of templates
	 * @throws VisualizationTemplateException
	 */
	public synchronized Template[] getTemplates() throws VisualizationTemplateException
	{
	    // The cache is rebuilt on the first call and whenever the directory timestamp changes. A
	    // change to a file's contents that leaves the directory timestamp alone is not picked up.
	    if ((templates == null) || (directory.lastModified() != directoryLastModified))
	    {
	        buildTemplatesFromDirectory();
	        // The timestamp is read after the rebuild, so a change made during the rebuild can be
	        // missed until the next directory change.
	        directoryLastModified = directory.lastModified();
	    }

	    // A copy is returned, so callers cannot alter the cached list.
	    return templates.toArray(new Template[templates.size()]);
	}
	
	private void buildTemplatesFromDirectory() throws VisualizationTemplateException
	{
	    // listFiles returns null when the directory is missing or unreadable, which is treated
	    // as an empty directory.
	    File[] templateFiles = directory.listFiles(new ExtensionFilter(new String[] {".viztemplate"}));
	    if (templateFiles == null)
	    {
	        templateFiles = new File[0];
	    }
        // The list is replaced even when no file loads, so an empty directory yields an empty
        // array.
        templates = new ArrayList<Template>();
        for (File file : templateFiles)
        {
            // Load the template
            String path = null;
            try
            {
                // The canonical path gives the same template one identity however the directory
                // was named.
                path = file.getCanonicalPath();
            }
            catch (IOException exc)
            {
                // Fall back to the path we started with
                path = file.getPath();
            }

            try
            {
                // The stream is handed to TemplateImpl and not closed here.
                templates.add(new TemplateImpl(new FileInputStream(file), path, 
                        null, null, null, new SpecificationAction[0], null, new TemplateVariableImpl[0]));
            }
            catch (Exception e)
            {
                // A bad file is logged and skipped, so one broken template does not hide the rest.
                Log.warning("Error reading template in file: " + file.getName());
            }
        }
        // The sort makes the result independent of the file-listing order.
        Collections.sort(templates, new TemplateFactory.TemplateComparator());
	}
}
