/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.profile.service.ProfileWebService: the profile (projects) service. */
package com.tasktop.c2c.server.profile.service;

import com.tasktop.c2c.server.common.service.domain.QueryResult;
import com.tasktop.c2c.server.profile.domain.project.Project;
import com.tasktop.c2c.server.profile.domain.project.ProjectsQuery;

public interface ProfileWebService
{
    QueryResult<Project> findProjects( ProjectsQuery query );
}
