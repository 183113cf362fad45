/*
 * Loads a tree model from a packaged XML resource before each test and turns chosen nodes into
 * record-selection rules. The rules helper looks nodes up by id and builds rules with
 * TreeModelRulesBuilder under options that turn surrogates on or off. It then has a generator
 * render them as lines of bounded length. SQLRulesGenerator produces SQL conditions, and the other
 * generator produces command syntax.
 */
package com.qualara.tree.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.tree.treemodel.ATreeModelFactory;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.ITreeNode;

import java.io.InputStream;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that select the records of tree nodes, as SQL and as command syntax.
 */
public class TreeModelRulesTest {

    private ITreeModel mModel;

    @Before
    public void readModel() throws Exception {
        // The stream is closed in the finally block even when createTreeModel throws.
        InputStream in = getClass().getResourceAsStream("/com/qualara/treemodeleditor/credit_tree.xml");
        try {
            mModel = ATreeModelFactory.createTreeModel(in, 0, null, Locale.ENGLISH);
        } finally {
            in.close();
        }
    }

    /**
     * Each id gives one node, in the order given, and lineLength is the longest line the generator
     * may return.
     */
    private String[] rules(IConcreteRulesGenerator generator, boolean withSurrogates, int lineLength, int... ids) {
        ITreeNode[] nodes = new ITreeNode[ids.length];
        for (int i = 0; i < ids.length; i++) {
            nodes[i] = mModel.getTreeNode(ids[i]);
        }
        RulesExportOptions options = new RulesExportOptions();
        options.setWithSurrogates(withSurrogates);
        return generator.generateRules(TreeModelRulesBuilder.generateRules(mModel, mModel.getMetadata(), nodes, options),
                                       options, lineLength);
    }

    @Test
    public void surrogatesApplyWhenThePrimaryVariableIsMissing() {
        SQLRulesGenerator sql = new SQLRulesGenerator(mModel, mModel.getMetadata());
        assertArrayEquals(new String[] {"income > 30000"}, rules(sql, false, 4096, 2));
        assertArrayEquals(new String[] {"(income > 30000) OR ((income IS NULL) AND (age > 40))"},
                          rules(sql, true, 4096, 2));
        SPSSRulesGenerator syntax = new SPSSRulesGenerator(mModel, mModel.getMetadata());
        // Node 4's rule ANDs the conditions along its path, and ANY(region, "E") is the syntax
        // form of a category-set test.
        assertArrayEquals(new String[] {"(income <= 30000) AND (ANY(region, \"E\"))"}, rules(syntax, true, 4096, 4));
    }

    @Test
    public void severalNodesAreAlternativesWrappedAtSpaces() {
        // Nodes 3 and 2 appear in that order, joined by OR, and the 30-character limit forces the
        // rule onto several lines.
        String[] lines = rules(new SPSSRulesGenerator(mModel, mModel.getMetadata()), true, 30, 3, 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], lines[i].length() <= 30);
            // Rejoining the lines with single spaces reproduces the one-line rule, so every break
            // fell on a space.
            joined.append(i > 0 ? " " : "").append(lines[i]);
        }
        assertEquals("((income <= 30000) AND (ANY(region, \"N\", \"S\"))) OR "
                     + "((income > 30000) OR ((MISSING(income)) AND (age > 40)))", joined.toString());
    }
}
