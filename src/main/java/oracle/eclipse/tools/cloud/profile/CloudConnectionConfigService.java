/*
 * Validates a cloud base URL value. Text without a scheme separator is an error, while null text
 * and text containing "://" pass.
 */
package oracle.eclipse.tools.cloud.profile;

import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class CloudConnectionConfigService {

	public static class CloudBaseUrlValidationService extends ValidationService {

		@Override
		protected Status compute() {
			Value<?> target = context(Value.class);
			String text = target.text(true);

			if (text != null) {
				if (text.indexOf("://") < 0) // no protocol
					return Status.createErrorStatus("Please provide HTTP or HTTPS protocol in URL.");
			}

			return Status.createOkStatus();
		}
	}
	
	
	
}
