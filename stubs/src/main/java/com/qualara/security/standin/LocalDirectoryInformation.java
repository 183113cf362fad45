// Stand-in for the directory and provider information web services of the repository server (the
// server is not part of this program), handed out in-process by the service locators of
// com.qualara.security.ws.axis. It has one security provider, "local", whose principals are the
// users of LocalUsers.
package com.qualara.security.standin;

import com.qualara.security.schema.DirectoryCriterion;
import com.qualara.security.schema.PrincipalInfo;
import com.qualara.security.schema.ProviderInfo;
import com.qualara.security.ws.core.DirectoryInformation;
import com.qualara.security.ws.core.ProviderInformation;

import java.util.ArrayList;
import java.util.List;

public class LocalDirectoryInformation implements DirectoryInformation, ProviderInformation
{
    /** The key of the one security provider. */
    public static final String PROVIDER_KEY = "local";

    public ProviderInfo[] getProviders()
    {
        ProviderInfo provider = new ProviderInfo();
        provider.setProviderKey(PROVIDER_KEY);
        return new ProviderInfo[] { provider };
    }

    /**
     * Returns the users whose names contain the partial name, ignoring case ("*" or an empty name
     * selects all).
     */
    public PrincipalInfo[] getPrincipals(DirectoryCriterion criterion)
    {
        List<PrincipalInfo> found = new ArrayList<PrincipalInfo>();
        if (!PROVIDER_KEY.equals(criterion.getProviderKey()))
        {
            return new PrincipalInfo[0];
        }
        String part = criterion.getPartialName() == null ? "" : criterion.getPartialName().replace("*", "").toLowerCase();
        for (String user : LocalUsers.getUsers())
        {
            if (user.toLowerCase().contains(part))
            {
                PrincipalInfo info = new PrincipalInfo();
                info.setID(user);
                info.setDisplayName(user);
                info.setIsUser(true);
                info.setIsGroup(false);
                found.add(info);
            }
        }
        return found.toArray(new PrincipalInfo[found.size()]);
    }
}
