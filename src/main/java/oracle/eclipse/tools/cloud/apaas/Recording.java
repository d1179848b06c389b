/*
 * Data holder for one JFR recording, tied to its instance once JfrRecordings fetches it. Only
 * getRecordingName transforms data: it reduces the stored name to its last path segment.
 */
package oracle.eclipse.tools.cloud.apaas;

public class Recording {
	private String contentType;
	private String recordingName;
	private String recordingURL;
	private int fileSize;
	private String lastModifiedTime;
	private Instance instance;
	
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getRecordingURL() {
		return recordingURL;
	}
	public void setRecordingURL(String recordingURL) {
		this.recordingURL = recordingURL;
	}
	public String getRecordingName() {
		// Throws NullPointerException if no name was set. For "dir/sub/app.jfr" the index is 7, so
		// the name becomes "app.jfr"; the field is overwritten, so later calls return the same
		// value.
		int index = recordingName.lastIndexOf('/');
		// Index 0 is not stripped, so "/app.jfr" stays as is; -1 means no slash.
		if (index > 0) {
			recordingName = recordingName.substring(index+1);
		}
		return recordingName;
	}
	
	public void setRecordingName(String name) {
		this.recordingName = name;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public String getLastModifiedTime() {
		return lastModifiedTime;
	}
	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
	public void setInstance(Instance instance) {
		this.instance = instance;
	}
	public Instance getInstance() {
		return instance;
	}
	
}
