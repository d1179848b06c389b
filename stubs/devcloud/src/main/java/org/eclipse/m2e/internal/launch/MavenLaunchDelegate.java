/* Stand-in for m2e's Maven launch delegate (launch configuration type org.eclipse.m2e.Maven2LaunchConfigurationType): runs a real
   mvn process with the configuration's goals (M2_GOALS), -D properties (M2_PROPERTIES), user settings (M2_USER_SETTINGS),
   working directory, JRE (JAVA_HOME of the JRE container's VM) and the IDE's user home. */
package org.eclipse.m2e.internal.launch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.m2e.core.internal.launch.MavenRuntimeManagerImpl;

public class MavenLaunchDelegate implements ILaunchConfigurationDelegate
{
    /**
     * mode is ignored, so a debug launch runs like a plain one, whereas m2e's delegate starts a
     * Java VM that can be debugged.
     */
    @Override
    public void launch( ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor )
            throws CoreException
    {
        File home = MavenRuntimeManagerImpl.findMavenHome();
        if( home == null )
        {
            throw new CoreException( new Status( IStatus.ERROR, "org.eclipse.m2e.core", "No Maven installation found (mvn)" ) );
        }
        List<String> cmd = new ArrayList<String>();
        cmd.add( new File( home, "bin/mvn" ).getAbsolutePath() );
        cmd.add( "-B" );
        // m2e runs Maven inside the IDE's process: the IDE's user home holds the settings-security.xml that decrypts passwords
        cmd.add( "-Duser.home=" + System.getProperty( "user.home" ) );
        // Only goals, properties, user settings, working directory and JRE are read; m2e
        // attributes such as profiles, offline or snapshot updates have no effect here.
        String settings = configuration.getAttribute( "M2_USER_SETTINGS", (String) null );
        if( settings != null && settings.length() > 0 && new File( settings ).isFile() )
        {
            cmd.add( "-s" );
            cmd.add( settings );
        }
        for( String p : configuration.getAttribute( "M2_PROPERTIES", Collections.<String>emptyList() ) )
        {
            cmd.add( "-D" + p );
        }
        String goals = configuration.getAttribute( "M2_GOALS", "" );
        for( String g : goals.trim().split( "\\s+" ) )
        {
            if( g.length() > 0 )
            {
                cmd.add( g );
            }
        }
        String workDir = configuration.getAttribute( "org.eclipse.jdt.launching.WORKING_DIRECTORY", (String) null );
        File dir = workDir != null ? new File( workDir ) : null;

        List<String> env = new ArrayList<String>();
        for( Map.Entry<String, String> e : System.getenv().entrySet() )
        {
            if( !e.getKey().equals( "JAVA_HOME" ) )
            {
                env.add( e.getKey() + "=" + e.getValue() );
            }
        }
        env.add( "JAVA_HOME=" + javaHome( configuration ) );

        Process process = DebugPlugin.exec( cmd.toArray( new String[ 0 ] ), dir, env.toArray( new String[ 0 ] ) );
        DebugPlugin.newProcess( launch, process, String.join( " ", cmd ) );
    }

    private static String javaHome( ILaunchConfiguration configuration ) throws CoreException
    {
        String container = configuration.getAttribute( "org.eclipse.jdt.launching.JRE_CONTAINER", (String) null );
        if( container != null )
        {
            IVMInstall vm = JavaRuntime.getVMInstall( new Path( container ) );
            if( vm != null && vm.getInstallLocation() != null )
            {
                return vm.getInstallLocation().getAbsolutePath();
            }
        }
        return System.getProperty( "java.home" );
    }
}
