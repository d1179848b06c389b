/* Stand-in for WTP's org.eclipse.wst.server.core.TaskModel: the named objects handed to publishers. */
package org.eclipse.wst.server.core;

import java.util.HashMap;
import java.util.Map;

public class TaskModel {

    public static final String TASK_SERVER = "server";
    public static final String TASK_MODULES = "modules";

    private final Map<String, Object> map = new HashMap<>();

    public Object getObject( final String id ) {
        return this.map.get( id );
    }

    public void putObject( final String id, final Object object ) {
        this.map.put( id, object );
    }
}
