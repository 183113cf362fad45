/*
 * Signals a specification conversion failure, carrying only a message.
 */
package com.qualara.vis.specification;

import com.qualara.vis.exception.SpecificationException;

public class ConversionException extends SpecificationException{

    public ConversionException(String message){
        super(message);
    }

}
