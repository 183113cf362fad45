package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.DelimitedFileException;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

//------------------------------------------------------------------------------------------------------------------------
/**
 * <p>A Source implementation that reads data from a comma separated values(csv) file.
 * The delimiter is a comma unless the specification provides others; the file is read in the
 * specification's encoding, if it names one.
 */

class FileSource extends AbstractInformativeSource {

   //----------------------------------------------------------
   /** The file name */
   private String             file;

   /** number of columns in each row */
   private int                nColumns;

   /**  The delimiters; any of them divides elements in a row. Default is "," */
   private char[]             delimiters;

   /**  The character set the file is written in; null for the platform default. */
   private String             encoding;

   /**  Whether the first row of the file holds the variable names. */
   private boolean hasHeader;


   /** A Map of all fields - Map<String fieldname,Integer fcol> **/
   private Map colNumbers = new LinkedHashMap();

   //----------------------------------------------------------
   /** Package protected constructor */
   FileSource(DelimitedFileSourceSpecification spec) throws VisualizationException
   {
      super(spec.getId());

      // get the delimiters
      final String delimiterString = spec.getDelimiter();
      if (delimiterString == null || delimiterString.length() == 0) {
         delimiters = new char[] {','};
      }
      else if (delimiterString.equals("\\t")) {
         delimiters = new char[] {(char)9}; // tab
      }
      else {
         if (delimiterString.indexOf('"') >= 0) {
            throw new BadParameterException("delimiter", delimiterString);
         }
         delimiters = spec.getDelimiterChars();
      }
      encoding = spec.getEncoding();

      // get the filename
      file = spec.getFilePath();

      Boolean b = spec.getFirstRowHasVars();
      if (b == null) {
         // The guess reads the file once more before the names are set.
         b = testFirstRowForVariableNames(file);
      }
      if (b) {
         // hasHeader is set only after the names are read, so the iterator inside still returns
         // the header line as its first row.
         setVariablesFromFirstRow(file);
         hasHeader = true;
      }
      else {
         setDefaultVariableNames(file);
         hasHeader = false;
      }
   }

   /**
    * Return the names of all variables in this source
    *
    * @return the names of all variables in this source
    */
   public String[] getVariables()
   {
      final Set names = this.colNumbers.keySet();
      return (String[])names.toArray(new String[this.colNumbers.keySet().size()]);
   }


   public String getName()
   {
      return this.file;
   }

   /**
    * Return an Iterator that iterates over the rows of this Source.
    * Every Row has the same Variables that exist in this Source.
    *
    * @return A non-null Iterator over all the variables in this source
    */
   public Iterator iterator(Collection variables) throws VisualizationException {
      try {
         // Opens a fresh reader on every call, closed at the end of input; the variables argument
         // is ignored and every row holds all columns.
         return new FileSourceIterator(this.file);
      }
      catch (IOException ex) {
         throw new VisualizationIOException(ex);
      }
   }


   /**
    * Return the size of this Source
    *
    * @return the size of this Source
    */
   public int size() throws VisualizationIOException
   {
      try (LineNumberReader rdr = getReader(this.file)) {
         int n = 0;
         // Counts lines, not parsed rows, so a quoted field spanning lines adds to the count.
         if (hasHeader) {
            rdr.readLine(); // skip the title
         }
         while (true) {
            final String line = rdr.readLine();
            if (line == null) {
               break;
            }
            n++;
         }
         return n;
      }
      catch (IOException e) {
         throw new VisualizationIOException(e);
      }
   }

   public void freeContents()
   {
   }

   //----------------------------------------------------------
   /**
    * Create a LineNumberReader for either the local fs, within a .jar or from a URL.
    *
    * @param f the name of the file to read. May be a fully qualified pathname, a URL or a
    * resource name relative to the current class (in the current .jar)
    * @throws IOException if the reader cannot be opened
    * @return the LineNumberReader
    */
   private LineNumberReader getReader(String f) throws IOException
   {
      Reader in = null;

      // try local filesystem
      boolean isFile = false;
      File targetFile = null;
      try {
         targetFile = new File(f);
         if (!targetFile.canRead()) {
            // also try relative to the working directory
            targetFile = new File(System.getProperty("user.dir"), f);
         }
         isFile = targetFile.canRead();
      }
      catch (AccessControlException eAccess) {
      }

      if (isFile) {
         in = makeReader(new FileInputStream(targetFile));
      }
      else {
         // try a URL
         try {
            final URL url = new URL(f);
            in = makeReader(url.openStream());
         }
         catch (MalformedURLException e) {
            ;
         }
         catch (IOException e) {
            ;
         }

         // try to load from jar
         if (in == null) {
            // Backslashes become slashes so Windows-style relative names still resolve as
            // class-path resources.
            final InputStream stream = getClass().getResourceAsStream("/" + f.replace('\\', '/'));
            if (stream == null) {
               // Raised only after the file system, URL and class path have all failed.
               throw new FileNotFoundException(f);
            }
            in = makeReader(stream);
         }
      }

      return new LineNumberReader(in);
   }

