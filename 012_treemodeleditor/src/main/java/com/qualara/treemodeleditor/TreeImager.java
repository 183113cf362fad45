package com.qualara.treemodeleditor;

import com.qualara.modelviewer.treeviewer.core.external.ATreeStateInfoFactory;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.modelviewer.treeviewer.panel.external.ATreeMapPanelRenderer;
import com.qualara.modelviewer.treeviewer.panel.external.ATreeMapPanelRendererFactory;
import com.qualara.modelviewer.treeviewer.panel.external.ATreePanelRenderer;
import com.qualara.modelviewer.treeviewer.panel.external.ATreePanelRendererFactory;
import com.qualara.tree.treemodel.ATreeModelFactory;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.treemodeleditor.display.TreeDisplay;
import com.qualara.treemodeleditor.graphicsio.EMFProcessor;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.zip.DataFormatException;
import java.util.zip.InflaterInputStream;

/**
 * The main interface to all of the external methods used to render a
 * decision tree diagram to a file 
 *
 */



public class TreeImager {
  /** 
   * Use to specify the BMP (windows bitmap) image type
   */
  public static final int IMAGE_BMP = 0;
  /** 
   * Use to specify the JPG image type
   */
  public static final int IMAGE_JPG = 1;
  /** 
   * Use to specify the PNG image type
   */
  public static final int IMAGE_PNG = 2;
  /** 
   * Use to specify the EMF (Windows metafile) image type
   */
  public static final int IMAGE_EMF = 3;
  /** 
   * Use to specify the SVG (scalable vector graphics) format
   */
  public static final int IMAGE_SVG = 4;
  /** 
   * Use to specify the VML (vector markup language) format
   */
  public static final int IMAGE_VML = 5;



  /*TreeDisplay object holding the display settings used for rendering*/
  private TreeDisplay mDisplayData = null;
  private String mSchemaPath = null;
  private boolean mStandAloneEditor = false;
  private int mScaledDown = -1;



  /**
   * Specify the location of the Schema file to be used when creating
   * the display data for rendering
   * 
   * @param schemaName Full path name of schema file
   */
  public void setSchemaPath(String schemaName) {
    mSchemaPath = schemaName;
  }



