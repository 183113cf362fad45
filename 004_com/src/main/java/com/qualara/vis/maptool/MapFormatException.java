/*
 * IOException subtype raised when a map stream's content breaks its expected layout.
 */
package com.qualara.vis.maptool;

import java.io.IOException;

public class MapFormatException extends IOException {

	public MapFormatException(String message) {
		super(message);
	}
}
