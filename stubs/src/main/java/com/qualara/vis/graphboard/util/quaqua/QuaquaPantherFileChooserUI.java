/*
 * Stand-in for the QuaquaPantherFileChooserUI of the Quaqua Mac look and feel, which Maven
 * Central does not serve. It is the Metal file chooser of the JDK with the one member the
 * designer's Mac chooser calls that Metal lacks; it does not draw the Mac column browser.
 */
package com.qualara.vis.graphboard.util.quaqua;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.MetalFileChooserUI;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * File chooser UI delegate of the Mac file chooser.
 */
public class QuaquaPantherFileChooserUI extends MetalFileChooserUI {

    public QuaquaPantherFileChooserUI(JFileChooser fileChooser) {
        super(fileChooser);
    }

    /**
     * @return a listener that selects the file of the tree node selected in a folder browser
     */
    protected TreeSelectionListener createBrowserSelectionListener(final JFileChooser fc) {
        return new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                if (e.getPath() == null) {
                    return;
                }
                Object node = e.getPath().getLastPathComponent();
                if (node instanceof DefaultMutableTreeNode) {
                    node = ((DefaultMutableTreeNode) node).getUserObject();
                }
                if (node instanceof File) {
                    fc.setSelectedFile((File) node);
                }
            }
        };
    }
}
