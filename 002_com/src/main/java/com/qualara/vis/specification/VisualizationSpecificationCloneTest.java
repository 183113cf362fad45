/*
 * Checks that cloning a visualization keeps its tree intact, for every .xml file found recursively
 * under ../imagetests/core. Each file is read whole into a string, parsed into a
 * VisualizationSpecification and cloned, and both trees pass a referential integrity check before
 * they are walked in step. The walk compares child ids by position and checks each attribute of
 * the clone: one holding a specification must belong to the cloned visualization, and any other
 * must equal the original's value as a string. The current file name is kept in a field so that
 * failure messages can name it.
 */
package com.qualara.vis.specification;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.RecursiveFileIterator;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import junit.framework.TestCase;

public class VisualizationSpecificationCloneTest extends TestCase {

    /**
     * The filename from which we got the current data.  May be null. Only for error messages.
     */
    private String fileName;
    /** The number of files checked so far in this test.*/
    private int count;


    public void testCoreImageTests() throws IOException, VisualizationException  {
                // Files are picked only by the .xml suffix filter in getFileIterator, and the
                // relative path is resolved against the directory the test runs in.
                Iterator it = getFileIterator(new File("../imagetests/core"));
                while (it.hasNext()) {
                    File file = (File)it.next();
                    fileName = file.getName();
                    String testXml = getAsString(file);
                    VisualizationSpecification visSpec1 = new VisualizationSpecification(
                        new  StringReader(testXml));
                    checkClone(visSpec1);
                    count++;
                }
        }

       private void checkClone(VisualizationSpecification spec)  {
            // The original is checked first so its referenced specifications are attached and
            // resolved before cloning, and the clone is compared against a settled tree.
            spec.checkReferentialIntegrity();
            VisualizationSpecification clone = spec.clone();
            clone.checkReferentialIntegrity();
            checkClonedSpec(spec, clone, spec, clone);
        }

       /**
        * Recurses depth first, pairing children by index, so the clone must keep the original's
        * child ids in the same order at every level.
        */
       private void checkClonedSpec(AbstractSpecification spec, AbstractSpecification clone,
            VisualizationSpecification orig, VisualizationSpecification visClone ) {
             // Need to check some properties, but not parents as they won't match
            // e.g. in aesthetic, as there will be duplicates for several top level
            // specs, eg data variables.
            checkAttributes(clone, spec, visClone);
            Specification[] children = spec.getChildren();
            Specification[] cloneChildren = clone.getChildren();
            for (int i = 0; i < children.length; i++) {
                assertEquals(makeIdBlurb(),children[i].getId(),cloneChildren[i].getId());
                checkClonedSpec((AbstractSpecification)children[i],
                    (AbstractSpecification)cloneChildren[i], orig, visClone);
            }
        }

       /**
        * The first argument is the clone and the second the original. A cloned reference is a
        * different object, so it is checked by which visualization owns it rather than by
        * identity, and null attributes are skipped.
        */
       private void checkAttributes(AbstractSpecification specification, AbstractSpecification orig,
           VisualizationSpecification top) {
            Iterator iterator = specification.getAttributesStringified().keySet().iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                Attribute a = specification.getAttribute(name);
                if (a != null) {
                    if (a.isSpecification()) {
                        AbstractSpecification spec = (AbstractSpecification)a.asSpecification();
                        assertEquals(makeTopBlurb(),top, spec.getTop());
                    }  else {
                        assertEquals(makeValueBlurb(), a.asString(),orig.getAttributeAsString(name));
                    }
                 }
            }
        }

        private String makeIdBlurb() {
            return "File: " + fileName + " child specification ids  don't match";
        }

        private String makeTopBlurb() {
            return "File: " + fileName + " attribute top is incorrect";
        }

        private String makeValueBlurb() {
            return "File: " + fileName + " attribute doesn't match";
        }


        private static Iterator getFileIterator(File root) {
                return new RecursiveFileIterator(root, new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".xml");
                    }
                });
            }


        private String getAsString(File file) throws IOException {
                FileReader f = new FileReader(file);
                char[] cbuf = new char[2000];
                StringBuilder buffer = new StringBuilder();
                while (f.ready()) {
                    int n = f.read(cbuf);
                    // Only the n characters returned by this read are appended, so a short final
                    // chunk adds no stale characters from the buffer.
                    buffer.append(cbuf,0,n);
                }
                return buffer.toString();

            }






}
