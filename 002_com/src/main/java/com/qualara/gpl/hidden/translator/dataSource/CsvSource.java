/*
 * Turns a delimited-file source call into a DelimitedFileSourceSpecification. The File argument is
 * required and gives the file name. The method then opens that file to detect an encoding from its
 * byte order mark. An optional MissingDataType argument sets the missing-data handling from the
 * last part of its function name.
 */
package com.qualara.gpl.hidden.translator.dataSource;

import com.qualara.gpl.hidden.translator.DataSourceConverter;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.MissingDataType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Source for delimited files
 */

public final class CsvSource extends DataSourceConverter {
//  -------------------------------------------------------------------------------- Inherited Methods
    
    @Override
    public DataSpecification getDataSpecification( FunctionCall call ) throws TranslationFailureException {

      FunctionCall fileFn = call.getNamedArgument( lib.getType("File")  );
      if( fileFn == null ) {
        throw new TranslationFailureException( call.toString() );
      }
      // A File argument whose argument is not a PrimitiveArgument fails this cast with a
      // ClassCastException.
      String fileName = FunctionCalls.concatenate( (PrimitiveArgument)fileFn.getArgument() );

      DelimitedFileSourceSpecification dss = new DelimitedFileSourceSpecification( fileName );

      File file         = new File(fileName);
      String encoding   = null;
      
      // Failing to open or read the file is not fatal. The trace is printed, encoding stays null,
      // and the specification is returned without an encoding.
      try {
        encoding = getEncoding(file);
      } catch (IOException e) {
        // unable to detect encoding
        e.printStackTrace();
      }
      
      if (encoding != null) {
        dss.setEncoding(encoding);
      }
      
      FunctionCall mdtFn = call.getNamedArgument( lib.getType("MissingDataType")   );
      if( mdtFn != null ) {
        String mdtString          = mdtFn.getFunction().getName();
        // The affix is the function name after its first dot, in lower case. For x.Y the affix is
        // y. With no dot, indexOf gives -1, so the affix is the whole name in lower case.
        String affix              = mdtString.substring(mdtString.indexOf(".")+1).toLowerCase();
        MissingDataType mdtType   = MissingDataType.getMissingDataType(affix);

        dss.setMissingDataType( mdtType );
      }
      
      return dss;
    }

    /**
     * Detects the encoding of the given file from its byte order mark.
     * @param   file CSV file.
     * @return  null if unsuccessful.
     */
    private String getEncoding(File file) throws IOException  {

      // Only the first three bytes are read. For a file with fewer bytes, read returns -1 for the
      // missing ones, none of the checks match, and the result is null.
      FileInputStream inputStream = new FileInputStream(file);

      try {
        int by1 = inputStream.read();
        int by2 = inputStream.read();
        int by3 = inputStream.read();

        // The two UTF-16 marks are tested on two bytes each. A file starting 0xFF 0xFE is reported
        // as UTF-16LE whatever its third byte is.
        if (by1 == 0xFF && by2 == 0xFE) {
          return "UTF-16LE";
        }

        if (by1 == 0xFE && by2 == 0xFF) {
          return "UTF-16BE";
        }

        if (by1 == 0xEF && by2 == 0xBB && by3 == 0xBF) {
          return "UTF-8";
        }

        return null;

      } finally {  
        // Runs on every return path, so the stream is closed whether or not a mark was found.
        inputStream.close();
      }
    }
}
