/*
 * Manages map files for the graphboard: it imports, exports, renames and deletes them, and tells
 * registered listeners afterwards. It extends LocalVizImportExportManager and overrides its handle
 * hooks, and it uses the MapFactory it is given to list existing maps and to read and update the
 * default map. Imports go to the remote repository when that factory is a RemoteMapFactory, and
 * into the local map directory otherwise; rename and delete always act on the local map directory.
 * The exportType field is set just before each export, and handleExportMap and exportFiles read it
 * to decide whether the whole map file is copied or its attribute table is written as CSV.
 */
package com.qualara.vis.graphboard.map;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.util.VisualizationType;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.VisRepository;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.file.ExportFileFilter;
import com.qualara.vis.graphboard.template.util.TemplateExtractorHelper;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.NameConflictDialog;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vizResourceManager.ImportException;
import com.qualara.vis.graphboard.vizResourceManager.LocalVizImportExportManager;
import com.qualara.vis.mapio.MapFile;
import com.qualara.vis.mapio.MapFileRegistry;
import com.qualara.vis.mapio.MapLayer;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class MapManager extends LocalVizImportExportManager {

    /**
     * Export choosers offer only this one extension, since handleExportMap turns off the
     * accept-all filter.
     */
    private static final ExportFileFilter EXPORT_AS_VIZMAP = new ExportFileFilter(new String[] { MapFactory.MAP_EXTENSION }, MapFactory.MAP_EXTENSION);
    private static final String CSV_EXTENSION = ".csv"; //$NON-NLS-1$
    private static final ExportFileFilter EXPORT_AS_CSV = new ExportFileFilter(new String[] {CSV_EXTENSION}, CSV_EXTENSION);
    /**
     * notifyListener calls these in the order they were added, on the calling thread; none are
     * removed here.
     */
    private final LinkedList<MapResourcesChangeListener> mapResourceListeners = new LinkedList<MapResourcesChangeListener>();
    /**
     * These two strings serve both as the export mode held in exportType and as the preference
     * keys under which each mode remembers its last export folder.
     */
    private String EXPORT_MAP = "exportMap"; //$NON-NLS-1$
    private String EXPORT_MAP_KEY = "exportMapKey"; //$NON-NLS-1$
    /**
     * Used to list maps, to read and update the default map and key, and, through its type, to
     * choose between remote and local import.
     */
    private MapFactory mapFactory;
    /**
     * Null until the first export; handleExport or handleExportMapKey sets it just before
     * handleExportMap, and exportFiles reads it later.
     */
    private String exportType;

    /** Whether the native Mac OS X file dialogs are to be used */
    private final boolean showMacNativeFileDialogs;

    /**
     * Delegates with native Mac file dialogs turned off.
     */
    public MapManager(MapFactory mapFactory, Frame parentFrame, VisualizationComponentErrorHandler errorHandler, VisRepository reposit){
        this(mapFactory, parentFrame, errorHandler, reposit, false);
    }

    public MapManager(MapFactory mapFactory, Frame parentFrame, VisualizationComponentErrorHandler errorHandler, VisRepository reposit, boolean showMacNativeFileDialogs){
        super(parentFrame, errorHandler, reposit);
        this.mapFactory = mapFactory;
        this.showMacNativeFileDialogs = showMacNativeFileDialogs;
    }

    public void addChangeListener(MapResourcesChangeListener listener) {
        mapResourceListeners.add(listener);
    }

    @Override
    protected boolean handleImport() throws ImportException {
        // The chooser starts from the file remembered under importMap and is given the map
        // extension as its filter.
        VisFileChooser chooser = new VisFileChooser(parentFrame, GraphboardPreferences.getFile("importMap"), new String[] { MapFactory.MAP_EXTENSION }, MapFactory.MAP_EXTENSION, false, true); //$NON-NLS-1$
        File[] files = chooser.chooseFiles();

        // A null result means nothing was chosen, so false is returned; every checked failure of
        // the import is wrapped in ImportException.
        if (files != null) {
            try {
                importFiles(files);
                return true;
            } catch (IOException e) {
                throw new ImportException(e);
            } catch (URISyntaxException e) {
                throw new ImportException(e);
            } catch (RepositoryServerException e) {
                throw new ImportException(e);
            } catch (VisualizationMapException e) {
                throw new ImportException(e);
            }
        }

        return false;
    }
    
    /**
     * Imports one file through the same path as a chooser import, wrapping each checked failure in
     * ImportException.
     */
    public void importFile(File f) throws ImportException {
        try {
            importFiles(new File[]{f});
        } catch (IOException e) {
            throw new ImportException(e);
        } catch (URISyntaxException e) {
            throw new ImportException(e);
        } catch (RepositoryServerException e) {
            throw new ImportException(e);
        } catch (VisualizationMapException e) {
            throw new ImportException(e);
        }
    }

    /**
     * Files are imported one at a time, so an exception stops the loop and leaves the files
     * handled before it in place.
     */
    private void importFiles(File[] files) throws IOException, URISyntaxException, RepositoryServerException, VisualizationMapException {
        assert files.length >= 1;
        // Only the first chosen file is remembered for the next import chooser.
        GraphboardPreferences.putFile("importMap", files[0]); //$NON-NLS-1$
        boolean useRepository = mapFactory instanceof RemoteMapFactory;
        for (File f : files) {
            // Example: roads.smz gives pos 5 and is imported; .smz gives 0 and readme gives -1, so
            // both are skipped.
            int pos = f.getName().lastIndexOf('.');

            // Skip names without an extension or starting with '.'
            if (pos < 1)
                continue;

            if (useRepository) {
                importToRemoteRepository(f);
            } else {
                importToLocalRepository(f, pos);
            }
        }
        // The reload flag is set once, after the whole batch, and only for remote imports.
        if (useRepository) {
            mapFactory.forceReload(true);
        }
    }

    private void importToRemoteRepository(File f) throws IOException, RepositoryServerException, URISyntaxException {
        // Stores the file in the repository folder that is currently selected, then invalidates
        // the registry entry under the URI built from that path and the file name, so a cached
        // older copy of that map is not reused.
        String newPath = repository.getRepositoryPathInfo().getSelectFolderPath();
        PESBrowser.doStoreObject(newPath, f, VisualizationType.MAP, ""); //$NON-NLS-1$
        URI newFile = new URI("spsscr", "//" + newPath +"/"+f.getName(), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        MapFileRegistry.getInstance().invalidate(newFile.toString());
    }

    private void importToLocalRepository(File f, int pos) throws IOException, VisualizationMapException {
        File target = null;
        // By default the file keeps its own name in the local map directory.
        File mapsDir = repository.getMapDirectory();

        target = new File(mapsDir, f.getName());

        boolean allowWriting = false;
        if (target.exists()) {
            boolean wanted = true;
            boolean ensureUniqueName = false;
            // The current map names from the factory are given to the dialog to test the
            // replacement name against; the suggested name is the file name without its extension.
            ArrayList<String> mapUsedNames = getMapUsedNames();

            String visualization = GraphboardInternationalization.getLocalizedMessage(GraphboardInternationalization.VIZ_RESOURCE_MAP);
            NameConflictDialog dialog = new NameConflictDialog(parentFrame, visualization, mapUsedNames, f.getName().substring(0, pos));
            // Ask again until the user cancels or enters an allowed name
            while (wanted && !ensureUniqueName) {
                // Each pass shows the dialog again; the red border is set after every try and only
                // shows when the dialog opens once more.
                dialog.setVisible(true);
                wanted = dialog.isWanted();
                ensureUniqueName = dialog.isAllowedName();
                dialog.setRedBorderOnTextfield();
            }
            // Cancelling leaves allowWriting false, so nothing is copied; an accepted name always
            // gets the map extension, whatever extension the source file had.
            if (wanted) {
                String newName = dialog.getReplacementName();
                target = new File(mapsDir, newName + MapFactory.MAP_EXTENSION);
                allowWriting = true;
            }
            dialog.dispose();
        } else {
            allowWriting = true;
        }

        if (allowWriting) {
            // The cache is invalidated before the event is sent, so a listener that reads the map
            // through MapFileRegistry gets the copied content and not a cached one.
            copyFileContent(f, target);
            // flush that file from any caches
            MapFileRegistry.getInstance().invalidate(target.toURI().toString());
            // IMPORT_MAP events carry no old file and the written target as the new file.
            MapResourcesChangeEvent event = new MapResourcesChangeEvent(MapResourcesChangeEvent.Type.IMPORT_MAP, null, target);
            notifyListener(event);
        }
    }

    /**
     * Names come from getMapName, so they have no extension.
     */
    private ArrayList<String> getMapUsedNames() throws VisualizationMapException {
        ArrayList<String> names = new ArrayList<String>();
        MapInfo[] maps = mapFactory.getMaps();

        for (MapInfo map : maps) {
            names.add(map.getMapName());
        }
        return names;
    }

    /**
     * Only a single selected map is exported; an empty or multiple selection returns false.
     */
    @Override
    protected boolean handleExport(List exp) {
        if (exp == null || exp.size() != 1)
            return false;
        setExportType(EXPORT_MAP);
        return handleExportMap(exp);
    }
    
    private void setExportType(String et) {
        this.exportType = et;
    }

    /*
     * Export the selected map, or its keys as CSV, to a file chosen by the user. Returns true if a file was chosen.
     */
    private boolean handleExportMap(List exp) {
        boolean ret = false;

        // The chooser opens in the folder last used for this export mode.
        JFileChooser mapChooser = VisFileChooser.getJFileChooser(GraphboardPreferences.getFile(exportType), showMacNativeFileDialogs);
        mapChooser.setAcceptAllFileFilterUsed(false);
        if (exportType.equals(EXPORT_MAP)) 
            mapChooser.addChoosableFileFilter(EXPORT_AS_VIZMAP);
        else if (exportType.equals(EXPORT_MAP_KEY))
            mapChooser.addChoosableFileFilter(EXPORT_AS_CSV);
        mapChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        MapInfo map = (MapInfo)exp.get(0);
        String mapName = map.getMapName();
        // Example: a map named roads exported as keys suggests roads.csv after cleanFileName; if
        // the user types out, the file becomes out.csv.
        String ext = (exportType.equals(EXPORT_MAP) ? MapFactory.MAP_EXTENSION : CSV_EXTENSION);
        String name = TemplateExtractorHelper.cleanFileName(mapName, false)+ext;

        mapChooser.setSelectedFile(new File(name));
        if (mapChooser.showSaveDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
            name = mapChooser.getSelectedFile().getName();
            File parent = mapChooser.getSelectedFile().getParentFile();
            GraphboardPreferences.putFile(exportType, parent);
            // The map's file is the source, and its one destination is stored together with
            // whether it already existed; exportVizFiles in the superclass receives this table.
            Map<File, Map<File, Boolean>> exportingViz = new HashMap<File, Map<File, Boolean>>();
            Map<File, Boolean> desFiles = new HashMap<File, Boolean>();
            if (!name.endsWith(ext)) {
                name += ext;
            }
            File nativeFile = new File(parent, name);
            desFiles.put(nativeFile, nativeFile.exists());
            exportingViz.put(map.getMapFile(), desFiles);
            exportVizFiles(exportingViz);
            // Returns true whenever the user approved a file in the dialog.
            return true;
        }
        return ret;
    }
       
    /**
     * Follows the same flow as a map export, but the mode makes handleExportMap offer a CSV filter
     * and makes exportFiles write the attribute table.
     */
    @Override
    protected boolean handleExportMapKey(List exp) {
        if (exp == null || exp.size() != 1)
            return false;
        setExportType(EXPORT_MAP_KEY);
        return handleExportMap(exp);
    }
    
    @Override
    protected void exportFiles(Map<File, File> srcDestFiles) {
        // In map mode the superclass copies the files; otherwise each entry's value is read as the
        // source map and its key is written as the CSV file.
        if (exportType.equals(EXPORT_MAP))
            super.exportFiles(srcDestFiles);
        else {
            for (File mapFile : srcDestFiles.keySet()) { 
                try {
                    exportMapKeys(srcDestFiles.get(mapFile), mapFile);
                } catch (Exception e) {
                    // A failure on one map goes to the error handler, and the remaining entries
                    // are still exported.
                    errorHandler.handleThrowable(e);
                }
            }
        }
    }

    /**
     * Writes a header row of the first layer's attribute names, then one row per feature, where
     * cell j holds that feature's position in the value list of attribute j.
     */
    private void exportMapKeys(File srcMapFile, File desCsvFile) throws VisualizationException, IOException {
        final char comma = 44;
        final char newLine = 10;
        String strComma = Character.toString(comma);
        String mapUri = srcMapFile.toURI().toString();
        MapFile mapFile = MapFileRegistry.getInstance().get(mapUri);
        MapLayer mapLayer = mapFile.getLayer(mapFile.getLayerNames().iterator().next());
        List<String> keyList = mapLayer.getAttributeNames();
        FileOutputStream fos = new FileOutputStream (desCsvFile);
        try {
            // UTF-8 byte order mark, so spreadsheet programs detect the encoding
            fos.write(0xEF);
            fos.write(0xBB);
            fos.write(0xBF);
            Writer w = new OutputStreamWriter(fos, "utf-8"); //$NON-NLS-1$
            try {   
                // Every name except the last ends with a comma and the last one ends the line; at
                // least one attribute is required.
                for (int i=0; i<keyList.size()-1; i++) {
                    addValue(strComma, w, keyList.get(i), comma);
                }
                addValue(strComma, w, keyList.get(keyList.size()-1), newLine);
            
                // Example with the attributes name and pop and two features: the rows are
                // name,pop, then the first value of each attribute, then the second.
                for (int i=0; i<mapLayer.getNumberOfFeatures(); i++) {
                    for (int j=0; j<keyList.size()-1; j++) {
                        String value = getValue(mapLayer, keyList, j, i);
                        addValue(strComma, w, value, comma);
                     }
                     String lastValue = getValue(mapLayer, keyList, keyList.size()-1, i);
                     addValue(strComma, w, lastValue, newLine);
                }
            } finally {
                // Closing the writer flushes it and closes fos; the outer finally closes fos even
                // when writing the byte order mark fails.
                w.close();
            }
        } finally {
            fos.close();
        }
    }  
    
    /**
     * featureNumber picks the attribute in keyList and valueNumber picks the position in that
     * attribute's value list; a list with no entry at that position gives null.
     */
    private String getValue(MapLayer mapLayer, List<String> keyList, int featureNumber, int valueNumber) throws VisualizationException {
        String returnValue = null;
        List<String> values = mapLayer.getKeyValues(keyList.get(featureNumber));
        if (values.size() > valueNumber)
            returnValue = values.get(valueNumber);
        return returnValue;
    }
    
    /**
     * A value that contains a comma is wrapped in double quotes; every value is followed by
     * terminationChar, which is a comma or a newline.
     */
    private void addValue(String strComma, Writer w, String value, char terminationChar) throws IOException {
        if (value != null && value.contains(strComma))
            w.append('"').append(value).append('"').append(terminationChar);
        else
            w.append(value).append(terminationChar);
    }
    
    /**
     * Renames only within the local map directory and returns true in every case, including an
     * invalid name, a missing file or a name clash.
     */
    @Override
    protected boolean handleRename(Object exp, String newName) {
        MapInfo map = (MapInfo) exp;

        // newName must pass the inherited path check with these flags; otherwise nothing changes.
        if ( isValidateFilePath(newName, 64+128)){
            File oldFile = new File(repository.getMapDirectory(), map.getMapName() + MapFactory.MAP_EXTENSION);
            if (oldFile.exists()) {
                File newFile = new File(repository.getMapDirectory(), newName + MapFactory.MAP_EXTENSION);
                // An existing target is never overwritten; the user is told and the map keeps its
                // name.
                if (newFile.exists()) {
                    JOptionPane.showMessageDialog(parentFrame, ActionInternationalization.getLocalizedMessage("renameMapAlert", new Object[] { newName })); //$NON-NLS-1$
                } else {
                    String oldPath = oldFile.getAbsolutePath();
                    oldFile.renameTo(newFile);
                    // The MapInfo is pointed at the new file before listeners are notified.
                    map.setMapFile(newFile);
                    // The default is compared by path, so a default stored as the old file's URI
                    // yields oldPath and is moved to the new file's URI.
                    String defaultMap = mapFactory.getDefaultMap();
                    handleRenamedDefaultMap(defaultMap, oldPath, newFile.getAbsolutePath());
                    MapResourcesChangeEvent event = new MapResourcesChangeEvent(MapResourcesChangeEvent.Type.RENAME_MAP, oldFile, newFile);
                    notifyListener(event);
                }
            }
        }

        return true;
        
    }

    /**
     * Deletes one confirmed map from the local map directory; returns true only when the file
     * existed and the steps after it ran without exception.
     */
    @Override
    protected boolean handleDelete(List exp) {
        if (exp == null || exp.size() != 1)
            return false;
        boolean ret = false;

        if (showDeleteConfirm() == JOptionPane.YES_OPTION) {
            MapInfo map = (MapInfo) exp.get(0);
            try {
                File mapFile = new File(repository.getMapDirectory(), map.getMapName() + MapFactory.MAP_EXTENSION);
                if (mapFile.exists()) {
                    mapFile.delete();
                    // Read after the deletion; if the default pointed at the removed file,
                    // handleDeletedDefaultMap picks a replacement.
                    String defaultMap = mapFactory.getDefaultMap();
                    handleDeletedDefaultMap(defaultMap, mapFile.getPath());
                    MapResourcesChangeEvent event = new MapResourcesChangeEvent(MapResourcesChangeEvent.Type.DELETE_MAP, mapFile, null);
                    notifyListener(event);
                    ret = true;
                }
            } catch (Exception e) {
                // Any exception goes to the error handler, and false is returned.
                errorHandler.handleThrowable(e);
            }
        }
        return ret;
    }

    private void notifyListener(MapResourcesChangeEvent event){
        for(MapResourcesChangeListener listener:mapResourceListeners){
            listener.mapResourcesChanged(event);
        }
    }
    
    /**
     * The stored default is parsed as a URI and its path is compared with the old absolute path;
     * if they match, the new file's URI is stored, and a value that does not parse is ignored.
     */
    private void handleRenamedDefaultMap(String defaultMapKey, String oldPath, String newPath) {
        if( defaultMapKey == null )
            return;
        try {
            URI uri = new URI(defaultMapKey);
            String path = new File(uri.getPath()).getPath();
            if (path.equals(oldPath)) {
                URI file  = new File(newPath).toURI();
                mapFactory.setDefaultMap(file.toString());
            }
        } catch (Exception e) { }
    }

    /**
     * When the default pointed at the deleted file, the first map now listed becomes the default,
     * along with the first of its sorted keys; with no maps left, both are set to null. Failures,
     * such as a default that does not parse, are ignored.
     */
    private void handleDeletedDefaultMap(String defaultMapKey, String path) {
       if( defaultMapKey == null )
           return;
        try {
            URI uri = new URI(defaultMapKey);
            String defaultMapTrgtPath = new File(uri.getPath()).getPath();
            if (defaultMapTrgtPath.equals(path)) {
                MapInfo minfo[] = mapFactory.getMaps();
                String newDefMapLoc = minfo.length == 0 ? null : minfo[0].getMapFile().toURI().toString();
                String newDefMapKey = minfo.length == 0 ? null : minfo[0].getKeys()[0];
                mapFactory.setDefaultMap(newDefMapLoc);
                mapFactory.setDefaultMapKey(newDefMapKey);
            }
        } catch (Exception e) { }
    }

}
