/*
 * Builds a jobs-log model for a server by wrapping the server in a CloudServerModelResource and
 * creating the model type over that resource.
 */
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.job.CloudServerModelResource;

import org.eclipse.sapphire.Resource;
import org.eclipse.wst.server.core.IServer;

public class CloudServerLogModelFactory {

	 public static ICloudServerJobsLogModel create(IServer newServer)
	 {
		 ICloudServerJobsLogModel model = null;
		 
		 Resource resource = new CloudServerModelResource(newServer);
		 model = (ICloudServerJobsLogModel)ICloudServerJobsLogModel.TYPE.instantiate( resource );
		 return model;
	 }
}
