package com.qualara.vis.graphboard.map;

import com.qualara.pes.SimpleRetrieve;
import com.qualara.pes.util.VisualizationType;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryFolder;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.vis.exception.VisualizationConnectionFailedException;
import com.qualara.vis.util.Log;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Extension of MapFactory that loads maps from a repository. This assumes
 * that the maps can be represented as {@link File}s.
 *
 */
public class RemoteMapFactory extends MapFactory
{

   /** The RepositoryFolder containing all of the Maps for this factory */
   private final RepositoryFolder                     repositoryFolder;

   private final SimpleRetrieve retrieve;
   /** Last modified date of last repository read.*/
   private Date repositoryLastModified;

   private List<MapInfo> maps;

   private String selectedFileName =   null;
   private String selectedMapName = null;
   /**
    * Creates a RemoteMapFactory object from info passed in via argument list
    *
    * @param repository uniquely identifies the repository
    * @param repositoryFolderPath repository path to the folder where the maps
    *        reside
    * @param folderFilter filter to apply to the search in the folder
    * @throws RepositoryServerException
    */
   RemoteMapFactory(Repository repository, String repositoryFolderPath, String folderFilter, String initialFileName)
      throws RepositoryServerException
   {
      super();

      Log.info("Creation for " + repository.toString() + ", folder=" + repositoryFolderPath);

      this.repositoryFolder = repository.getFolder(repositoryFolderPath);

      this.retrieve =   new SimpleRetrieve(folderFilter, VisualizationType.MAP);
      this.selectedFileName = initialFileName;
   }

   public RepositoryFolder getRepositoryFolder()
   {
      return this.repositoryFolder;
   }


   public synchronized MapInfo[] getMaps() throws VisualizationMapException
   {
      try  
      {
         // The selected map name is cleared on every call, before any reload.
         this.reset();
         Date lastModified = this.repositoryFolder.getLastModifiedDate();
          
         // A reload happens on first use, when a file is to be selected (only a reload finds its
         // map again), when the folder changed since the stored date, or when reloadMapsAnyway
         // asks for it.
         if ( (this.maps == null) || (this.selectedFileName != null) ||
               lastModified.after(this.repositoryLastModified) ||
               this.reloadMapsAnyway() )
         {
            this.buildMapsFromRepository();
         }
         // The stored date is set only once, so after any later folder change every call sees a
         // newer date and rebuilds the list.
         if (this.repositoryLastModified == null)
         {
            this.repositoryLastModified = lastModified;
         }
         return this.maps.toArray(new MapInfo[maps.size()]);
      }
      catch (RepositoryServerException rse)
      {
         throw new VisualizationMapException(null, rse);
      }
   }
   
   /**
    * Get the URI of the map with name mapName.
    * @param mapName
    * @return the URI of the map file, or null if none matches
    * @throws VisualizationConnectionFailedException
    */
   public URI getMap(String mapName) throws VisualizationConnectionFailedException
   {
      
      Collection files = null;
      try
      {
         files = retrieve.retrieveSimple(repositoryFolder);
      }
      catch (RepositoryServerException e)
      {
         throw new VisualizationConnectionFailedException("Could not connect to repository", e);
      }
      
      // the map file to retrieve
      String target = mapName;
      // Names without the .smz extension get it added; the match is then exact and case-sensitive.
      if (!(mapName.endsWith(".smz")))
      {
         target += ".smz";
      }

      Iterator fileIter = files.iterator();
      while (fileIter.hasNext())
      {
         RepositoryFileVersion rfv = (RepositoryFileVersion)fileIter.next();
         if (rfv.getName().equals(target))
         {
            return rfv.toURI();
         }
      }

      // no luck
      return null;
   }

   public String getSelectedMapName()
   {
      return this.selectedMapName;
   }

   public void setSelectedFileName(String fileName)
   {
      this.selectedFileName = fileName;
   }

   private void reset()
   {
      this.selectedMapName = null;
   }

   /**
    * Fills internal map list from repository
    *
    * @throws RepositoryServerException
    * @throws VisualizationMapException
    */
   private void buildMapsFromRepository() throws RepositoryServerException, VisualizationMapException
   {
      Collection files = retrieve.retrieveSimple(repositoryFolder);

      Log.finer("Retrieving maps");

      this.maps = new LinkedList<>();

      RepositoryFileVersion rfv = null;
      for (Iterator i = files.iterator(); i.hasNext(); )
      {
         try
         {
            rfv = (RepositoryFileVersion)(i.next());
            Log.finest(" ... " + rfv.getFullPathName());

            String name = rfv.getFileObject().getName();

            File file = rfv.getContentAsFile();

            // Files with an empty or null name are skipped, but their temporary copy is still
            // marked for deletion.
            if ((name != null) && (name.length() >0))
            {
               MapInfo map = new MapInfo(file);
               map.setMapFile(file);
               // Recalling as selected the map that came from the selected file.
               if (name.equals(this.selectedFileName))
               {
                  this.selectedMapName = map.getMapName();
               }
               this.maps.add(map);
            }

            file.deleteOnExit();
         }
         catch (Exception e)
         {
            // A failing file is skipped; the files after it are still read.
            Log.warning("Error reading repository map: " + ((rfv != null) ? rfv.getName() : ""));
         }
      }
   }
}
