package com.qualara.security.ws.axis;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * Adds WS-Security headers to the stubs of the web services.
 */
public final class WSSecurityUtil
{
    /** The namespace of the WS-Security header. */
    public static final String WSSE_NAMESPACE =
        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    /**
     * Holds only static members and is never instantiated.
     */
    private WSSecurityUtil()
    {
    }

    /**
     * Sends a UsernameToken with the given user name and password in the Security header of every
     * call made through the port.
     *
     * @param port the port of a web service, an Axis stub.
     */
    public static void addUsernameToken(Object port, String userName, String password)
    {
        try
        {
            SOAPHeaderElement security = new SOAPHeaderElement(WSSE_NAMESPACE, "Security");
            SOAPElement token = security.addChildElement("UsernameToken");
            token.addChildElement("Username").addTextNode(userName);
            // A null password is sent as empty text rather than passed on as null.
            token.addChildElement("Password").addTextNode(password == null ? "" : password);
            ((Stub)port).setHeader(security);
        }
        catch (SOAPException e)
        {
            // Turns the checked SOAPException into an unchecked one, so callers declare nothing. A
            // port that is not an Axis Stub throws ClassCastException instead.
            throw new IllegalStateException("Cannot build the WS-Security header", e);
        }
    }
}
