package com.qualara.vis.tools;

import com.pdflib.PDFlibException;
import com.pdflib.pdflib;
import com.qualara.vis.PDFFontProvider;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.processors.PDFProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.util.RecursiveFileIterator;

import java.awt.Dimension;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DirToPDF {

    /** The output size used for each rendered visualization */
    private final Dimension size = new Dimension(1024, 768);

    /** The directory in which to find files */
    private File input;

    /** a record of all the recently created bookmarks*/
    private Map bookmarks;

    /** The font provider used in rendering */
    private PDFFontProvider fontProvider;

    /** Visualization factory (singleton) */
    private final VisualizationFactory factory = VisualizationFactory.getInstance();

    public static void main(String[] args) {
        DirToPDF test = new DirToPDF();
        test.run(args);
    }

    private void run(String[] args) {
        input = new File(args[0]);

        // The second argument is resolved against the input directory, so the PDF is written
        // inside the tree being scanned.
        String outPath = new File(args[0], args[1]).getAbsolutePath();
        List files = getFiles(input);

        bookmarks = new HashMap();

        pdflib pdf;

        try
        {
            pdf = new pdflib();

            pdf = new pdflib();

            // The font provider must exist before any page is written, since writeException and
            // the processor both ask it for handles.
            fontProvider = new ATFontProvider(pdf);

            pdf.set_parameter("license", "YOUR-PDFLIB-LICENSE-KEY");

            // open_file returns -1 on failure; converting it to an exception skips every page and
            // goes straight to the outer handler.
            if (pdf.open_file(outPath) == -1) {
                throw new IOException("Cannot start up PDF");
            }

            pdf.set_info("Creator", "Vizml");
            pdf.set_info("Author", "SPSS visualization");
            pdf.set_info("Title", "Visualization");

            pdf.set_parameter("warning", "false");
            pdf.set_parameter("fontwarning", "false");
            pdf.set_parameter("imagewarning", "false");
            pdf.set_parameter("usercoordinates", "true");

            // set the border color to red
            pdf.set_border_color(1 /* red */, 0 /* green */, 0 /* blue */);

            // process the files found
            for (Iterator iter = files.iterator(); iter.hasNext();) {
                File element = (File) iter.next();
                // A failure in one file is reported and the loop continues, so one bad
                // specification does not stop the whole PDF.
                try
                {
                    processFile(element, pdf);
                } catch (Exception e) {
                    System.out.println("Failed for " + element.getName());
                    e.printStackTrace();
                }
            }

            // The document is finalised only if the loop finishes; an exception from the setup
            // steps above skips it.
            pdf.close();


        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private int mark(File node, pdflib pdf) throws IOException, PDFlibException {
        // Recursion stops at the input directory or the filesystem root, returning 0 so top-level
        // entries are added with no parent bookmark.
        if(node == null || node.getCanonicalPath().equals(input.getCanonicalPath())) {
            return 0;
        }
        // Bookmarks are cached by canonical path so each directory appears once even when many
        // files share it.
        Integer prevMark = (Integer) bookmarks.get(node.getCanonicalPath());
        if(prevMark != null)
            return prevMark.intValue();

        int parentID = mark(node.getParentFile(), pdf);
        // The last argument is 1 only for top-level bookmarks, so only those start open while
        // deeper levels stay collapsed.
        int mark = pdf.add_bookmark(node.getName(), parentID, parentID == 0 ? 1 : 0);
        bookmarks.put(node.getCanonicalPath(), new Integer(mark));
        return mark;
    }

    /**
     * get the files to use
     * @param root
     * @return
     */
    private List getFiles(File root) {
        File start = null;
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File file, String name) {
                return name.endsWith(".xml");
            }
        };

        RecursiveFileIterator iter = new RecursiveFileIterator(root, filter);

        List list = new LinkedList();
        while (iter.hasNext()) {
            File f = iter.next();
            list.add(f);
            if(f.getName().equalsIgnoreCase("start.xml"))
                start = f;
        }

        // When a start.xml exists, files follow the drill-down chain from it; otherwise they stay
        // in iteration order.
        return start != null ? orderByDrillDown(list, start) : list;
    }

    private List orderByDrillDown(List files, File currentFile) {
        List retval = new LinkedList();
        // Each step removes the current file from the pool, so a chain that points back to an
        // earlier file cannot loop.
        while(files.size() > 0 && currentFile != null) {
            retval.add(currentFile);
            files.remove(currentFile);
            try {
                VisualizationSpecification spec = new VisualizationSpecification(new FileReader(currentFile));
                DrillDownSpecification[] dd = spec.findDescendantsOfType(DrillDownSpecification.class);
                // Cleared before the search, so a specification with no matching "next" drill-down
                // ends the chain; if several match, the last one wins.
                currentFile = null;
                for(int i = 0; i < dd.length; i++) {
                    DrillDownSpecification ddSpec = dd[i];
                    if(ddSpec.getId().toLowerCase(Locale.US).indexOf("next") >= 0 && ddSpec.getURLBase() != null) {
                        File nextCandidate = match(ddSpec.getURLBase(), files);
                        if(nextCandidate != null)
                            currentFile = nextCandidate;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                currentFile = null;
            }
        }
        // Files not reached by the chain are appended in their remaining order, so no file is
        // dropped.
        retval.addAll(files);
        return retval;
    }

    private File match(String base, List files) {
        base = base.toLowerCase(Locale.US);
        for (Iterator iter = files.iterator(); iter.hasNext();) {
            File element = (File) iter.next();
            // Match is a case-insensitive suffix test on the file name, so "b.xml" matches both
            // "b.xml" and "ab.xml"; the first one in list order is taken.
            if(element.getName().toLowerCase(Locale.US).endsWith(base))
                return element;
        }
        return null;
    }

    /**
     * write the image for the file
     * @param f the file to convert
     * @param pdf
     */
    private void processFile(File f, pdflib pdf) {
        System.out.println("\n" + f.getAbsolutePath());

        // string version of XML file
        String desc = null;

        Visualization vis = null;

        try {
            PDFProcessor proc = null;

            try {
                // according to specification
                VisualizationSpecification spec = new VisualizationSpecification(new FileReader(f));
                vis = factory.makeVisualization(spec);

                vis.setOutputSize(size.width, size.height);

                // set up PDF processor
                proc = new PDFProcessor(pdf, fontProvider);

            } catch (Exception e) {
                e.printStackTrace();
                // A specification that cannot be built still gets its own 500x500 page holding the
                // error text, so the page count matches the file count.
                pdf.begin_page(500, 500);
                writeException(e, pdf, 500);
                pdf.end_page();
                return;
            }

            // Page is 30 wider and 20 taller than the drawing area; the 10,10 translate below puts
            // the visualization inside that margin.
            pdf.begin_page(30 + size.width, 20 + size.height);
            try {
                pdf.translate(10F, 10F);

                // set the bookmark for this viz
                mark(f, pdf);

                // run the processor on the object
                vis.runProcessor(proc);

                // attach the source to the pdf file
                if (desc != null) {
                    pdf.create_pvf(f.getAbsolutePath(), desc.getBytes(), "");

                    pdf.attach_file(size.width + 10, size.height - 15, size.width + 30,
                        size.height + 5, f.getAbsolutePath(), "XML", "Vis", "text/xml",
                        "paperclip");

                }
            } catch (Exception e2) {
                e2.printStackTrace();
                pdf.restore();
                writeException(e2, pdf, size.height);
            }
            finally {
                // The page is always closed, so a rendering failure cannot leave it open for the
                // next file.
                pdf.end_page();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * write the exception to the pdf
     * @param e
     * @param pdf
     * @param height
     */
    private void writeException(Exception e, pdflib pdf, float height) {
        try {
            // Bold Helvetica for the exception line, then regular for the stack frames, which
            // continue_text places on the following lines.
            pdf.setfont(fontProvider.getFontHandle("Helvetica", true, false), 10);
            pdf.set_text_pos(5, height - 20);
            pdf.show(e.toString());
            pdf.setfont(fontProvider.getFontHandle("Helvetica", false, false), 10);
            StackTraceElement[] stack = e.getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                pdf.continue_text(stack[i].toString());
            }
        } catch (PDFlibException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * This inner class is a slightly soft font provider which maps
     * font families to similar ones if the requested family is not
     * present in the current environment. For example, "Arial" is
     * translated to "Helvetica".
     *
     */
    private class ATFontProvider implements PDFFontProvider {

        private final pdflib pdf;

        /**
         * Constructor
         * @param pdf
         */
        public ATFontProvider(final pdflib pdf) {
            this.pdf = pdf;
        }

        /**
         * Attempts to find the font according to the specified name, weight, and style,
         * extended with translation as needed.
         *
         * @param name
         * @param bold
         * @param italic
         * @return
         */
        public int getFontHandle(String name, boolean bold, boolean italic) {

            // if the font is wingdings, treat specially
            if (name.equalsIgnoreCase("Wingdings")) {
                // Wingdings is never loaded; callers receive -1, the same value used for "no
                // font".
                return -1;
            }
            String fullName = name;

            // adjust name according to style/weight
            if (bold && italic) {
                fullName += "-BoldItalic";
            } else if (bold) {
                fullName += "-Bold";
            } else if (italic) {
                fullName += "-Italic";
            }

            try {
                // A -1 result or a PDFlib exception both fall through to translate for a similar
                // family.
                int id = pdf.load_font(fullName, "winansi", "");
                if (id != -1) {
                    return id;
                }
                return translate(name, bold, italic);
            } catch (PDFlibException e) {
                return translate(name, bold, italic);
            }
        }

        /**
         * Attempts to find the font by translating to a similar one in case the
         * specified font is not present.  This is a stop-gap measure to ensure
         * we have something even if it is does not specifically match the font
         * requested.
         *
         * @param name
         * @param bold
         * @param italic
         * @return
         */
        private int translate(String name, boolean bold, boolean italic) {

            // Each branch maps to a shorter or more standard name, and the last one clears the
            // style, so the chain of recursive calls always ends; for example "Arial Black" goes
            // to bold "Arial", then to bold "Helvetica".
            if (name.equals("Arial Black")) {
                return getFontHandle("Arial", true, italic);

            } else if (name.equals("Arial")) {
                return getFontHandle("Helvetica", bold, italic);

            } else if (!name.equals("Times") && name.startsWith("Times")) {
                return getFontHandle("Times", bold, italic);

            } else if (!name.equals("Courier") && name.startsWith("Courier")) {
                return getFontHandle("Courier", bold, italic);

            } else if (bold || italic) {
                // try removing style info
                return getFontHandle(name, false, false);

            } else {
                // we have nothing
                return -1;
            }
        }
    }
}
