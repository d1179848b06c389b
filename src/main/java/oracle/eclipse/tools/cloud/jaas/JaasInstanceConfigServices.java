/*
 * Supplies Sapphire services for a cloud instance config: a validation service that checks the
 * configured WebLogic home against the detected server version and the version the cloud instance
 * reports, and a value binding that keeps a property's value only in an object field.
 */
package oracle.eclipse.tools.cloud.jaas;

import java.io.File;

import oracle.eclipse.tools.cloud.IJaasInstanceConfig;
import oracle.eclipse.tools.weblogic.WebLogicServerVersion;

import org.eclipse.sapphire.ValuePropertyBinding;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class JaasInstanceConfigServices 
{
    public static final class WlsHomeValidationService extends ValidationService {

        @Override
        protected void initValidationService() 
        {
        }

        /**
         * Validate the WebLogic installation
         */
        @SuppressWarnings( "null" )
		@Override
        protected Status compute() 
        {
            // The enclosing config element supplies both the WebLogic location and the version
            // reported for the cloud instance.
            final IJaasInstanceConfig config = context(IJaasInstanceConfig.class);
            final Path path = config.getWeblogicLocation().content();
            
            // An unset location is not reported here, so the result is OK.
            if (path != null)
            {
                File wlsHome = path.toFile();
            	WebLogicServerVersion ver = WebLogicServerVersion.detect(wlsHome);
            	// Fails when no installation is detected at the path or when the detected one is
            	// older than the VERSION_10_3_6 constant.
            	if (ver == null || 
            	 	ver.compareTo(WebLogicServerVersion.VERSION_10_3_6) < 0)
            	{
            		return Status.createErrorStatus("WebLogic Server installation not found.");
            	}       

            	if (config.getWlsVersion().content() != null)
            	{
            		String jcsWlsVersion = config.getWlsVersion().content();
            		// A prefix match: the expected string passes when it begins with the detected
            		// version's string form, so an expected value with extra trailing parts is
            		// still accepted.
            		if ((jcsWlsVersion != null) && (! jcsWlsVersion.startsWith(ver.toString())))
            		{
            			return Status.createErrorStatus(String.format("WebLogic Server version %s is required.", jcsWlsVersion));
            		}
            	}
            	
            }
        	
            return Status.createOkStatus();
        }
    }
    
    public static final class InMemoryPasswdDerivedValueService extends ValuePropertyBinding
    {
        /**
         * Holds the value between write and read only; it starts null, so read returns null until
         * the first write.
         */
        String password = null;
        
        public InMemoryPasswdDerivedValueService()
        {
            
        }
        
        @Override
        public String read()
        {
            return password;
        }

        @Override
        public void write( String newPasswd )
        {
            password = newPasswd;
        }

    }
    
}
