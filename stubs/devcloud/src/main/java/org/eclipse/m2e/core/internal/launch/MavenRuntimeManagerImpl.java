/* Stand-in for m2e's org.eclipse.m2e.core.internal.launch.MavenRuntimeManagerImpl: the Maven runtimes, here the installation whose
   mvn is found on the PATH (or named by MAVEN_HOME / maven.home). */
package org.eclipse.m2e.core.internal.launch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MavenRuntimeManagerImpl
{
    public List<AbstractMavenRuntime> getMavenRuntimes( boolean available )
    {
        List<AbstractMavenRuntime> ret = new ArrayList<AbstractMavenRuntime>();
        File home = findMavenHome();
        if( home != null )
        {
            ret.add( new MavenExternalRuntime( home.getAbsolutePath() ) );
        }
        return ret;
    }

    /** The folder holding bin/mvn: maven.home, MAVEN_HOME, or the real location of mvn on the PATH. */
    public static File findMavenHome()
    {
        for( String candidate : new String[] { System.getProperty( "maven.home" ), System.getenv( "MAVEN_HOME" ) } )
        {
            if( candidate != null && new File( candidate, "bin/mvn" ).isFile() )
            {
                return new File( candidate );
            }
        }
        String path = System.getenv( "PATH" );
        if( path != null )
        {
            for( String dir : path.split( File.pathSeparator ) )
            {
                File mvn = new File( dir, "mvn" );
                if( mvn.isFile() && mvn.canExecute() )
                {
                    try
                    {
                        File real = mvn.toPath().toRealPath().toFile();
                        return real.getParentFile().getParentFile();
                    }
                    catch( IOException e )
                    {
                        return mvn.getParentFile().getParentFile();
                    }
                }
            }
        }
        return null;
    }
}
