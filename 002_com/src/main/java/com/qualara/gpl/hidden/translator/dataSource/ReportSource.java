/*
 * Turns a report source call into a ReportSourceSpecification made from its Url and Dataset
 * arguments. Both are required, and if either is missing the method throws
 * TranslationFailureException with the call's text. An optional Version argument adds a version
 * label.
 */
package com.qualara.gpl.hidden.translator.dataSource;

import com.qualara.gpl.hidden.translator.DataSourceConverter;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.ReportSourceSpecification;

/**
 * Source for report data sets identified by URL and dataset name
 */

public final class ReportSource extends DataSourceConverter {
//  -------------------------------------------------------------------------------- Inherited Methods
    
    @Override
    public DataSpecification getDataSpecification( FunctionCall call ) throws TranslationFailureException {
      
      FunctionCall ds = call.getNamedArgument( lib.getType("Dataset") );
      FunctionCall url = call.getNamedArgument( lib.getType("Url") );

      if( ds != null && url != null){
        
        // The server comes from the first primitive of Url, and the dataset name from the first
        // primitive of Dataset. Each must be a StringPrimitive, or the cast throws
        // ClassCastException.
        final String      server    = ((StringPrimitive)url.getPrimitiveArgument( 0 )).getString();
        final String      dataset   = ((StringPrimitive)ds.getPrimitiveArgument( 0 )).getString();

        ReportSourceSpecification rss = new ReportSourceSpecification( server, dataset );
        
        FunctionCall ver = call.getNamedArgument( lib.getType("Version") );
        
        // Without a Version argument the specification is returned with no version label set.
        if(ver!=null){
          final String v = ((StringPrimitive)ver.getPrimitiveArgument(0)).getString();
          rss.setVersionLabel(v);
        }
      
        return rss;
      }

      throw new TranslationFailureException( call.toString() );
    }
}
