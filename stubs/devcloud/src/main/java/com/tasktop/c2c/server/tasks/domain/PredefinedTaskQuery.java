/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.tasks.domain.PredefinedTaskQuery: the built-in task queries. */
package com.tasktop.c2c.server.tasks.domain;

public enum PredefinedTaskQuery
{
    ALL, MINE, OPEN, RECENT
}
