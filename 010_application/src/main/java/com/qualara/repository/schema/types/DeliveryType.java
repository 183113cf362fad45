package com.qualara.repository.schema.types;

/**
 * How the content of a file is delivered: as a SOAP attachment of the message, or inline as
 * base64 text.
 */
public enum DeliveryType
{
    /**
     * Reordering these constants changes their ordinal values and compareTo.
     */
    MIME, BASE64
}
