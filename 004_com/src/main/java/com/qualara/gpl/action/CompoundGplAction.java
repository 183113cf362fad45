/*
 * Runs a compound action by turning each child action specification into its own action through
 * ActionFactory. The children run in array order against the same Specification, so each later
 * action sees the changes made by the earlier ones.
 */
package com.qualara.gpl.action;

import com.qualara.gpl.action.exception.GplActionException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.vis.specification.action.ActionSpecification;
import com.qualara.vis.specification.action.CompoundActionSpecification;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class CompoundGplAction implements GplAction {

    private final CompoundActionSpecification actionSpec;

    /**
     * Constructs a new <code>CompoundGplAction</code> object.
     * @param spec
     */
    public CompoundGplAction(CompoundActionSpecification spec) {
        this.actionSpec = spec;

    }

    /* (non-Javadoc)
     * @see com.qualara.gpl.action.GplAction#modify(com.qualara.gpl.syntax.statement.Specification)
     */
    public void modify(Specification spec) throws GplActionException {
        if (spec == null)
            throw new GplActionException("The specification to be modified was null");
        ActionSpecification[] actions = actionSpec.getActions();
        // A null or empty child list is a no-op, though the null check on the target still applies
        // first.
        if (actions == null || actions.length < 1)
            return; // nothing to be done
        for (int i = 0; i < actions.length; i++) {
            // An exception from any child stops the loop, and changes made by earlier children
            // stay in the specification.
            GplAction action = ActionFactory.createGplAction(actions[i]);
            action.modify(spec);

        }

    }

}
