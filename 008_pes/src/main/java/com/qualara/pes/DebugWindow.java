package com.qualara.pes;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * 
 * Used for testing application in debug mode.
 */
public class DebugWindow
{
  /**
   * The debug window.
   */
  protected  JFrame frame = null;
  
  /**
   * The content area of the window.
   */
  protected  JTextArea contentArea;
  
  /**
   * The maximum number of rows 
   */
  protected static final int MAX_CONTENT_ROWS = 100;
  
  /**
   * Determines whether we display the window depending on app specific system properties.
   */
  protected boolean debug = true;
  
  /**
   * The singleton.
   */
  private static DebugWindow sInstance;
  
  /**
   * Constructor
   */
  public DebugWindow()
  {
    // Reads the system property once per instance, so setting it after the singleton exists has no
    // effect; any value other than "yes" or "true" (case-insensitive), or no value at all, leaves
    // debug off.
    String x = System.getProperty("com.qualara.pes.DebugWindow");
    debug = (x != null && (x.equalsIgnoreCase("yes") || x.equalsIgnoreCase("true")));
    if (debug)
    {  
      // The frame and text area are created only in debug mode, so every method that touches them
      // must first check debug or check frame for null.
      frame = new JFrame();
      contentArea = new JTextArea();
      JScrollPane scroller = new JScrollPane(contentArea);
      frame.getContentPane().add(scroller);
      frame.setTitle("PES Debug Window");
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          // Closing the window clears debug, so later print calls are dropped instead of writing
          // to a frame that has been disposed.
          DebugWindow.this.debug = false;
        }
      });
      frame.setSize(new Dimension(400, 250));
    }
  }
  
  /**
   * Get the singleton instance.
   * @return the singleton instance.
   */
  public static DebugWindow getInstance()
  {
    // The lazy creation is not synchronized, so two threads calling this at the same moment could
    // each build their own window.
    if (sInstance == null)
    {
      sInstance =  new DebugWindow();
    }
    return sInstance;
  }
  
  /**
   * Set whether the window is visible.
   * @param visible true to set the visibility, false for not.
   */
  public void setVisible(final boolean visible)
  {
    if (debug)
    {
      // Showing the window is queued on the event dispatch thread, so the frame may not be visible
      // yet when this call returns.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          frame.setVisible(visible);
        }
      });
    }
  }
  
  /**
   * Check whether the window visible.
   * @return return ture for visible, otherwise false.
   */
  private boolean isVisible()
  {
    boolean rc = false;
    if (frame != null)
    {
      rc = frame.isVisible();
    }
    return rc;
  }
  
  /**
   * Print a string into the content area.
   * @param str the string.
   */
  public void print(String str)
  {
    if (debug)
    {
      try
      {
        // The line count is taken before appending, so lineCount - 1 is the index of the line the
        // new text joins; appending "a\n" to an empty area gives lineCount 1 and places the caret
        // at the end of line 0.
        int lineCount = contentArea.getLineCount();
        contentArea.append(str + "\n");
        contentArea.setCaretPosition(contentArea.getLineEndOffset(lineCount - 1));
        // The check uses the count from before the append, so the area can briefly hold a row or
        // two more than MAX_CONTENT_ROWS before it is trimmed.
        if (lineCount > MAX_CONTENT_ROWS)
        {
          removeTopLines();
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Remove lines from the top of the content area until at most MAX_CONTENT_ROWS remain.
   */
  private void removeTopLines()
  {
    try
    {
      // Removes one top line per pass; with 103 lines and a limit of 100, three lines are removed.
      while (contentArea.getLineCount() > MAX_CONTENT_ROWS)
      {
        int nStart = contentArea.getLineStartOffset(0);
        int nEnd = contentArea.getLineEndOffset(0);
        contentArea.replaceRange(null, nStart, nEnd);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Print a string into the debug window in case it exist, otherwise use the standard output.
   * @param msg the string.
   */
  public static void println(String msg)
  {
    // The instance is not created here, so output goes to standard output until something calls
    // getInstance.
    if (sInstance != null)
    {
      sInstance.print(msg);      
    }
    else
    {
      System.out.println(msg);
    }
  }
  
  /**
   * Print a stack trace to the output stream.
   * @param e the exception.
   */
  public static void printStackTrace(Exception e)
  {
    ByteArrayOutputStream oStream = new ByteArrayOutputStream();
    e.printStackTrace(new PrintStream(oStream));
    try
    {
      // UTF-8 is only named to read back the bytes and may not match the default charset
      // PrintStream wrote them in; if the name is rejected, the default charset is used instead.
      println(oStream.toString("UTF-8"));
    }
    catch (Exception ex)
    {
      println(oStream.toString());
    }
  }
}
