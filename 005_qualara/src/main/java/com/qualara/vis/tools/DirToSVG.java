/*
 * Finds every ".xml" file under a directory tree, renders each one as a visualization
 * specification to an SVG file, and then writes an HTML index that shows each SVG beside a PNG of
 * the same base name. run drives both passes: getFiles collects the inputs, processFile renders
 * each one and reports its output size, and the sizes map carries those sizes into the index pass.
 * The output directory is set in run before processFile reads it, so processFile must not be
 * called earlier.
 */
package com.qualara.vis.tools;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.processors.SVGProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.RecursiveFileIterator;

import java.awt.Dimension;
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

public class DirToSVG {

    /** The directory in which to find files */
    private File input;

    /** The directory in which to put the output files. Defaults to the input directory */
    private File output;

    /** Visualization factory (singleton) */
    private final VisualizationFactory factory = VisualizationFactory.getInstance();

    public static void main(String[] args) {
        DirToSVG test = new DirToSVG();
        test.run(args);
    }

    /**
     * args[0] is the input directory and the optional args[1] is the output directory; with no
     * arguments, reading args[0] throws.
     */
    private void run(String[] args) {
        input = new File(args[0]);

        if (args.length > 1) {
            output = new File(args[1]);
        } else {
            output = input;
        }

        List files = getFiles(input);

        // Maps each input File to the size it was rendered at; the index loop below reads these
        // sizes back, in the same file order.
        Map sizes = new HashMap();

        // process the files found
        for (Iterator iter = files.iterator(); iter.hasNext();) {
            File element = (File) iter.next();
            try {
                Dimension size = processFile(element);
                sizes.put(element, size);
            }
            catch (Exception e) {
                System.out.println("Failed for " + element.getName());
                e.printStackTrace();
            }
        }

        // write an HTML file referring to the SVG files just created
        try
        {
            // The index always goes into the output directory under a fixed name, so each run
            // overwrites the previous index.
            FileWriter fw = new FileWriter(new File(output, "indexSVG.html"));
            fw.write("<html><head><title>SVG TEST FOR FIREFOX</title></head><body><table border=2 bordercolor=blue>\n");

            for (Iterator iter = files.iterator(); iter.hasNext();) {
                File element = (File) iter.next();
                String name = getSVGName(element);
                String pngName = getPNGName(element);
                Dimension d = (Dimension) sizes.get(element);
                // Dimension.getWidth returns a double, so the attributes are written as, for
                // example, "600.0" rather than "600".
                fw.write("<tr><td align='right'><object data='" + name + "' type='image/svg+xml' width='" + d.getWidth() + "' height='"
                    + d.getHeight() + "'></object></td>");
                fw.write("<td><object data='" + pngName + "' type='image/png' width='" + d.getWidth() + "' height='"
                    + d.getHeight() + "'></object></td></tr>");
                fw.write("<p>\n\n");
            }
            fw.write("\n</table></body></html>");
            fw.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * return the files to process
     * @param root
     * @return
     */
    private List getFiles(File root) {

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File file, String name) {
                // The suffix check is case sensitive, so a file named "A.XML" is not collected.
                return name.endsWith(".xml");
            }
        };

        RecursiveFileIterator iter = new RecursiveFileIterator(root, filter);

        List list = new LinkedList();
        while (iter.hasNext()) {
            list.add(iter.next());
        }

        return list;
    }

    /**
     * execute SVG code
     * @param f
     */
    private Dimension processFile(File f) {
        System.out.println("\n" + f.getAbsolutePath());

        // Fallback size returned when reading, building or writing fails, so the index still gets
        // a 600 by 400 row for that file.
        Dimension dimension = new Dimension(600, 400);
        SVGProcessor proc = null;

        try {
            // according to specification
            VisualizationSpecification spec = new VisualizationSpecification(new FileReader(f));

            File svgFile = new File(output, getSVGName(f));

            Visualization vis = factory.makeVisualization(spec);

            FileOutputStream fos = new FileOutputStream(svgFile);

            proc = new SVGProcessor(fos);
            vis.runProcessor(proc);
            fos.close();
            // The size is read after the processor has run, so it reflects the visualization's
            // final output size.
            return new Dimension(vis.getOutputWidth(), vis.getOutputHeight());
        } catch (Exception e) {
            e.printStackTrace();
            return dimension;
        }
    }

    private String getSVGName(File original) {
        String name = original.getName();
        // Drops the last four characters, which relies on the ".xml" suffix the filter requires;
        // for example, "chart.xml" becomes "chart.svg".
        String svgName = name.substring(0, name.length() - 4) + ".svg";
        return svgName;
    }

    private String getPNGName(File original) {
        String name = original.getName();
        String pngName = name.substring(0, name.length() - 4) + ".png";
        return pngName;
    }
}