   private Reader makeReader(InputStream stream) throws UnsupportedEncodingException
   {
      return encoding == null ? new InputStreamReader(stream) : new InputStreamReader(stream, encoding);
   }

   private boolean isDelimiter(int c)
   {
      for (int i = 0; i < delimiters.length; i++) {
         if (delimiters[i] == c) {
            return true;
         }
      }
      return false;
   }

   private void setDefaultVariableNames(String fileName) throws VisualizationException {
      final FileSourceIterator it = (FileSourceIterator)iterator(null);
      try {
         FileRow row = (FileRow)it.next();
         if (row == null) {
            throw new DelimitedFileException(fileName, "File must contain at least one row of data");
         }
         nColumns = row.data.size();
         for (int i = 0; i < nColumns; i++) {
            // Names are v1, v2, ... in column order; with three columns they are v1, v2, v3.
            colNumbers.put("v" + (i+1), new Integer(i));
         }
         row = (FileRow)it.next();
         // Only the first two rows are checked for equal width; later rows may be shorter, and a
         // missing column then reads as null.
         if (row != null && row.data != null && nColumns != row.data.size()) {
            throw new DelimitedFileException(fileName, "First lines of file have differing number of cases");
         }
      }
      finally {
         it.close();
      }
   }

   private void setVariablesFromFirstRow(String fileName) throws VisualizationException {
      // set the variable names based on the contents of the first line
      final FileSourceIterator it = (FileSourceIterator)iterator(null);
      try {
         FileRow row = (FileRow)it.next();
         nColumns = row.data.size();
         for (int i = 0; i < nColumns; i++) {
            // Header names are trimmed, so "City " becomes the key "City"; a repeated name keeps the
            // later column index.
            colNumbers.put(((String)row.data.get(i)).trim(), new Integer(i));
         }
         row = (FileRow)it.next();
         if ((row == null) || (row.data == null)) {
            throw new DelimitedFileException(fileName, "This file is in an unknown format");
         }
         if (row != null) {
            if (row.data != null) {
               if (nColumns != row.data.size()) {
                  throw new DelimitedFileException(fileName, "First lines of file have differing number of cases");
               }
            }
         }
      }
      finally {
         it.close();
      }
   }

   /**
    * Guesses whether line one is a header: true if no field there parses as a number, or if a
    * column's numeric-ness differs between lines one and two; false on an empty field in line one
    * or a single-line file.
    */
   private Boolean testFirstRowForVariableNames(String fileName) throws VisualizationException {
      final FileSourceIterator it = (FileSourceIterator)iterator(null);
      try {
         FileRow row = (FileRow)it.next();
         if (row == null) {
            return Boolean.FALSE;
         }
         nColumns = row.data.size();

         final boolean[] numerics = new boolean[nColumns];
         boolean isAnyNumerics = false;
         for (int i = 0; i < nColumns; i++) {
            final String column = (String)row.data.get(i);
            if (column == null || column.length() == 0) {
               return Boolean.FALSE; // check for null/empty column
            }
            try {
               Double.parseDouble(column);
               numerics[i] = true;
               isAnyNumerics = true;
            }
            catch (NumberFormatException nfe) {
               numerics[i] = false;
            }
         }
         if (!isAnyNumerics) {
            return Boolean.TRUE;
         }

         // get the second line
         row = (FileRow)it.next();
         if (row == null) {
            return Boolean.FALSE;
         }

         if (nColumns != row.data.size()) {
            throw new DelimitedFileException(fileName, "First lines of file have differing number of cases");
         }

         for (int i = 0; i < nColumns; i++) {
            final String column = (String)row.data.get(i);
            // Empty fields in line two say nothing about the column type and are skipped.
            if (column == null) {
               continue;
            }
            try {
               Double.parseDouble(column);
               if (!numerics[i]) {
                  return Boolean.TRUE;
               }
            }
            catch (NumberFormatException nfe) {
               if (numerics[i]) {
                  return Boolean.TRUE;
               }
            }
         }
         return Boolean.FALSE;
      }
      finally {
         it.close();
      }
   }

   //----------------------------------------------------------
   //------------    Inner iterator classes     ---------------
   /**
    * The Row for a FileSource
    */
   private class FileRow implements Row {
      ArrayList data;

      /**
       * @param data the data contained in this row
       */
      FileRow(ArrayList data) {
         this.data = data;
      }

      public double getDouble(String varName) throws VisualizationException {
         try {
            final String s = getValueText(varName);
            // An empty or missing value reads as NaN rather than failing.
            if ((s == null) || (s.length() == 0)) {
               return Double.NaN;
            }
            return Double.parseDouble(s);
         }
         catch (NumberFormatException ex) {
            throw new DataNotNumericException(varName, ex);
         }
      }

      private String getValueText(String varName) throws VisualizationException
      {
         final Integer indexInt = (Integer)colNumbers.get(varName);
         if (indexInt == null) {
            throw new UnknownColumnException(varName, getID());
         }
         final int index = indexInt.intValue();
         String value;
         // Rows shorter than the header give null for the missing columns.
         if (index < data.size()) {
            value = (String)data.get(index);
         }
         else {
            value = null;
         }

         // Values are trimmed, so " A" reads as "A" and a field of spaces reads as empty.
         return (value == null) ? null : value.trim();
      }

