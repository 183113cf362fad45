package com.qualara.vis.processors.emf.gdip;

import com.qualara.vis.processors.emf.gdip.resource.GDIPException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

/**
 * Operator to manage common gdip functionality
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GDIPMgr {

  /** Singleton instance **/
  private static GDIPMgr instance = new GDIPMgr();

  /** GDI+ startup/shutdown token **/
  private long[] gdipToken = null;

  /** GDI+ method interface handle **/
  private GDIP gdip;

  /**
   * constructor
   */
  private GDIPMgr() {
    // The default implementation is a GDIPProxy. setGdip can replace it later.
    Log.entering();
    gdip = new GDIPProxy();
    Log.exiting();
  }

  /**
   * get singleton instance
   */
  public static GDIPMgr getInstance() {
    return instance;
  }

  /**
   * set gdi+ handle
   * 
   * @param pGDIP the GDI+ interface to use
   */
  public void setGdip(GDIP pGDIP) {
    // This swaps the interface without shutting GDI+ down, so a later shutdown calls the new
    // interface with the old token.
    gdip = pGDIP;
  }

  /**
   * Get Gdi+ use point
   * 
   * @return - the GDI+ interface in use
   */
  public GDIP getGdip() {
    return gdip;
  }

  /**
   * check gdi+, starting it if it is not running
   * 
   * @throws GDIPException
   */
  public void checkGDIP() throws GDIPException {
    Log.entering();
    // GDI+ is started at most once per token. A failed startup leaves the token null, so the next
    // call tries again.
    if (gdipToken == null) {
      startupGDIP();
    }
    Log.exiting();
  }

  /**
   * start gdi+
   * 
   * @throws GDIPException
   */
  private void startupGDIP() throws GDIPException {
    Log.entering();
    long[] token = new long[1];
    int returnValue = gdip.GdiplusStartup(token);
    // Any non-zero status is ignored here with no exception, and GDI+ is treated as not running.
    if (returnValue == 0) {
      gdipToken = token;
    }
    Log.exiting();
  }

  /**
   * Turn off GDI+ support
   */
  public void shutdownGDIP() {
    Log.entering();
    // This does nothing if GDI+ was never started. Clearing the token lets a later checkGDIP start
    // it again.
    if (gdipToken != null) {
      gdip.GdiplusShutdown(gdipToken);
      gdipToken = null;
    }
    Log.exiting();
  }
}
