/*
 * Provides a data source converter that gives no result. getDataSpecification returns null for any
 * call, and getStatisticSpecification returns null for any statement. Callers of this converter
 * therefore always receive null.
 */
package com.qualara.gpl.hidden.translator.dataSource;

import com.qualara.gpl.hidden.translator.DataSourceConverter;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;

/**
 * Unsupported feature...placeholder
 */
public class MapSource extends DataSourceConverter {
//  -------------------------------------------------------------------------------- Inherited Methods
    
    @Override
    public DataSpecification getDataSpecification( FunctionCall call ) throws TranslationFailureException {
      return null;
    }

    /**
     * Not supported; always returns null.
     * @param stmt Statement
     * @return null
     */
    public StatisticSpecification getStatisticSpecification( Statement stmt ) {
      
      return null;
    }
    
}
