/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.profile.domain.project.ProjectsQuery: projects of an organization by relationship. */
package com.tasktop.c2c.server.profile.domain.project;

import com.tasktop.c2c.server.common.service.domain.QueryRequest;

public class ProjectsQuery
{
    private final ProjectRelationship relationship;
    private String organizationIdentifier;

    public ProjectsQuery( ProjectRelationship relationship, QueryRequest request )
    {
        this.relationship = relationship;
    }

    public ProjectRelationship getProjectRelationship()
    {
        return relationship;
    }

    public String getOrganizationIdentifier()
    {
        return organizationIdentifier;
    }

    public void setOrganizationIdentifier( String organizationIdentifier )
    {
        this.organizationIdentifier = organizationIdentifier;
    }
}
