package com.qualara.vis.specification;

import com.qualara.vis.Identifier;

/**
 * This defines the interface for a Specification.  A valid Specification
 * is an object which forms part of the directed acyclic graph (DAG).
 *
 */
public interface Specification extends Identifier
{
    /**
     * The parent of this object as registered on creation.
     *
     */
    public Specification getParent();
    
    /**
     * In the dag forest, does this node contain this node as a descendent.
     * @param candidateDescendentSpec a candidate descendent of this specification.
     * @return true if this node contains the candidate descendent as a descendent.
     */
    public boolean containsDescendent(Specification candidateDescendentSpec);
    
    /**
     * Are the two dags equivalent.
     */ 
    public boolean equivalent(Specification aSpecification);

    /**
     * Find the descendants of the specification of a particular type.
     * @return an array of descendants of a certain type.
     */
    public <T extends Specification> T[] findDescendantsOfType(Class<T> clazz);

    /**
     * Remove the child specification.
     */
    public boolean remove(final Specification spec);

    /**
     * The visualization specification at the root of this node's tree, or null.
     */
    public VisualizationSpecification getTop();

    /**
     * The specification with the id in this node's tree, or null.
     */
    public Specification getSpecification(String id);

    /**
     * The specifications in this node's tree that refer to the specification with the id.
     */
    public Specification[] getReferencesTo(String id);

    /**
     * Find the ancestor of this DAG node of a type.
     */
    <T extends Specification> T findAncestorOfType(Class<T> aClass);
}
