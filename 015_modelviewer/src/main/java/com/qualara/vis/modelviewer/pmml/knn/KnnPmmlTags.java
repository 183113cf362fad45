/*
 * String names for the elements, attributes and SimpleTable names that nearest-neighbor PMML
 * parsing reads, added to the shared tags inherited from PMMLTags.
 */
package com.qualara.vis.modelviewer.pmml.knn;

import com.qualara.vis.modelviewer.pmml.PMMLTags;

public interface KnnPmmlTags extends PMMLTags {
    String XML_ATT_WEIGHT = "weight";
    String FEATURESELECTIONFIELD = "Field";
    String KNN_ATT_RESPONSE = "response";
    
    String NAME_ATTRIBUTE = "name";
    String METADATA = "Metadata";
    
    String NEARESTNEIGHBORMODEL = "NearestNeighborModel";
    String NEARESTNEIGHBORMODELS = "NearestNeighborModels"; 
    String SIMPLETABLE = "SimpleTable";
    String COLUMNNAMES = "ColumnNames";
    String ROW = "Row";
    
    /**
     * Values of a SimpleTable's name attribute. KnnElementHandler matches originalData,
     * AnalysisOptions, neighborsDistances, confusionMatrix and errorSummary, and stores tables
     * with any other name in its generic table map.
     */
    String SIMPLETABLE_ORIGINALDATA = "originalData";
    String SIMPLETABLE_KSELECTION = "KSelection";
    String SIMPLETABLE_ANALYSISOPTIONS = "AnalysisOptions";
    String SIMPLETABLE_FEATURESELECTION = "FeatureSelection";
    String SIMPLETABLE_FEATUREKSELECTION = "FeatureKSelection";
    String SIMPLETABLE_ERRORSUMMARY = "errorSummary";
    String SIMPLETABLE_CONFUSIONMATRIX = "confusionMatrix";
    String SIMPLETABLE_NEIGHBORSDISTANCES = "neighborsDistances";
    String SIMPLETABLE_PREDICTIONPROBABILITY = "predictionProbability";

    String COMPLEXTABLE = "ComplexTable";
    String COMPLEXTABLE_MODEL_QUALITY = "modelQuality";

}
