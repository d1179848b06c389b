/* Stand-in for the Tasktop c2c client's com.tasktop.c2c.server.cloud.domain.ServiceType: the kinds of service a developer cloud project offers. */
package com.tasktop.c2c.server.cloud.domain;

public enum ServiceType
{
    SCM, TASKS, BUILD, MAVEN, WIKI, REVIEWS, DEPLOYMENT
}
