package com.qualara.security.ws.core;

import com.qualara.security.schema.DirectoryCriterion;
import com.qualara.security.schema.PrincipalInfo;

import java.rmi.RemoteException;

/**
 * The port of the directory information web service (/security-ws/services/DirectoryInformation).
 */
public interface DirectoryInformation extends java.rmi.Remote
{
    /**
     * @return the principals of the criterion's provider whose names contain its partial name.
     */
    public PrincipalInfo[] getPrincipals(DirectoryCriterion criterion) throws RemoteException;
}
