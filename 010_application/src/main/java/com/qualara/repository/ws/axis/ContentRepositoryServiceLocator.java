package com.qualara.repository.ws.axis;

import com.qualara.repository.ContentRepository;
import com.qualara.repository.standin.LocalContentRepository;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Locates the content repository web service. The repository server is not part of this program:
 * the port handed out is the in-process stand-in {@link LocalContentRepository} (under stubs/),
 * which keeps the repository in the local directory that the setting
 * {@value com.qualara.repository.standin.LocalContentRepository#DIRECTORY_PROPERTY} names.
 */
public class ContentRepositoryServiceLocator implements ContentRepositoryService
{
    public ContentRepository getContentRepository(URL portAddress) throws ServiceException
    {
        return new LocalContentRepository(portAddress);
    }
}
