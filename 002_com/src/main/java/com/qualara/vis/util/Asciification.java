package com.qualara.vis.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class provide means of storing arbitrary binary data as ASCII
 * character data.<p>
 *
 * The technique used is very straightforward : each octet is stored
 * as a pair of capital letters (i.e., one octet is split into its
 * hex nibbles), and one can interleave arbitrary amounts of wrap-around
 * characters (in this case a line-feed).<p>
 *
 * Note that this technique <i>does</i> bloat the data - for an 8-bit byte
 * stored as a pair of capital letters, there is a bloat factor of 2.
 *
 */
public class Asciification {

  private Asciification() { }

  /**
   * Buffers up octets written to this stream as characters and adds them to the provided
   * {@link StringBuilder}. You should make sure to flush or close this stream when you
   * are complete.<p>
   *
   * This technique used is very straightforward : each octet is stored
   * as a pair of capital letters (i.e., one octet is split into its
   * hex nibbles), and one can interleave arbitrary amounts of wrap-around
   * characters (in this case a line-feed).
   */
  public static OutputStream getOutputStream(StringBuilder builder) {
    return new BytesToString(builder);
  }

  public static InputStream getInputStream(String string) {
    return new StringToBytes(string);
  }

  private static final class BytesToString extends OutputStream {

    private StringBuilder builder;
    private int count = 0;
    private static final int WRAP_WIDTH = 200;

    public BytesToString(StringBuilder builder) {
      this.builder = builder;
    }

    public void write(int b) throws IOException {
      // The low nibble is written first and the high nibble second. For example 0x4D gives 'N'
      // then 'E', and read() must use the same order.
      int low = b & 15; // 4 least significant bits
      int high = (b & 255) >> 4;   // 4  most  significant bits
      builder.append((char)('A' + low));
      builder.append((char)('A' + high));
      // A line feed follows every 200 bytes, which is 400 letters. The reader skips it.
      if ((++count % WRAP_WIDTH) == 0) {
        builder.append("\n");
      }
    }

    public String toString() {
      return builder.toString();
    }
  }

  private static final class StringToBytes extends InputStream {

    private final String content;
    int n = 0;

    public int read() throws IOException {
      int c1 = getNextChar();
      int c2 = getNextChar();
      // Input that ends after an odd number of letters drops the last letter and is treated as end
      // of stream.
      if (c1 < 0 || c2 < 0) {
        return -1;
      } else {
        // This reverses the writer: the first letter is the low nibble and the second the high
        // nibble.
        return (c1 - 'A') + 16 * (c2 - 'A');
      }
    }

    private int getNextChar() {
      while (n < content.length()) {
        char c = content.charAt(n++);
        // Any character outside 'A' to 'Z', such as a wrap line feed, is skipped.
        if (c >= 'A' && c <= 'Z') {
          return c;
        }
      }
      return -1;
    }

    public StringToBytes(String content) {
      this.content = content;
    }

  }



}
