/*
 * Validates a chosen install directory and derives a default target name from it, with both
 * relying on WebLogicServerVersion.detect. Validation accepts only directories whose detected
 * version compares equal to VERSION_10_3_6. NameDefaultValueService recomputes whenever the
 * location changes and falls back to localized text when no version is found. Resources loads both
 * messages from a bundle named after the outer class.
 */
package oracle.eclipse.tools.cloud.internal;

import java.io.File;

import oracle.eclipse.tools.cloud.IOracleWebLogicTargetDef;
import oracle.eclipse.tools.weblogic.WebLogicServerVersion;

import org.eclipse.osgi.util.NLS;
import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.PropertyContentEvent;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public final class OracleWebLogicTargetDefServices
{
    public static final class LocationValidationService extends ValidationService
    {
        @Override
        protected Status compute()
        {
            final Value<?> config = context( Value.class );
            final Path location = (Path) config.content();

            // A null location, a missing path or a plain file all pass; only an existing directory
            // is checked.
            if( location != null )
            {
                final File f = location.toFile();

                if( f.isDirectory() && f.exists() )
                {
                    final WebLogicServerVersion version = WebLogicServerVersion.detect( f );

                    // An undetectable version fails the same way as any version other than
                    // VERSION_10_3_6, because compareTo must return exactly zero.
                    if( version == null || WebLogicServerVersion.VERSION_10_3_6.compareTo( version ) != 0 )
                    {
                        final String msg 
                            = NLS.bind( Resources.invalidWebLogicLocation, location.toOSString() );
                        
                        return Status.createErrorStatus( msg );
                    }
                }
            }

            return Status.createOkStatus();
        }
    }

    public static final class NameDefaultValueService extends DefaultValueService
    {
        @Override
        protected void initDefaultValueService()
        {
            // Keeps the default name in step with the location property.
            context( IOracleWebLogicTargetDef.class ).getLocation().attach( new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent( final PropertyContentEvent event )
                {
                    refresh();
                }
            } );
        }

        @Override
        protected String compute()
        {
            final IOracleWebLogicTargetDef config = context( IOracleWebLogicTargetDef.class );
            final Path location = config.getLocation().content();

            if( location != null )
            {
                final WebLogicServerVersion version = WebLogicServerVersion.detect( location.toFile() );

                if( version != null )
                {
                    // The name comes from the detected version; when the location is null or no
                    // version is detected, the localized default is used instead.
                    return version.createDefaultRuntimeName();
                }
            }

            return Resources.defaultTargetName;
        }
    }

    /**
     * NLS fills these static fields from bundle keys with matching names, so renaming a field
     * needs a matching key.
     */
    private static final class Resources extends NLS
    {
        public static String defaultTargetName;
        public static String invalidWebLogicLocation;

        static
        {
            initializeMessages( OracleWebLogicTargetDefServices.class.getName(), Resources.class );
        }
    }
}