  /**
   * Render a decision tree diagram model stored as an array of bytes into
   * the specified image file with specified optional attributes
   * 
   * @param modelData input model data
   * 
   * @param displayData optional input display data -- can be null or empty
   * 
   * @param outputName full name and path of output file
   * 
   * @param imageType indicate the type of image to create based on the
   *           image type tags defined at the top of this class
   *  
   * @param createTreeMap indicate whether to render a "tree-map" image of 
   *           the tree that is used to display the structure of large decision
   *           tree diagrams
   *  
   * @return successStatus true if rendering was successful
   *           false if rendering failed or was aborted
   * 
   * @throws Exception if some other error occurs
   */
  public boolean renderToFile(byte[] modelData, byte[] displayData, 
                              String outputName, int imageType, 
                              boolean createTreeMap) throws Exception {
    // Make sure a context classloader is set so that package names
    // will be accessible
    if (Thread.currentThread().getContextClassLoader() == null)
      Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
    
    boolean success = true;
    String exceptions = ""; 
    
    // Reset on every call, so getDownScale reports -1 unless this particular render had to shrink
    // the zoom.
    mScaledDown = -1;
    
    try {
      // Model data may be sent in a compressed format
      byte[] decompressedModelData = decompressBytes(modelData);
      ByteArrayInputStream modelDataStream = new
                        ByteArrayInputStream( decompressedModelData );
      
      // Setup the display data for this renderer
      mDisplayData = new TreeDisplay( mSchemaPath );
      // An empty display string means TreeDisplay.setModel is never called, so rendering uses the
      // schema defaults.
      String displayDataString = "";
      // An empty array is treated like null, but only a null array loads the sample display data
      // in the stand-alone editor.
      if (displayData != null && displayData.length > 0)
        displayDataString = new String(displayData, "UTF-8");
      else if (displayData == null && mStandAloneEditor)
        displayDataString = setupDisplayData();
      if (displayDataString.length() > 0) {
        mDisplayData.setModel( displayDataString );
      }
      // This must come after mDisplayData is built, because setupTreeModel returns null while
      // mDisplayData is null and reads the output locale from it.
      ITreeModel model = setupTreeModel(modelDataStream);
      if (model == null)
        return false;    
      
      // Use the TreePanelRendererFactory to get the appropriate renderer
      ATreePanelRenderer treePanelRenderer = 
        ATreePanelRendererFactory.createTreePanelRenderer(
                  null,
                  mDisplayData.getOutputLocale(),
                  mDisplayData.getNumericLocale());
      
      // Create a TreeStateInfo object for storing tree state
      ITreeStateInfo treeStateInfo = ATreeStateInfoFactory.createTreeStateInfo();
      treePanelRenderer.setTreeStateInfo(treeStateInfo);
      
      treePanelRenderer.setTreeModel(model);
      
      // Apply mDisplayData settings to the renderer, the model override settings
      // as well display the highlighted predicted values.
      mDisplayData.setHighlightOverride(true);
      mDisplayData.applySettings(model, 
                                 treePanelRenderer.getTreeDisplaySettings(),
                                 treeStateInfo);
      mDisplayData.setHighlightOverride(false);
      
      // Create image
      String mime;
      
      // SVG, VML and any unknown code fall to default and return false without writing a file or
      // sending a message.
      switch(imageType) {
      case IMAGE_BMP:
        mime = "image/bmp";
        break;
      case IMAGE_JPG:
        mime = "image/jpg";
        break;
      case IMAGE_PNG:
        mime = "image/png";
        break;
      case IMAGE_EMF:
        // EMF skips the zoom-retry steps below, and mScaledDown stays at -1.
        return renderToEMF(outputName, treePanelRenderer);
      default:
        return false;
      }
      
      int origZoomFactor = 
        treePanelRenderer.getTreeDisplaySettings().getZoomFactor();
      int adjZoomFactor = origZoomFactor;
      String renderMessages = renderToFile(model, treePanelRenderer, outputName,
                                mime, createTreeMap);
      
      // A non-empty message string from the private renderToFile means that attempt failed. The
      // first retry happens only when the zoom is above 100.
      if (renderMessages.length() > 0 && origZoomFactor > 100) {
        // Image creation may have failed because is too large, may need
        // to reduce the size of the image down -- first reduce the zoom
        // factor to 100% and try again
        exceptions = renderMessages;
        adjZoomFactor = 100;
        treePanelRenderer.getTreeDisplaySettings().setZoomFactor(adjZoomFactor);
        renderMessages = renderToFile(model, treePanelRenderer, outputName,
                                  mime, createTreeMap);
        if (renderMessages.length() > 0)
          exceptions = renderMessages;
      }
      
      if (renderMessages.length() > 0) {
        // Image creation may have failed because is too large, may need
        // to reduce the size of the image down -- next, grab the actual
        // dimensions of the tree and use that to calculate a scaled zoom
        // percentage
        int maxEdge = 900;
        Dimension checkSize = this.getSize(treePanelRenderer);
        if (checkSize.width > maxEdge || checkSize.height > maxEdge) {
          double scaleFactor = (double)maxEdge / 
            (checkSize.width > checkSize.height ? checkSize.width : 
            checkSize.height);
          adjZoomFactor = (int)(100 * scaleFactor);
        }
        treePanelRenderer.getTreeDisplaySettings().setZoomFactor(adjZoomFactor);
        renderMessages = renderToFile(model, treePanelRenderer, outputName,
                                  mime, createTreeMap);
        if (renderMessages.length() > 0)
          exceptions = renderMessages;
      }
        
      // A change in zoom is recorded and copied back into the display data, so callers can see the
      // image was shrunk.
      if (adjZoomFactor != origZoomFactor) {
        mScaledDown = adjZoomFactor;
        // Make sure the displayData zoom factor is also changed
        mDisplayData.setZoomFactor(
          treePanelRenderer.getTreeDisplaySettings());
      }
      
      // Successful only if the last rendering attempt produced no errors
      success = (renderMessages.length() == 0);
    }
    catch(Exception oe) {
      // Runs the garbage collector before building the report, since failures here are often
      // memory related.
      getMemory();
      
      ByteArrayOutputStream errStream = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(errStream, true);
      oe.printStackTrace(ps);
      
      exceptions = "Java error: " + oe.toString() + "\n" + 
                                    errStream.toString();
      
      System.out.println(exceptions);
      success = false;
    }
    // Messages are echoed to stdout, and also to the native output window when the treeutil
    // library loads.
    if (exceptions.length() > 0) {
      TreeUpdater updater = new TreeUpdater();
      updater.sendOutputMessage(exceptions);
    }
    
    return success;
  } // renderToFile



