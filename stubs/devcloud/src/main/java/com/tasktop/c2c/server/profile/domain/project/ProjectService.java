/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.profile.domain.project.ProjectService: one service of a project with its URLs (read from JSON). */
package com.tasktop.c2c.server.profile.domain.project;

import com.tasktop.c2c.server.cloud.domain.ServiceType;

public class ProjectService
{
    private ServiceType serviceType;
    private String url;
    private String webUrl;

    public ServiceType getServiceType()
    {
        return serviceType;
    }

    public void setServiceType( ServiceType serviceType )
    {
        this.serviceType = serviceType;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    public String getWebUrl()
    {
        return webUrl;
    }

    public void setWebUrl( String webUrl )
    {
        this.webUrl = webUrl;
    }

    /** The server lists available services only. */
    public boolean isAvailable()
    {
        return true;
    }
}
