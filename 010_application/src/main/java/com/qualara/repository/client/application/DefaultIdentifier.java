/*
 * Names one repository resource by path plus an optional version or label, and carries the
 * matching IdentificationSpecifier for server calls. Equality compares specifiers, while hashing
 * uses the path and version text. DefaultFolder uses these objects as keys in the repository
 * object cache and as entries in child lists.
 */
package com.qualara.repository.client.application;

import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.ResourcePath;
import com.qualara.repository.schema.Version;
import com.qualara.repository.schema.types.HierarchyType;

import java.net.URI;

class DefaultIdentifier implements RepositoryIdentifier {
    private final String id;
    private String version = "";
    private String label = "";
    private IdentificationSpecifier identificationSpecifier;
    
    /**
     * Builds an identifier from a URI whose fragment may carry a version
     * ("m." prefix) or a label ("l." prefix).
     * 
     * @param uri
     */
    public DefaultIdentifier(URI uri) {
        // For the URI "/docs/a.txt#m.3", id becomes "/docs/a.txt", version "3" and label "". For
        // the fragment "l.beta", label becomes "beta" instead. Any other fragment leaves both
        // empty. The specifier comes from Repository, not from createIdentificationSpecifier.
        id = uri.getPath();
        
        String fragment = uri.getFragment();
        
        version = 
            (fragment != null) && (fragment.startsWith("m.")) 
            ? fragment.substring(2)
            : "";
        
        label = 
            (fragment != null) && (fragment.startsWith("l."))
            ? fragment.substring(2)
            : "";
        
        identificationSpecifier = Repository.getIdentificationSpecifier(uri);
    }
    
    public DefaultIdentifier(String id) {
        this(id, "", HierarchyType.FOLDER);
    }
    
    public DefaultIdentifier(String id, HierarchyType hierarchyType) {
        this(id, "", hierarchyType);
    }
    
    public DefaultIdentifier(String id, String version) {
        this(id, version, HierarchyType.FOLDER);
    }

    protected DefaultIdentifier(String id, String version, HierarchyType hierarchyType) {
        this.id = id;
        // A null version is stored as empty. The label stays empty and is never put into the
        // specifier.
        this.version = (version == null ? "" : version);
        identificationSpecifier = createIdentificationSpecifier(id, version, "", hierarchyType);
    }
    
    private static IdentificationSpecifier 
            createIdentificationSpecifier(String id, String version, String label, HierarchyType hierarchyType) {
        version = (version == null ? "" : version);
        
        IdentificationSpecifier identificationSpecifier =
            new IdentificationSpecifier();
        
        ResourcePath resourcePath = new ResourcePath();
        resourcePath.setValue(id);
        resourcePath.setHierarchyType(hierarchyType);        
        identificationSpecifier.setIdentifier(resourcePath);
        
        // A Version marker is attached only when the version is non-empty, so an unversioned
        // identifier names the resource by path alone.
        if (version.length() > 0) {
            Version schemaVersion = new Version();
            schemaVersion.setMarker(version);
            identificationSpecifier.setVersion(schemaVersion);
        }
         
        return identificationSpecifier;
    }
    
    public String toString() {
        // Path and version are joined with no separator, so "/a" with version "3" prints as "/a3".
        return new StringBuffer()
            .append(id)
            .append(version)
            .toString();
    }
    
    public boolean equals(Object object) {
        if (object instanceof DefaultIdentifier) {
            DefaultIdentifier other = (DefaultIdentifier) object;
            
            // Equality rests on IdentificationSpecifier.equals, not on the id, version or label
            // fields directly; indexOf lookups in DefaultFolder depend on it.
            return 
                getIdentifierSpecifier().equals(
                     other.getIdentifierSpecifier());
        }
        
        return false;
    }
    
    public int hashCode() {
        // The hash comes from toString, which is path plus version.
        return toString().hashCode();
    }
    
    public String getIdentifier() {
        return id;
    }
    
    public String getVersion() {
        return version;
    }
    
    /**
     * @return The revision label for this identifier.
     */
    public String getLabel() {
        return label;
    }
    
    public IdentificationSpecifier getIdentifierSpecifier() {
        return identificationSpecifier;
    }
}