  /**
   * Returns the size of a tree in pixels using the given display data.
   * 
   * @return dimensions of the specified tree
   */
  public long[] calculateSizeArray(byte[] modelData, byte[] displayData) {
    
    // Make sure a context classloader is set so that package names
    // will be accessible
    if (Thread.currentThread().getContextClassLoader() == null)
      Thread.currentThread().setContextClassLoader(
          ClassLoader.getSystemClassLoader());

    String exceptions = "";
    // Holds {width, height}. It stays {0, 0} if there is no display data, no model, or an error
    // occurs.
    long[] treeSize = new long[2]; 
    Dimension checkSize = new Dimension(0, 0);
    
    try {
      // Setup the display data for this renderer
      TreeDisplay newDisplayData = getNewDisplayData();
      String displayDataString = "";
      if (displayData != null && displayData.length > 0)
        displayDataString = new String(displayData, "UTF-8");
      // Without display data no size is computed, and the result is {0, 0}.
      if (displayDataString.length() > 0) {
        newDisplayData.setModel( displayDataString );
      
        // Unlike renderToFile, the model bytes here are used as given and are not decompressed.
        ByteArrayInputStream modelDataStream = new ByteArrayInputStream(modelData);
        ITreeModel model = setupTreeModel( modelDataStream );
        if (model != null) {
          ATreePanelRenderer treePanelRenderer = 
            ATreePanelRendererFactory.createTreePanelRenderer(
                      null,
                      newDisplayData.getOutputLocale(),
                      newDisplayData.getNumericLocale());
          
          // Create a TreeStateInfo object for storing tree state
          ITreeStateInfo treeStateInfo = ATreeStateInfoFactory.createTreeStateInfo();
          treePanelRenderer.setTreeStateInfo(treeStateInfo);

          treePanelRenderer.setTreeModel(model);
          
          // Apply the display settings to the renderer
          newDisplayData.applySettings(model, 
                                        treePanelRenderer.getTreeDisplaySettings(),
                                        treeStateInfo);
          
          checkSize = treePanelRenderer.calculateTreeSize();
        }
      }
    } // try
    catch(OutOfMemoryError oe) {
      getMemory();
      
      ByteArrayOutputStream errStream = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(errStream, true);
      oe.printStackTrace(ps);
      
      exceptions = "Memory error: " + oe.toString() + "\n" 
                   + errStream.toString();
      System.out.println(exceptions);
    } // catch
    catch(Exception e) {
      
      getMemory();
      
      ByteArrayOutputStream errStream = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(errStream, true);
      e.printStackTrace(ps);
      
      // General exceptions are also reported with the "Memory error" prefix.
      exceptions = "Memory error: " + e.toString() + "\n" 
                   + errStream.toString();
      System.out.println(exceptions);
    } // catch
    
    // Unset the display data
    setDisplayData(null);

    if (exceptions.length() > 0) {
      TreeUpdater updater = new TreeUpdater();
      updater.sendOutputMessage(exceptions);
    }
    
    treeSize[0] = checkSize.width;
    treeSize[1] = checkSize.height;
    
    return treeSize;

  }  // calculateSizeArray
  
  
  
  /**
   * Restore a byte array that has been compressed with the zlib algorithm
   * back to its basic data form
   * 
   * @param compressedBytes -- byte array of compressed data
   * 
   * @return byte array of decompressed data
   */
  public byte[] decompressBytes(byte[] compressedBytes) {

    final int first = 0;
    // Check to see if this model is compressed -- first byte should
    // be 120
    if (((int)compressedBytes[first] & 0x000000FF) != 120)
      return compressedBytes;
    
    byte[] newBytes = null;
    
    ByteArrayOutputStream bos;
    try {
      bos = new ByteArrayOutputStream();
      ByteArrayInputStream bis = 
              new ByteArrayInputStream(compressedBytes);
      
      InflaterInputStream iis = new InflaterInputStream(bis);
      byte[] buf = new byte[1024];
      final int endIndex = -1;
      int rlen = endIndex;
      
      // read returns -1 at end of stream. Each chunk holds up to 1024 bytes.
      while ((rlen = iis.read(buf)) != endIndex) {
          bos.write(buf, first, rlen);
      }
      iis.close();
   }
   catch (Exception ex) {
       ex.printStackTrace();
       // If inflating fails, the input is returned unchanged, so the caller goes on with the raw
       // bytes.
       return compressedBytes;
   }
   newBytes = bos.toByteArray();

   return newBytes;

  } // decompressBytes
  
  
  /**
   * Returns the size of the tree at specified level of zoom.
   * 
   * @param treePanelRenderer contains reference to tree model
   * 
   * @return size of tree
   */
  Dimension getSize(ATreePanelRenderer treePanelRenderer) {
    Dimension checkSize = new Dimension(0, 0);
    try {
      // A null renderer, or a failure while measuring, yields 0x0.
      if (treePanelRenderer != null)
        checkSize = treePanelRenderer.calculateTreeSize();
    }
    catch(Exception ei) {
      ei.printStackTrace();
    }
    return checkSize;
  } // getSize
  
