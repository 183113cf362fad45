/*
 * An identifier that also carries a schema IdentificationSpecifier. The specifier is taken from
 * Repository for a URI, or built from an id and an optional version marker.
 */
package com.qualara.repository.client.application;

import com.qualara.repository.schema.IdentificationSpecifier;
import com.qualara.repository.schema.ResourceID;
import com.qualara.repository.schema.Version;

import java.net.URI;

class ResourceIDIdentifier extends DefaultIdentifier {
  
  private IdentificationSpecifier identificationSpecifier;

  public ResourceIDIdentifier(URI uri) {
    super(uri);
    this.identificationSpecifier = Repository.getIdentificationSpecifier(uri);
  }

  public ResourceIDIdentifier(String id) {
    // An empty version means the specifier gets no Version element.
    this(id, "");
  }
  
  public ResourceIDIdentifier(String id, String version) {
    super(id, version);
    this.identificationSpecifier = createIdentificationSpecifier(id, version);
  }

  private static IdentificationSpecifier createIdentificationSpecifier(String id, String version) {
    // A null version is treated like an empty one, so both produce a specifier without a version.
    version = version == null ? "" : version;
    IdentificationSpecifier                 identificationSpecifier              = new IdentificationSpecifier();
    ResourceID                              resourceID                           = new ResourceID();
    resourceID.setValue(id);
    identificationSpecifier.setIdentifier(resourceID);
    if (version.length() > 0) {
      Version schemaVersion = new Version();
      schemaVersion.setMarker(version);
      identificationSpecifier.setVersion(schemaVersion);
    }
    return identificationSpecifier;
  }

  public IdentificationSpecifier getIdentifierSpecifier() {
    // Returns the stored instance itself, not a copy.
    return this.identificationSpecifier;
  }
}
