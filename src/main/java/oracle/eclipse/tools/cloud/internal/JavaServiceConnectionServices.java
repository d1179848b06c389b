/*
 * Sapphire services that choose and check the Java location for a Java service connection against
 * the connection's Java version. The runtime-environment default and validation services both
 * listen to the Java version property and refresh when it changes, so the suggested location and
 * the shown error follow the chosen version. Every service here requires a JDK of that version
 * through JdtUtil.validateJvm. The JDK default service applies the same test but adds no listener
 * of its own.
 */
package oracle.eclipse.tools.cloud.internal;

import java.io.File;

import oracle.eclipse.tools.cloud.JavaServiceConnection;
import oracle.eclipse.tools.util.JavaLocationDefaultValueService;
import oracle.eclipse.tools.util.JavaLocationValidationService;
import oracle.eclipse.tools.util.JdtUtil;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.PropertyContentEvent;
import org.eclipse.sapphire.modeling.Status;

public final class JavaServiceConnectionServices 
{
    public static final class JavaRuntimeEnvironmentLocationDefaultValueService extends JavaLocationDefaultValueService
    {
        @Override
        protected void initDefaultValueService()
        {
            // The base class setup runs first; the version listener is added on top of it.
            super.initDefaultValueService();
            
            final Listener listener = new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent( final PropertyContentEvent event )
                {
                    JavaRuntimeEnvironmentLocationDefaultValueService.this.refresh();
                }
            };
        
            final JavaServiceConnection svc = context( JavaServiceConnection.class );
            // Without this listener the default would stay computed for the previously chosen Java
            // version.
            svc.getJavaVersion().attach( listener );
        }

        @Override
        protected boolean acceptable( final IVMInstall jvm )
        {
            final JavaServiceConnection connection = context( JavaServiceConnection.class );
            final String javaVersion = connection.getJavaVersion().content();
            // A JVM is accepted only if it matches the connection's Java version and is a JDK, so
            // a plain JRE of the right version is turned down.
            return JdtUtil.validateJvm( jvm ).version( javaVersion ).jdk().result().ok();
        }
    }

    public static final class JavaRuntimeEnvironmentValidationService extends JavaLocationValidationService
    {
        @Override
        protected void initValidationService()
        {
            super.initValidationService();
            
            final Listener listener = new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent( final PropertyContentEvent event )
                {
                    JavaRuntimeEnvironmentValidationService.this.refresh();
                }
            };
        
            final JavaServiceConnection svc = context( JavaServiceConnection.class );
            svc.getJavaVersion().attach( listener );
        }

        @Override
        protected Status validate( final File location )
        {
            final JavaServiceConnection connection = context( JavaServiceConnection.class );
            final String javaVersion = connection.getJavaVersion().content();
            // The whole status is returned, not just a flag, so its message reaches the user.
            return JdtUtil.validateJvm( location ).version( javaVersion ).jdk().result();
        }
    }
    
    /**
     * Uses the same acceptance test, but does not itself refresh when the Java version changes.
     */
    public static final class JDKLocationDefaultValueService extends JavaLocationDefaultValueService
    {
        @Override
        protected boolean acceptable( final IVMInstall jvm )
        {
            final JavaServiceConnection connection = context( JavaServiceConnection.class );
            final String javaVersion = connection.getJavaVersion().content();
            return JdtUtil.validateJvm( jvm ).version( javaVersion ).jdk().result().ok();
        }
    }
    
}
