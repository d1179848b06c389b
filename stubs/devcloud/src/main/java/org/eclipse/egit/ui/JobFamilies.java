/* Stand-in for EGit UI's org.eclipse.egit.ui.JobFamilies: the families of Git jobs. */
package org.eclipse.egit.ui;

public class JobFamilies
{
    public static final Object PUSH = new Object();

    public static final Object CLONE = new Object();

    public static final Object REPOSITORY_DELETE = new Object();
}
