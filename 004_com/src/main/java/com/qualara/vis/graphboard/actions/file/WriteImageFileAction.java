/*
 * Renders the visualization into a raster image and saves it through ImageIO, and serves as the
 * base for the per-format actions. Each of those passes a title, format, resolution flag and
 * preference string. The constructor registers the action as a model listener and starts it
 * disabled. It turns on at the first SPECIFICATION_CHANGED event, and nothing here turns it off
 * again. actionPerformed opens a chooser filtered to the format's extension at the "export"
 * location and hands the result to writeImageFile, which subclasses may override. writeImageFile
 * fixes the extension, confirms overwrites, paints onto a white image and encodes it.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.processors.Graphics2DProcessor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Base for all image-based file write actions.
 * Each subclass is configured as appropriate.
 *
 */
public class WriteImageFileAction extends AbstractAction implements NviznModelEventListener{
    
	/**
	 * Protected so subclasses such as the EMF action can reach the model and the visualization
	 * component.
	 */
	protected Graphboard graphboard;

	private ImageFileType type;
	/**
	 * Unboxed when writing, so it must not be null or a NullPointerException follows.
	 */
	private Boolean highRes;
    private String preference;
	
    public WriteImageFileAction(String title, Graphboard graphboard, ImageFileType type, Boolean highRes, String preference) {
    	super(title);        
        
        this.graphboard = graphboard;
        this.type = type;
        this.highRes=highRes;
        this.preference=preference;
        
        graphboard.getModel().addListener(this);
        setEnabled(false);
    }

    public void modelChanged(NviznModelEvent e) {
        // The event must be non-null; other event types leave the enabled state as it is.
        if (e.getType().equals(NviznModelEvent.SPECIFICATION_CHANGED)){
            setEnabled(true);
        }
    }
   

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
        
        try{
            // use the filechooser to set the file
    		VisFileChooser fc = new VisFileChooser(
    		        graphboard,
    		        GraphboardPreferences.getFile("export"),
    		        new String[] {"."+type},
    		        ActionInternationalization.getLocalizedMessage("imageFiles", new Object[]{"(*.",type,")"}), true);
    		
    		
            File file = fc.chooseFile();
            // The chosen file may be null; writeImageFile ends without output in that case.
            writeImageFile(file);
        } catch (Throwable t){graphboard.getErrorHandler().handleThrowable(t);}        
    }
    
    /**
     * Write the contents of the vis to a new image file.
     * @param file
     * @throws IOException
     * @throws VisualizationException
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
	public void writeImageFile(File file) throws IOException, VisualizationException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException{
	    // sort out automatic file extensions
	    if (file!=null){
    	    // If the type's string form is png, "map" becomes "map.png" and "map.png" stays
    	    // unchanged.
    	    if (!file.getName().endsWith("."+type)) file=new File(file.getParent(), file.getName()+"."+type);
    	    // Remembers the parent folder, so the next chooser opens where this file went.
    	    GraphboardPreferences.putFile("export", file.getParentFile());
	    }

	    if (file==null) return;

	    if (file.exists()){
	        int result=JOptionPane.showConfirmDialog(graphboard, ActionInternationalization.getLocalizedMessage("overwrite", new Object[]{file.getName()}), ActionInternationalization.getLocalizedMessage("confirm"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	        // Any answer other than OK, including closing the dialog, keeps the existing file.
	        if (result!=JOptionPane.OK_OPTION) return;
	    }
	    
        Visualization vis=graphboard.getVisualizationComponent().getVisualization();        
        // A fresh context with no transform, antialiasing on and fractional metrics off makes the
        // measured size independent of the screen component.
        FontRenderContext fc = new FontRenderContext(null, true, false);
        int wid=vis.getOutputWidth(fc);
        int hei=vis.getOutputHeight(fc);
        
        FileOutputStream fos=new FileOutputStream(file);
        // The buffer holds 1048576 bytes (1 MiB) before each write reaches the file.
        BufferedOutputStream bos=new BufferedOutputStream(fos, 1048576);
	    
        java.awt.image.BufferedImage bi;
        Graphics2D g2;
        if (highRes){
            int scale=5;
            // For example, an 800×600 output becomes a 4000×3000 image, about 36,000,000 bytes at
            // three bytes per pixel.
            bi=new BufferedImage(wid*scale, hei*scale, BufferedImage.TYPE_3BYTE_BGR);
            g2=bi.createGraphics();
            g2.setColor(Color.white);
            // The image type has no alpha, so the white fill supplies the background; it is done
            // before scaling so it covers every pixel.
            g2.fillRect(0, 0, bi.getWidth(), bi.getHeight());
            // After scaling, the processor draws in output units, and each unit covers 5×5 pixels.
            g2.scale(scale, scale);
            vis.runProcessor(new Graphics2DProcessor(g2));
            g2.dispose();            
        } else {
            bi=new BufferedImage(wid,hei, BufferedImage.TYPE_3BYTE_BGR);
            g2=bi.createGraphics();
            g2.setColor(Color.white);
            g2.fillRect(0, 0, bi.getWidth(), bi.getHeight());            
            vis.runProcessor(new Graphics2DProcessor(g2));
            g2.dispose();
        }
        
        // The format name passed to ImageIO is the type's string form.
        ImageIO.write(bi, type.toString(), bos);
        
        // Closing the buffered stream flushes it and closes the file stream beneath it.
        bos.close();
	}

}
