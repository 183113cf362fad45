/*
 * Turns an SPSS source call into a SavFileSourceSpecification. The file name comes from the
 * required File argument. An optional MissingDataType argument sets the missing-data handling, and
 * the method throws TranslationFailureException with the call's text when File is absent.
 */
package com.qualara.gpl.hidden.translator.dataSource;

import com.qualara.gpl.hidden.translator.DataSourceConverter;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MissingDataType;
import com.qualara.vis.specification.data.SavFileSourceSpecification;

/**
 * Source for spss files
 */

public final class SavSource extends DataSourceConverter {
//  -------------------------------------------------------------------------------- Inherited Methods
    
    @Override
    public DataSpecification getDataSpecification( FunctionCall call ) throws TranslationFailureException {

      FunctionCall fileFn = call.getNamedArgument( lib.getType("File")  );

      if( fileFn == null ) {
        throw new TranslationFailureException( call.toString() );
      }

      // The file name is built from the File call's argument, which must be a PrimitiveArgument
      // for the cast to succeed.
      String fileName = FunctionCalls.concatenate( (PrimitiveArgument)fileFn.getArgument() );

      SavFileSourceSpecification dss = new SavFileSourceSpecification( fileName );

      FunctionCall mdtFn     = call.getNamedArgument( lib.getType("MissingDataType")   );
      if( mdtFn != null ) {
        String missingDataString = mdtFn.getFunction().getName();

        // Keeps the text after the first dot in lower case, so x.Y gives y. A name without a dot
        // is used whole, in lower case.
        String affix = missingDataString.substring(missingDataString.indexOf(".")+1).toLowerCase();

        MissingDataType mdt = MissingDataType.getMissingDataType(affix);
        dss.setMissingDataType( mdt );
      }

      return dss;
    }
}
