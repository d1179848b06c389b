/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.common.service.domain.QueryRequest: paging of a query (callers pass none). */
package com.tasktop.c2c.server.common.service.domain;

public class QueryRequest
{
}
