package com.qualara.vis.autovis.extractor;

/**
 * What a bundle holds, which decides the builder that shows it.
 */
public enum BundleType {
    /** a delimited data file, read as a source */
    DATA,
    /** a zip archive, shown as the tree of its entries */
    ZIP,
    /** an XML document, shown as the tree of its elements */
    XML,
    /** a folder, shown as the tree of its files */
    DIRECTORY,
    /** a text document, shown as a network of its words */
    TEXT,
    /** a picture, shown by its colors */
    IMAGE,
    /** any other file, shown byte by byte */
    RAW
}
