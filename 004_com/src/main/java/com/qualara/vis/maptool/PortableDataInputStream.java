package com.qualara.vis.maptool;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
*  A DataInputStream that additionally reads little-endian (byte swapped)
*  values and counts the bytes read by these swapped read methods.
*
* Also contains static methods that decode little-endian values
* from byte arrays:
* 
*   - getSwappedUnsignedShort
*   - getSwappedInt
*   - getSwappedFloat
*   - getSwappedDouble
* 
*/

public class PortableDataInputStream extends DataInputStream
{
  /**
   * Byte sizes of the primitive types as they are read from the stream.
   */
  public final static int SIZEOF_FLOAT = 4;
  public final static int SIZEOF_DOUBLE = 8;
  public final static int SIZEOF_LONG = 8;
  public final static int SIZEOF_INT = 4;
  public final static int SIZEOF_SHORT = 2;
  public final static int SIZEOF_BYTE = 1;



  /**
  * Scratch buffer for 2-byte reads.
  */
  protected byte []         data2 = new byte [2];

/**
  * Scratch buffer for 4-byte reads.
  */
  protected byte []         data4 = new byte [4];

/**
  * Scratch buffer for 8-byte reads.
  */
  protected byte []         data8 = new byte [8];


  /**
   * Bytes read in at this stream level.
   */
  protected long fBytesRead;





   /**
   * Create a new PortableDataInputStream, using the specified InputStream.
   * 
   * @param   in   java.io.InputStream object used for reading data.
   */
  public PortableDataInputStream(InputStream in)
  {
    super(in);
  }


  /**
   * Reset the bytes read counter for this stream.
   */
  public void resetBytesRead()
  {
    fBytesRead = 0;
  }


  /**
   * Returns the number of bytes that have been read from
   * this stream.  This only includes reads from this class'
   * readSwappedXXX methods, and does not include any other reads
   * on this stream or on the wrapped stream.
   */
  public long getBytesRead()
  {
    return(fBytesRead);
  }


   /**
   * Reads the next unsigned short integer, swapping the byte order.
   *
   * @return the unsigned short value read.
   *
   * @exception IOException
   */
  public int readSwappedUnsignedShort() throws IOException
  {
   // read from input stream, put into local buffer starting
   // at index 0.
   // readFully() blocks until the buffer is filled.


   fBytesRead += 2;

   readFully(data2);

   // Swap the bytes, and return.
   return(getSwappedUnsignedShort(data2, 0));

  }


   /**
   * Reads the next integer, swapping the byte order.
   *
   * @return the int value read.
   *
   * @exception IOException
   */
  public int readSwappedInt() throws IOException
  {
   fBytesRead += 4;

   readFully(data4);

   // The bytes are assembled low byte first; e.g. 01 00 00 00 gives 1.
   return( getSwappedInt(data4, 0) );
  }





  /**
   * Reads the next float value from this stream, swapping the byte order.
   * @return float
   */
  public float readSwappedFloat() throws java.io.IOException
  {
   // Floats are decoded from their little-endian IEEE 754 bit pattern rather than converted as an
   // integer value.
   fBytesRead += 4;

   readFully(data4);

   return( getSwappedFloat(data4, 0) );
  }



  /**
   * Reads the next double value from this stream, swapping the byte order.
   * @return double
   */
  public double readSwappedDouble() throws java.io.IOException
  {

   fBytesRead += 8;

   readFully(data8);

   return(getSwappedDouble(data8,0));
  }


/**********************************************************************************
*  Static methods.
***********************************************************************************/


  /**
   * Translate the little-endian data in a byte array, starting at index position offset,
   * into a double.
   *
   * @param data byte array holding at least SIZEOF_DOUBLE bytes from offset.
   * @return double
   */
  static public double getSwappedDouble(byte []data, int offset)
  {
   // The long mask 0xffL is needed; with an int mask, shifts of 32 or more would wrap around and
   // corrupt the high bytes.
   return(Double.longBitsToDouble(
          ((data[7+offset] & 0xffL) << 56) |
          ((data[6+offset] & 0xffL) << 48) |
          ((data[5+offset] & 0xffL) << 40) |
          ((data[4+offset] & 0xffL) << 32) |
          ((data[3+offset] & 0xffL) << 24) |
          ((data[2+offset] & 0xffL) << 16) |
          ((data[1+offset] & 0xffL) << 8) |
          ((data[offset] & 0xffL) << 0)));
  }

  static public float getSwappedFloat(byte []data, int offset)
  {
    // Caller must supply at least 4 bytes from offset, or ArrayIndexOutOfBoundsException is
    // thrown.
    return(Float.intBitsToFloat(
        ((data[3+offset] & 0xff) << 24) |
        ((data[2+offset] & 0xff) << 16) |
        ((data[1+offset] & 0xff) << 8) |
        ((data[offset] & 0xff) << 0)));

  }


   /**
   * Translate the little-endian data in a byte array, starting at index position offset
   * into an unsigned short value.
   * Static method.
   *
   * @param data byte array.
   * @return int
   */
  static public int getSwappedUnsignedShort(byte []data, int offset)
  {
   return(((data[1+offset]& 0xff) << 8)
         | ((data[offset]& 0xff) << 0));
  }


   /**
   * Translate the little-endian data in a byte array, starting at index position offset
   * into an integer.
   * Static method.
   *
   * @param data byte array.
   * @return int
   */
  static public int getSwappedInt(byte []data, int offset)
  {
    // The top byte's shift sets the sign bit, so bytes ff ff ff ff decode to -1, not to an
    // unsigned value.
    return(((data[3+offset]& 0xff) << 24)
         | ((data[2+offset]& 0xff) << 16)
         | ((data[1+offset]& 0xff) << 8)
         | ((data[offset]& 0xff) << 0));
  }





}
