/*
 * Sapphire validation and default-value services for the encryption settings of storage service,
 * container, object and key pair editors. The two key validators Base64-decode the entered or
 * default key and pass the bytes to the StorageServiceDesc loaders. A missing key counts as an
 * error only when the editor's encryption choice or option asks for encryption. The default-value
 * services work out a key or encryption option from the editing context: a service config has its
 * own values, a container inherits from its service, and an object takes its container's key pair
 * config and then the service config. Listeners on EncryptionChoice and EncryptionOption re-run
 * validation when either setting changes.
 */
package oracle.eclipse.tools.cloud.storage;

import java.util.Base64;

import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.PropertyContentEvent;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class StorageConfigServices 
{
    public static class RSAPrivateKeyValidationService extends ValidationService
    {     
        /**
         * Registered on the key pair config, so a change to the encryption setting re-validates
         * the key even when the key text is untouched.
         */
        private Listener listener;
        @Override
        protected void initValidationService() 
        {
            super.initValidationService(); 
    
            this.listener = new FilteredListener<PropertyContentEvent>() 
            {
                @Override
                protected void handleTypedEvent(PropertyContentEvent event) 
                {
                    refresh();
                }
            };
            
            // Both properties affect whether an empty key is an error, so both are watched.
            IKeyPairConfig cfg = context( IKeyPairConfig.class);
            cfg.attach( this.listener, "EncryptionChoice" );
            cfg.attach( this.listener, "EncryptionOption" );
        }
        
        @Override
        protected Status compute()
        {
            IKeyPairConfig cfg = context( IKeyPairConfig.class );
            
            // Stays null when there is no key pair context, which sends the code into the
            // empty-key branch.
            String keyStr = null;
            if( cfg != null )
            {
                 keyStr = cfg.getPrivateKey().content();       
                 if( keyStr == null )
                 {
                      // With no typed value, the inherited default from
                      // RSAPrivateKeyDefaultValueService is what gets checked.
                      keyStr = cfg.getPrivateKey().getDefaultContent();                          
                 }
             }
            
            if( keyStr != null )
            {
                // if key is invalid 
                try 
                { 
                    // Both a Base64 decoding failure and a key parse failure in loadPrivateKey end
                    // in the same error status, with the exception attached.
                    byte[] privKeyBytes = Base64.getDecoder().decode( keyStr );
                    StorageServiceDesc.loadPrivateKey( privKeyBytes );                 
                }
                catch( Exception e )
                {
                    return Status.createErrorStatus( "Please provide a valid private key.", e );
                }                                 
            }
            else 
            {
                // No service, container or object context means a standalone key pair editor,
                // which uses EncryptionChoice; the other editors use EncryptionOption.
                if(( context( IStorageServiceConfig.class) == null )  && 
                    ( context( IContainerProperties.class) == null ) &&
                    ( context( IObjectProperties.class) == null ))
                {
                    // No service, container or object context 
                    if( cfg.getEncryptionChoice().content() != null )
                    {
                        /* private key is empty, if encryption choice is set to encryption, return error */
                        if( cfg.getEncryptionChoice().content() == EncryptionChoice.ENCRYPT_OBJECTS )
                        {
                            return Status.createErrorStatus( "Please provide a valid private key.", null );
                        }
                    } 
                }
                else {
                    // An unset option falls through to OK, so an empty key is accepted until an
                    // option is chosen.
                    EncryptionOptions opt = cfg.getEncryptionOption().content();
                    if( opt != null )
                    {
                        /* private key is empty, if encryption option is set to encryption, return error */
                        if( cfg.getEncryptionOption().content() == EncryptionOptions.ENCRYPT )
                        {
                            return Status.createErrorStatus( "Please provide a valid private key.", null );
                        }
                        else {
                            return Status.createOkStatus();
                        }
                    } 
                }
            }              
            
            return Status.createOkStatus();
        }
    }
    
    public static class RSAPublicKeyValidationService extends ValidationService
    {
        private Listener listener;
        @Override
        protected void initValidationService() 
        {
            super.initValidationService(); 
    
            this.listener = new FilteredListener<PropertyContentEvent>() 
            {
                @Override
                protected void handleTypedEvent(PropertyContentEvent event) 
                {
                    refresh();
                }
            };
            
            IKeyPairConfig cfg = context( IKeyPairConfig.class);
            cfg.attach( this.listener, "EncryptionChoice" );
            cfg.attach( this.listener, "EncryptionOption" );
        }
        
        @Override
        protected Status compute()
        {
            // Unlike the private key check, no default content is consulted: only the typed public
            // key is decoded.
            IKeyPairConfig cfg = context( IKeyPairConfig.class );         
            
            String keyStr = null;
            if( cfg != null )
            {
                keyStr = cfg.getPublicKey().content();         
            } else {
                // Falls back to the container properties context, cast to the key pair interface,
                // to read the public key.
                cfg = (IKeyPairConfig) context( IContainerProperties.class );                 
                if( cfg != null )
                {
                    keyStr = cfg.getPublicKey().content();
                }
            }
              
            if( keyStr != null )
            {
                try 
                {
                    // Decoding and loadPublicKey failures both become the public key error status.
                    byte[] pubKeyByteArray = Base64.getDecoder().decode( keyStr ); 
                    StorageServiceDesc.loadPublicKey( pubKeyByteArray );                  
                }
                catch( Exception e )
                {
                    return Status.createErrorStatus( "Please provide a valid public key.", e );
                }                                
            } 
            else {
                
                // Same context split as the private key check: a standalone key pair editor is
                // judged by EncryptionChoice, the others by EncryptionOption.
                if(( context( IStorageServiceConfig.class) == null )  && 
                    ( context( IContainerProperties.class) == null ) &&
                    ( context( IObjectProperties.class) == null ))
                {                 
                    // No service, container or object context 
                    if( cfg.getEncryptionChoice().content() != null )
                    {
                        /* public key is empty, if encryption choice is set to encryption, return error */
                        if( cfg.getEncryptionChoice().content() == EncryptionChoice.ENCRYPT_OBJECTS )                      
                        {
                            return Status.createErrorStatus( "Please provide a valid public key.", null );
                        }
                    } 
                } else {
                    if( cfg.getEncryptionOption().content() != null )
                    {
                        /* public key is empty, if encryption option is set to encryption, return error */
                        if( cfg.getEncryptionOption().content() == EncryptionOptions.ENCRYPT )
                        {
                            return Status.createErrorStatus( "Please provide a valid public key.", null );
                        }
                        else {
                            return Status.createOkStatus();
                        }
                    } 
                }
            }  
            
            return Status.createOkStatus();
        }
    }
    
	
	/**
	 * Rejects a metadata name that contains a space anywhere; for example "my key" gives an error
	 * and "my-key" is accepted.
	 */
	public static class MetaDataNameValidationService extends ValidationService
	{		
		
		@Override
		protected Status compute()
		{
		    IMetaData metaData = context( IMetaData.class );
		    
		    if( metaData.getName().content().indexOf( ' ' ) >= 0 )
			{
				return Status.createErrorStatus( "Invalid meta data name.", null );
			}
			
			return Status.createOkStatus();
		}		
	}	

	
  /*
   * RSA private key default value service. 
   */
    public static class RSAPrivateKeyDefaultValueService extends DefaultValueService
    {
        @Override
        protected String compute()
        {
            // A storage service config is the top level, so it has no inherited private key to
            // offer.
            IStorageServiceConfig svcCfg = context( IStorageServiceConfig.class );
            
            if( svcCfg != null )
            {
                // default is empty  
                return null;
            }
            
            // editing container 
            IContainerProperties prop = context( IContainerProperties.class );
            if( prop != null )
            {
                // A container inherits the private key stored in its service's config.
                StorageServiceDesc svc = prop.getStorageService().content();
                IStorageServiceConfig cfg = svc.getConfig();
                return cfg.getPrivateKey().content();
            }
            
            // editing object 
            IObjectProperties objProp = context( IObjectProperties.class );
            if( objProp != null )
            {
            	StorageContainer container = objProp.getContainer().content();
            	// An object first uses the key pair config registered for its container's name and
            	// falls back to the service-wide config when that is missing or has no private
            	// key.
            	IKeyPairConfig cfg = container.getStorageService().getKeyPairConfig( container.name() ); 
            	
            	if(( cfg != null ) && ( cfg.getPrivateKey().content() != null ) )
            	{
            		return cfg.getPrivateKey().content();
            	}
            	else
            	{
            		//get key pair config from storage service 
            		IStorageServiceConfig serviceCfg = container.getStorageService().getConfig();
            		return serviceCfg.getPrivateKey().content();
            	}
            }
            // A standalone key pair config takes the private key of the service's default key pair
            // config for the same path, if the service and that config exist.
            IKeyPairConfig kpCfg = context( IKeyPairConfig.class );
            if( kpCfg != null )
            {
                StorageServiceDesc svc = kpCfg.getStorageService().content();
                if( svc != null )
                {
                    String path = kpCfg.getPath().content();
                    IKeyPairConfig containKpCfg = svc.getDefaultKeyPairConfig( path );
                    if( containKpCfg != null )
                    {
                        return containKpCfg.getPrivateKey().content();
                    }
                }
            }
            return null;
        }
    }   
    
    public static class RSAPublicKeyDefaultValueService extends DefaultValueService
    {
        @Override
        protected String compute()
        {
            IStorageServiceConfig svcCfg = context( IStorageServiceConfig.class );
            
            if( svcCfg != null )
            {
                // default is empty  
                return null;
            }
            // editing container 
            IContainerProperties prop = context( IContainerProperties.class );
            if( prop != null )
            {
                StorageServiceDesc svc = prop.getStorageService().content();
                IStorageServiceConfig cfg = svc.getConfig();
                return cfg.getPublicKey().content();
            }
            
            IObjectProperties objProp = context( IObjectProperties.class );
            if( objProp != null )
            {            	
            	StorageContainer container = objProp.getContainer().content();
            	// Uses the container's key pair config only when that config has a private key
            	// set; otherwise the public key comes from the service config.
            	IKeyPairConfig cfg = container.getStorageService().getKeyPairConfig( container.name() ); 
            	
            	if(( cfg != null ) && ( cfg.getPrivateKey().content() != null ) )
            	{
            		return cfg.getPublicKey().content();
            	}
            	else
            	{
            		//get key pair config from storage service 
            		IStorageServiceConfig serviceCfg = container.getStorageService().getConfig();
            		return serviceCfg.getPublicKey().content();
            	}
            }
            
            IKeyPairConfig kpCfg = context( IKeyPairConfig.class );
            if( kpCfg != null )
            {
                StorageServiceDesc svc = kpCfg.getStorageService().content();
                if( svc != null )
                {
                    String path = kpCfg.getPath().content();
                    // Looks up the service's default key pair config for this config's path and
                    // returns its public key.
                    IKeyPairConfig containKpCfg = svc.getDefaultKeyPairConfig( path );
                    if( containKpCfg != null )
                    {
                        return containKpCfg.getPublicKey().content();
                    }
                }
            }
            return null;
        }
    }  
    
    /**
     * Returns the option's string form, because the default value is held as text.
     */
    public static class EncryptionOptionDefaultValueService extends DefaultValueService
    {
        @Override
        protected String compute()
        {
        	IStorageServiceConfig svcCfg = context( IStorageServiceConfig.class );
            if( svcCfg != null )
            {
            	// A new service config starts at ALWAYS_ASK.
            	return EncryptionOptions.ALWAYS_ASK.toString();
            } 
            // editing container 
            IContainerProperties prop = context( IContainerProperties.class );
            if( prop != null )
            {
                StorageServiceDesc svc = prop.getStorageService().content();
                IStorageServiceConfig serviceCfg = svc.getConfig();
                // A container inherits its service's encryption option.
                return serviceCfg.getEncryptionOption().content().toString();
            } else
            {
            	IObjectProperties objProp = context( IObjectProperties.class );
	            if( objProp != null )
	            {
		            StorageContainer container = objProp.getContainer().content();
	            	// An object prefers the option on its container's key pair config and
	            	// otherwise falls back to the service config's option.
	            	IKeyPairConfig cfg = container.getStorageService().getKeyPairConfig( container.name() ); 
	            	
	            	if(( cfg != null ) && ( cfg.getEncryptionOption().content() != null ) )
	            	{
	            		return cfg.getEncryptionOption().content().toString();
	            	}
	            	else
	            	{
	            		IStorageServiceConfig serviceCfg = container.getStorageService().getConfig();
	                	return serviceCfg.getEncryptionOption().content().toString();
	            	}	            	 	          
	            }
            }  
            // Reached when no service, container or object context exists, for example a
            // standalone key pair editor.
            return EncryptionOptions.ALWAYS_ASK.toString();		
        }
    }  
}
