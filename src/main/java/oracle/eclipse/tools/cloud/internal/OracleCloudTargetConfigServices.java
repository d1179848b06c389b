/*
 * Supplies the Sapphire services behind the cloud target configuration model: choice lists,
 * labels, defaults, a derived value and validations. Each service reads the
 * IOracleCloudTargetConfig from its context and takes its data from OracleCloudTools connections,
 * existing server runtimes or the Oracle.Cloud.JavaInstanceName system property. When the profile
 * ID changes, the selected service is cleared and the service list is rebuilt. When the service
 * changes, the generated name, profile name and REST URL defaults recompute, so values flow from
 * profile to service to the derived fields. The public updateDropdownList and refreshControl
 * methods let callers force a recompute when connection data changes outside the model.
 */
package oracle.eclipse.tools.cloud.internal;

import java.util.Set;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudProfileUtils;
import oracle.eclipse.tools.cloud.IOracleCloudTargetConfig;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.cloud.profile.JavaServiceDesc;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudRuntime;

import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.DerivedValueService;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.PossibleValuesService;
import org.eclipse.sapphire.PropertyContentEvent;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;
import org.eclipse.sapphire.services.ValueLabelService;
import org.eclipse.wst.server.core.IRuntime;

/**
 * Only groups the nested service classes and holds no state of its own.
 */
public final class OracleCloudTargetConfigServices
{
    public static final class CloudProfileValueService extends PossibleValuesService
    {
        @Override
        protected void compute( final Set<String> values )
        {
            // The stored value is the profile ID, one per known connection, and
            // CloudProfileLabelService turns each ID into readable text for the dropdown.
            for( CloudConnection connection : OracleCloudTools.connections() )
            {
                final String id = connection.profile().getId().content();
                values.add( id );
            }
        }

        public void updateDropdownList()
        {
            // Rebuilds the list from OracleCloudTools.connections(), so call it after a connection
            // is added or removed.
            refresh();
        }
    }

    /**
     * For profiles, we want to label them in the dropdown not by ID but by
     * "name [identity domain.user]"
     */
    public static final class CloudProfileLabelService extends ValueLabelService
    {
        @Override
        public String provide( String value )
        {
            // Stays null when no connection has the given ID, so an unknown value gets no custom
            // label.
            String label = null;

            for( CloudConnection connection : OracleCloudTools.connections() )
            {
                final ICloudProfile p = connection.profile();
                if( p.getId().content().equals( value ) )
                {
                    final String connName = p.getConnectionName().content();
                    final String idDomain = p.getIdentityDomain().content();
                    final String user = p.getUser().content();
                    // The suffix is added only when the connection name does not already contain
                    // it. For example, name "dev", domain "dom" and user "u1" give "dev [dom.u1]",
                    // while a name already reading "dev [dom.u1]" is returned unchanged rather
                    // than doubled.
                    if( !connName.contains( "[" + idDomain + "." + user + "]" ) )
                    {
                        label = connName + " [" + idDomain + "." + user + "]";
                    }
                    else
                    {
                        label = connName;
                    }

                    // The first connection whose ID matches decides the label.
                    break;
                }
            }

            return label;
        }
    }

    public static final class CloudProfileJavaVersionValidationService extends ValidationService
    {
        @Override
        protected Status compute()
        {
            final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class );
            // Fails whenever the Java location has no content; any location that is set passes
            // without further checks on it.
            if( config.getJavaLocation().content() == null )
            {
                return Status.createErrorStatus( "Oracle Java Cloud Service supports up to Java 6. Please specify a supported Java location." );
            }

            return Status.createOkStatus();
        }

