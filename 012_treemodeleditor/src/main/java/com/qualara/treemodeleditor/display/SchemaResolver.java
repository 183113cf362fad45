package com.qualara.treemodeleditor.display;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the display settings schema (treeview-1.0.xsd) to a local copy: the file given by the
 * schema path when it exists, else the copy shipped beside this class. Any other external entity
 * resolves to nothing, so reading display settings never goes to the network.
 */
public class SchemaResolver implements EntityResolver {

    static final String SCHEMA_NAME = "treeview-1.0.xsd";

    private final String mSchemaPath;

    /**
     * @param schemaPath the path (with file name) of the schema file, or null
     */
    public SchemaResolver(String schemaPath) {
        mSchemaPath = schemaPath;
    }

    public InputSource resolveEntity(String publicId, String systemId) {
        // Any system id ending in the schema name matches, relative or absolute.
        if (systemId != null && systemId.endsWith(SCHEMA_NAME)) {
            // A schema path that is not an existing file falls back to the shipped copy.
            if (mSchemaPath != null && new File(mSchemaPath).isFile()) {
                return new InputSource(new File(mSchemaPath).toURI().toString());
            }
            InputStream schema = SchemaResolver.class.getResourceAsStream(SCHEMA_NAME);
            if (schema != null) {
                InputSource source = new InputSource(schema);
                // Keeps the requested system id so relative references in the schema resolve
                // against it.
                source.setSystemId(systemId);
                return source;
            }
        }
        // An empty source rather than null, since null would make the parser fetch the system id
        // itself.
        InputSource empty = new InputSource(new StringReader(""));
        empty.setSystemId(systemId);
        return empty;
    }
}
