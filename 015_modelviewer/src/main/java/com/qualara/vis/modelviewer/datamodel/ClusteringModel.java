package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.modelviewer.ModelViewerSerializable;
import com.qualara.vis.modelviewer.datamodel.common.OutputField;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.exception.StateSerializeException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>This model contains a list to describe one results of clustering.</p>
 * <p>The attributes are stated below.</p>
 * <table summary="Attributes for the ClusteringModel Element">
 *      <tr><th>Attributes for the ClusteringModel</th><th></th></tr>
 *      <tr><td>modelName</td><td>specifies the clustering model's name</td></tr>
 *      <tr><td>functionName</td><td>specifies the function of the model</td></tr>
 *      <tr><td>algorithmName</td><td>specifies the name of the algorithm used to build the model</td></tr>
 *      <tr><td>modelClass</td><td>specifies the scheme of the clustering model.The value must be one of the following check box enumerations below</td></tr>
 *      <tr><th></th><th></th></tr>
 *      <tr><th>modelClass_enum</th><th></th></tr>
 *      <tr><td>centerBased</td><td></td></tr>
 *      <tr><td>distributionBased</td><td></td></tr>
 *      <tr><td>Kohonen</td><td></td></tr>
 *      <tr><td>numberOfClusters</td><td>specifies the number of possible cluster categories</td></tr>
 * </table>
 * <p>The children are stated below.</p>
 * <table summary="Child list for the ClusteringModel Element">
 *      <tr><th>Child List for the ClusteringModel</th><th></th></tr>
 *      <tr><td>MiningSchema</td><td></td></tr>
 *      <tr><td>Cluster</td><td></td></tr>
 *      <tr><td>ClusteringField</td><td></td></tr>
 *      <tr><td>MissingValueWeights</td><td></td></tr>
 *      <tr><td>ModelStats</td><td></td></tr>
 *      <tr><td>ComparisonMeasure</td><td></td></tr>
 *      <tr><td>Targets</td><td></td></tr>
 *      <tr><td>LocalTransformations</td><td></td></tr>
 *      <tr><td>ModelVerification</td><td></td></tr>
 * </table>
 */
public class ClusteringModel implements ModelViewerSerializable
{
    /**
     * This enumeration represents other attributes within a ClusteringModel node.<br>
     * 
     */
    @SuppressWarnings("unused")
    private enum ClusteringModelAttribute
    {
		/**
	     * This attribute specifies the algorithmName of the clustering model.
	     */
        algorithmName,

        /**
         * This attribute specifies the functionName of the clutering model, which must be clustering.
         */
        functionName,
        /**
         * This attribute is used to specify the model class of the clutering element. It has tree possible values: centerBased, distributionBased and Kohonen.
         */
        modelClass,

        /**
         * This attribute specifies the model name of the clutering element.
         */
        modelName,

        /**
         * This attribute specifies the number of basic clusters for a distribution-based model.
         */
        numberOfClusters;
    }

    /**
     * This attribute specifies the algorithmName of the clustering model.
     */
    private String algorithmName;

    /**
     * This attribute specifies the functionName of the clutering model, which must be clustering.
     */
    private String functionName;

    /**
     * This attribute is used to specify the model class of the clutering element. It has tree possible values: centerBased, distributionBased and Kohonen.
     */
    private String modelClass;

    /**
     * This attribute specifies the model name of the clutering element.
     */
    private String modelName;

    /**
     * <p> This list records all the possible kinds of clustering. </p>
     */
    private ArrayList<Cluster> clusters = new ArrayList<Cluster>();

    /**
     * <p> This list records the custom specified output fields for the clustering model.</p>
     */
    private ArrayList<OutputField> outputs = new ArrayList<OutputField>();

    /**
     * @return the algorithmName
     */
    public String getAlgorithmName()
    {
        return algorithmName;
    }

    /**
     * @param algorithmName the algorithmName to set
     */
    public void setAlgorithmName(String algorithmName)
    {
        this.algorithmName = algorithmName;
    }

    /**
     * @return the functionName
     */
    public String getFunctionName()
    {
        return functionName;
    }

    /**
     * @param functionName the functionName to set
     */
    public void setFunctionName(String functionName)
    {
        this.functionName = functionName;
    }

    /**
     * @return the modelClass
     */
    public String getModelClass()
    {
        return modelClass;
    }

    /**
     * @param modelClass the modelClass to set
     */
    public void setModelClass(String modelClass)
    {
        this.modelClass = modelClass;
    }

    /**
     * @return the modelName
     */
    public String getModelName()
    {
        return modelName;
    }

    /**
     * @param modelName the modelName to set
     */
    public void setModelName(String modelName)
    {
        this.modelName = modelName;
    }

    /**
     * @return the numberOfClusters
     */
    public int getNumberOfClusters()
    {
        // This is the count of parsed clusters, not a stored attribute, so it stays 0 until
        // clusters are added.
        return clusters.size();
    }

    /**
     * @return the each single cluster
     */
    public ArrayList<Cluster> getClusters()
    {
        return clusters;
    }

