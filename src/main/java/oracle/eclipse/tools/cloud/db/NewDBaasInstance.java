/*
 * Models the full request for creating a database service instance, adding the service level,
 * billing, release, edition, shape, SSH key, storage, admin password and character sets to
 * IDBaasInstance and BackupConfig. Most settings depend on ServiceLevel through Enablement
 * expressions: under PAAS they can be edited, and under BASIC they are disabled. The texts used in
 * those expressions and in DefaultValue must therefore match the EnumSerialization values of the
 * enum types. SID and PDB name refine the base properties rather than replacing them.
 */
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.cloud.db.internal.ConfirmPasswordValidator;
import oracle.eclipse.tools.cloud.db.internal.PasswordValidator;
import oracle.eclipse.tools.cloud.db.internal.ShapeCollationService;
import oracle.eclipse.tools.cloud.db.internal.SidValidationService;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.annotations.AbsolutePath;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Enablement;
import org.eclipse.sapphire.modeling.annotations.FileSystemResourceType;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.NumericRange;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.SensitiveData;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.ValidFileSystemResourceType;

public interface NewDBaasInstance extends IDBaasInstance, BackupConfig
{
    /** The data type of the element. */
    ElementType TYPE = new ElementType( NewDBaasInstance.class );

    /**
     * The default text PAAS resolves to ServiceLevel.PAAS through its serialization, and the
     * Enablement expressions below compare against that same text.
     */
    @Type( base = ServiceLevel.class )
    @Label( standard = "&service level" )
    @DefaultValue( text = "PAAS" )
    ValueProperty PROP_SERVICE_LEVEL = new ValueProperty( TYPE, "ServiceLevel" );

    @Type( base = BillingFrequency.class )
    @Label( standard = "&billing frequency" )
    @DefaultValue( text = "MONTHLY" )
    ValueProperty PROP_BILLING_FREQUENCY = new ValueProperty( TYPE, "BillingFrequency" );

    @Type( base = Version.class )
    @Label( standard = "s&oftware release" )
    @DefaultValue( text = "12.1.0.2" )
    ValueProperty PROP_VERSION = new ValueProperty( TYPE, "Version" );

    @Type( base = Edition.class )
    @Label( standard = "so&ftware edition" )
    @DefaultValue( text = "EE" )
    ValueProperty PROP_EDITION = new ValueProperty( TYPE, "Edition" );

    /**
     * The default oc3 selects Shape.OC3. ShapeCollationService is registered in the metamodel
     * context, so it belongs to the property definition rather than being created for each
     * element.
     */
    @Type( base = Shape.class )
    @Label( standard = "sh&ape" )
    @DefaultValue( text = "oc3" )
    @Service( impl = ShapeCollationService.class, context = Service.Context.METAMODEL )
    ValueProperty PROP_SHAPE = new ValueProperty( TYPE, "Shape" );

    /**
     * Passing IDBaasInstance.PROP_SID as the base makes this a refinement. It keeps the inherited
     * 8-character limit, the required flag, the ORCL default and DbNameValidator, replaces the
     * label, and adds SidValidationService and enablement only under PAAS.
     */
    @Label( standard = "DB Name (S&ID)" )
    @Enablement( expr = "${ServiceLevel == 'PAAS'}" )
    @Service( impl = SidValidationService.class )
    ValueProperty PROP_SID = new ValueProperty( TYPE, IDBaasInstance.PROP_SID );

    @Label( standard = "PDB na&me" )
    @Enablement( expr = "${ServiceLevel == 'PAAS' && Version == '12.1.0.2' && Edition != 'SE'}" )
    @DefaultValue( text = "PDB1" )
    ValueProperty PROP_PDB_NAME = new ValueProperty( TYPE, IDBaasInstance.PROP_PDB_NAME );

    /**
     * Holds a Path that must be absolute, must exist and must be a file, so a relative path or an
     * existing directory is flagged.
     */
    @Type(base=org.eclipse.sapphire.modeling.Path.class)
    @Label( standard = "SSH Public &Key" )
    @Required
    @MustExist
    @AbsolutePath
    @ValidFileSystemResourceType( FileSystemResourceType.FILE )
    ValueProperty PROP_PUBLIC_KEY_NAME = new ValueProperty( TYPE, "PublicKeyName" );

