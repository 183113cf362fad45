package com.qualara.vis.modelviewer.util;

import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser for the PMML files the model viewer opens.
 */
public class ModelViewerFileChooser extends JFileChooser
{
    /**
     * A single filter instance is shared by every chooser.
     */
    private static final FileFilter pmmlFileFilter = new FileFilter()
    {
        @Override
        public boolean accept(File file)
        {
            // Directories must pass the filter, or the user could not navigate into folders.
            if (file.isDirectory())
            {
                return true;
            }
            // The name is lower-cased so that ".XML" and ".Pmml" match as well.
            String name = file.getName().toLowerCase();
            return name.endsWith(".xml") || name.endsWith(".pmml");
        }

        @Override
        public String getDescription()
        {
            // The description is read from the default-locale bundle each time it is shown.
            return ModelViewerInternationalization.uiBundle.getString("pmmlFiles");
        }
    };

    /**
     * @param directory  the directory to start in
     * @param pmmlFilter whether the PMML file filter is selected at first (the user can still
     *                   choose all files)
     */
    public ModelViewerFileChooser(File directory, boolean pmmlFilter)
    {
        super(directory);
        // Adding the filter only offers it in the list. The accept-all filter stays selected
        // unless setFileFilter below picks this one.
        addChoosableFileFilter(pmmlFileFilter);
        if (pmmlFilter)
        {
            setFileFilter(pmmlFileFilter);
        }
    }
}
