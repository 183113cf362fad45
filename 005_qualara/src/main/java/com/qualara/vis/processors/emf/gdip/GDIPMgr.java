package com.qualara.vis.processors.emf.gdip;

import com.qualara.vis.processors.emf.gdip.resource.GDIPException;

/**
 * Implemented as a singleton.
 * This is the 'entry-point' into the GDI+ library. Use {@link #checkGDIP()} to initialize 
 * GDI+ and call {@link #shutdownGDIP()} when you want to close the library
 */
public class GDIPMgr {

	/**
	 * Defaults to GDIPProxy in the constructor; setGdip can replace it, and later calls then go to
	 * the replacement.
	 */
	private GDIP gdip;

	/**
	 * Non-null only after a startup that returned 0; shutdownGDIP resets it to null so the next
	 * check starts GDI+ again.
	 */
	private int[] gdipToken;
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static GDIPMgr instance = new GDIPMgr();
		
	private GDIPMgr() {
		gdip = new GDIPProxy();
	}

	/**
	 * @return instance
	 */
	public static GDIPMgr getInstance() {
		return instance;
	}
	
	/**
	 * Use to provide an alternate implementation
	 * @param gdip
	 */
	public void setGdip(GDIP gdip) {
		this.gdip = gdip;
	}
	
	/**
	 * @return gdip
	 */
	public GDIP getGdip() {
		return gdip;
	}
	
	/**
	 * Checks whether GDI+ has started; if not then starts GDI+
	 * @throws GDIPException
	 */
	public void checkGDIP() throws GDIPException {
		
		// A non-zero startup result leaves the token null, so each later check retries startup.
		if (gdipToken != null) {
			return;
		}
		
		startupGDIP();		
	}
	
	/**
	 * Starts up GDI+
	 * @throws GDIPException
	 */
	private void startupGDIP() throws GDIPException {
		int[] token = new int[1];
		int result = gdip.GdiplusStartup(token);
		
		// GDIPProxy throws before returning a non-zero result, so this test only matters for an
		// alternate GDIP that returns failure codes.
		if (result == 0) {
			gdipToken = token;
		}		
	}
	
	/**
	 * Shuts down GDI+
	 * @throws GDIPException
	 */
	public void shutdownGDIP() throws GDIPException {
 
		if (gdipToken == null) {
			return;
		}
		
		gdip.GdiplusShutdown(gdipToken);
		// Cleared only after GdiplusShutdown returns; if it throws, the token stays set and
		// shutdown can be called again.
		gdipToken = null;
	}
}
