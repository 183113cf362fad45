// Stand-in for the user directory of the repository server's security system (the server is not
// part of this program). The users are the lines "user=password" of the file users.properties in
// the stand-in repository's directory (see com.qualara.repository.standin.LocalContentRepository);
// a user in a domain is written "DOMAIN/user". Without that file nobody can log in.
package com.qualara.security.standin;

import com.qualara.repository.standin.LocalContentRepository;
import com.qualara.security.ws.axis.WSSecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.soap.SOAPElement;

import org.apache.axis.message.SOAPHeaderElement;

public final class LocalUsers
{
    /** The name of the users file in the repository directory. */
    public static final String USERS_FILE = "users.properties";

    private LocalUsers()
    {
    }

    /**
     * @return true if the user is listed with this password.
     */
    public static boolean isValid(String user, String password)
    {
        String known = read().getProperty(user);
        return known != null && known.equals(password);
    }

    /**
     * @return the user that the WS-Security UsernameToken among the SOAP headers of a call names, if
     *         its password is right; otherwise null.
     */
    public static String getUser(SOAPHeaderElement[] headers)
    {
        for (int i = 0; i < headers.length; i++)
        {
            if (WSSecurityUtil.WSSE_NAMESPACE.equals(headers[i].getNamespaceURI())
                && "Security".equals(headers[i].getLocalName()))
            {
                SOAPElement token = child(headers[i], "UsernameToken");
                String user = text(child(token, "Username"));
                if (user != null && isValid(user, text(child(token, "Password"))))
                {
                    return user;
                }
            }
        }
        return null;
    }

    private static SOAPElement child(SOAPElement element, String name)
    {
        for (Iterator it = (element == null) ? null : element.getChildElements(); it != null && it.hasNext();)
        {
            Object child = it.next();
            if (child instanceof SOAPElement && name.equals(((SOAPElement)child).getElementName().getLocalName()))
            {
                return (SOAPElement)child;
            }
        }
        return null;
    }

    private static String text(SOAPElement element)
    {
        return (element == null) ? null : element.getValue();
    }

    /**
     * @return the names of the listed users, sorted.
     */
    public static Set<String> getUsers()
    {
        return new TreeSet<String>(read().stringPropertyNames());
    }

    private static Properties read()
    {
        Properties users = new Properties();
        File file = new File(LocalContentRepository.getDirectory(), USERS_FILE);
        if (file.isFile())
        {
            try
            {
                InputStream in = new FileInputStream(file);
                try
                {
                    users.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return users;
    }
}
