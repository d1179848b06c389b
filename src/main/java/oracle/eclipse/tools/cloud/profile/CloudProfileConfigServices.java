/*
 * Gathers the Sapphire services behind a cloud profile form: an in-memory password binding,
 * default values derived from other fields, and validations against existing connections. Each
 * default or validation service attaches a listener to one profile property during init and
 * recomputes on any content change, so the derived result follows that field. The defaults form a
 * chain. The identity domain default comes from the developer-cloud URL path, and the TAS URL
 * default is formatted from the identity domain.
 */
package oracle.eclipse.tools.cloud.profile;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.dev.DevCloudCore;

import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.PropertyContentEvent;
import org.eclipse.sapphire.ValuePropertyBinding;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public final class CloudProfileConfigServices {

	public static final class CloudPasswdDerivedValueService extends ValuePropertyBinding{
		/**
		 * Lives only in this binding. read returns null until write is called, and write never
		 * forwards the value anywhere else.
		 */
		String password = null;

		@Override
		public String read() {
			return password;
		}

		@Override
		public void write(String newPasswd) {
			password = newPasswd;
		}
	}

	public static final class IdDomainDefaultValueService extends DefaultValueService {

		@Override
		protected void initDefaultValueService() {
			Listener listener = new FilteredListener<PropertyContentEvent>() {

				@Override
				protected void handleTypedEvent(PropertyContentEvent event) {
					refresh();
				}
			};

			ICloudProfile config = context(ICloudProfile.class);
			config.getDevCloudEcUrl().attach(listener);
		}

		@Override
		protected String compute() {
			ICloudProfile config = context(ICloudProfile.class);
			String dcsUrl = config.getDevCloudEcUrl().text();

			if (dcsUrl == null) {
				return null;
			}

			try {
				URL url = new URL(dcsUrl);
				String path = url.getPath();
				// The leading slash is stripped first so that indexOf finds the slash after the
				// first segment rather than the one at position 0.
				if (path.startsWith("/"))
					path = path.substring(1);
				int slash = path.indexOf('/');
				return (slash > 0) ? path.substring(0, slash) : path;
			}
			catch (MalformedURLException e) {
				return null;
			}
		}

	}

	
	public static final class TasUrlDefaultValueService extends DefaultValueService {
		private static final String TAS_URL = "https://itra.oraclecloud.com/itas/%s/tas/api/v1/globalServiceRegistrations";

		@Override
		protected void initDefaultValueService() {
			Listener listener = new FilteredListener<PropertyContentEvent>() {

				@Override
				protected void handleTypedEvent(PropertyContentEvent event) {
					refresh();
				}
			};

			ICloudProfile config = context(ICloudProfile.class);
			config.getIdentityDomain().attach(listener);
		}

		@Override
		protected String compute() {
			ICloudProfile config = context(ICloudProfile.class);
			String idDomain = config.getIdentityDomain().text();

			if (idDomain == null) return null;

			// The identity domain fills the single %s in the pattern, so this default follows the
			// domain and stays null while the domain is unset.
			String url = String.format(TAS_URL, idDomain);

			return url;
		}

	}
	
	public static final class DcsBaseUrlDefaultValueService extends DefaultValueService {

		@Override
		protected void initDefaultValueService() {
			Listener listener = new FilteredListener<PropertyContentEvent>() {

				@Override
				protected void handleTypedEvent(PropertyContentEvent event) {
					refresh();
				}
			};

			ICloudProfile config = context(ICloudProfile.class);
			config.getDevCloudEcUrl().attach(listener);
		}

		@Override
		protected String compute() {
			ICloudProfile config = context(ICloudProfile.class);
			String dcsEcUrl = config.getDevCloudEcUrl().text();
			// With no URL text, a fixed host is returned as the default instead of null.
			if (dcsEcUrl == null) {
				return "https://developer.us2.oraclecloud.com";
			}

			try {
				URL url = new URL(dcsEcUrl);
				String host = url.getHost();
				// Keeps only the scheme, "://" and host. Any port, path or query is dropped, so a
				// URL on a custom port and with a path reduces to its scheme and bare host.
				String dcsBase = new StringBuilder(url.getProtocol()).append("://").append(host).toString();
				
				return dcsBase;
			}
			catch (MalformedURLException e) {
				return null;
			}
		}

	}

	public static final class UniqueNameValidationService extends ValidationService {

		@Override
		protected Status compute() {
			ICloudProfile config = context(ICloudProfile.class);

			// Until both the id and the connection name are set there is nothing to compare, so
			// the value passes.
			if (config.getId().content() == null || config.getConnectionName().content() == null)
				return Status.createOkStatus();

			CloudConnection conn = DevCloudCore.findConnection(config.getConnectionName().text());
			ICloudProfile p = (conn != null ? conn.profile() : null);
			
			// Fails only when a connection with this name exists and its profile has a different
			// id. No match, or a match that is this same profile, passes.
			if (p == null || p.getId().content().equals(config.getId().content()))
				return Status.createOkStatus();

			String msg = "An Oracle Cloud connection with the same name already exists.";

			return Status.createErrorStatus(msg);
		}

		@Override
		protected void initValidationService() {
			Listener listener = new FilteredListener<PropertyContentEvent>() {

				@Override
				protected void handleTypedEvent(PropertyContentEvent event) {
					refresh();
				}
			};

			ICloudProfile config = context(ICloudProfile.class);
			// Recomputation is triggered by identity domain changes, not by edits to the
			// connection name itself.
			config.getIdentityDomain().attach(listener);
		}
	}

	public static final class UniqueConnectionValidationService extends ValidationService {

		@Override
		protected Status compute() {
			ICloudProfile config = context(ICloudProfile.class);

			// The check is skipped until the id, identity domain and user are all set.
			if (config.getId().content() == null || config.getIdentityDomain().content() == null || config.getUser().content() == null)
				return Status.createOkStatus();

			for (CloudConnection connection : OracleCloudTools.connections()) {
				ICloudProfile p = connection.profile();
				// Skips this same profile object, profiles with no id, and any profile that shares
				// this profile's id.
				if (p == config || p.getId().content() == null || p.getId().content().equals(config.getId().content()))
					continue;

				String idDomain = p.getIdentityDomain().content();
				String userName = p.getUser().content();

				if (config.getIdentityDomain().content().equals(idDomain) && config.getUser().content().equals(userName))
					return Status.createErrorStatus("An Oracle Cloud connection with the same identity domain and user already exists.");
			}

			return Status.createOkStatus();
		}

		@Override
		protected void initValidationService() {
			Listener listener = new FilteredListener<PropertyContentEvent>() {

				@Override
				protected void handleTypedEvent(PropertyContentEvent event) {
					refresh();
				}
			};

			ICloudProfile config = context(ICloudProfile.class);
			config.getIdentityDomain().attach(listener);
		}
	}
}
