/* Stand-in for Mylyn's org.eclipse.mylyn.commons.net.AuthenticationType: kinds of credentials of a task repository. */
package org.eclipse.mylyn.commons.net;

public enum AuthenticationType
{
    HTTP, REPOSITORY
}
