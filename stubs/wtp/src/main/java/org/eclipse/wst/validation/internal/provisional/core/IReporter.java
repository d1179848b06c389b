/* Stand-in for WST's org.eclipse.wst.validation.internal.provisional.core.IReporter: collects validation messages. */
package org.eclipse.wst.validation.internal.provisional.core;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IReporter {

    void addMessage( IValidator origin, IMessage message );

    void removeAllMessages( IValidator origin );

    List<IMessage> getMessages();

    boolean isCancelled();

    IProgressMonitor getProgressMonitor();
}