  /**
   * Access the TreeDisplay object used for rendering.
   * 
   * @return mDisplayData
   */
  TreeDisplay getDisplayData() {
    return mDisplayData;
  }
  
  int getDownScale() {
    return mScaledDown;
  }
  
  /**
   * Sets the mDisplayData for TreeImager.
   * 
   * @param displayData TreeDisplay object to set the TreeImager's mDisplayData
   */
  void setDisplayData(TreeDisplay displayData) {
    mDisplayData = displayData;
  }
  
  /**
   * Used in calculateSizeArray to access a new, empty TreeDisplay.
   * 
   * @return mDisplayData that has been created empty and not 
   * initialized.
   */
  TreeDisplay getNewDisplayData() {
    // Overwrites mDisplayData as well as returning the new object.
    mDisplayData = new TreeDisplay( mSchemaPath );
    return mDisplayData;
  }
  
  void setStandAloneEditor() {
    mStandAloneEditor = true;
  }
  
  
  /**
   * Setup the tree model from the specified data bytes
   * 
   * @param fileDataStream pointer to byte array of tree model data
   * 
   * @return ITreeModel object based on the specified model data
   */
  ITreeModel setupTreeModel( InputStream fileDataStream ) {
    ITreeModel model = null;

    // Returns null if no display data has been set up, because the locale comes from it.
    if (mDisplayData != null) {
      // Create a tree model from the modelData byte array
      model = ATreeModelFactory.createTreeModel(
                  fileDataStream, 0, null, mDisplayData.getOutputLocale());
    }
    return model;
  }

  
  
  /**
   * Create an EMF version of this decision tree image
   * 
   * @param outputName full path name of output file to create
   * 
   * @param treePanelRenderer holds descriptions of the decision tree model
   *           
   * 
   * @return successStatus true if image was created successfully
   */
  private boolean renderToEMF(String outputName, 
                              ATreePanelRenderer treePanelRenderer) {
    boolean success = true;

    // Get the size of the tree
    Dimension treeDimension = getSize(treePanelRenderer);
    
    // We need to turn off node selection and the active, tree state
    // selected node for exporting to EMF
    ITreeStateInfo treeStateInfo = treePanelRenderer.getTreeStateInfo();
    try {
      final int noActiveNode = -1;
      
      int activeNode = treeStateInfo.getActiveNode();
      treeStateInfo.setActiveNode( noActiveNode );
      // Turn off selected nodes because they will highlight or cover
      // over parts of a tree image
      int[] selectedNodes = treeStateInfo.getSelectedNodeIds();
      treeStateInfo.unselectAllNodes();
    
      // The graphics are scaled to 5% of the pixel size before drawing.
      final double defaultEMFScale = 0.05;
      EMFProcessor emfEmitter = new EMFProcessor();
      Graphics2D g2d = emfEmitter.start(outputName, treeDimension);
      g2d.scale(defaultEMFScale, defaultEMFScale);
      treePanelRenderer.redraw(g2d);
      // If drawing throws, the restore steps below are skipped, so the active and selected nodes
      // stay cleared.
      emfEmitter.finish();
      // Restore these items to their original values
      treeStateInfo.setActiveNode(activeNode);
      treeStateInfo.setNodeListSelected(selectedNodes, true);
    }
    catch(Exception eex) {
      success = false;
    }
    
    return success;
  }
  
  
  
