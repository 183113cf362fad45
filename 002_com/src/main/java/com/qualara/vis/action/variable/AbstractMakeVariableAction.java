/*
 * Wraps an AbstractVariableSpecificationAction and forwards every targeting getter and setter to
 * it, so all target state lives in the wrapped action. Each modify method first calls the
 * subclass's setVariable and then hands the same arguments to the wrapped action. Because of this
 * order, the variable is already in the specification when the wrapped action runs.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.AbstractVariableSpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * This abstract action is a decorator for another action, and this action just
 * assures an appropriate variable exists for the base action, with said variable
 * being placed in an appropriate location with respect to the specification.
 */
abstract class AbstractMakeVariableAction extends SpecificationAction {
    /**
     * The wrapped action. It holds the element index, graph index and target spec that the
     * forwarding methods below read and write.
     */
    protected final AbstractVariableSpecificationAction base;

    protected AbstractMakeVariableAction(AbstractVariableSpecificationAction base) {
        // The wrapped action's target type is passed to the superclass. getTargetType also
        // forwards, so both places report the same value.
        super(base.getTargetType());
        this.base = base;
    }

    @Override
    public Integer getElementIndex() {
        return base.getElementIndex();
    }

    @Override
    public Integer getGraphIndex() {
        return base.getGraphIndex();
    }

    @Override
    public AbstractSpecification getTargetSpec() {
        return base.getTargetSpec();
    }

    @Override
    public void setTargetSpec(Specification targetSpec) {
        base.setTargetSpec(targetSpec);
    }

    @Override
    public ActionTargetType getTargetType() {
        return base.getTargetType();
    }

    @Override
    public void setTargetElementIndex(int elementIndex) {
        base.setTargetElementIndex(elementIndex);
    }

    @Override
    public void setTargetGraphIndex(int graphIndex) {
        base.setTargetGraphIndex(graphIndex);
    }

    @Override
    public void clearTargets() {
        base.clearTargets();
    }

    @Override
    public Specification modifyElement(ElementSpecification element,
            GraphSpecification graph, VisualizationSpecification spec)
            throws VisualizationException {
        // Only this path passes the element, so setVariable can place the variable relative to it.
        // If setVariable throws, the wrapped action never runs.
        setVariable(spec, element);
        return base.modifyElement(element, graph, spec);
    }

    @Override
    public Specification modifyGraph(GraphSpecification graph,
            VisualizationSpecification spec) throws VisualizationException {
        // The graph, target and whole paths pass null as the element, so setVariable must accept a
        // null element.
        setVariable(spec, null);
        return base.modifyGraph(graph, spec);
    }

    @Override
    public Specification modifyTarget(AbstractSpecification target,
            VisualizationSpecification spec) throws VisualizationException {
        setVariable(spec, null);
        return base.modifyTarget(target, spec);
    }

    @Override
    public Specification modifyWhole(VisualizationSpecification target)
            throws VisualizationException {
        setVariable(target, null);
        return base.modifyWhole(target);
    }

    @Override
    protected Specification attemptModificationOnTargetSpecification(
            VisualizationSpecification spec) throws VisualizationException {
        // This goes through this class's modifyTarget, not the wrapped action's, so setVariable
        // still runs first. The target spec is read from the wrapped action.
        return modifyTarget(getTargetSpec(), spec);
    }

    /**
     * Subclasses add or find the needed variable in spec here. The element is null on every path
     * except modifyElement.
     */
    protected abstract void setVariable(VisualizationSpecification spec,
            ElementSpecification element) throws VisualizationException;
}
