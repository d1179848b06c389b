/*
 * Defines the Sapphire model element for a database service instance, holding its service name,
 * description, SID and PDB name. Each value is a ValueProperty bound to TYPE, and its annotations
 * supply the label, length limits, required flag, default and an attached validation service, so
 * the framework provides the getters and setters and reports problems without hand-written code.
 * NewDBaasInstance extends this type and refines its SID and PDB name from the properties declared
 * here. The annotations on those two properties therefore serve as the base rules for the creation
 * form as well, and a change here changes both types.
 */
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.cloud.db.internal.NameValidationServices;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Length;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;

/**
 * TYPE is declared before the property constants because each ValueProperty below passes it as its
 * owning type. The ampersand in each label marks the mnemonic character, and the Documentation
 * text is help for the user; it does not itself enforce the rules it describes.
 */
public interface IDBaasInstance extends Element
{
    /** The type. */
    ElementType TYPE = new ElementType( IDBaasInstance.class );

    /** Property containing the serviceName property of the database service instance. */
    @Label( standard = "ser&vice name" )
    @Length( min = 2, max = 50 )
    @Required
    @Service( impl = NameValidationServices.ServiceNameValidator.class )
    @Documentation( content = "Service name of your choice, up to 50 characters; must start with a letter; can contain only letters, numbers and hyphens (-); can not end with a hyphen (-)." )
    ValueProperty PROP_SERVICE_NAME = new ValueProperty( TYPE, "ServiceName" );

    /**
     * Gets the serviceName property, which is simply the name of the database service instance. The length is constrained to be
     * at least 2 characters, but no more than 50. This value is required.
     */
    Value<String> getServiceName();

    /**
     * Sets the serviceName property, which is simply the name of the database service instance. The length is constrained to be
     * at least 2 characters, but no more than 50. This value is required.
     */
    void setServiceName( String value );

    /** Property containing the description property of the database service instance. */
    @Label( standard = "&description" )
    @LongString
    @Length( max = 1024 )
    @Documentation( content = "Optional service description of your choice, up to 1024 characters." )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    /**
     * Gets the description property, which is simply a description of the database service instance. This value is not required.
     */
    Value<String> getDescription();

    /**
     * Sets the description property, which is simply a description of the database service instance. This value is not required
     */
    void setDescription( String value );

    /** Property containing the sid property of the database instance */
    @Label( standard = "DB Name (S&ID)" )
    @Length( max = 8 )
    @DefaultValue( text = "ORCL" )
    @Required
    @Service( impl = NameValidationServices.DbNameValidator.class )
    @Documentation( content = "Database name of your choice, up to 8 characters; must begin with a letter and can contain only letters and numbers." )
    ValueProperty PROP_SID = new ValueProperty( TYPE, "SID" );

    /**
     * Gets the SID, which is simply the DB SID for the subscription. The length is constrained to be no more than 8 characters.
     * The default is "ORCL". This value is required.
     */
    Value<String> getSid();

    /**
     * Sets the SID, which is simply the DB SID for the subscription. The length is constrained to be no more than 8 characters.
     * The default is "ORCL". This value is required.
     */
    void setSid( String value );

    /** The PDB_NAME property of the create database instance request */
    @Label( standard = "PDB &Name" )
    @Length( max = 8 )
    @Required
    @Service( impl = NameValidationServices.PdbNameValidator.class )
    @Documentation( content = "PDB (Pluggable Database) name of your choice, up to 8 characters; must begin with a letter and can contain only letters and numbers." )
    ValueProperty PROP_PDB_NAME = new ValueProperty( TYPE, "PdbName" );

    /**
     * The PDB name is required, is limited to 8 characters and has PdbNameValidator attached.
     * Unlike the SID it has no default here, so a bare instance reports it as missing until it is
     * set, while NewDBaasInstance supplies PDB1.
     */
    Value<String> getPdbName();

    /**
     * This setter stores the raw text; the length, required and validator checks run against the
     * stored value and report problems rather than rejecting the call.
     */
    void setPdbName( String pdbName );
}
