package com.qualara.vis.model.data.source;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.specification.domain.DomainSpecification;

/**
 * An interface that provides a domain given a DomainSpecification
 */
public interface DomainProvider {
	/**
	 * Returns the domain described by the given specification.
	 */
	public Domain getDomain(DomainSpecification spec) throws VisualizationException;
}
