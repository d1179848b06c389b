/*
 * Declares the model behind the key pair wizard: the key file path, encryption policy, RSA private
 * and public keys, passphrase and save scope. Defaults and validation for the option and the keys
 * come from StorageConfigServices. Enablement expressions tie the fields together:
 * EncryptionChoice decides whether SaveOption can be edited, and SaveOption with EncryptionChoice
 * decides DoNotPrompt. StorageService is transient and is set by the caller rather than persisted;
 * the private key is recomputed when it changes.
 */
package oracle.eclipse.tools.cloud.storage;

import oracle.eclipse.tools.cloud.Debuggable;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Transient;
import org.eclipse.sapphire.TransientProperty;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.DependsOn;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.Enablement;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.LongString;
import org.eclipse.sapphire.modeling.annotations.SensitiveData;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;

/**
 * Properties for new key pair generation wizard.
 * 
 */
public interface IKeyPairConfig extends Debuggable
{
    ElementType TYPE = new ElementType( IKeyPairConfig.class );
    
    // *** Path ***
    
    ValueProperty PROP_PATH = new ValueProperty( TYPE, "Path" );
    
    Value<String> getPath();
    void setPath( String value );
    
    // *** EncryptionOption ***
    
    @Label( standard = "Upload encryption" )
    @Type( base = EncryptionOptions.class )
    @Service( impl = StorageConfigServices.EncryptionOptionDefaultValueService.class )
    ValueProperty PROP_ENCRYPTION_OPTION = new ValueProperty( TYPE, "EncryptionOption" );
    
    Value<EncryptionOptions> getEncryptionOption();
    void setEncryptionOption( String value );
    void setEncryptionOption( EncryptionOptions value );
    
    // *** PrivateKey ***
    
    @Label( standard = "Private key" )
    @LongString
    @Services
    ({
        // The private key is both checked and given a default by StorageConfigServices.
        @Service( impl = StorageConfigServices.RSAPrivateKeyValidationService.class ),
        @Service( impl = StorageConfigServices.RSAPrivateKeyDefaultValueService.class )
    })
    @DependsOn("StorageService")
    @Documentation( content = "The 2048 bit RSA private key used to encrypt and decrypt objects." )    
    ValueProperty PROP_PRIVATE_KEY = new ValueProperty( TYPE, "PrivateKey" );

    Value<String> getPrivateKey();
    void setPrivateKey( String value );
    
    // *** Passphrase ***

    @Label( standard = "passph&rase" )
    @SensitiveData
    ValueProperty PROP_PASSPHRASE = new ValueProperty( TYPE, "Passphrase" );
    
    Value<String> getPassphrase();
    void setPassphrase( String value );
    
    // *** PublicKey ***
    
    @Label( standard = "Public key" )
    @LongString
    @Services
    ({
        // The public key has its own validation and default services; unlike the private key it
        // declares no dependency on StorageService.
        @Service( impl = StorageConfigServices.RSAPublicKeyValidationService.class ),
        @Service( impl = StorageConfigServices.RSAPublicKeyDefaultValueService.class )
    })
    @Documentation( content = "The 2048 bit RSA key used to encrypt and decrypt objects." )        
    ValueProperty PROP_PUBLIC_KEY = new ValueProperty( TYPE, "PublicKey" );

    Value<String> getPublicKey();
    void setPublicKey( String value );
    
    // *** EncryptionChoice ***
    
    @Type( base = EncryptionChoice.class )
    @DefaultValue( text = "ENCRYPT_OBJECTS" )
    ValueProperty PROP_ENCRYPTION_CHOICE = new ValueProperty( TYPE, "EncryptionChoice" );
    
    Value<EncryptionChoice> getEncryptionChoice();
    void setEncryptionChoice( String value );
    void setEncryptionChoice( EncryptionChoice value );
    
    // *** SaveOption ***
    
    @Label( standard = "Save for" )
    @Type( base = SaveOptions.class )
    @DefaultValue( text = "service" )
    @Enablement( expr = "${EncryptionChoice == 'ENCRYPT_OBJECTS'}" )
    ValueProperty PROP_SAVE_OPTION = new ValueProperty( TYPE, "SaveOption" );
    
    Value<SaveOptions> getSaveOption();
    void setSaveOption( String value );
    void setSaveOption( SaveOptions value );
    
    // *** DoNotPrompt ***
    
    @Label( standard = "&do not prompt." )
    @DefaultValue( text = "false" )
    @Type( base = Boolean.class )
    @Enablement( expr = "${ (SaveOption == 'CONTAINER' || SaveOption == 'SERVICE' ) || EncryptionChoice == 'DO_NOT_ENCRYPT_OBJECTS'  }" )
    ValueProperty PROP_DO_NOT_PROMPT = new ValueProperty( TYPE, "DoNotPrompt" );
    
    Value<Boolean> getDoNotPrompt();
    void setDoNotPrompt( String value );
    void setDoNotPrompt( Boolean value );
    
    // *** StorageService ***
    
    @Type( base = StorageServiceDesc.class )
    TransientProperty PROP_STORAGE_SERVICE = new TransientProperty( TYPE, "StorageService" );
    
    Transient<StorageServiceDesc> getStorageService();
    void setStorageService( StorageServiceDesc svc );
}
