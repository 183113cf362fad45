package com.qualara.vis.specification;

import com.qualara.vis.util.Copyright;

/**
 * Encapsulates an edit resulting from adding a subspecification to a specification. This class is not externally visible and thus may be
 * constructed only by classes in this package.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Co.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Co. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Co.\r\n\r\n")
class AddEdit extends AbstractUndoableEdit {

	// specification edited/changed
	private AbstractSpecification editedSpec;

	// spec added
	private AbstractSpecification spec;

	/**
	 * Create an edit resulting in adding specification <code>spec</code> to the specification edited/changed, <code>editedSpec</code>.
	 * 
	 * @param editedSpec
	 *            the edited/changed specification to which <code>spec</code> will be added.
	 * @param spec
	 *            the specification to add to the edited/changed specification.
	 */
	AddEdit(AbstractSpecification editedSpec, AbstractSpecification spec) {
		// Both specifications are held by reference; undo and redo act on these same objects, not
		// on copies.
		this.editedSpec = editedSpec;
		this.spec = spec;
	}

	/**
	 * Undo the edit instantiated by this object - that is, remove <code>spec</code> from <code>editedSpec</code>.
	 */
	@Override
	public void undo() {
		// This assumes spec is still a child of editedSpec; undo and redo are meant to alternate,
		// so each always reverses the other's last call.
		this.editedSpec.remove(this.spec);
	}

	/**
	 * Redo the edit instantiated by this object - that is, add <code>spec</code> to <code>editedSpec</code> again.
	 */
	@Override
	public void redo() {
		this.editedSpec.add(this.spec);
	}
}
