package com.qualara.tree.treemodel;

import com.qualara.tree.treemodel.exceptions.TreeModelException;
import com.qualara.tree.treemodel.parser.PMMLTreeModelReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

import org.xml.sax.EntityResolver;

/**
 * Creates tree models from PMML.
 */
public abstract class ATreeModelFactory {

    /**
     * Reads the tree model of a PMML document, plain or zlib-compressed.
     *
     * @param inputStream the PMML document
     * @param modelIndex the index of the TreeModel element in the document (0 for the first)
     * @param resolver resolves external entities of the document; null resolves none
     * @param locale the locale of error messages
     * @return the tree model
     * @throws TreeModelException when the document holds no valid tree model
     */
    public static ITreeModel createTreeModel(InputStream inputStream, int modelIndex,
                                             EntityResolver resolver, Locale locale) {
        if (inputStream == null) {
            throw new TreeModelException("ERR_INVALID_INPUT_TO_METHOD", new Object[] {"createTreeModel"}, locale);
        }
        // A BufferedInputStream supports mark and reset, so the first byte can be looked at and
        // then given back to the reader.
        InputStream in = new BufferedInputStream(inputStream);
        try {
            // a zlib stream starts with 0x78
            in.mark(1);
            // An empty stream reads -1 and is passed on as plain.
            int first = in.read();
            in.reset();
            // Only this one byte decides. Any stream that starts with it is read as compressed.
            if (first == 0x78) {
                in = new InflaterInputStream(in);
            }
        } catch (IOException e) {
            throw new TreeModelException("ERR_INVALID_INPUT_FILE", null, locale, e);
        }
        return new PMMLTreeModelReader(locale).read(in, modelIndex, resolver);
    }
}
