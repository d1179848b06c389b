/*
 * Data holder for one service description: a URI, a service type, an implementation version and an
 * array of entries, each with a service name, a version and a WLS version. Every value is a public
 * field that also has a getter and setter.
 */
package oracle.eclipse.tools.cloud.jaas;

public class JaasServicesDetail {
  
  public class Service {
	public String service_name;
	public String version;
	public String wlsVersion;
  }
  
  public String uri;
  public String service_type;
  public String implementation_version;
  public Service[] services;
  
  public String getUri() {
	return uri;
  }
  public void setUri(String uri) {
	this.uri = uri;
  }
  public String getService_type() {
	return service_type;
  }
  public void setService_type(String service_type) {
	this.service_type = service_type;
  }
  public String getImplementation_version() {
	return implementation_version;
  }
  public void setImplementation_version(String implementation_version) {
	this.implementation_version = implementation_version;
  }
  public Service[] getServices() {
	return services;
  }
  /**
   * Stores the given array itself, so the caller and this object share the same entries.
   */
  public void setServices(Service[] services) {
	this.services = services;
  }
}
