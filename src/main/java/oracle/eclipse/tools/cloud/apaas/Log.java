package oracle.eclipse.tools.cloud.apaas;

/**
 * A log file of an application instance: its name and the storage URL it can be downloaded from.
 */
public class Log {
	private String name;
	private String url;
	private Instance instance;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setInstance(Instance instance) {
		this.instance = instance;
	}
	public Instance getInstance() {
		return instance;
	}
}
