/*
 * Backs a Sapphire jobs-log model for one WTP server: the job list property is fed from a JcsJobs
 * cache of remote jobs, and the filter text property is kept in a plain field. Reading the list
 * attaches a listener to the cache. When new content arrives, that listener refreshes the model
 * element on the SWT UI thread, which reads the list again, now from the cache, and applies the
 * case-insensitive filter. Job rows are exposed as read-only JobResource children whose properties
 * look up keys in each job's map.
 */
package oracle.eclipse.tools.cloud.job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.ICloudJob;
import oracle.eclipse.tools.cloud.ICloudServerJobsLogModel;
import oracle.eclipse.tools.cloud.server.internal.OracleCloudServer;
import oracle.eclipse.tools.cloud.RemoteData;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.LayeredListPropertyBinding;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.Property;
import org.eclipse.sapphire.PropertyBinding;
import org.eclipse.sapphire.PropertyDef;
import org.eclipse.sapphire.Resource;
import org.eclipse.sapphire.ValuePropertyBinding;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.server.core.IServer;

public class CloudServerModelResource extends Resource
{

    private IServer server = null;
    /**
     * Held only in memory; save() writes nothing, so the filter exists only as long as this
     * resource object.
     */
    private String filterText = null;
	/**
	 * Created lazily on the first list read for a cloud server that is not stopped, then reused on
	 * every later read.
	 */
	Listener jobsFetcherListener;
    JcsJobs jcsJobs = null;

    public CloudServerModelResource( final IServer newServer )
    {
        // A null parent makes this the root resource of the model.
        super( null );
        this.server = newServer;
		// One jobs cache per resource, released in dispose().
		jcsJobs = new JcsJobs(server);
    }
    
    public IServer server(){
        return server;
    }

    public JcsJobs jcsJobs()
    {
        return jcsJobs;
    }

    @Override
	public void save() throws ResourceStoreException
    {
    }
    @Override
	public void dispose(){
		super.dispose();
		jcsJobs.dispose();
	}
    @Override
	protected PropertyBinding createBinding( final Property property )
    {
        final PropertyDef propDef = property.definition();

        // Properties are matched by identity against the model's definitions; any other property
        // gets a null binding.
        if( propDef == ICloudServerJobsLogModel.PROP_JOBS )
        {
            return createJobList( property );
        }
        else if( propDef == ICloudServerJobsLogModel.PROP_FILTER_TEXT )
        {
            return new ValuePropertyBinding()
            {

                @Override
				public void write( final String value )
                {
                	filterText = value;
                }

                @Override
				public String read()
                {
                	return filterText;
                }

            };
        }
        return null;
    }

	private PropertyBinding createJobList(final Property property) {
		return new LayeredListPropertyBinding() {
			@Override
			protected List<Job> readUnderlyingList() {

				// A stopped server shows no jobs and starts no fetch.
				if (server.getServerState() == IServer.STATE_STOPPED) {
					return Collections.<Job> emptyList();
					
				}

				// Only servers that adapt to OracleCloudServer have jobs; the adapter is only
				// checked for null and not used further.
				final OracleCloudServer wlsServer = (OracleCloudServer) server
						.loadAdapter(OracleCloudServer.class,
								new NullProgressMonitor());

				if (wlsServer != null) {
					
					// Keeping a single listener instance means repeated reads do not create a new
					// listener each time.
					if (jobsFetcherListener == null) {
						jobsFetcherListener = new FilteredListener<RemoteData.ContentEvent>() {

							@Override
							protected void handleTypedEvent(
									final RemoteData.ContentEvent event) {
								final ICloudServerJobsLogModel modeElement = (ICloudServerJobsLogModel) property
										.element();
								// The element is checked here and again inside the runnable,
								// because it may be disposed between queuing the refresh and
								// running it.
								if (modeElement.disposed()) {
									return;
								}
								// asyncExec queues the refresh on the SWT UI thread instead of
								// running it on the thread that raised the event.
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										if (modeElement.disposed()) {
											return;
										}
										modeElement.refresh();
									}
								});
							}
						};
					}
					
					jcsJobs.attach(jobsFetcherListener);
					// With cached content the filtered list is returned at once; otherwise a fetch
					// is started and an empty list is shown until the content event triggers a
					// refresh that reads again.
					if (jcsJobs.available()) {
						return filterJobList(jcsJobs.content());
					} else {
						jcsJobs.fetch(true, null);
					}
					return Collections.<Job> emptyList();
				}
				
