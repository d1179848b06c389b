/*
 * Root folder of a Java cloud service's file store, built from an OracleCloudRuntime; descendants
 * reach the base URL and the HTTP client through root().
 */
package oracle.eclipse.tools.cloud.java;

import oracle.eclipse.tools.cloud.common.ApacheHttpClient;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;

public final class JavaServiceFileSystem extends JavaServiceFolder
{
    private final OracleCloudRuntime runtime;
    private final String url;
    private ApacheHttpClient client = null;

    public JavaServiceFileSystem( final OracleCloudRuntime runtime )
    {
        super( null, "", null );
        this.runtime = runtime;

        String adminURL = runtime.getAdminUrl();
        if ( !adminURL.endsWith("/") )
        {
            adminURL += "/";
        }
        // A trailing slash is added to the admin URL if missing, so for admin URL A, tenant T and
        // service S the base is A/paas/java/v13.2/T/S/files/.
        this.url = adminURL + "paas/java/v13.2/" + runtime.getTenantName() + "/" +
                                runtime.getServiceName() + "/files/";
    }

    public OracleCloudRuntime service()
    {
        return this.runtime;
    }

    String url()
    {
        return this.url;
    }

    String tenant()
    {
        return this.runtime.getTenantName();
    }

    ApacheHttpClient client()
    {	
    	// Created on first use from the runtime's user name, password and tenant, then reused for
    	// every request.
    	if (this.client == null)
    	{
    		this.client = new ApacheHttpClient( this.runtime.getUserName(), this.runtime.getPassword(), this.runtime.getTenantName() );
    	}
    	return this.client;
    }

    @Override
    public JavaServiceFileSystem root()
    {
        return this;
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }
}
