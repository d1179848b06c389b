/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.profile.domain.project.ProjectRelationship: which projects a query returns. */
package com.tasktop.c2c.server.profile.domain.project;

public enum ProjectRelationship
{
    MEMBER, ALL
}
