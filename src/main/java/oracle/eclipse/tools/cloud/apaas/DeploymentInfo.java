/*
 * Data holder for one deployment record, with a getter and setter for each field and a Jackson
 * annotation on the class. Nothing here checks or converts values, so each field holds exactly
 * what was set and defaults to null (or 0 for size).
 */
package oracle.eclipse.tools.cloud.apaas;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties
public class DeploymentInfo {
	private String deploymentId;
	/**
	 * Held as text; nothing here checks that it is numeric, so ordering by it would be by string.
	 */
	private String deploymentNumber;
	private String deploymentStatus;
	/**
	 * Kept as the raw text received; nothing in this class parses it as a time.
	 */
	private String creationTime;
	private String deploymentNotes;
	/**
	 * Also text, like deploymentNumber, with no format enforced.
	 */
	private String buildNumber;
	private String commitId;
	private String source;
	/**
	 * The only primitive field, so an unset size reads as 0 rather than null.
	 */
	private int size;
	private String archiveName;
	private String uploadedBy;
	private String deploymentVersion;
	private String releaseNotes;
	
	public String getDeploymentId() {
		return deploymentId;
	}
	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}
	public String getDeploymentNumber() {
		return deploymentNumber;
	}
	public void setDeploymentNumber(String deploymentNumber) {
		this.deploymentNumber = deploymentNumber;
	}
	public String getDeploymentStatus() {
		return deploymentStatus;
	}
	public void setDeploymentStatus(String deploymentStatus) {
		this.deploymentStatus = deploymentStatus;
	}
	public String getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public String getArchiveName() {
		return archiveName;
	}
	public void setArchiveName(String archiveName) {
		this.archiveName = archiveName;
	}
	public String getUploadedBy() {
		return uploadedBy;
	}
	public void setUploadedBy(String uploadedBy) {
		this.uploadedBy = uploadedBy;
	}
	public String getDeploymentVersion() {
		return deploymentVersion;
	}
	public void setDeploymentVersion(String deploymentVersion) {
		this.deploymentVersion = deploymentVersion;
	}
	public String getBuildNumber() {
		return buildNumber;
	}
	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}
	public String getDeploymentNotes() {
		return deploymentNotes;
	}
	public void setDeploymentNotes(String deploymentNotes) {
		this.deploymentNotes = deploymentNotes;
	}
	public String getCommitId() {
		return commitId;
	}
	public void setCommitId(String commitId) {
		this.commitId = commitId;
	}
	public String getReleaseNotes() {
		return releaseNotes;
	}
	public void setReleaseNotes(String releaseNotes) {
		this.releaseNotes = releaseNotes;
	}
}
