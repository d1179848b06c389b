/*
 * Declares what a cloud deployment client offers the tools: listing, deploying, redeploying and
 * undeploying applications and libraries, reading jobs and logs, restarting the service instance
 * and reaching certificate services. Operations that change the cloud take an Eclipse progress
 * monitor and report an IStatus, while queries return string-keyed maps or lists.
 * NuviaqToolsFactory.createDeployer builds a new NuviaqDeployer on every call, and dispose ends
 * use of a client.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.paas.model.Job;
import oracle.cloud.paas.model.Library;
import oracle.cloudlogic.javaservice.common.api.exception.ServiceException;
import oracle.cloudlogic.javaservice.common.api.exception.ServiceNotAvailableException;
import oracle.cloudlogic.javaservice.common.api.service.resource.CertificateService;
import oracle.cloudlogic.javaservice.types.CertificateDescription;
import oracle.eclipse.tools.cloud.AuthenticationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface INuviaqDeployer
{
  /**
   * Picks which certificate service getCertificateService returns, matching the separate SSL and
   * WSS certificate listings.
   */
  public enum CERTIFICATE_SERVICE_TYPE {
      SSL,OWSM_WSS
  }

  public Map<String, String> listApplications() throws AuthenticationException,
    CoreException;

  public Map<String, Library> listLibraries() throws AuthenticationException,
    CoreException;
  
  public IStatus deploy( String applicationName, String archivePath, IProgressMonitor monitor )
    throws AuthenticationException, CoreException;

  public IStatus redeploy( String applicationName, String archivePath,
    IProgressMonitor monitor ) throws AuthenticationException, CoreException;
  
  public IStatus undeploy( String applicationName, IProgressMonitor monitor )
    throws AuthenticationException, CoreException;

  public IStatus undeployLibrary( Library library, IProgressMonitor monitor )
    throws AuthenticationException, CoreException;
  
  public IStatus pingCloudService( String tenantName, String serviceName,
    String username, String password, String serviceUrl )
    throws AuthenticationException, CoreException;

  /**
   * Jobs and application logs come back as lists of string maps, while getJobLogs returns a single
   * map for one job id.
   */
  public List<Map<String, String>> listJobs() throws CoreException;

  public Map<String, String> getJobLogs( String jobId ) throws CoreException;

  public List<Map<String, String>> listApplicationLogs() throws CoreException;

  /**
   * Returns an untyped HashMap; the launchable adapter reads its "URLs" entry as a List<String> of
   * the application's addresses and treats any exception as having no URLs.
   */
  public HashMap describeApplication( String tenantName, String serviceName,
    String applicationName ) throws CoreException;
  
  public List<String> listDataSources() throws CoreException;
  
  public String getAssociatedDBServiceName() throws CoreException;

  public IStatus installLibrary( Library library, InputStream libraryStream,
    IProgressMonitor monitor ) throws AuthenticationException, CoreException;

  public IStatus redeployLibrary( Library library,
    InputStream libraryStream, IProgressMonitor monitor )
    throws AuthenticationException, CoreException;

  public Job restartServiceInstance() throws CoreException,
    ServiceException;
  
  public boolean isServiceInstanceRestarting() throws CoreException;

  /**
   * Unlike its neighbours it declares no checked exception.
   */
  public boolean isJobRunning( String jobId );
  
  public List<CertificateDescription> listSSLCertificates() throws CoreException, ServiceException;

  public List<CertificateDescription> listWSSCertificates() throws CoreException, ServiceException;
  
  public CertificateService getCertificateService(CERTIFICATE_SERVICE_TYPE type)
    throws CoreException, ServiceNotAvailableException, ServiceException;
  
  public void dispose();
}
