/*
 * Renders every visualization specification file under a directory tree into an SVG file, then
 * writes an HTML index page that shows each result. The run method drives the whole process.
 * getFiles gathers the input files, and processFile renders each one and returns its drawing size.
 * Those sizes are kept in a map keyed by input file, so the second pass can size each embedded
 * object. Output goes to the second argument, or back into the input directory if that argument is
 * absent.
 */
package com.qualara.vis.tools;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.processors.SVGProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.RecursiveFileIterator;

import java.awt.Dimension;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A test command-line tool that converts all the xml files in a directory to svg.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DirToSVG
{
    private File input;        // input directory
    private File output;       // output directory
    private final VisualizationFactory factory=VisualizationFactory.getInstance();

    public static void main(String[] args)
    {
        new DirToSVG().run(args);
    }

    private void run(String[] args)
    {
        // At least one argument is required; with none, args[0] throws
        // ArrayIndexOutOfBoundsException before any work is done.
        input=new File(args[0]);
        if (args.length>1)
        {
            output=new File(args[1]);
        }
        else
        {
            output=input;
        }
        // Input files come from nested subdirectories, but output names use only the base name.
        // Two inputs with the same name in different folders therefore map to the same output
        // file.
        List files=getFiles(input);
        Map dims=new HashMap();
        for (Iterator i=files.iterator(); i.hasNext(); )
        {
            File file=(File) i.next();
            try
            {
                // processFile catches its own exceptions and returns a fallback size, so this
                // handler only sees failures that escape it.
                dims.put(file, processFile(file));
            }
            catch (Exception x)
            {
                System.out.println("Failed for "+file.getName());
                x.printStackTrace();
            }
        }
        try
        {
            FileWriter index=new FileWriter(new File(output, "indexSVG.html"));
            index.write("<html><head><title>SVG TEST FOR FIREFOX</title></head><body><table border=2 bordercolor=blue>\n");
            for (Iterator i=files.iterator(); i.hasNext(); )
            {
                File file=(File) i.next();
                String svgName=getSVGName(file);
                String pngName=getPNGName(file);
                // Every listed file has an entry here because processFile returns a size even when
                // rendering fails.
                Dimension dim=(Dimension) dims.get(file);
                // Dimension.getWidth and getHeight return doubles, so the attributes are written
                // with a decimal part, e.g. width='600.0'.
                index.write("<tr><td align='right'><object data='"+svgName+"' type='image/svg+xml' width='"+dim.getWidth()+"' height='"+dim.getHeight()+"'></object></td>");
                // The PNG with the same base name is only referenced; this class never writes it.
                index.write("<td><object data='"+pngName+"' type='image/png' width='"+dim.getWidth()+"' height='"+dim.getHeight()+"'></object></td></tr>");
                index.write("<p>\n\n");
            }
            index.write("\n</table></body></html>");
            index.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private List getFiles(File dir)
    {
        FilenameFilter filter=new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        // The match is case-sensitive, so a name ending in ".XML" is skipped.
                        return name.endsWith(".xml");
                    }

                };
        // The list is built in the order the iterator yields files, and the index page follows
        // that order.
        RecursiveFileIterator iterator=new RecursiveFileIterator(dir, filter);
        List l=new LinkedList();
        while (iterator.hasNext())
        {
            l.add(iterator.next());
        }
        return l;
    }

    /**
     * Process a single xml file.
     */
    private Dimension processFile(File inputFile)
    {
        // A blank line and then the full path are printed, so log output can be traced to each
        // file.
        System.out.println("\n"+inputFile.getAbsolutePath());
        VisualizationSpecification spec=null;
        Visualization viz=null;
        try
        {
            spec=new VisualizationSpecification(new FileReader(inputFile));
            File outputFile=new File(output, getSVGName(inputFile));
            viz=factory.makeVisualization(spec);
            FileOutputStream outputStream=new FileOutputStream(outputFile);
            viz.runProcessor(new SVGProcessor(outputStream));
            outputStream.close();
            // A null transform means identity; the page is measured with antialiasing on and
            // fractional metrics off.
            FontRenderContext frc=new FontRenderContext(null, true, false);
            return new Dimension(viz.getOutputWidth(frc), viz.getOutputHeight(frc));
        }
        catch (Exception x)
        {
            x.printStackTrace();
            // If parsing or rendering fails, a 600 by 400 placeholder size keeps the index row
            // usable.
            return new Dimension(600, 400);
        }
    }

    private String getSVGName(File inputFile)
    {
        // This drops the last four characters, which the ".xml" filter guarantees, e.g.
        // "chart.xml" becomes "chart.svg".
        return inputFile.getName().substring(0, inputFile.getName().length()-4)+".svg";
    }

    private String getPNGName(File inputFile)
    {
        return inputFile.getName().substring(0, inputFile.getName().length()-4)+".png";
    }
}
