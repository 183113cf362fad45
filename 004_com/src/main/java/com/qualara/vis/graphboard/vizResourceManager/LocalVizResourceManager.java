/*
 * Builds the three local resource panes (templates, style sheets and maps) over the graphboard
 * repository's directories, and sends import, export, rename, delete and map-key export to
 * whichever pane is currently selected. The panes read their contents back through
 * getVizTemplates, getVizStyleSheets and getVizMaps, which use the template factory, style sheet
 * loader and map factory created here. A pane marks itself current through setSelectedVizPane, and
 * that call notifies every registered ChangeListener. The template pane starts as the current
 * pane. Rename and delete are switched off whenever maps come from a RemoteMapFactory.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.pes.help.Helper;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.VisRepository;
import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.graphboard.map.MapInfo;
import com.qualara.vis.graphboard.map.MapManager;
import com.qualara.vis.graphboard.map.MapResourcesChangeListener;
import com.qualara.vis.graphboard.map.RemoteMapFactory;
import com.qualara.vis.graphboard.map.VisualizationMapException;
import com.qualara.vis.graphboard.styleSheet.StyleSheet;
import com.qualara.vis.graphboard.styleSheet.StyleSheetLoaderException;
import com.qualara.vis.graphboard.styleSheet.StyleSheetManager;
import com.qualara.vis.graphboard.styleSheet.StylesheetLoader;
import com.qualara.vis.graphboard.template.TemplateBuilder;
import com.qualara.vis.graphboard.template.util.TemplateManager;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.VisualizationTemplateException;
import com.qualara.vis.util.StringComparator;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;

public class LocalVizResourceManager {

    /**
     * The order of steps matters. The listener list, localTemplates, styleSheetLoader and
     * mapFactory must all exist before any pane is built. Each pane's constructor refreshes at
     * once and calls back into this class: the template pane calls getVizTemplates, and the style
     * sheet pane calls getVizStyleSheets, getVizDemoSpecs and setSelectedVizPane, which walks the
     * listener list.
     */
    public LocalVizResourceManager(Graphboard graphboard) throws VisualizationException {

        this.graphboard = graphboard;

        VisRepository repository = graphboard.getRepository();
        Helper helpHander = graphboard.getHelpHander();
        TemplateBuilder templateBuilder = graphboard.getTemplateBuilder();
        Frame parentFrame = JOptionPane.getFrameForComponent(graphboard);
        VisualizationComponentErrorHandler visualizationComponentErrorHandler = graphboard.getErrorHandler();

        File templateDirectory = repository.getTemplateDirectory();
        File stylesheetDirectory = repository.getStylesheetDirectory();

        // Created before the panes because building the style sheet pane already calls
        // setSelectedVizPane, which iterates this list.
        this.listeners = new ArrayList<ChangeListener>();
        this.localTemplates = TemplateFactory.getLocalDirectoryInstance(templateDirectory);
        this.styleSheetLoader = new StylesheetLoader(stylesheetDirectory);
        this.mapFactory =  templateBuilder.getUserMapFactory();
        // A map factory supplied by the template builder takes precedence. Only when it returns
        // null are maps read from the repository's local map directory.
        if (mapFactory == null){
             mapFactory = MapFactory.getLocalDirectoryInstance(repository.getMapDirectory());
        }
        TemplateManager templateManager = new TemplateManager(localTemplates, parentFrame, visualizationComponentErrorHandler, repository);
        StyleSheetManager styleSheetManager = new StyleSheetManager(parentFrame, visualizationComponentErrorHandler, repository);
        MapManager mapManager = new MapManager(mapFactory,parentFrame,visualizationComponentErrorHandler,repository);

        this.templatePane = new LocalVizTemplatePane(this, templateManager, helpHander);
        this.styleSheetPane = new LocalVizStyleSheetPane(this, styleSheetManager, helpHander);
        this.mapPane = new LocalVizMapPane(this,mapManager);
        // The style sheet pane's refresh has already set itself as the current pane during its
        // construction, so this line puts the template pane back as the initial selection.
        this.selectedVizPane = templatePane;
        MapResourcesChangeListener detailTemplateComponent =
                (MapResourcesChangeListener)templateBuilder.getDetailTemplateComponent(helpHander);

       // The detail component is registered only when one exists, so it is told about changes made
       // through the map manager.
       if (detailTemplateComponent != null){
          mapManager.addChangeListener(detailTemplateComponent);
       }

    }

    public LocalVizStyleSheetPane getStyleSheetPane() {
        return styleSheetPane;
    }

    public LocalVizTemplatePane getTemplatePane() {
        return templatePane;
    }

    public LocalVizMapPane getMapPane() {
        return mapPane;
    }

    public String getHelpID() {
        return selectedVizPane.getHelpID();
    }

    /**
     * Export needs at least one item selected in the current pane.
     */
    public boolean canExport() {
        return selectedVizPane.getSelectedItems().size() > 0;
    }

    /**
     * Rename needs exactly one selected item. The remote-factory check applies whichever pane is
     * current, so a RemoteMapFactory also disables rename on the template and style sheet panes.
     */
    public boolean canRename() {
        boolean isRemote = this.mapFactory instanceof RemoteMapFactory;
        return selectedVizPane.getSelectedItems().size() == 1 && !isRemote;
    }

    /**
     * The template and style sheet panes always return false here, so this can be true only on a
     * pane that supports map keys.
     */
    public boolean canExportMapKey() {
        return selectedVizPane.canExportMapKey() && selectedVizPane.getSelectedItems().size() > 0;
    }
    /**
     * Like canRename, a RemoteMapFactory blocks delete on every pane, not only the map pane.
     */
    public boolean canDelete() {
        boolean isRemote = this.mapFactory instanceof RemoteMapFactory;
        return selectedVizPane.getSelectedItems().size() > 0 && !isRemote;
    }

    public void handleImport() throws VisualizationException {
        // The pane is refreshed only when the import manager returns true.
        if (selectedVizPane.getImportExportManager().handleImport())
            selectedVizPane.importRefresh();
    }

    public void handleExport() throws VisualizationException {
        selectedVizPane.getImportExportManager().handleExport(selectedVizPane.getSelectedItems());
    }

    /**
     * Callers should check canRename first: the method reads the first selected item, so it needs
     * a non-empty selection. Cancelling the dialog (null) or keeping the same name does nothing.
     */
    public void handleRename() throws VisualizationException {
        String oldName = getNameListOfSeletecdItems().get(0);
        String newName = (String)JOptionPane.showInputDialog(JOptionPane.getFrameForComponent(graphboard), null,
                GraphboardInternationalization.getLocalizedMessage("rename_Dialog_Title"), JOptionPane.QUESTION_MESSAGE, null, null, oldName);
        if (newName != null && !newName.equals(oldName)) {
            // Rejects names containing any of \ / : * ? " < > |.
            if(newName.indexOf('\\') < 0 && newName.indexOf('/') < 0 && newName.indexOf(':') < 0 && newName.indexOf('*') < 0
                    && newName.indexOf('?') < 0 && newName.indexOf('"') < 0 && newName.indexOf('<') < 0 && newName.indexOf('>') < 0
                    && newName.indexOf('|') < 0){
                if (selectedVizPane.getImportExportManager().handleRename(selectedVizPane.getSelectedItems().get(0), newName))
                    selectedVizPane.renameRefresh(newName);
            }else{
                JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(graphboard),
                        GraphboardInternationalization.getLocalizedMessage("invalid_char_in_filename"));
                // After the error message, the prompt reopens by calling the method again. The
                // user stays in this loop until they cancel, keep the old name or enter an
                // accepted name.
                handleRename();
            }
        }
    }
    public void handleExportMapKey() throws VisualizationException {
        selectedVizPane.getImportExportManager().handleExportMapKey(selectedVizPane.getSelectedItems());
    }
    public void handleDelete() throws VisualizationException {
        if (selectedVizPane.getImportExportManager().handleDelete(selectedVizPane.getSelectedItems()))
            selectedVizPane.deleteRefresh();
    }

    /**
     * Turns each selected item into its display name by casting it to the type of the current
     * pane. Templates give their localized name, style sheets their name and maps their map name.
     * Items from any other pane type are skipped.
     */
    private List<String> getNameListOfSeletecdItems() {
        List<String> result = new ArrayList<String>();

        for (Object o : selectedVizPane.getSelectedItems()) {
            if (selectedVizPane instanceof LocalVizTemplatePane)
                result.add(((Template)o).getLocalizedName().toString());
            else if (selectedVizPane instanceof LocalVizStyleSheetPane)
                result.add(((StyleSheet)o).getName());
            else if(selectedVizPane instanceof LocalVizMapPane)
               result.add(((MapInfo)o).getMapName());
        }

        return result;
    }

    public List<Template> getVizTemplates() throws VisualizationTemplateException {
        // Arrays.asList gives a fixed-size list view over the array the factory returns.
        return Arrays.asList(localTemplates.getTemplates());
    }

    /**
     * A loader failure produces an empty list instead of an exception. Sorting uses
     * String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
     */
    public Collection<StyleSheet> getVizStyleSheets() {
        ArrayList<StyleSheet> list ;
        try {
            list = new ArrayList<StyleSheet>(styleSheetLoader.getUserStyleSheets());
        } catch (StyleSheetLoaderException e) {
            list = new ArrayList<StyleSheet>();
        }

        Collections.sort(list, new Comparator<StyleSheet>() {
            public int compare(StyleSheet o1, StyleSheet o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        return list;
    }

    /**
     * A failure to read the maps produces an empty list. Otherwise the array-backed list is sorted
     * in place by map name with StringComparator.ASCENDING.
     */
    public List<MapInfo> getVizMaps()  {
        List<MapInfo> list ;
        try {
            MapInfo [] mapList = mapFactory.getMaps();
            list = Arrays.asList(mapList);
        } catch (VisualizationMapException e) {
            list = new ArrayList<MapInfo>();
        }
        Collections.sort(list, new Comparator<MapInfo>() {
            public int compare(MapInfo o1, MapInfo o2) {
                String mapName1 = o1.getMapName();
                String mapName2 = o2.getMapName();
                return (StringComparator.ASCENDING.compare(mapName1, mapName2));
            }
        });
        return list;
    }

    public Collection<VisualizationSpecification> getVizDemoSpecs() {
        return styleSheetLoader.getDemoSpecs();
    }

    public void handleThrowable(Throwable throwable) {
        graphboard.getErrorHandler().handleThrowable(throwable);
    }

    /**
     * Listeners are notified on every call, even when the same pane is set again. The style sheet
     * pane does this on every refresh and preview.
     */
    public void setSelectedVizPane(LocalVizImportExportPane selectedVizPane) {
        this.selectedVizPane = selectedVizPane;
        for (ChangeListener listener : listeners) {
            listener.handleChange();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    private final Graphboard graphboard;
    private final TemplateFactory localTemplates;
    private final StylesheetLoader styleSheetLoader;
    private final LocalVizTemplatePane templatePane;
    private final LocalVizStyleSheetPane styleSheetPane;
    private final LocalVizMapPane mapPane;
    private final List<ChangeListener> listeners;
    /**
     * The pane that every can* and handle* method works on. It starts as the template pane.
     */
    private LocalVizImportExportPane selectedVizPane;
    /**
     * Also read by canRename and canDelete, where a RemoteMapFactory blocks both.
     */
    private MapFactory mapFactory = null;

    /**
     * Callback run by setSelectedVizPane each time a pane is set as current.
     */
    interface ChangeListener {
        void handleChange();
    }

}
