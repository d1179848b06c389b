package oracle.eclipse.tools.cloud.apaas;

/**
 * A running instance of an application; its application is set after reading with setParent.
 */
public class Instance {
	private String name;
	private String instanceURL;
	private Application application;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInstanceURL() {
		return instanceURL;
	}
	public void setInstanceURL(String instanceURL) {
		this.instanceURL = instanceURL;
	}
	public void setParent(Application application) {
		this.application = application;
	}
	public Application getApplication() {
		return application;
	}
}
