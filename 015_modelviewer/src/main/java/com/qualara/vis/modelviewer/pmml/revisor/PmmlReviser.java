/*
 * Runs the usage-type revision and then the cluster text revision on one Document, each built
 * around the same DataModel. The two steps change different elements, so their order does not
 * affect the result.
 */
package com.qualara.vis.modelviewer.pmml.revisor;

import com.qualara.vis.modelviewer.datamodel.DataModel;

import org.w3c.dom.Document;

public class PmmlReviser {
    private final DataModel dataModel;

    public PmmlReviser(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    public void revisePMML(Document doc) {
        new AdpElementModify(dataModel).process(doc);
        new ClusterLabelDesElementModify(dataModel).process(doc);
    }
}
