/*
 * Loads templates from one repository folder and keeps them until the folder's last-modified date
 * moves forward. Each getTemplates call first clears the selected template name. It then rebuilds
 * when there is no cache yet, a file to select is set, the folder is newer, or
 * reloadTemplatesAnyway says so. A rebuild parses every retrieved file version, notes the name of
 * the template from the file named by selectedFileName, and sorts the list.
 * getSelectedTemplateName reports what the latest getTemplates call found.
 */
package com.qualara.vis.template;

import com.qualara.pes.jaxws.SimpleRetrieve;
import com.qualara.pes.util.VisualizationType;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.repository.client.application.jaxws.Repository;
import com.qualara.repository.client.application.jaxws.RepositoryFileVersion;
import com.qualara.repository.client.application.jaxws.RepositoryFolder;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads templates from a remote repository folder. Uses cached templates if the repository folder has not changed.
 * 
 * @internal 
 * The public API for the corresponding composite is {@link TemplateFactory}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - " + "Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n\r\n")
class RemoteTemplateFactory extends TemplateFactory
{
    private final RepositoryFolder repositoryFolder;
    private final SimpleRetrieve retrieve;
    /**
     * Null until the first rebuild. templates is null then too, which short-circuits the check
     * before after() would see the null.
     */
    private Date repositoryLastModified;
    /**
     * Replaced wholesale by each rebuild, and copied into a new array for each caller.
     */
    private List<Template> templates;
    
    // See use in getSelectedTemplateName().
    private String selectedFileName = null;
    private String selectedTemplateName = null;

    RemoteTemplateFactory(Repository repository, String folder, String pathName, String selectedFileName)
            throws RepositoryServerException
    {
        Log.info("Creation for " + repository.toString() + ", folder=" + folder);
        // Resolved once; failures propagate from the constructor as RepositoryServerException.
        repositoryFolder = repository.getFolder(folder);
        retrieve = new SimpleRetrieve(pathName, VisualizationType.TEMPLATE);
        this.selectedFileName = selectedFileName;
    }

    public synchronized Template[] getTemplates() throws VisualizationTemplateException
    {
        try
        { 
            // The selected name is cleared on every call. It stays null unless this call rebuilds
            // the cache and finds the file, so a file to be selected always rebuilds.
            reset();
            
            Date lastModified = repositoryFolder.getLastModifiedDate();
            
            // selectedFileName is never cleared here, so while it is set every call rebuilds,
            // which is what lets selectedTemplateName be found again.
            if (templates == null || selectedFileName != null || lastModified.after(repositoryLastModified) || reloadTemplatesAnyway())
            {
                buildTemplatesFromRepository();
                // Stores the date read before the rebuild, so a change made while building is
                // newer than it and triggers another rebuild next time.
                repositoryLastModified = lastModified;
            }

            return templates.toArray(new Template[templates.size()]);
        }
        catch (RepositoryServerException e)
        {
            // Only repository failures are wrapped; other exceptions from the rebuild propagate
            // unchanged.
            throw new VisualizationTemplateException(null, e);
        }
    }

    /**
     * Null until a getTemplates call rebuilds and finds a file matching selectedFileName.
     */
    public String getSelectedTemplateName()
    {
        return selectedTemplateName;
    }
    
    public void setSelectedFileName(String selectedFileName) 
    {
        // Takes effect on the next getTemplates call; null stops the forced rebuilds.
        this.selectedFileName = selectedFileName;
    }

    private void reset()
    {
        // See use in getSelectedTemplateName().
        selectedTemplateName = null;
    }
    
    private void buildTemplatesFromRepository() throws RepositoryServerException, VisualizationTemplateException
    {
        // Entries are cast to RepositoryFileVersion below. Any other kind of entry fails the cast
        // and is logged and skipped like an unreadable template.
        Collection filesAndFolders = retrieve.retrieveSimple(repositoryFolder);
        
        // Load templates
        Log.finer("Retrieving templates");
        templates = new LinkedList<Template>();
        for (Iterator iterator = filesAndFolders.iterator(); iterator.hasNext();)
        {
            Object entry = iterator.next();
            try
            {
                RepositoryFileVersion fileVersion = (RepositoryFileVersion) entry;
                Log.finest(" ... " + fileVersion.getFullPathName());

                // Templates are built from the content alone, with no path.
                Template t = new TemplateImpl(fileVersion.getContent(), null, null, null, null,
                        new SpecificationAction[0], null, new TemplateVariableImpl[0]);
                
                // Recalling as selected the one that originated from the file
                // that had been saved earlier.
                if (fileVersion.getFileObject().getName().equals(selectedFileName))
                {
                    // A later match overwrites an earlier one.
                    selectedTemplateName = t.getName();
                }
                
                templates.add(t);
            }
            catch (Exception e)
            {
                Log.warning("Error reading repository template: "
                        + (entry instanceof RepositoryFileVersion ? ((RepositoryFileVersion) entry).getName() : entry));
            }
        }

        // Sorted with the same comparator the other factories use.
        Collections.sort(templates, new TemplateFactory.TemplateComparator());
    }
}
