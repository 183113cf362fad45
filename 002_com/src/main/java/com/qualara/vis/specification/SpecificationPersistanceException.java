package com.qualara.vis.specification;

/**
 * This exception is thrown when there is an XML problem while trying to persist a Specification.
 */
class SpecificationPersistanceException extends Exception
{
}
