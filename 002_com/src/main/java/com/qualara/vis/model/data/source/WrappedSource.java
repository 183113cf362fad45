package com.qualara.vis.model.data.source;

import com.qualara.vis.Source;
import com.qualara.vis.util.Copyright;

/**
 * Base class for sources that wrap another <code>Source</code>.
 *
 */
@Copyright
public abstract class WrappedSource implements Source {
	protected final Source wrapped;

	/**
	 * Subclasses reach the wrapped source through the protected field or getWrapped.
	 */
	protected WrappedSource(final Source wrapped) {
		super();
		this.wrapped = wrapped;
	}

	public final Source getWrapped() {
		return wrapped;
	}

}
