/*
 * Connects an Eclipse server runtime to an Oracle cloud target. Its settings are stored as
 * attributes on the runtime working copy and exposed as a Sapphire IOracleCloudTargetConfig model
 * through ConfigResource and AttributeValueBinding. initialize builds that model once, and most
 * getters read from it; user, password, tenant and admin URL come from the CloudConnection found
 * by the configured profile id. The file system, data source, module, shared library and deployer
 * helpers are created lazily under this object's lock, and reset disposes and clears them all.
 * getVMInstall turns the configured Java location into a JDT VM install, and validate requires
 * one.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.io.File;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudModules;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.IOracleCloudTargetConfig;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.java.JavaServiceDataSources;
import oracle.eclipse.tools.cloud.java.JavaServiceFileSystem;
import oracle.eclipse.tools.cloud.server.modules.CloudSharedLibraries;
import oracle.eclipse.tools.util.JdtUtil;
import oracle.eclipse.tools.weblogic.internal.WlsCorePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jst.server.core.IJavaRuntime;
import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.PropertyBinding;
import org.eclipse.sapphire.PropertyDef;
import org.eclipse.sapphire.Resource;
import org.eclipse.sapphire.ValuePropertyBinding;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.internal.RuntimeWorkingCopy;
import org.eclipse.wst.server.core.model.RuntimeDelegate;

@SuppressWarnings({ "restriction" })
public class OracleCloudRuntime extends RuntimeDelegate implements IJavaRuntime {

	// keys for storing data in the runtime
	protected static final String ATTR_CLOUD_SERVICE_NAME = "ATTR_CLOUD_SERVICE_NAME"; //$NON-NLS-1$
	protected static final String ATTR_CLOUD_PROFILE_ID = "ATTR_CLOUD_PROFILE_ID"; //$NON-NLS-1$
	protected static final String ATTR_CLOUD_SERVICE_URL = "ATTR_CLOUD_SERVICE_URL"; //$NON-NLS-1$
	private static final String ATTR_CLOUD_JAVA_LOCATION = "ATTR_CLOUD_JAVA_LOCATION"; //$NON-NLS-1$
	private static final String ATTR_CLOUD_JAVA_VERSION = "ATTR_CLOUD_JAVA_VERSION"; //$NON-NLS-1$
	private static final String ATTR_CLOUD_PERFORM_WHITELIST_SCAN_PRIOR_TO_PUBLISH = "ATTR_CLOUD_PERFORM_WHITELIST_SCAN_PRIOR_TO_PUBLISH"; //$NON-NLS-1$
	private static final String ATTR_IGNORE_BUILD_ERROR = "ATTR_IGNORE_BUILD_ERROR"; //$NON-NLS-1$

	// Created on first use by getNuviaqDeployer; reset disposes it and sets it back to null.
	private INuviaqDeployer nuviaqDeployer = null;

	private IOracleCloudTargetConfig config;

	private JavaServiceFileSystem files;

	private JavaServiceDataSources datasources;

	private CloudModules modules;

	private CloudSharedLibraries libraries;

	String password = null ;

	@Override
	protected void initialize() {

		// Locks on this, as getConfig and the helper getters do, so the model is built only once
		// even when the platform and getConfig call initialize at the same time.
		synchronized ( this ) {

			super.initialize();

			// Returns early once the model exists, so a second initialize (for example from
			// getConfig) keeps the existing model and its bindings.
			if ( this.config != null ) {
				return;
			}

			RuntimeWorkingCopy rwc = (RuntimeWorkingCopy) getRuntimeWorkingCopy();

			// When the delegate has no working copy, a new one is wrapped around the runtime, so
			// the bindings always have somewhere to read and write attributes.
			if ( rwc == null ) {
				rwc = new RuntimeWorkingCopy( (org.eclipse.wst.server.core.internal.Runtime) getRuntime() );
			}

			final ConfigResource resource = new ConfigResource( rwc );
			this.config = IOracleCloudTargetConfig.TYPE.instantiate( resource );
		}
	}
	
	// Returns the same deployer on every call until reset clears the field; the next call after
	// that creates a new one.
	public INuviaqDeployer getNuviaqDeployer(){
		
		synchronized (this){
			if(nuviaqDeployer == null ) {
				this.nuviaqDeployer = new NuviaqDeployer(this);
			}
		}
		return nuviaqDeployer;
	}

	/**
	 * @return the resource containing configuration for this runtime
	 */
	public IOracleCloudTargetConfig getConfig() {

		// Builds the model on demand if nothing has initialized yet. Calling initialize here is
		// fine because Java monitors are reentrant.
		synchronized ( this ) {

			if ( this.config == null ) {
				initialize();
			}

			return this.config;
		}
	}

    public String getName() {
       return getConfig().getName().text();
    }

	public CloudConnection connection() {
		// Reads the config field directly rather than through getConfig, so initialize must
		// already have run. The result can be null, and the getters below handle that case.
		return OracleCloudTools.connection( this.config.getProfileId().content() );
	}

    // Returns an empty string rather than null when no connection exists for the profile.
    public String getTenantName() {
        
        final CloudConnection connection = connection();
        
        if( connection == null ) {
            return "";
        }
        else {
            return connection.profile().getIdentityDomain().text();
        }
    }
	
	public String getServiceName() {
  	return getConfig().getService().text();
	}

	// Errors from the deployer are logged and give null. The connection-based getters give an
	// empty string instead.
	public String getDbServiceName() {
		
		try {
			INuviaqDeployer deployer = getNuviaqDeployer();
			String dbServiceName = deployer.getAssociatedDBServiceName();
			return dbServiceName;
		}
		catch( CoreException ce ) {
			CloudPlugin.log(ce);
			return null;
		}
	}

    // Uses the same profile lookup as connection(), and gives an empty string when there is no
    // connection.
    public String getUserName() {
    	
        final CloudConnection connection = OracleCloudTools.connection( this.config.getProfileId().content() );
        
        if( connection == null ) {
            return "";
        }
        else {
            return connection.profile().getUser().text();
        }
    }

    public String getPassword() {
    	
        final CloudConnection connection = OracleCloudTools.connection( this.config.getProfileId().content() );
        
        if( connection == null ) {
            return "";
        }
        else {
            return connection.profile().getPassword().content();
        }
    }

	// With no connection this returns an empty string. A connection with no admin URL throws an
	// unchecked RuntimeException instead of returning an empty value.
	public String getAdminUrl() {
		
        final CloudConnection connection = OracleCloudTools.connection( this.config.getProfileId().content() );
        
        if( connection == null ) {
            return "";
        }
        else {
        	final String adminUrl = connection.getJcsSxAdminUrl();
        	if (adminUrl == null) { throw new RuntimeException( "Error retrieving JCS-SX service admin URL" ); }
            return adminUrl;
        }
	}

	public String getServiceURL() {
  	return getConfig().getServiceUrl().text();
	}

	public boolean getPerformWhitelistScanPriorToPublish() {
        return getConfig().getPerformWhitelistScanPriorToPublish().content();
	}

	// Always false, because the JRE always comes from the configured Java location through
	// getVMInstall.
	public boolean isUsingDefaultJRE() {
		
		return false;
	}

	// Returns null when the configured location is unset or is not a valid JVM install.
	public IVMInstall getVMInstall() {
		
		final IPath location = getJavaVmLocation();
		
		IVMInstall jvm = null;
		
		if( JdtUtil.isValidJvmInstall( location ) ) {
		
			final IVMInstallType standardJvmType = JdtUtil.findStandardJvmType();
			final File locationFile = location.toFile();
			final IRuntime runtime = getRuntime();
			
			// Looks up the install named after the runtime: runtime id "cloud1" gives "cloud1
			// JRE". If that install exists but points elsewhere, it is moved to the configured
			// location. If it does not exist, JdtUtil.findOrCreateJvm supplies one for the
			// location.
			jvm = standardJvmType.findVMInstall( runtime.getId() + " JRE" );
			boolean jvmCatalogSaveRequired = false;
    		
			if( jvm != null ) {
				
				if( !locationFile.equals( jvm.getInstallLocation() ) ) {
					jvm.setInstallLocation( locationFile );
					jvmCatalogSaveRequired = true;
				}
			}
			else {
    			jvm = JdtUtil.findOrCreateJvm( locationFile );
    		}
    		
			// The VM catalog is saved only when an existing install's location changed. Failures
			// are logged and not rethrown, so the install is still returned.
			if( jvmCatalogSaveRequired ) {
				
				try {
					JavaRuntime.saveVMConfiguration();
					JavaRuntime.getDefaultVMInstall();
				}
				catch( Exception e ) {
					WlsCorePlugin.logException( e );
				}
			}
		}
		
		return jvm;
	}

	// Returns null when no Java location is set; otherwise builds a new Path from its portable
	// string. Like connection(), it reads the field directly and so needs initialize to have run.
	public IPath getJavaVmLocation() {
		
		if( this.config.getJavaLocation().content() == null ) {
			return null;
		}
		else {
			return new Path( this.config.getJavaLocation().content().toPortableString() ); 
		}
	}

	@Override
	public IStatus validate() {
		
		final IStatus status = super.validate();
		
		// A non-OK status with a non-empty message is returned unchanged. A non-OK status with an
		// empty message is passed over, and the JRE check runs.
		if( !status.isOK() && ( status.getMessage().length() > 0 ) ) {
			return status;
		}
		
		// This also catches an unset Java location, since getVMInstall returns null in that case.
		if( getVMInstall() == null ) {
			return new Status( IStatus.ERROR, "oracle.eclipse.tools.cloud", 0, "Invalid JRE", null );
		}
		
		return Status.OK_STATUS;
	}

	// This and the three getters below each create their helper on first call and return it until
	// reset. They are synchronized on this, the same lock reset uses.
	public synchronized JavaServiceFileSystem getFileSystem() {
	    
	    if( this.files == null ) {
	        this.files = new JavaServiceFileSystem( this );
	    }
    
	    return this.files;
	}

	public synchronized JavaServiceDataSources getDataSourceRoot() {
	    
	    if( this.datasources == null ) {
	        this.datasources = new JavaServiceDataSources( this );
	    }
	    
	    return this.datasources;
	}

	public synchronized CloudModules getModules() {
	    
	    if( this.modules == null ) {
	        this.modules = new CloudModules( this );
	    }
	    
	    return this.modules;
	}

	public synchronized CloudSharedLibraries getSharedLibraries() {
	    
	    if( this.libraries == null ) {
	        this.libraries = new CloudSharedLibraries( this );
	    }
	    
	    return this.libraries;
	}

	// Returns the first server whose runtime adapts to this very delegate instance (compared by
	// identity), or null if none does.
	public IServer server() {
		
		for( IServer server : ServerCore.getServers() ) {
			if( server.getRuntime() != null && server.getRuntime().getAdapter( OracleCloudRuntime.class ) == this ) {
				return server;
			}
		}
        
		return null;
	}

	@Override
	public void dispose() {
		// Disposal goes through reset, which also calls the superclass dispose.
		reset();
	}

	// Disposes each helper and sets it to null, so the next getter creates a fresh one. The config
	// model is not cleared, so getConfig keeps working after a reset.
	public synchronized void reset() {
	    
	    if( this.files != null ) {
	        this.files.dispose();
	        this.files = null;
	    }
	    
	    if( this.datasources != null ) {
	        this.datasources.dispose();
	        this.datasources = null;
	    }
	    
	    
	    if( this.modules != null ) {
	        this.modules.dispose();
	        this.modules = null;
	    }
	    
	    if( this.libraries != null ) {
	        this.libraries.dispose();
	        this.libraries = null;
	    }
	    
        if(this.nuviaqDeployer != null){
        	this.nuviaqDeployer.dispose();
        	this.nuviaqDeployer = null ;
        }
	    
	    super.dispose();
	}

	/**
	 * Unified access to {@link RuntimeWorkingCopy} for Sapphire bindings.
	 */
	public static final class ConfigResource extends Resource {

		/**
		 * The working copy whose name and attributes hold every bound property.
		 */
		final RuntimeWorkingCopy wc;

		public ConfigResource( final RuntimeWorkingCopy wc ) {
			// A root resource with no parent.
			super( null );
			this.wc = wc;
		}

		public IRuntimeWorkingCopy getRuntimeWorkingCopy() {
			return this.wc;
		}

		@Override
		protected PropertyBinding createBinding( final Property property ) {

			// Properties are matched by identity of their definition. The name property is bound
			// to the working copy's own name, and each other listed property to a string attribute
			// keyed by one of the ATTR_ constants. Any property not listed makes this throw
			// IllegalStateException.
			final PropertyDef p = property.definition();

			if ( p == IOracleCloudTargetConfig.PROP_NAME ) {

				return new ValuePropertyBinding() {

					@Override
					public String read() {

						return wc.getName();
					}

					@Override
					public void write( final String value ) {

						wc.setName( value );
					}
				};
			}
			else if ( p == IOracleCloudTargetConfig.PROP_SERVICE ) {

				return new AttributeValueBinding( this.wc, ATTR_CLOUD_SERVICE_NAME );

			}
			else if ( p == IOracleCloudTargetConfig.PROP_JAVA_VERSION ) {

				return new AttributeValueBinding( this.wc, ATTR_CLOUD_JAVA_VERSION );

			}
			else if ( p == IOracleCloudTargetConfig.PROP_JAVA_LOCATION ) {

				return new AttributeValueBinding( this.wc, ATTR_CLOUD_JAVA_LOCATION );
			}
			else if ( p == IOracleCloudTargetConfig.PROP_SERVICE_URL ) {

				return new AttributeValueBinding( this.wc, ATTR_CLOUD_SERVICE_URL );

			}
			else if ( p == IOracleCloudTargetConfig.PROP_PROFILE_ID ) {

				return new AttributeValueBinding( this.wc, ATTR_CLOUD_PROFILE_ID );

			}
			else if ( p == IOracleCloudTargetConfig.PROP_PERFORM_WHITELIST_SCAN_PRIOR_TO_PUBLISH ) {

				return new AttributeValueBinding( this.wc, ATTR_CLOUD_PERFORM_WHITELIST_SCAN_PRIOR_TO_PUBLISH );

			}
			else if ( p == IOracleCloudTargetConfig.PROP_IGNORE_BUILD_ERROR ) {

				return new AttributeValueBinding( this.wc, ATTR_IGNORE_BUILD_ERROR );

			}
			throw new IllegalStateException( "Invalid property: " + p.name() );
		}

		@Override
		@SuppressWarnings("unchecked")
		public <A> A adapt( final Class<A> adapterType ) {

			// Lets model code reach the working copy through adapt(IRuntimeWorkingCopy.class).
			// Every other type is left to Resource.
			if ( adapterType == IRuntimeWorkingCopy.class ) {
				return (A) this.wc;
			}

			return super.adapt( adapterType );
		}

	}

	// Stores one model property as a string attribute, under a fixed key, on the working copy.
	private static final class AttributeValueBinding extends ValuePropertyBinding {

		private final RuntimeWorkingCopy wc;
		private final String attribute;

		public AttributeValueBinding( final RuntimeWorkingCopy wc, final String attribute ) {

			this.wc = wc;
			this.attribute = attribute;
		}

		@Override
		public String read() {

			// An attribute that was never set reads as an empty string, not null.
			return this.wc.getAttribute( this.attribute, "" );
		}

		@Override
		public void write( final String value ) {

			this.wc.setAttribute( this.attribute, value );
		}
	}
}
