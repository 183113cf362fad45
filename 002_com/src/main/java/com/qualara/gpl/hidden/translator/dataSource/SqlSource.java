/*
 * Turns an SQL source call into a DatabaseSourceSpecification that holds a URL, a query and,
 * optionally, a missing-data type. Url and Query are both required and are checked in that order.
 * Whichever is missing first causes a TranslationFailureException carrying the call's text, and
 * the partly filled specification is then dropped.
 */
package com.qualara.gpl.hidden.translator.dataSource;

import com.qualara.gpl.hidden.translator.DataSourceConverter;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.MissingDataType;

/**
 * Source for SQL data
 */

public final class SqlSource extends DataSourceConverter {
//  -------------------------------------------------------------------------------- Inherited Methods
    
    @Override
    public DataSpecification getDataSpecification( FunctionCall call ) throws TranslationFailureException {

      DatabaseSourceSpecification sources = new DatabaseSourceSpecification();

      FunctionCall   urlSource       = call.getNamedArgument( lib.getType("Url") );
      if (urlSource == null) {
        throw new TranslationFailureException( call.toString() );
      }
      // The URL is the first primitive of the Url argument, and it must be a StringPrimitive.
      final String url = ((StringPrimitive)urlSource.getPrimitiveArgument( 0 )).getString();
      sources.setUrl(url);


      final FunctionCall querySource = call.getNamedArgument( lib.getType("Query") );
      if (querySource == null) {
        throw new TranslationFailureException( call.toString() );
      }
      // The query text is read the same way, from the first primitive of Query.
      final String query = ((StringPrimitive)querySource.getPrimitiveArgument( 0 )).getString();
      sources.setQuery(query);

      FunctionCall mdtFn              = call.getNamedArgument( lib.getType("MissingDataType")   );

      if( mdtFn != null ) {
        String mdtString = mdtFn.getFunction().getName();
        // A name such as x.Y gives the affix y. A name without a dot gives the whole name in lower
        // case.
        String affix     = mdtString.substring(mdtString.indexOf(".")+1).toLowerCase();
        MissingDataType mdtType = MissingDataType.getMissingDataType(affix);
        sources.setMissingDataType( mdtType );
      }

      return sources;
    }
}
