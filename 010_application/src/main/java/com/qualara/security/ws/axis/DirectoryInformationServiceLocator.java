package com.qualara.security.ws.axis;

import com.qualara.security.standin.LocalDirectoryInformation;
import com.qualara.security.ws.core.DirectoryInformation;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Locates the directory information web service. The server is not part of this program: the
 * port handed out is the in-process stand-in {@link LocalDirectoryInformation} (under stubs/).
 */
public class DirectoryInformationServiceLocator
{
    public DirectoryInformation getDirectoryInformation(URL portAddress) throws ServiceException
    {
        return new LocalDirectoryInformation();
    }
}
