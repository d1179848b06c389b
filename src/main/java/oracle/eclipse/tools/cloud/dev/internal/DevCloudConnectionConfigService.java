/*
 * Checks a base URL field in a Sapphire model and reports an error when the entered text has no
 * "://" scheme separator.
 */
package oracle.eclipse.tools.cloud.dev.internal;

import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class DevCloudConnectionConfigService {
	
	public static class DevCloudBaseUrlValidationService extends ValidationService {

		@Override
		protected Status compute() {
			Value<?> target = context( Value.class );		
			String str = target.text(true);
			if( str != null && str.indexOf( "://" ) < 0 ) {
				return Status.createErrorStatus( "Please provide HTTP or HTTPS protocol in URL." );
			}
			
			return Status.createOkStatus();
		}
	}
}
