/* Stand-in for WTP's facet internals: a facet, made on first use of its id; versions are made on demand. */
package org.eclipse.wst.common.project.facet.core.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public final class ProjectFacet implements IProjectFacet {

    private final String id;
    private final Map<String, IProjectFacetVersion> versions = new HashMap<>();

    public ProjectFacet( final String id ) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public synchronized IProjectFacetVersion getVersion( final String version ) {
        // Any string makes a version here, while WTP's getVersion throws IllegalArgumentException
        // for a version that the facet does not define.
        return this.versions.computeIfAbsent( version, v -> new IProjectFacetVersion() {

            public IProjectFacet getProjectFacet() {
                return ProjectFacet.this;
            }

            public String getVersionString() {
                return v;
            }

            @Override
            public String toString() {
                return ProjectFacet.this.id + " " + v;
            }
        } );
    }

    @Override
    public String toString() {
        return this.id;
    }
}
