/*
 * Turns a user source call into a UserSourceSpecification. The ID argument is required and
 * supplies the name the specification is built with. An optional MissingDataType argument sets the
 * missing-data handling. When ID is absent, the method throws TranslationFailureException with the
 * call's text.
 */
package com.qualara.gpl.hidden.translator.dataSource;

import com.qualara.gpl.hidden.translator.DataSourceConverter;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.FunctionCalls;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MissingDataType;
import com.qualara.vis.specification.data.UserSourceSpecification;

/**
 * Source for user data
 */
public final class UserSource extends DataSourceConverter {
//  -------------------------------------------------------------------------------- Inherited Methods
    
    @Override
    public DataSpecification getDataSpecification( FunctionCall call ) throws TranslationFailureException {

      FunctionCall fileFn = call.getNamedArgument( lib.getType("ID")  );

      if( fileFn == null ) {
        throw new TranslationFailureException( call.toString() );
      }

      // The ID call's argument must be a PrimitiveArgument. Its concatenated text is passed as the
      // specification's name.
      String fileName = FunctionCalls.concatenate( (PrimitiveArgument)fileFn.getArgument() );

      UserSourceSpecification dss = new UserSourceSpecification( fileName );

      FunctionCall mdtFn     = call.getNamedArgument( lib.getType("MissingDataType")   );
      if( mdtFn != null ) {
        String missingDataString = mdtFn.getFunction().getName();

        // The lower-cased text after the first dot selects the type, so x.Y gives y.
        String affix = missingDataString.substring(missingDataString.indexOf(".")+1).toLowerCase();

        MissingDataType mdt = MissingDataType.getMissingDataType(affix);
        dss.setMissingDataType( mdt );
      }

      return dss;
    }
}
