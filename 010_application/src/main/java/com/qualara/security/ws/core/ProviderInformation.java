package com.qualara.security.ws.core;

import com.qualara.security.schema.ProviderInfo;

import java.rmi.RemoteException;

/**
 * The port of the provider information web service (/security-ws/services/ProviderInformation).
 */
public interface ProviderInformation extends java.rmi.Remote
{
    /**
     * @return the security providers of the server.
     */
    public ProviderInfo[] getProviders() throws RemoteException;
}