        public void updateDropdownList()
        {
            // Reruns compute so the status reflects the current Java location.
            refresh();
        }
    }

    public static final class DebugModeDerivedValueService extends DerivedValueService
    {
        @Override
        protected String compute()
        {
            // Yields the text "true" or "false". With no listener attached, it changes only when
            // the service recomputes.
            return String.valueOf( OracleCloudTools.isDebugMode() );
        }
    }

    public static final class JavaServiceNameDefaultValueService extends DefaultValueService
    {
        @Override
        protected String compute()
        {
            String val = "";
            // The property is read as a comma-separated list and only its first entry becomes the
            // default. For example, "jcs1,jcs2" gives "jcs1". When the property is absent, the
            // default is the empty string.
            final String jcsName = System.getProperty( "Oracle.Cloud.JavaInstanceName" );
            if( jcsName != null )
            {
                final String[] val2 = jcsName.split( "," );
                val = val2[0];
            }
            return val;
        }
    }

    public static final class JavaServiceNameValueService extends PossibleValuesService
    {
        @Override
        protected void initPossibleValuesService()
        {
            // A profile switch clears the selected service before the list rebuilds, so a service
            // belonging to the previous profile does not stay selected.
            final Listener listener = new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent( final PropertyContentEvent event )
                {
                    final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class );
                    config.setService( null );
                    refresh();
                }
            };

            final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class );
            config.getProfileId().attach( listener );
        }

        @Override
        protected void compute( final Set<String> values )
        {
            // The set is emptied first so that entries from an earlier computation are not kept.
            values.clear();

            // Entries from the system property come first and are offered even when no profile is
            // chosen.
            final String jcsName = System.getProperty( "Oracle.Cloud.JavaInstanceName" );
            if( jcsName != null )
            {
                final String[] val = jcsName.split( "," );
                for( String s : val )
                {
                    values.add( s );
                }
            }

            final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class );
            final String profileId = config.getProfileId().text();
            // The connection lookup is skipped for an empty or missing profile ID.
            if( profileId != null && profileId.length() > 0 )
            {
                final CloudConnection connection = OracleCloudTools.connection( profileId );
                if( connection != null )
                {
                    // Any failure while fetching services is swallowed, and the list then holds
                    // only the system-property entries.
                    try
                    {
                        for( Object service : connection.services().content() )
                        {
                            // Only JavaServiceDesc entries count; other service kinds are left
                            // out.
                            if( service instanceof JavaServiceDesc )
                            {
                                values.add( ( (JavaServiceDesc) service ).getName() );
                            }
                        }
                    }
                    catch( Exception e )
                    {
                        // ignore
                    }
                }
            }
        }

        public void updateDropdownList()
        {
            refresh();
        }
    }

    public static final class NameDefaultValueService extends DefaultValueService
    {
        @Override
        protected void initDefaultValueService()
        {
            // Listens only to the service property. A profile change reaches it through the
            // service reset in JavaServiceNameValueService whenever that reset changes the
            // service.
            final Listener listener = new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent( final PropertyContentEvent event )
                {
                    refresh();
                }
            };

            final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class );
            config.getService().attach( listener );
        }

        @Override
        protected String compute()
        {
            String name = "";

            final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class );
            final CloudConnection connection = OracleCloudTools.connection( config.getProfileId().text() );
            // With no connection for the profile, the default name is the empty string.
            if( connection == null )
            {
                return name;
            }

            String tenant = connection.profile().getIdentityDomain().text();
            String service = config.getService().text();
            // Builds the runtime type name followed by " (domain-service)". For example, type name
            // R, domain "dom" and service "svc" give "R (dom-svc)".
            name = OracleCloudTools.RUNTIME_TYPE.getName();

            if ((service != null)&&(tenant != null))
              name += " (" + tenant + "-" + service + ")"; 
            return name;
        }
    }

    public static final class ProfileNameDefaultValueService extends DefaultValueService
    {
        @Override
        protected void initDefaultValueService()
        {
            final Listener listener = new FilteredListener<PropertyContentEvent>()
            {
                @Override
                protected void handleTypedEvent( final PropertyContentEvent event )
                {
                    refresh();
                }
            };

            final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class );
            config.getService().attach( listener );
        }

        @Override
        protected String compute()
        {
            String name = "";
            // Only the connection of the selected profile is used. It yields "name [domain]",
            // such as "dev [dom]", or the empty string when no connection matches.
            final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class );
            for( CloudConnection connection : OracleCloudTools.connections() )
            {
                final ICloudProfile p = connection.profile();
                if( !p.getId().content().equals( config.getProfileId().text() ) )
                {
                    continue;
                }
                final String connName = p.getConnectionName().content();
                final String idDomain = p.getIdentityDomain().content();
                name = connName + " [" + idDomain + "]";
                break;
            }

            return name;
        }
    }

    public static final class ServiceUrlDefaultValueService extends DefaultValueService
    {
        @Override
        protected void initDefaultValueService()
        {
        	final Listener listener = new FilteredListener<PropertyContentEvent>()
        	{
        		@Override
        		protected void handleTypedEvent( final PropertyContentEvent event )
        		{
        			refresh();
        		}
        	};

        	final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class );
        	config.getService().attach( listener );
        }

        @Override
        protected String compute()
        {
            // Stays null unless the profile has a connection and that connection knows the
            // selected service by name.
            String name = null;

            final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class );
            final CloudConnection connection = OracleCloudTools.connection( config.getProfileId().text() );
            if( connection != null )
            {
            	String serviceName = config.getService().text();
            	CloudService service = connection.services().find(serviceName);
            	if(service != null)
            	{
            		name = service.getRestUrl();
            	}
            }

            return name;
        }
        
        public void refreshControl()
        {
        	// Lets callers recompute the URL when the connection's service data changes without a
        	// service-property event.
        	refresh();
        }
    }
    
    public static final class UniqueJcsInstanceValidationService extends ValidationService 
    {
        @Override
        protected Status compute()
        {
            // The context value is the name property being validated.
            final Value<?> name = context( Value.class );

            if( name.text() != null )
            {
                final IOracleCloudTargetConfig config = context( IOracleCloudTargetConfig.class ); 
                
                final String profileId = config.getProfileId().text();
                // Looks for an existing runtime that has the same profile and the same name.
                IRuntime runtime = CloudProfileUtils.findServerRuntimeForProfile(profileId, name.text());
                if (runtime != null)
                {
                    // Assumes the config's resource is an OracleCloudRuntime.ConfigResource; any
                    // other resource type fails the cast.
                    OracleCloudRuntime.ConfigResource res = (OracleCloudRuntime.ConfigResource)config.resource();
                    
                    // A match that is the runtime currently being edited passes, so re-saving a
                    // runtime does not flag itself.
                    if (res.getRuntimeWorkingCopy().getOriginal() != runtime)
                        return Status.createErrorStatus( "A server runtime for the specified Oracle Cloud Java Service already exists." );
                }  
            }

            return Status.createOkStatus();
        }
    }
}
