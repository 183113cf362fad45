/*
 * Element names for clustering PMML, added to the shared PMML tags.
 */
package com.qualara.vis.modelviewer.pmml.cluster;

import com.qualara.vis.modelviewer.pmml.PMMLTags;

public interface ClusterPmmlTags extends PMMLTags {
    public final static String CLUSTER_MODEL = "ClusteringModel";
    public final static String CLUSTERING_MODEL_PROFILE = "ClusteringModelProfile";
}