    /**
     * Values are checked against the range 15 to 1200, so 10 or 1500 is reported while the default
     * of 25 passes.
     */
    @Enablement( expr = "${ServiceLevel == 'PAAS'}" )
    @Label( standard = "usage database stora&ge (GB)" )
    @Type( base = Integer.class )
    @NumericRange( min = "15", max = "1200" )
    @DefaultValue( text = "25" )
    ValueProperty PROP_USABLE_STORAGE = new ValueProperty( TYPE, "UsableStorage" );

    /**
     * Checking is delegated to PasswordValidator, and SensitiveData marks the value for masked
     * entry and display.
     */
    @Enablement( expr = "${ServiceLevel == 'PAAS'}" )
    @Label( standard = "admin &password" )
    @Required
    @SensitiveData
    @Service( impl = PasswordValidator.class )
    @Documentation( content = "Password for users SYS, SYSTEM. Password must be between 8 and 30 characters with at least one lower case letter, one upper case letter, one number and one special character (_,-,#). For example, Ach1z0#d")
    ValueProperty PROP_PASSWORD = new ValueProperty( TYPE, "Password" );
    
    /**
     * A separate property so the admin password is entered twice; its check is attached through
     * ConfirmPasswordValidator.
     */
    @Enablement( expr = "${ServiceLevel == 'PAAS'}" )
    @Label( standard = "con&firm password" )
    @Required
    @SensitiveData
    @Service( impl = ConfirmPasswordValidator.class )
    @Documentation( content = "Reenter Administration Password")
    ValueProperty PROP_CONFIRM_PASSWORD = new ValueProperty( TYPE, "ConfirmPassword" );
    

    @Type( base = CharacterSet.class )
    @Enablement( expr = "${ServiceLevel == 'PAAS'}" )
    @Label( standard = "charac&ter set" )
    @DefaultValue( text = "AL32UTF8" )
    ValueProperty PROP_CHARACTER_SET = new ValueProperty( TYPE, "CharacterSet" );

    /**
     * The default AL16UTF16 matches the serialization of NationalCharSet.AL16UTF16.
     */
    @Type( base = NationalCharSet.class )
    @Enablement( expr = "${ServiceLevel == 'PAAS'}" )
    @Label( standard = "national cha&racter set" )
    @DefaultValue( text = "AL16UTF16" )
    ValueProperty PROP_NATIONAL_CHAR_SET = new ValueProperty( TYPE, "NationalCharSet" );
    
    /**
     * A Boolean held as a property value that defaults to true and, like the other PAAS settings,
     * is disabled under BASIC.
     */
    @Enablement( expr = "${ServiceLevel == 'PAAS'}" )
    @Type ( base = Boolean.class )
    @Label ( standard = "backup &destination")
    @DefaultValue ( text = "true" )
    ValueProperty PROP_BACKUP_DESTINATION = new ValueProperty( TYPE, "BackupDestination" );

    Value< ServiceLevel > getServiceLevel();

    /**
     * The String overload accepts the serialized text, such as PAAS or BASIC, while the typed
     * overload takes the enum constant; both set the same property.
     */
    void setServiceLevel( String serviceLevel );

    void setServiceLevel( ServiceLevel serviceLevel );

    Value< BillingFrequency > getBillingFrequency();

    void setBillingFrequency( String billingFrequency );

    void setBillingFrequency( BillingFrequency billingFrequency );

    Value< Version > getVersion();

    void setVersion( String version );

    void setVersion( Version version );

    Value< Edition > getEdition();

    void setEdition( String edition );

    void setEdition( Edition edition );

    Value< Shape > getShape();

    void setShape( String shape );

    void setShape( Shape shape );

    Value< Path > getPublicKeyName();

    /**
     * The String form takes a file system path as text, which then goes through the same absolute,
     * existence and file checks.
     */
    void setPublicKeyName( String publicKeyName );

    void setPublicKeyName( Path publicKeyName );

    void setUsableStorage( String usableStorage );

    void setUsableStorage( Integer usableStorage );

    Value< Integer > getUsableStorage();

    Value< String > getPassword();

    void setPassword( String password );
    
    Value< String > getConfirmPassword();
    
    void setConfirmPassword( String confirmPassword );

    Value< CharacterSet > getCharacterSet();

    void setCharacterSet( String characterSet );

    void setCharacterSet( CharacterSet characterSet );

    Value< NationalCharSet > getNationalCharSet();

    void setNationalCharSet( String nationalCharSet );

    void setNationalCharSet( NationalCharSet nationalCharSet );
    
    Value< Boolean > getBackupDestination();
    
    void setBackupDestination( String backupDestination );
    
    void setBackupDestination( Boolean bool );
    
}
