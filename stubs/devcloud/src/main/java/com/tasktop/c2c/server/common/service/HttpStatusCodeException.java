/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.common.service.HttpStatusCodeException: an HTTP call answered with an error status. */
package com.tasktop.c2c.server.common.service;

public class HttpStatusCodeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public HttpStatusCodeException( int statusCode, String message )
    {
        super( statusCode + " " + message );
    }
}
