/*
 * A mutable bean holding one application as the Application Container REST API reports it: name,
 * status, URLs, the ongoing activity and operation status with its messages, and its running
 * instances.
 */
package oracle.eclipse.tools.cloud.apaas;

import java.util.List;

/**
 * An application of the Application Container service, as its REST API describes it (also the
 * status of an operation on it); parent is the service descriptor it was listed from.
 */
public class Application {
	private String name;
	private String status;
	private String appURL;
	private String webURL;
	private String currentOngoingActivity;
	private String opStatus;
	/**
	 * Null until setMessage is called; each entry is one message text.
	 */
	private List<String> message;
	private List<Instance> instances;
	/**
	 * Typed as Object, so any descriptor can be stored here and callers must cast it back to the
	 * type they set.
	 */
	private Object parent;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAppURL() {
		return appURL;
	}
	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}
	public String getWebURL() {
		return webURL;
	}
	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}
	public String getCurrentOngoingActivity() {
		return currentOngoingActivity;
	}
	public void setCurrentOngoingActivity(String currentOngoingActivity) {
		this.currentOngoingActivity = currentOngoingActivity;
	}
	public String getOpStatus() {
		return opStatus;
	}
	public void setOpStatus(String opStatus) {
		this.opStatus = opStatus;
	}
	public List<String> getMessage() {
		return message;
	}
	public void setMessage(List<String> message) {
		this.message = message;
	}
	public List<Instance> getInstances() {
		return instances;
	}
	/**
	 * The list is stored as given; this setter does not call Instance.setParent, so each
	 * instance's link back to this application must be set separately.
	 */
	public void setInstances(List<Instance> instances) {
		this.instances = instances;
	}
	public Object getParent() {
		return parent;
	}
	public void setParent(Object parent) {
		this.parent = parent;
	}
}
