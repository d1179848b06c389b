/*
 * Describes the settings for reaching a cloud database through an SSH tunnel: the schema user's
 * name and password, an optional schema filter, a local tunnel port and a runtime reference to the
 * target database. It inherits the tunnel settings from ISshTunnelConfig and, as an
 * ExecutableElement, exposes execute, which Sapphire routes to DBCredentialsMethods. The database
 * reference is a transient property, so it is held only in memory and is not saved with the other
 * values. The password is stored through a custom XML binding rather than the default one, and
 * SchemaFilter carries no label or required flag, so it may stay empty.
 */
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.cloud.ISshTunnelConfig;
import oracle.eclipse.tools.cloud.db.internal.DBCredentialsMethods;
import oracle.eclipse.tools.cloud.jaas.JaasInstanceConfigServices;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ExecutableElement;
import org.eclipse.sapphire.Transient;
import org.eclipse.sapphire.TransientProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.DelegateImplementation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.SensitiveData;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlValueBinding;

/**
 * Combining ISshTunnelConfig with ExecutableElement lets a single element carry both the tunnel
 * and the credential values and be run as an operation under a progress monitor.
 */
public interface IDBaasInstanceConfig extends ISshTunnelConfig, ExecutableElement
{
    /** The data type of the element. */
    ElementType TYPE = new ElementType( IDBaasInstanceConfig.class );

    /** Transient reference to the oracle database instance. */
    @Type( base = DBaasOracleDatabase.class )
    TransientProperty PROP_ORACLE_DATABASE = new TransientProperty( TYPE, "OracleDatabase" );

    /** The name of the schema user. */
    @Label( standard = "&user name" )
    @Required
    ValueProperty PROP_USERNAME = new ValueProperty( TYPE, "UserName" );

    /** The password of the schema user */
    @Label( standard = "&password" )
    @CustomXmlValueBinding( impl = JaasInstanceConfigServices.InMemoryPasswdDerivedValueService.class )
    @SensitiveData
    @Required
    ValueProperty PROP_PASSWORD = new ValueProperty( TYPE, "Password" );

    /** The name of the schema to be reverse engineered. */
    ValueProperty PROP_SCHEMA_FILTER = new ValueProperty( TYPE, "SchemaFilter" );

    /** The local SSH Port to use for tunnel connections */
    @Label( standard = "&Local SSH port" )
    @Required
    @Type( base = Integer.class )
    ValueProperty PROP_LOCAL_SSH_PORT = new ValueProperty( TYPE, "LocalSshPort" );

    /**
     * Return a transient reference to the database instance.
     */
    Transient< DBaasOracleDatabase > getOracleDatabase();

    /**
     * This setter stores an object reference only for the element's lifetime; unlike the value
     * properties, it has no label, no validation and no persisted form.
     */
    void setOracleDatabase( DBaasOracleDatabase dbInstance );

    /** Gets the user name for the connection. */
    Value< String > getUserName();

    /** Sets the user name for the connection. */
    void setUserName( String value );

    /** Gets the password of the schema user. */
    Value< String > getPassword();

    /** Sets the password of the schema user. */
    void setPassword( String value );

    /** Gets the name of the schema to be reverse engineered. */
    Value< String > getSchemaFilter();

    /** Sets the name of the schema to be reverse engineered. */
    void setSchemaFilter( String value );

    /**
     * Gets the value of the localSshPort property, which contains the local ssh port to be used for tunnel connections
     */
    Value< Integer > getLocalSshPort();

    /**
     * Sets the value of the localSshPort property.
     */
    void setLocalSshPort( String value );

    /**
     * Sets the value of the localSshPort property.
     */
    void setLocalSshPort( Integer value );

    /**
     * Sapphire implements this method by calling the static execute method of
     * DBCredentialsMethods, passing this element and the monitor; the returned Status is what
     * reports the outcome to the caller.
     */
    @DelegateImplementation( DBCredentialsMethods.class )
    public Status execute( ProgressMonitor monitor );
}
