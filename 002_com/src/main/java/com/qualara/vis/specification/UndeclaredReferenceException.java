package com.qualara.vis.specification;

/**
 * Thout when an undeclared attribute is set and that attribute is used as a reference.
 * When this happens, the attribute name will need to be added the constructors referenceAttributes set.
 */
class UndeclaredReferenceException extends IllegalArgumentException
{
    /** The specification the api tried to set the attribute on */
    private final AbstractSpecification specification;
    /** The attribute that was attempted to be set */
    private final String key;

    /**
     * Class constructor.
     * @param spec The specification the api tried to set the attribute on 
     * @param key The attribute that was attempted to be set
     */
    public UndeclaredReferenceException(AbstractSpecification spec, String key)
    {
        // The message names the key and the class so the missing entry in the referenceAttributes
        // set can be found.
        super("'"+key+"' was not declared as an attribute of " + spec.getClass().toString() +
                "' that will be used as a refernce to another specification. " +
                "The class needs to add this atrribute name to the " +
                "'referenceAttributes' collection passed to the inherited constructor");
        this.specification = spec;
        this.key = key;
    }

    /**
     * Get the spec this error occured on.
     * @return the spec this error occured on.
     */
    public AbstractSpecification getSpecification()
    {
        return specification;
    }

    /**
     * Get the name of the attribute that is undeclared.
     * @return the name of the attribute that is undeclared.
     */
    public String getKey()
    {
        return key;
    }
    
}
