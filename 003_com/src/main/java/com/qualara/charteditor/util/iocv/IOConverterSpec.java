/*
 * Base for converter specs. It copies the format code, width and decimals from an IFormat, then
 * holds the object to convert and the settings to use. The settings may be null until IOConverter
 * fills them in.
 */
package com.qualara.charteditor.util.iocv;

public abstract class IOConverterSpec  extends Format {

    protected String packageName = "com.qualara.charteditor.util.iocv";
    public abstract Class getSpec() throws ClassNotFoundException;

	public IOConverterSpec(IFormat format, IOCVSettings settings, Object source) {
		super(format.getFormat(), format.getWidth(), format.getDecimals());
		fSource = source;
		fSettings = settings;
	}

	public Object getSource() {
		return fSource;
	}

	public IOCVSettings getIOCVSettings() {
		return fSettings;
	}

	public void setIOCVSettings(IOCVSettings settings) {
		fSettings = settings;
	}


	private IOCVSettings fSettings = null;
	private Object fSource = null;

}
