package com.qualara.treemodeleditor.res;

/**
 * Marks the classes that hold or read the editor's user interface resources (TreeEditorRes and
 * TreeResUtil); the resource keys are the strings of TreeMenuConstants and the suffixes that
 * TreeResUtil appends to them.
 */
public interface TreeResConstants {
}
