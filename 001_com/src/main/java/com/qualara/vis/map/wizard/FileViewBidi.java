package com.qualara.vis.map.wizard;

import java.io.File;

import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 * File view that shows file names with the bidi direction marks that NextAction puts into paths,
 * so a name with an extension keeps its left-to-right order.
 */
class FileViewBidi extends FileView {

	@Override
	public String getName(final File f) {
		// Starts from the name the platform's own chooser would show, then adds the marks
		// NextAction uses for paths.
		final String name = FileSystemView.getFileSystemView().getSystemDisplayName(f);
		return NextAction.preparePathForBidiDisplay(name);
	}
}
