/*
 * Base for DOM revision steps: each subclass keeps the DataModel given at construction and
 * rewrites a Document in process.
 */
package com.qualara.vis.modelviewer.pmml.revisor;

import com.qualara.vis.modelviewer.datamodel.DataModel;

import org.w3c.dom.Document;

public abstract class ElementModify {
    protected final DataModel dataModel;

    protected ElementModify(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    public abstract void process(Document doc);
}
