/*
 * Loads a PMML tree from the classpath into a TreeEditor on the Swing event thread and checks its
 * rendered nodes. It then exports the rules for node 3 twice: as SQL through ExportRulesDlg, and
 * in generic syntax through RuleGenerator. Each test is skipped without a display, and a finally
 * block closes the editor and disposes its window.
 */
package com.qualara.treemodeleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tree editor window (needs a display; runs under Xvfb).
 */
public class TreeEditorTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The resource must be on the test classpath, and the stream is closed even if reading fails.
     */
    static byte[] readTree() throws Exception {
        InputStream in = TreeEditorTest.class.getResourceAsStream("/com/qualara/treemodeleditor/credit_tree.xml");
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void opensTreeShowsItsNodesAndExportsSqlRules() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final byte[] pmml = readTree();
        // A one-element array lets the anonymous Runnable on the event thread hand the editor back
        // to the test thread.
        final TreeEditor[] editor = new TreeEditor[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor[0] = new TreeEditor();
                // The editor is created and rendered on the event thread, as Swing requires.
                editor[0].renderPMMLToScreen(0, 0, 800, 600, pmml, null);
            }
        });
        // the window is shown by a task the editor queues
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        try {
            assertTrue(editor[0].getFrame().isVisible());
            // The tree resource yields five node ids, and node 0 starts as the active node.
            assertEquals(5, editor[0].getModelRenderer().getCoordinateMap().getNodeIds().length);
            assertEquals(0, editor[0].getModelRenderer().getTreeStateInfo().getActiveNode());

            final File rules = new File(mFolder.getRoot(), "rules");
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Exports the rules for node 3 only, with SQL format and select-cases
                    // statements set as defaults.
                    ExportRulesDlg dialog = new ExportRulesDlg(editor[0], editor[0].getFrame(), new int[] {3});
                    dialog.setDefaults(ExportRulesDlg.SQL_FORMAT, ExportRulesDlg.SELECT_CASES, false);
                    ((JTextField) find(dialog.getContentPane(), JTextField.class, null)).setText(rules.getPath());
                    ((JButton) find(dialog.getContentPane(), JButton.class, "OK")).doClick();
                }
            });
            // The dialog appends .sql to the path typed into its text field.
            String text = new String(Files.readAllBytes(new File(rules.getPath() + ".sql").toPath()), "UTF-8");
            // Node 3's conditions, joined by AND, under SELECT * with a table placeholder and a
            // closing semicolon.
            assertEquals("/* Node 3 */\nSELECT * FROM <TABLE>\n"
                         + "WHERE (income <= 30000) AND (region IN ('N', 'S'));\n", text);
        } finally {
            // Closing on the event thread inside finally keeps a failed assertion from leaving the
            // window open.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    editor[0].close();
                    editor[0].getFrame().dispose();
                }
            });
        }
    }

    @Test
    public void genericSyntaxCarriesTheNodeRules() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        final byte[] pmml = readTree();
        final TreeEditor[] editor = new TreeEditor[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor[0] = new TreeEditor();
                editor[0].renderPMMLToScreen(0, 0, 800, 600, pmml, null);
            }
        });
        try {
            // Generates the same node's rule directly, without going through the dialog.
            RuleGenerator generator = new RuleGenerator(editor[0]);
            // Generic syntax differs from the SQL export: it writes SELECT ALL instead of SELECT *
            // and has no closing semicolon.
            assertEquals("/* Node 3 */\nSELECT ALL FROM <TABLE>\nWHERE (income <= 30000) AND (region IN ('N', 'S'))\n",
                         generator.generateSelectionSyntax(new int[] {3}, RuleGenerator.GENERIC_SYNTAX, "Node 3", false, false));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    editor[0].close();
                    editor[0].getFrame().dispose();
                }
            });
        }
    }

    /**
     * Searches the component tree depth first. A non-null text is compared with the child's text
     * after a cast to JButton, so text may be given only when type is JButton.
     */
    private static Component find(Container container, Class type, String text) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])
                && (text == null || text.equals(((JButton) children[i]).getText()))) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
