package com.qualara.repository.ws.axis;

import com.qualara.repository.ContentRepository;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * The content repository web service, which hands out its port.
 */
public interface ContentRepositoryService
{
    /**
     * @param portAddress the address of the service, such as http://host:8080/cr-ws/services/ContentRepository
     * @return the port of the service at that address.
     */
    public ContentRepository getContentRepository(URL portAddress) throws ServiceException;
}
