/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.common.service.web.ApacheHttpRestClientDelegate:
   makes the REST calls of the service clients with commons-httpclient, Basic credentials sent preemptively,
   through the given proxy, and reads JSON answers with Jackson. */
package com.tasktop.c2c.server.common.service.web;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import com.tasktop.c2c.server.common.service.HttpStatusCodeException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ApacheHttpRestClientDelegate
{
    private final HttpClient client = new HttpClient();

    public ApacheHttpRestClientDelegate( String user, String password, Proxy proxy )
    {
        client.getParams().setAuthenticationPreemptive( true );
        client.getState().setCredentials( AuthScope.ANY, new UsernamePasswordCredentials( user, password ) );
        if( proxy != null && proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress )
        {
            InetSocketAddress a = (InetSocketAddress) proxy.address();
            client.getHostConfiguration().setProxy( a.getHostString(), a.getPort() );
        }
    }

    /** GETs the URL and reads the JSON answer as the given type. */
    public <T> T getForObject( String url, TypeReference<T> type )
    {
        GetMethod get = new GetMethod( url );
        get.setRequestHeader( "Accept", "application/json" );
        try
        {
            int status = client.executeMethod( get );
            String body = get.getResponseBodyAsString();
            if( status != 200 )
            {
                throw new HttpStatusCodeException( status, get.getStatusText() );
            }
            return new ObjectMapper().readValue( body, type );
        }
        catch( IOException e )
        {
            throw new RuntimeException( e );
        }
        finally
        {
            get.releaseConnection();
        }
    }
}
