/*
 * Fetches the build history of one plan as remote data, using a background fetcher set to 30
 * seconds. read turns the plan's history into a list. getBuildHistory runs the asynchronous builds
 * operation and blocks the caller until the operation's listener reports completion.
 */
package oracle.eclipse.tools.cloud.dev;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.mylyn.builds.core.IBuild;
import org.eclipse.mylyn.builds.core.IBuildElement;
import org.eclipse.mylyn.builds.core.IBuildPlan;
import org.eclipse.mylyn.builds.core.spi.GetBuildsRequest;
import org.eclipse.mylyn.builds.internal.core.operations.BuildJob;
import org.eclipse.mylyn.builds.internal.core.operations.GetBuildsOperation;
import org.eclipse.mylyn.builds.internal.core.operations.OperationChangeEvent;
import org.eclipse.mylyn.builds.internal.core.operations.OperationChangeListener;
import org.eclipse.mylyn.internal.builds.ui.BuildsUiInternal;
import org.eclipse.sapphire.util.ListFactory;

public class DcsBuilds extends RemoteData<List<Object>> {

	DcsBuildPlan dcsBuildPlan;

	public DcsBuilds(DcsBuildPlan dcsBuildPlan) {
		super("builds", null, new RemoteData.BackgroundFetcher(30, TimeUnit.SECONDS));
		this.dcsBuildPlan = dcsBuildPlan;
	}

	public DcsBuildPlan buildPlan() {
		return dcsBuildPlan;
	}

	@Override
	protected List<Object> read() throws Exception {
		ListFactory<Object> ret = ListFactory.start();
		Object[] builds = getBuildHistory(dcsBuildPlan.plan);
		ret.add(builds);
		return ret.result();
	}

	public Object[] getBuildHistory(final IBuildPlan plan) {
		final List<IBuildElement> ret = new ArrayList<IBuildElement>();
		if (plan != null) {
			// Atomic flag, so the anonymous listener can set the flag that the waiting loop
			// below reads.
			final AtomicBoolean isDone = new AtomicBoolean();

			GetBuildsRequest request = new GetBuildsRequest(plan, GetBuildsRequest.Kind.ALL,
					GetBuildsRequest.Scope.HISTORY);
			GetBuildsOperation refreshOperation = new GetBuildsOperation(
					BuildsUiInternal.getFactory().getService(), request) {
				@Override
				protected void schedule(List<BuildJob> jobs) {
					// Jobs are scheduled as non-user jobs, so they run in the background rather
					// than as user-initiated work.
					for (BuildJob job : jobs) {
						job.setUser(false);
						job.schedule();
					}
				}
			};
			refreshOperation
					.addOperationChangeListener(new OperationChangeListener() {

						@Override
						public void done(OperationChangeEvent event) {
							// A failed operation still sets the flag, so the wait ends and the
							// method returns what was collected, which is an empty array in this
							// case.
							if (!event.getStatus().isOK()) {
								isDone.set(true);
								return;
							}
							GetBuildsOperation operation = (GetBuildsOperation) event
									.getOperation();
							List<IBuild> builds = operation.getBuilds();
							if (builds != null) {
								for (IBuild build : builds) {
									// Each returned build is linked back to the plan and to its
									// server before it is collected.
									build.setPlan(plan);
									build.setServer(plan.getServer());
									ret.add(build);
								}
							}
							isDone.set(true);
						}
					});
			refreshOperation.execute();
			// wait for the asynchronous operation to report completion
			while (!isDone.get()) {
				try {
					Thread.sleep(200);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return new Object[0];
				}
			}
		}

		return ret.toArray();
	}
}
