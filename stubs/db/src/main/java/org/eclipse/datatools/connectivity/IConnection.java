/* Stand-in for DTP's org.eclipse.datatools.connectivity.IConnection: a connection made by a connection profile. */
package org.eclipse.datatools.connectivity;

public interface IConnection {
}
