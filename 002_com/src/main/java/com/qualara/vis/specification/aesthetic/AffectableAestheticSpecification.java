/*
 * Adds the affect attribute, typed as ColorAffectType, to aesthetics; both constructors forward
 * unchanged, so reference attributes and idType handling are those of AestheticSpecification.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

import java.util.Collection;

public abstract class AffectableAestheticSpecification extends AestheticSpecification {
    protected AffectableAestheticSpecification(String idType, VariableSpecification var, SummaryStatisticSpecification spec, Collection refAttributes) {
        super(idType, var, spec, refAttributes);
    }

    protected AffectableAestheticSpecification(String idType, VariableSpecification variable, SummaryStatisticSpecification summary) {
        super(idType, variable, summary);
    }

    public ColorAffectType getAffect() {
        // Reads by class, so the stored value comes back as a ColorAffectType constant rather than
        // a string.
        return getAttributeAsEnumerated(COLOR_AFFECT_ATTRIBUTE, ColorAffectType.class);
    }

    public void setAffect(ColorAffectType affect) {
        setAttribute(COLOR_AFFECT_ATTRIBUTE, affect);
    }
}