				return Collections.<Job> emptyList();
			}

			// Keeps the jobs having any field that contains the filter text, ignoring case
			private List<Job> filterJobList(final List<Job> jobList) {
				// A null, empty or all-blank filter returns the list unchanged; otherwise the
				// untrimmed text is matched, so a filter of " run" needs the leading space to
				// appear in a value.
				if( filterText != null && filterText.trim().length() > 0 )
				{
					final List<Job> filteredJobList = new ArrayList<>();
					// The labeled continue stops at the first matching value, so with filter "dep"
					// a job whose values include both "deploying" and "deploy" is added only once.
					second :
					for( Job job : jobList )
					{
						final Map<String, String> jobLog = job.getMap();
						for( String key:jobLog.values()){
							// Null map values are skipped rather than lowercased.
							if(key != null){
								if(key.toLowerCase().contains(filterText.toLowerCase())){
									filteredJobList.add(job);
									continue second;
								}
							}
						}
					}
					return filteredJobList;
				}
				else {
					return jobList;
				}
			}

			// Removal does nothing, so entries change only through fetched content.
			@Override
			public void remove(final Resource resource) {
			}

			@Override
			protected Resource resource(final Object obj) {

				// Each call wraps the job in a new JobResource whose parent is the enclosing
				// CloudServerModelResource.
				final Job job = (Job) obj;
				return new JobResource(CloudServerModelResource.this, job);

			}

			@Override
			public ElementType type(final Resource obj) {
				// Every entry is typed as ICloudJob.
				return ICloudJob.TYPE;
			}

		};
	}

    /**
     * Exposes one job's map as the properties of an ICloudJob; each binding reads one key when
     * asked, and every write does nothing.
     */
    static class JobResource extends Resource
    {

        Map<String, String> map = null;

        public JobResource( final Resource parent, final Job job )
        {
            super( parent );
            // Keeps the map reference taken at construction, so reads see that map and not any
            // later job objects.
            map = job.getMap();
        }

        @Override
		protected PropertyBinding createBinding( final Property property )
        {
            final PropertyDef propDef = property.definition();
            if( propDef == ICloudJob.PROP_ID )
            {
                return new ValuePropertyBinding()
                {

                    @Override
					public String read()
                    {
                        // A key missing from the map reads as null.
                        return map.get( "jobId" );
                    }


                    @Override
					public void write( String val )
                    {
                    }

                };
            }
            else if( propDef == ICloudJob.PROP_START_TIME )
            {
                return new ValuePropertyBinding()
                {

                    @Override
					public String read()
                    {
                        return map.get( "startTime" );
                    }


                    @Override
					public void write( String val )
                    {
                    }

                };
            }
            else if( propDef == ICloudJob.PROP_END_TIME )
            {
                return new ValuePropertyBinding()
                {

                    @Override
					public String read()
                    {
                        return map.get( "endTime" );
                    }


                    @Override
					public void write( String val )
                    {
                    }

                };
            }
            else if( propDef == ICloudJob.PROP_DURATION )
            {
                return new ValuePropertyBinding()
                {

                    @Override
					public String read()
                    {
                        return map.get( "duration" );
                    }


                    @Override
					public void write( String val )
                    {
                    }

                };
            }
            else if( propDef == ICloudJob.PROP_LAST_UPDATE_TIME )
            {
                return new ValuePropertyBinding()
                {

                    @Override
					public String read()
                    {
                        return map.get( "lastUpdateTime" );
                    }


                    @Override
					public void write( String val )
                    {
                    }

                };
            }
            else if( propDef == ICloudJob.PROP_STATUS )
            {
                return new ValuePropertyBinding()
                {

                    @Override
					public String read()
                    {
                        return map.get( "status" );
                    }


                    @Override
					public void write( String val )
                    {
                    }

                };
            }
            else if( propDef == ICloudJob.PROP_APPLICATION )
            {
                return new ValuePropertyBinding()
                {

                    @Override
					public String read()
                    {
                        return map.get( "application" );
                    }


                    @Override
					public void write( String val )
                    {
                    }

                };
            }
            else if( propDef == ICloudJob.PROP_OPERATION )
            {
                return new ValuePropertyBinding()
                {

                    @Override
					public String read()
                    {
                        return map.get( "operation" );
                    }


                    @Override
					public void write( String val )
                    {
                    }

                };
            }
            else
            {
                // Unknown properties get no binding.
                return null;
            }
        }
    }

}
