package com.qualara.vis.processors.table;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.format.Format;

/**
 * One editable cell value, together with its format, type, facet and specification.
 */
@Copyright
public interface TableEditItem {

    /**
     * Gets the value in string form
     */
    public String getValue();

    /**
     * Gets the value's format information.
     */
    public Format getFormat();

    /**
     * Gets the TableEditItemType.
     */
    public TableItemType getType();

    /**
     * Get the facet, if any.
     */
    public String[] getDataFacet();

    public Specification getSpecification();
}
