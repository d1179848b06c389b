/* Stand-in for JST's org.eclipse.jst.j2ee.internal.project.J2EEProjectUtilities: isJEEProject tells a Java EE 5
   or later module project (EAR 5.0+, web 2.5+, EJB 3.0+, application client 5.0+, connector 1.6+). */
package org.eclipse.jst.j2ee.internal.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.j2ee.project.JavaEEProjectUtilities;
import org.eclipse.wst.common.componentcore.internal.util.FacetedProjectUtilities;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class J2EEProjectUtilities extends JavaEEProjectUtilities {

    public static boolean isJEEProject( final IProject project ) {
        return atLeast( project, "jst.ear", "5.0" ) || atLeast( project, "jst.web", "2.5" ) || atLeast( project, "jst.ejb", "3.0" )
            || atLeast( project, "jst.appclient", "5.0" ) || atLeast( project, "jst.connector", "1.6" );
    }

    private static boolean atLeast( final IProject project, final String facet, final String min ) {
        final IProjectFacetVersion fv = FacetedProjectUtilities.getProjectFacetVersion( project, facet );
        return fv != null && compare( fv.getVersionString(), min ) >= 0;
    }

    private static int compare( final String a, final String b ) {
        final String[] x = a.split( "\\." );
        final String[] y = b.split( "\\." );
        for( int i = 0; i < Math.max( x.length, y.length ); i++ ) {
            final int p = i < x.length ? parse( x[ i ] ) : 0;
            final int q = i < y.length ? parse( y[ i ] ) : 0;
            if( p != q ) {
                return Integer.compare( p, q );
            }
        }
        return 0;
    }

    private static int parse( final String s ) {
        try {
            return Integer.parseInt( s );
        }
        catch( NumberFormatException e ) {
            return 0;
        }
    }
}