  /**
   * Render the image to the specified output file and record any error 
   * messages
   * 
   * @param model holds descriptions of the decision tree model
   * 
   * @param treePanelRenderer holds descriptions of the decision tree model
   *           
   * 
   * @param outputImgName full path name of output file
   * 
   * @param outputFormat mime type string which specifies the format in which
   *           to write the output image
   * 
   * @param createTreeMap create a "tree-map" image of the tree to display
   *           beside the larger tree image
   * 
   * @return messages string that contains the error messages produced 
   *           writing this image, will be empty if there are no error
   */
  private String renderToFile(ITreeModel model, 
                            ATreePanelRenderer treePanelRenderer, 
                            String outputImgName, 
                            String outputFormat,
                            boolean createTreeMap) {
    
    final int noResult = 0;
    // The result is tracked but never returned; callers judge success only by the message string.
    int success = noResult;
    File outputImgFile;
    String exceptions = "";
    
    outputImgFile = new File(outputImgName);
    FileOutputStream fos;
    try {
      // Opening the stream creates or truncates the output file before rendering, so a failed
      // render can leave an empty or partial file.
      fos = new FileOutputStream(outputImgFile);

      // The Tree Map renderer requires the normally rendered TreePanel
      if (createTreeMap) {
        // The tree map reads the coordinate map, which is filled in by redrawing the main panel
        // first.
        treePanelRenderer.redraw();
        // The tree-map image has a fixed size of 400x200.
        ATreeMapPanelRenderer treeMap = ATreeMapPanelRendererFactory.createTreePanelRenderer(new Dimension( 400, 200 ));
        treeMap.updateTree(treePanelRenderer.getCoordinateMap(), model, treePanelRenderer.getTreeStateInfo());
        treeMap.export(outputFormat, fos);        
      }
      else {
        treePanelRenderer.export(outputFormat, fos);
      }
      
      try {
          fos.flush();
          fos.close();
          success = 1;
      } catch (IOException ie) {
        getMemory();
        
        exceptions = ie.toString();
          System.out.println(exceptions);
      }
    }
    catch(FileNotFoundException fe) {
      // A missing or unwritable path is reported without running the garbage collector and without
      // a stack trace.
      exceptions = fe.toString();
    }
    catch(OutOfMemoryError oe) {
      
      getMemory();

      ByteArrayOutputStream errStream = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(errStream, true);
      oe.printStackTrace(ps);
      
      exceptions = "Memory error: " + oe.toString() + "\n" 
                   + errStream.toString();
      System.out.println(exceptions);
    } // catch
    catch(Exception e) {
      
      getMemory();

      ByteArrayOutputStream errStream = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(errStream, true);
      e.printStackTrace(ps);
      
      exceptions = "Java error: " + e.toString() + "\n" 
                   + errStream.toString();
      System.out.println(exceptions);
    } // catch

    return exceptions;
  }
  
  /**
 * Try to collect the garbage in memory and report the amount of 
 * memory that is in use after garbage collection
 *
 * @return amount of used memory in the Java Virtual Machine
 */
  static long getMemory() {
    try {
      // Run the garbage collector a few times:
      for (int i = 0; i < 4; i++) {
        runGC();
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return Runtime.getRuntime().totalMemory() - 
      Runtime.getRuntime().freeMemory();
  } // getMemory
  
  
  /**
   * Force the garbage collector to be run
   * 
   */
  static void runGC() throws Exception {
    // Keep running the garbage collector while used memory keeps dropping
     Runtime r = Runtime.getRuntime();
     long usedM1 = r.totalMemory() - r.freeMemory();
     long usedM2 = Long.MAX_VALUE;
     int i = 0;
     // Keeps collecting while used memory keeps dropping, with a cap of 500 rounds. Starting
     // usedM2 at Long.MAX_VALUE guarantees at least one round.
     while ((usedM1 < usedM2) && (i < 500)) {
       r.runFinalization();
       r.gc();
       Thread.currentThread().yield();
       usedM2 = usedM1;
       usedM1 = r.totalMemory() - r.freeMemory();
       ++i;
     }
   } // runGC


  static InputStream getFileAsStream(String fileName) throws Exception {
    File f = new File(fileName);
    
    if (f.exists()) {
      FileInputStream fis = new FileInputStream(f);
      return fis;
    }
    else {
      // A missing file is reported as a DataFormatException, not as FileNotFoundException.
      throw new DataFormatException("File not found : " + fileName);
    }
  }
  
  static String setupDisplayData() {
    String xml = "";
    try {
      // This path is relative to the working directory and uses Windows separators.
      String sampleDisplayData = ".\\sample_data\\sample_display_data.xml";
      InputStream statisticsStream = getFileAsStream(sampleDisplayData);
      byte[] bytes = 
        new byte[ (int)new File(sampleDisplayData).length() ];
      // A single read call is used, so it may fill fewer bytes than the file length. The stream is
      // never closed.
      statisticsStream.read( bytes );
      xml = new String( bytes, "UTF-8" );
    } catch(Exception e) {
      
      e.printStackTrace();
    }
    return xml;
  }
  
}
