/*
 * Wraps a principal from either the repository schema or the security schema into one view of ID,
 * display name and user/group kind, with identity defined by the ID string alone.
 */
package com.qualara.repository.client.application;

import com.qualara.repository.schema.Principal;
import com.qualara.security.schema.PrincipalInfo;

/**
 * Default implementation of RepositoryPrincipal interface
 */
public class DefaultPrincipal implements RepositoryPrincipal {

    private String displayName;
    private String id;
    private boolean isUser;
    
    public DefaultPrincipal(Principal principal) {
        id = principal.getID();
        // The schema Principal reports whether it is a group, so the user flag is its negation.
        isUser = !principal.getIsGroup();
        displayName = principal.getDisplayName();
    }
    
    public DefaultPrincipal(PrincipalInfo principalInfo) {
        id = principalInfo.getID();
        isUser = principalInfo.getIsUser();
        displayName = principalInfo.getDisplayName();
    }
    
    public boolean equals(Object obj) {
        // Accepts any RepositoryPrincipal with the same ID, whatever its display name or kind,
        // matching hashCode on the ID.
        if (obj instanceof RepositoryPrincipal) {
            RepositoryPrincipal other = (RepositoryPrincipal) obj;
            return other.getID().equals(getID());
        }
        else {
            return false;
        }
    }
    
    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return getDisplayName();
    }

    public String getID() {
        return id;
    }

    public boolean isGroup() {
        return !isUser;
    }

    public boolean isUser() {
        return isUser;
    }

    public com.qualara.repository.schema.Principal getPrincipal() {
        // The returned schema Principal carries only the ID.
        Principal returnPrincipal = new Principal();
        returnPrincipal.setID(getID());
        return returnPrincipal;
    }

    public String getDisplayName() {
        return displayName;
    }
}
