/* Stand-in for WST's org.eclipse.wst.validation.ReporterHelper: collects the messages of a validation and,
   by makeMarkers, turns them into markers (the message's marker type, else IMarker.PROBLEM) on their
   target resources (the workspace root for other targets), with message, severity, line and char range. */
package org.eclipse.wst.validation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * Messages go into a synchronized list, and getMessages and makeMarkers work on a copy of it. A
 * null monitor becomes a NullProgressMonitor, so isCancelled is then always false. A target that
 * does not exist gets no marker, and a failed marker is logged, not thrown.
 */
public class ReporterHelper implements IReporter {

    private final IProgressMonitor monitor;
    private final List<IMessage> messages = new ArrayList<>();

    public ReporterHelper( final IProgressMonitor monitor ) {
        this.monitor = monitor == null ? new NullProgressMonitor() : monitor;
    }

    public synchronized void addMessage( final IValidator origin, final IMessage message ) {
        this.messages.add( message );
    }

    public synchronized List<IMessage> getMessages() {
        return new ArrayList<>( this.messages );
    }

    public boolean isCancelled() {
        return this.monitor.isCanceled();
    }

    public void makeMarkers() {
        for( IMessage m : getMessages() ) {
            final IResource target = m.getTargetObject() instanceof IResource ? (IResource) m.getTargetObject()
                : ResourcesPlugin.getWorkspace().getRoot();
            if( !target.exists() ) {
                continue;
            }
            try {
                final IMarker marker = target.createMarker( m.getMarkerId() == null ? IMarker.PROBLEM : m.getMarkerId() );
                marker.setAttribute( IMarker.MESSAGE, m.getText() );
                marker.setAttribute( IMarker.SEVERITY, m.getSeverity() == IMessage.HIGH_SEVERITY ? IMarker.SEVERITY_ERROR
                    : m.getSeverity() == IMessage.LOW_SEVERITY ? IMarker.SEVERITY_INFO : IMarker.SEVERITY_WARNING );
                if( m.getLineNumber() > 0 ) {
                    marker.setAttribute( IMarker.LINE_NUMBER, m.getLineNumber() );
                }
                if( m.getOffset() >= 0 ) {
                    marker.setAttribute( IMarker.CHAR_START, m.getOffset() );
                    marker.setAttribute( IMarker.CHAR_END, m.getOffset() + Math.max( m.getLength(), 0 ) );
                }
            }
            catch( CoreException e ) {
                Platform.getLog( ReporterHelper.class ).log( e.getStatus() );
            }
        }
    }
}
