/*
 * Front end for conversions. It passes a spec to the shared IOCVFactory, first filling in its own
 * settings when the spec has none.
 */
package com.qualara.charteditor.util.iocv;

import java.io.Serializable;

public class IOConverter implements Serializable {

	public IOConverter() {
		fSettings = new IOCVSettings();
	}

	public IOConverter(IOCVSettings settings) {
		fSettings = settings;
	}

	public String asString(IOutputConverterSpec spec) throws Exception {
		Object convertedObj = null;
		// A null spec or a null source yields an empty string without reaching the factory. For a
		// null spec, fromString returns null instead.
		if (spec == null || spec.getSource() == null)
			convertedObj = new String();
		else {
			// This changes the caller's spec, so the spec keeps these settings after the call.
			if ( null == spec.getIOCVSettings() )
				spec.setIOCVSettings(getSettings());
			convertedObj = IOCVFactory.getInstance().create(spec);
		}
		return (String) convertedObj;
	}

	public Object fromString(InputConverterSpec spec) throws Exception {
		Object convertedObj = null;
		if (spec != null) {
			if ( null == spec.getIOCVSettings() )
				spec.setIOCVSettings(getSettings());
			convertedObj = IOCVFactory.getInstance().create(spec);
		}
		return convertedObj;
	}

	public IOCVSettings getSettings() {
		return fSettings;
	}

	/*--------------(Private data members)--------------*/
	private IOCVSettings fSettings = null;
}
