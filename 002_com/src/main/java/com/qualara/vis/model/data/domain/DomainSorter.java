package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;

import java.util.List;

/**
 A DomainSorter can perform two functions:
 <ul> 
 <li>sorts category list upon its reception by a {@link CategoricalDomain},</li>
 <li>orders a {@link CategoricalDomain}.</li>
 </ul>
 */
@Copyright("\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example\r\n" + 
        "\r\n" + 
        "Example Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n")
public interface DomainSorter<T> {

    /**
     Sorts a category list.
     
     @param categories not null, A modifiable view of the category list.
     */
    void sort(List<? extends T> categories);

    /**
     Produce an ordered {@link CategoricalDomain}.
     
     @param domain The input domain not null.
     @return A new ordered {@link CategoricalDomain}.
     @throws VisualizationException 
     */
    CategoricalDomain<T> sort(CategoricalDomain<T> domain) throws VisualizationException;
    
}
