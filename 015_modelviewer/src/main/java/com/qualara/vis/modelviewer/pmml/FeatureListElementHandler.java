package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.common.DataDictionary;
import com.qualara.vis.modelviewer.datamodel.common.MiningField;
import com.qualara.vis.modelviewer.exception.ModelViewerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Get the list of features considered in K-means clustering
 */
class FeatureListElementHandler
  extends ElementHandler
{

  /**
   * Construct new element handler.
   *
   * @param dataModel the datamodel being constructed
   */
  FeatureListElementHandler(DataModel dataModel) {
    super(dataModel);
  }

  /**
   * Populate the datamodel with the active and supplementary cluster features.
   */
  @Override
  public void process(Document pmmlDoc) throws ModelViewerException {

    // Any ClusteringModel element in the document marks the model as K-means.
    boolean isKmeans = pmmlDoc.getElementsByTagName("ClusteringModel").getLength() > 0;
    if ( !isKmeans ) {
      // return if not K-means
      return;
    }

    // get arraylist to hold features
    ArrayList<Feature> features = new ArrayList<Feature>();
    ArrayList<Feature> evalFeatures = new ArrayList<Feature>();

    // get data dictionary from doc
    DataDictionary dataDictionary = dataModel.getDataDictionary();

    // get mining fields
    Map miningSchema = dataModel.getMiningSchema();
    Iterator it = miningSchema.values().iterator();
    while ( it.hasNext() ) {
      MiningField field = (MiningField) it.next();
      // Fields with any other usage type are excluded from both lists.
      if ( field.getUsageType() == MiningField.FieldUsageType.active ) {
        Feature feature = createFeature(field, dataDictionary);
        features.add(feature);
      } else if ( field.getUsageType() == MiningField.FieldUsageType.supplementary ) {
        // save supplemental variables used for evaluation
        Feature feature = createFeature(field, dataDictionary);
        evalFeatures.add(feature);
      }
    }
    // Both lists are set even when empty, so K-means models always get non-null feature lists.
    dataModel.setClusterFeatureList(features);
    dataModel.setClusterEvalFeatureList(evalFeatures);

  }// end of process() method

}
