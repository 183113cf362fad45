/*
 * Loads resources from the classpath relative to this class's package. It reads text as a UTF-8
 * string, builds visualization specifications from XML under "vizml", and loads GIF icons. Each
 * method absorbs its failures: text and specification loads return null, and icons come back
 * empty.
 */
package com.qualara.vis.autovis.resource;

import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

//////////////////////////////////////////////////////////////////////
// ResourceManager
//
// A static methods for extracting resources.
//////////////////////////////////////////////////////////////////////

public class ResourceManager
  {
  //////////////////////////////////////////////////////////////////////
  // METHOD: getResourceText
  //
  // For the given string-like resource, extracts a string.
  // Returns null on a read error.

  public static String getResourceText(String resource)
    {
    try
      {
      // A name without a leading slash is resolved against the package of ResourceManager.
      InputStream is = ResourceManager.class.getResourceAsStream(resource);
      Reader inputStreamReader = new InputStreamReader(is,"UTF8");
      StringBuilder stringBuilder = new StringBuilder();
      int len;
      char[] cbuf = new char[10000];
      while(true)
        {
        // read returns -1 only at end of stream. A zero-length read appends nothing and the loop
        // continues.
        len = inputStreamReader.read(cbuf);
        if(len>0)
          {
          stringBuilder.append(cbuf,0,len);
          }
        if(len<0)
          {
          // This is the only exit from the loop, so the text is returned only after the whole
          // stream is read.
          break;
          }
        }
      return stringBuilder.toString();
      }
    catch(IOException ex)
      {
      return null;
      }
    }

  //////////////////////////////////////////////////////////////////////
  // METHOD: getVisualization
  //
  // Returns a visualization given the unqualified name of an resource file.

  public static VisualizationSpecification getVisualization(String resource)
    {
    try
      {
      // For example, "scatter" loads "vizml/scatter.xml" beside this class. Any exception,
      // including a missing file, becomes null.
      InputStream is = ResourceManager.class.getResourceAsStream("vizml/"+resource+".xml");
      return new VisualizationSpecification(is);
      }
    catch(Exception ex)
      {
      return null;
      }
    }

  //////////////////////////////////////////////////////////////////////
  // GIFS from resources

  public static Icon getIcon(String resource)
    {
    try
      {
      // The ".gif" suffix is added here, so callers pass the name without an extension.
      InputStream is  = ResourceManager.class.getResourceAsStream(resource+".gif");
      BufferedImage ii= ImageIO.read(is);
      return new ImageIcon(ii);
      }
    catch(Exception ex)
      {
      // On any failure an empty icon is returned instead of null.
      return new ImageIcon();
      }
    }

  }
