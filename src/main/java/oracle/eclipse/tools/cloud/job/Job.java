package oracle.eclipse.tools.cloud.job;

import java.util.Map;

/**
 * One job of a Java service instance, as the deployer lists it: its fields by name. Jobs with the
 * same fields are equal, so a poll that brings nothing new is no change.
 */
public class Job
{
    private final Map<String, String> map;

    public Job( final Map<String, String> map )
    {
        this.map = map;
    }

    public Map<String, String> getMap()
    {
        return this.map;
    }

    @Override
    public boolean equals( final Object obj )
    {
        return obj instanceof Job && this.map.equals( ( (Job) obj ).map );
    }

    @Override
    public int hashCode()
    {
        return this.map.hashCode();
    }
}
