package com.qualara.vis.graphboard.actions.color;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;

/**
 * Sets the symbol style of the selected item. See {@link SetMainColorAction}.
 */

public class SetSymbolAction extends SetStyleAction
{
    /**
     * Symbol actions apply only to hit classes that report having a symbol.
     */
    public SetSymbolAction(Graphboard graphboard)
    {
        super(graphboard, "symbol", "circle");
    }

    protected boolean isApplicable(HitClass hitClass, HitInfo hit)
    {
        return hitClass.hasSymbol();
    }
}
