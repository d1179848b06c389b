/* Stand-in for the storage SDK's oracle.cloud.storage.model.AclType: the two container ACLs of the
   storage REST API (read and write). */
package oracle.cloud.storage.model;

public enum AclType {
    READ,
    WRITE
}
