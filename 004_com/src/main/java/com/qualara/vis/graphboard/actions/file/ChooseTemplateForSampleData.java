/*
 * On construction, makes sure resource/DefaultData.csv exists under the user directory and fills
 * it from the bundled SampleData.txt. It then builds a delimited-file source specification from
 * that file's canonical path. Each setup step logs its failure and carries on, so construction
 * never throws. If the last step fails, data stays null. perform opens the template wizard on that
 * specification and sends any exception to the error handler.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates a new visualization with a template chosen by the user,
 * attached to the bundled sample data.
 */
public class ChooseTemplateForSampleData extends NewVisualizationAction {
    private final WorkbenchTemplateBuilder templateBuilder;
    private DelimitedFileSourceSpecification data;
    /**
     * Set to true only after a successful copy. It is false in every new instance, so each
     * construction with a writable file copies the resource again.
     */
    private boolean written = false;

    public ChooseTemplateForSampleData(Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder) {
        super(graphboard, ActionInternationalization.getLocalizedMessage("openForSampleData"));
        this.templateBuilder = templateBuilder;

        // Make sure sample data exists in the file system; copy it from the class resources.
        File userResourceDir = new File(BuildGraphboardDirectories.getUserDir(),"resource"); //$NON-NLS-1$
        File defaultData = new File(BuildGraphboardDirectories.getUserDir(),"resource/DefaultData.csv"); //$NON-NLS-1$
        // mkdir creates only the last directory level, so this relies on the user directory
        // already existing.
        if(!userResourceDir.isDirectory())
            userResourceDir.mkdir();
        if(!defaultData.exists()) {
            try {
                defaultData.createNewFile();
            } catch (IOException e) {
                Log.severe("Error create default file: " + e.toString()); //$NON-NLS-1$
            }
        }
        if(defaultData.canWrite() && !written) {
            try {
                InputStream is = getClass().getResourceAsStream("SampleData.txt"); //$NON-NLS-1$
                // At most 100000 bytes are copied, so a longer resource would be cut off at that
                // size.
                byte[] buf = new byte[100000];
                int count = 0;
                int n;
                // A single read may return only part of the resource.
                while(count < buf.length && (n = is.read(buf, count, buf.length - count)) > 0)
                    count += n;
                // Opening the stream truncates the existing file before the sample bytes are
                // written.
                FileOutputStream fos = new FileOutputStream(defaultData);
                fos.write(buf,0,count);
                fos.close();
                written = true;
            } catch (Exception e) {
                Log.severe("Error writing default file: " + e.toString()); //$NON-NLS-1$
            }
        }
        try {
            data = new DelimitedFileSourceSpecification(defaultData.getCanonicalPath());
        } catch (Exception e) {
            Log.severe("Error making source spec: " + e.toString()); //$NON-NLS-1$
        }
    }

    public void perform() {
        try {
            // Passes data even if building the specification failed during construction and left
            // it null.
            templateBuilder.showSource(data);
        } catch (Exception ex) {
            graphboard.getErrorHandler().handleThrowable(ex);
        }
    }


}
