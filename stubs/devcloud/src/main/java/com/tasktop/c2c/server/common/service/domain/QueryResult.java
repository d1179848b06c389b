/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.common.service.domain.QueryResult: one page of results of a query. */
package com.tasktop.c2c.server.common.service.domain;

import java.util.List;

public class QueryResult<T>
{
    private final List<T> resultPage;

    public QueryResult( List<T> resultPage )
    {
        this.resultPage = resultPage;
    }

    public List<T> getResultPage()
    {
        return resultPage;
    }
}
