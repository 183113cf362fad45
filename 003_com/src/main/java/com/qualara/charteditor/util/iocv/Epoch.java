package com.qualara.charteditor.util.iocv;

import java.io.Serializable;
import java.util.Calendar;

public class Epoch implements Serializable {

	public Epoch() {
		fBeginYear = getDefaultBeginYear();
		setDefaultMode(true);
	}

	public Epoch(int beginYear) {
		fBeginYear = beginYear;
		setDefaultMode(false);
	}

    /**
     * Get the Begin Year in this Epoch.
     */
    public int getBeginYear() {
		int beginYear = 0;
		// In default mode the stored year is ignored, and the window moves with the clock on every
		// call.
		if (isDefaultMode())
			beginYear = getDefaultBeginYear();
		else
			beginYear = fBeginYear;
    	return beginYear;
    }

    /**
     * Set the Begin Year of this Epoch to the given beginYear.
     */
    public void setBeginYear(int beginYear) {
    	fBeginYear = beginYear;
		setDefaultMode(false);
    }

    /**
     * Get the End Year defined in this Epoch.
     */
    public int getEndYear() {
    	// The window is inclusive and 100 years long: a begin year of 1950 gives an end year of
    	// 2049.
    	return getBeginYear() + kSpan;
    }

    /**
     * Get the Default mode setting in this Epoch.
     */
    public boolean isDefaultMode() {
    	return fbDefaultMode;
    }

    /**
     * Set the Default mode for this Epoch. If bDefault is set to
     * true, the Epoch will be based on current year when calculated.
     * If set to false, the Epoch, once set, will not change.
     * The default setting is true.
     */
    public void setDefaultMode(boolean bDefault) {
    	// Setting true later discards an explicitly set year until setBeginYear is called again.
    	fbDefaultMode = bDefault;
    }

	/**
	 * Get the default Epoch begin year
	 */
    private int getDefaultBeginYear() {
    	return Calendar.getInstance().get(Calendar.YEAR) - kBeginDelta;
    }

	/*---------------------( Private Data Members )-----------------------*/
	private int fBeginYear;
	private boolean fbDefaultMode;
	private static int kBeginDelta = 69;
	private static int kSpan = 99;
}