      public String getString(String varName) throws VisualizationException
      {
          final String s = getValueText(varName);
          if (s == null) {
              return null;
          }
          if (s.length() == 0) {
              // Both missing and empty values come back as null, so callers never see "".
              return null; // empty string is null
          }

          return s;
      }

      public String toString()
      {
         return "FileRow{" +
               "data=" + data +
               "}";
      }
   }

   private class FileSourceIterator implements Iterator {
      private FileRow            next;
      private StreamTokenizer    tok;
      private LineNumberReader   rdr;

      private FileSourceIterator(String f) throws FileNotFoundException, IOException {
         rdr = getReader(f);

         if (hasHeader) {
            // skip title row, read the values
            rdr.readLine();
         }

         // StreamTokenizer reads a backslash inside quotes as an escape; a CSV field keeps it as
         // written, so each one there is passed on doubled and comes back single.
         tok = new StreamTokenizer(new FilterReader(rdr) {
            private boolean inQuote, doubled;

            public int read() throws IOException {
               if (doubled) {
                  doubled = false;
                  return '\\';
               }
               final int c = super.read();
               if (c == '"') {
                  inQuote = !inQuote;
               }
               else if (c == '\n' || c == '\r') {
                  inQuote = false; // the tokenizer ends an open quote at the line end too
               }
               else {
                  doubled = inQuote && c == '\\';
               }
               return c;
            }
         });
         tok.resetSyntax();
         // Resets every character to a word character first, so only newline, carriage return, the
         // delimiter and the double quote split tokens below.
         tok.wordChars(0, 256);
         tok.ordinaryChar('\n');
         // A lone carriage return also ends a row, so CR-LF and bare CR line endings both work;
         // the empty token after CR in CR-LF adds no field.
         tok.ordinaryChar('\r');
         for (int i = 0; i < delimiters.length; i++) {
            tok.ordinaryChar(delimiters[i]);
         }
         // A quoted field comes back as one token, so a delimiter inside quotes stays part of the
         // value.
         tok.quoteChar('"');
         tok.eolIsSignificant(true);

         // get the next field to make sure it has
         // reasonable values for this iterator()
         next = getNextRow();
      }

      private FileRow getNextRow() throws IOException {
         // size the row to the number of columns we are expecting
         final ArrayList data = new ArrayList(nColumns > 0 ? nColumns : 4);

         boolean lastWasDelimiter = true;
         boolean lastWasQuote = false;
         int tok_result;
         while (true) {
            tok_result = tok.nextToken();
            if (tok_result == StreamTokenizer.TT_EOF || tok_result == '\n') {
               break;
            }
            if (tok_result == StreamTokenizer.TT_WORD
                  || tok_result == '"') {
               // Two quoted tokens in a row mean an escaped quote: the "" pair inside a quoted
               // field is rebuilt as one quote character before the next part is appended.
               if (lastWasQuote && tok_result == '"') {
                  if (lastWasDelimiter)
                     data.add("\"");
                  else {
                     final int n = data.size() - 1;
                     data.set(n, data.get(n) + "\"");
                  }
               }
               // A token straight after a delimiter (or at row start) opens a new field; otherwise
               // it is glued onto the field already open.
               if (lastWasDelimiter) {
                  data.add(tok.sval);
               }
               else {
                  final int n = data.size() - 1;
                  data.set(n, data.get(n) + tok.sval);
               }
               lastWasDelimiter = false;
               lastWasQuote = (tok_result == '"');
            }
            else if (isDelimiter(tok_result)) {
               // Two delimiters in a row, or a delimiter at row start, mean an empty field, stored
               // as null.
               if (lastWasDelimiter) {
                  data.add(null); // empty string
               }
               lastWasDelimiter = true;
               lastWasQuote = false;
            }
            else {
               throw new IllegalStateException("unexpected state: " + tok_result);
            }
         }
         // A trailing delimiter leaves one more empty field; an empty line stays a zero-field row.
         if (lastWasDelimiter && (data.size() > 0)) {
            data.add(null); // empty string
         }

         // Only an empty read at end of input ends iteration; a blank line before the end yields a
         // row with no fields.
         if (data.size() == 0 & tok_result == StreamTokenizer.TT_EOF) {
            rdr.close();
            return null;
         }
         return new FileRow(data);
      }

      /** Closes the file before the end of input is reached. */
      private void close() {
         try {
            rdr.close();
         }
         catch (IOException ex) {
            // nothing more to release
         }
      }

      public final boolean hasNext() {
         return (next != null);
      }

      public final Object next() {
         final FileRow was = next;
         try {
            next = getNextRow();
         }
         catch (IOException ex) {
            // A read error ends iteration quietly rather than throwing from next.
            next = null;
         }
         return was;
      }

      public final void remove() {
         throw new UnsupportedOperationException();
      }
   }
}
