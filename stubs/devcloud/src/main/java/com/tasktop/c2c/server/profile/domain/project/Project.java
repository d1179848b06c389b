/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.profile.domain.project.Project: a developer cloud project and its services (read from JSON). */
package com.tasktop.c2c.server.profile.domain.project;

import java.util.ArrayList;
import java.util.List;

public class Project
{
    private String identifier;
    private String name;
    private List<ProjectService> projectServices = new ArrayList<ProjectService>();

    public String getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier( String identifier )
    {
        this.identifier = identifier;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public List<ProjectService> getProjectServices()
    {
        return projectServices;
    }

    public void setProjectServices( List<ProjectService> projectServices )
    {
        this.projectServices = projectServices;
    }
}
