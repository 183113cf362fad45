package com.qualara.vis.modelviewer.pmml;

/**
 * Root of the interfaces that hold the element, attribute and table names read from PMML, one for
 * each kind of model (cluster, nearest neighbour, Bayesian network, nonparametric tests). Names
 * are matched exactly and case-sensitively.
 */
public interface PMMLTags {
}
