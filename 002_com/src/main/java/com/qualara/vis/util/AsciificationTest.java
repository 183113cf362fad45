/*
 * Round-trip tests for Asciification: text is written through a character writer onto the encoding
 * stream and the result is checked. It is then read back through the decoding stream and compared
 * with the input.
 */
package com.qualara.vis.util;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Unit test for {@link Asciification}.
 *
 */
public class AsciificationTest extends ExtendedTestCase {

  public void testShort() throws Exception {
    String s = "My name is 'Tobias'";
    StringBuilder builder = new StringBuilder();
    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(Asciification.getOutputStream(builder));
    outputStreamWriter.write(s);
    // Closing flushes the writer's buffered bytes into the builder; reading the builder before
    // this would miss them.
    outputStreamWriter.close();

    String result = builder.toString();
    assertEquals("NEJHACOGBGNGFGACJGDHACHCEFPGCGJGBGDHHC", result);

    InputStreamReader inputStreamReader = new InputStreamReader(Asciification.getInputStream(result));
    char cbuf[] = new char[100];
    // The test expects a single read to return the whole message; the 100-character buffer exceeds
    // its length.
    int n = inputStreamReader.read(cbuf);
    assertEquals(s, new String(cbuf, 0, n));
  }

  public void testLong() throws Exception {
    String s = "My name is 'Tobias', which is spelt the way indicated " +
            "in this phrase. It's the Scottish version as opposed the more French " +
            "'Tobiah'." +
            "It is a contraction of the phrase \"Gray Haem\" or 'Gray House', " +
            "and is thus an indication of origin.";

    StringBuilder builder = new StringBuilder();
    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(Asciification.getOutputStream(builder));
    outputStreamWriter.write(s);
    outputStreamWriter.close();

    String result = builder.toString();
    // The text is over 200 bytes, so the encoder's wrap inserts a line feed; decoding must skip it
    // and still restore the text.
    assertTrue(result.contains("\n"));

    InputStreamReader inputStreamReader = new InputStreamReader(Asciification.getInputStream(result));
    char cbuf[] = new char[500];
    int n = inputStreamReader.read(cbuf);
    assertEquals(s, new String(cbuf, 0, n));
  }
}