    /**
     * Returns the first cluster with this name, or null if none matches. A null name throws
     * NullPointerException.
     */
    public Cluster getCluster(String clusterName)
    {
        Cluster clusterToReturn = null;
        for (Cluster cluster : clusters)
        {
            if (clusterName.equals(cluster.getClusterName()))
            {
                clusterToReturn = cluster;
                break;
            }
        }
        return clusterToReturn;
    }

    /**
     * set clusters parsed from pmml
     * 
     * @param clusters the clusters to set
     */
    public void setClusters(ArrayList<Cluster> clusters)
    {
        this.clusters = clusters;
    }

    /**
     * from pmml part
     * 
     * @param cluster
     */
    public void addCluster(Cluster cluster)
    {
        this.clusters.add(cluster);
    }

    public void setOutputField(ArrayList<OutputField> field)
    {
        this.outputs = field;
    }

    public void addOutputField(OutputField field)
    {
        this.outputs.add(field);
    }

    public ArrayList<OutputField> getOutputFields()
    {
        return outputs;
    }

    /**
     * Compares features by identity, which works here because they are enum constants. Returns a
     * new list, empty when nothing matches.
     */
    public ArrayList<OutputField> getOutputField(OutputField.ResultFeature featureToGet)
    {
        ArrayList<OutputField> result = new ArrayList<OutputField>();
        for (OutputField aField : outputs)
        {
            if (featureToGet == aField.getFeature())
            {
                result.add(aField);
            }
        }
        return result;
    }

    /**
     * A plain int sum, which can overflow on very large case counts.
     */
    public int getTotalClusterSize()
    {
        int result = 0;
        for (Cluster aCluster : clusters)
        {
            result += aCluster.getSize();
        }
        return result;
    }

    public boolean isClusterCustomDefined()
    {
        boolean result = false;
        if (this.clusters != null && this.clusters.size() > 0)
        {
            for (Cluster cluster : this.clusters)
            {
                if (cluster.isCustomDefined())
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Resets the labels and descriptions of the clusters, either clearing them or copying them from the given list.
     * 
     * @param resetFromClusters whether to copy from the given clusters instead of clearing
     * @param clusters the clusters to copy labels and descriptions from
     */
    public void reset(boolean resetFromClusters, List<Cluster> clusters)
    {
        if (this.clusters != null && this.clusters.size() > 0)
        {
            if (!resetFromClusters)
            {
                for (Cluster aCluster : this.clusters)
                {
                    aCluster.setLabel(null);
                    aCluster.setCustomDescription(null);
                }
            }
            else
            {
                // Copies by position, so the given list must be in the same order as this model's
                // clusters and at least as long, or get throws IndexOutOfBoundsException.
                for (int idx = 0; idx < this.clusters.size(); ++idx)
                {
                    Cluster aCluster = this.clusters.get(idx);
                    aCluster.setLabel(clusters.get(idx).getLabel());
                    aCluster.setCustomDescription(clusters.get(idx).getCustomDescription());
                }
            }
        }
    }

    /**
     * Reports each later duplicate, so a label used three times appears twice in the result. Blank
     * labels are never reported.
     */
    public List<String> getConflictLabels()
    {
        List<String> result = new ArrayList<String>();
        if (this.clusters != null)
        {
            for (int idx = 0; idx < clusters.size(); ++idx)
            {
                Cluster aCluster = clusters.get(idx);
                if (aCluster.getLabel() != null && !aCluster.getLabel().trim().equals(""))
                {
                    for (int innerIdx = idx + 1; innerIdx < clusters.size(); ++innerIdx)
                    {
                        Cluster bCluster = clusters.get(innerIdx);
                        if (aCluster.getLabel().equals(bCluster.getLabel()))
                        {
                            result.add(aCluster.getLabel());
                        }
                    }
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public void deserialize(ObjectInputStream ois) throws ModelViewerException
    {
        try
        {
            // Restored lists are applied only when their size matches the current clusters. A
            // mismatch is skipped silently, and the descriptions are then still read so the stream
            // stays aligned.
            ArrayList<String> labels = (ArrayList<String>)ois.readObject();
            if (labels.size() == this.clusters.size())
            {
                for (int idx = 0; idx < labels.size(); ++idx)
                {
                    clusters.get(idx).setLabel(labels.get(idx));
                }
            }
            ArrayList<String> descriptions = (ArrayList<String>)ois.readObject();
            if (descriptions.size() == this.clusters.size())
            {
                for (int idx = 0; idx < descriptions.size(); ++idx)
                {
                    clusters.get(idx).setCustomDescription(descriptions.get(idx));
                }
            }
        }
        catch (Exception e)
        {
            throw new StateSerializeException(e);
        }
    }

    /**
     * Writes labels and then descriptions as two lists in cluster order; deserialize must read
     * them in this same order.
     */
    public void serialize(ObjectOutputStream oos) throws ModelViewerException
    {
        try
        {
            ArrayList<String> labels = new ArrayList<String>();
            for (Cluster cluster : clusters)
            {
                labels.add(cluster.getLabel());
            }
            ArrayList<String> descriptions = new ArrayList<String>();
            for (Cluster cluster : clusters)
            {
                descriptions.add(cluster.getCustomDescription());
            }
            oos.writeObject(labels);
            oos.writeObject(descriptions);
        }
        catch (Exception e)
        {
            throw new StateSerializeException(e);
        }
    }

}
