/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.scm.domain.ScmRepository: a Git repository of a project (read from JSON). */
package com.tasktop.c2c.server.scm.domain;

public class ScmRepository
{
    private String name;
    private String url;

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof ScmRepository && String.valueOf( url ).equals( String.valueOf( ( (ScmRepository) obj ).url ) );
    }

    @Override
    public int hashCode()
    {
        return String.valueOf( url ).hashCode();
    }
}
