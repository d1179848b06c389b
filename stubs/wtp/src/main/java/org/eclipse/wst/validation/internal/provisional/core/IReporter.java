/* Stand-in for WST's org.eclipse.wst.validation.internal.provisional.core.IReporter: collects validation messages. */
package org.eclipse.wst.validation.internal.provisional.core;

import java.util.List;

public interface IReporter {

    void addMessage( IValidator origin, IMessage message );

    List<IMessage> getMessages();

    boolean isCancelled();
}
