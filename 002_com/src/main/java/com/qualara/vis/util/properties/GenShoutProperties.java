/*
 * Reads a properties bundle from the classpath and writes a copy with every value in upper case.
 * The package name and bundle name come from the first two command-line arguments. The copy is
 * named "<bundle>_en_US_shout.properties" and goes in the same package directory. main resolves
 * both paths and opens the streams, then writeShoutProperty loads the entries, converts them and
 * stores the result.
 */
package com.qualara.vis.util.properties;

import com.qualara.vis.util.Copyright;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * convert a group of properties to ALL CAPS
 */
@Copyright("\r\n\r\n" +
		"Licensed Materials - Property of IBM\r\n\r\n" +
		"IBM SPSS Products: Visualization Platform\r\n\r\n" +
		"(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class GenShoutProperties {
    private static final String SHOUT_SUFFIX = "_en_US_shout";

    public static void main(String[] args) {
        if (null == args || args.length < 2) {
            throw new IllegalArgumentException("Two arguments are required: package and bundle name.");
        }

        String packageName = args[0];
        String bundleName = args[1];
        // Dots become slashes, and the leading slash makes the lookup start at the classpath root;
        // for example "a.b" becomes "/a/b".
        String packageRelPath = "/" + packageName.replace(".", "/");            //$NON-NLS-1$     //$NON-NLS-2$

        String resFile = packageRelPath + "/" + bundleName + ".properties";        //$NON-NLS-1$        //$NON-NLS-2$
        InputStream props = GenShoutProperties.class.getResourceAsStream(resFile);
        if (null == props) {
            throw new IllegalArgumentException("Can not find resource file: " + resFile);
        }

        // The output location is the path part of the package's resource URL, so the new file sits
        // beside the bundle that was read.
        String absPath = GenShoutProperties.class.getResource(packageRelPath).getPath();
        String shoutPropertyPath = absPath + "/" + bundleName + SHOUT_SUFFIX + ".properties";        //$NON-NLS-1$        //$NON-NLS-2$
        try {
            writeShoutProperty(props, new FileOutputStream(shoutPropertyPath));
        } catch (IOException e) {
            throw new IllegalStateException("Can not write '" + bundleName + SHOUT_SUFFIX + ".properties' to the dest directory: " + shoutPropertyPath);        //$NON-NLS-1$        //$NON-NLS-2$
        }
    }

    private static void writeShoutProperty(InputStream props, FileOutputStream shoutStream) throws IOException {
        Properties propSet = new Properties();
        propSet.load(props);

        Properties shoutProp = new Properties();
        // Only values are converted; each key is copied unchanged.
        for (Object key : propSet.keySet()) {
            String valStr = propSet.getProperty((String) key);
            // toUpperCase with no argument uses the JVM's default locale.
            shoutProp.setProperty((String) key, valStr.toUpperCase());
        }
        // A null comment means store writes only its usual timestamp header line before the
        // entries.
        shoutProp.store(shoutStream, null);
    }
}
