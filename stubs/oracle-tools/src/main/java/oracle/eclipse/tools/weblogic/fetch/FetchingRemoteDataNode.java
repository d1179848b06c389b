/* Stand-in for FetchingRemoteDataNode of the sibling plug-in oracle.eclipse.tools.weblogic: the placeholder node shown in a list of remote data. */
package oracle.eclipse.tools.weblogic.fetch;

public final class FetchingRemoteDataNode {

    public static final FetchingRemoteDataNode INSTANCE = new FetchingRemoteDataNode();

    private FetchingRemoteDataNode() {
    }

    @Override
    public String toString() {
        return "Fetching...";
    }
}
