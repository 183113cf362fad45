/*
 * Builds tree models from PMML held in strings through ATreeModelFactory.createTreeModel. It
 * checks what the factory derives: node numbering, record counts, the dominant category and its
 * percentage, and the message for a mining schema with no predicted field.
 */
package com.qualara.tree.treemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.qualara.tree.treemodel.exceptions.TreeModelException;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.junit.Test;

/**
 * Reading tree models from PMML.
 */
public class ATreeModelFactoryTest {

    private static ITreeModel read(String pmml) {
        return ATreeModelFactory.createTreeModel(new ByteArrayInputStream(pmml.getBytes()), 0, null, Locale.ENGLISH);
    }

    @Test
    public void nodesWithoutIdsAreNumberedAndPredictTheirLargestCategory() {
        ITreeModel model = read("<PMML><DataDictionary>"
            + "<DataField name='x' optype='continuous' dataType='double'/>"
            + "<DataField name='y' optype='categorical' dataType='string'><Value value='a'/><Value value='b'/></DataField>"
            + "</DataDictionary><TreeModel><MiningSchema><MiningField name='x'/><MiningField name='y' usageType='predicted'/>"
            + "</MiningSchema><Node><True/><ScoreDistribution value='a' recordCount='3'/><ScoreDistribution value='b' recordCount='1'/>"
            + "<Node><SimplePredicate field='x' operator='lessThan' value='1'/><ScoreDistribution value='b' recordCount='1'/></Node>"
            + "</Node></TreeModel></PMML>");
        // The root's count of 4 is the sum of its ScoreDistribution records, 3 for a plus 1 for b.
        assertEquals(4.0, model.getRoot().getRecordCount(), 0);
        assertEquals("a", model.getRoot().getDominantCategory());
        // 3 of the 4 records are a, which gives 75 percent, compared within 1e-9.
        assertEquals(75.0, model.getRoot().getClsInfo().getCategoryPercent("a").doubleValue(), 1e-9);
        // Neither node has an id attribute, yet the child can be fetched as id 1, and its only
        // category, b, is its prediction.
        assertEquals("b", model.getTreeNode(1).getPredicted());
    }

    @Test
    public void modelWithoutTargetIsRejectedWithItsMessage() {
        try {
            // No MiningField has usageType predicted, so reading fails with exactly this message.
            read("<PMML><DataDictionary><DataField name='x' optype='continuous'/></DataDictionary>"
                 + "<TreeModel><MiningSchema><MiningField name='x'/></MiningSchema><Node/></TreeModel></PMML>");
            fail();
        } catch (TreeModelException e) {
            assertEquals("Predicted variable not found in Mining Schema.", e.getMessage());
        }
    }
}
