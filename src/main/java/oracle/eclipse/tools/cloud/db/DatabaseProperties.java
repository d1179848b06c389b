/*
 * Immutable snapshot of a database service's remote details, built through the nested Builder,
 * which takes the identity domain and service name up front and every other field through
 * chainable setters. build() hands the builder to the private constructor, which copies each
 * field, so later builder changes do not reach an instance already built. DBaasServiceDesc reads
 * status() from instances of this class to decide whether a service is running or terminating.
 * Equality and hashing consider only the identity domain, public IP and status.
 */
package oracle.eclipse.tools.cloud.db;

import java.util.Objects;

public class DatabaseProperties {

	private final String serviceName;
	private final String description;
	private final String version;
	private final String edition;
	private final String status;
	private final String identityDomain;
	private final String creationTime;
	private final String createdBy;
	private final String connectDescriptor;
	private final int numNodes;
	private final String serviceLevel;
	private final String memory;
	private final String billingFrequency;
	private final String location;
	private final String backupDestination;
	private final String cloudStorageContainer;
	private final String sid;
	private final String pdbName;
	private final String publicIP;
	private final String listenerPort;

	/**
	 * Fields not set before build() stay null, and numNodes stays 0; a builder can be reused, each
	 * build() taking the values present at that moment.
	 */
	public static class Builder {

		private final String identityDomain;
		private final String serviceName;
		private String version;
		private String edition;
		private String description;
		private String status;
		private String creationTime;
		private String createdBy;
		private String connectDescriptor;
		private int numNodes;
		private String serviceLevel;
		private String memory;
		private String billingFrequency;
		private String location;
		private String backupDestination;
		private String cloudStorageContainer;
		private String sid;
		private String pdbName;
		private String publicIP;
		private String listenerPort;

		/**
		 * These are the only two values fixed at construction; they are final and have no setters.
		 */
		public Builder(final String identityDomain, final String serviceName) {
			this.identityDomain = identityDomain;
			this.serviceName = serviceName;
		}

		public Builder version(final String version) {
			this.version = version;
			return this;
		}

		public Builder edition(final String edition) {
			this.edition = edition;
			return this;
		}

		public Builder description(final String desc) {
			this.description = desc;
			return this;
		}

		public Builder status(final String status) {
			this.status = status;
			return this;
		}

		public Builder creationTime(final String creationTime) {
			this.creationTime = creationTime;
			return this;
		}

		public Builder createdBy(final String createdBy) {
			this.createdBy = createdBy;
			return this;
		}

		public Builder connectDescriptor(final String connectDescriptor) {
			this.connectDescriptor = connectDescriptor;
			return this;
		}

		public Builder numNodes(final int numNodes) {
			this.numNodes = numNodes;
			return this;
		}

		public Builder serviceLevel(final String serviceLevel) {
			this.serviceLevel = serviceLevel;
			return this;
		}

		public Builder memory(final String memory) {
			this.memory = memory;
			return this;
		}

		public Builder billingFrequency(final String billingFrequency) {
			this.billingFrequency = billingFrequency;
			return this;
		}

		public Builder location(final String location) {
			this.location = location;
			return this;
		}

		public Builder backupDestination(final String backupDestination) {
			this.backupDestination = backupDestination;
			return this;
		}

		public Builder cloudStorageContainer(final String cloudStorageContainer) {
			this.cloudStorageContainer = cloudStorageContainer;
			return this;
		}

		public Builder sid(final String sid) {
			this.sid = sid;
			return this;
		}

		public Builder pdbName(final String pdbName) {
			this.pdbName = pdbName;
			return this;
		}

		public Builder publicIP(final String ip) {
			this.publicIP = ip;
			return this;
		}

		public Builder listenerPort(final String listenerPort) {
			this.listenerPort = listenerPort;
			return this;
		}

		/**
		 * Each call returns a new instance, so two builds from the same builder are distinct
		 * objects that still compare equal.
		 */
		public DatabaseProperties build() {
			return new DatabaseProperties(this);
		}
	}

	public String backupDestination() {
		return this.backupDestination;
	}

	public String cloudStorageContainer() {
		return this.cloudStorageContainer;
	}

	public String billingFrequency() {
		return billingFrequency;
	}

	public String connectDescriptor() {
		return this.connectDescriptor;
	}

	public String createdBy() {
		return this.createdBy;
	}

	public String creationTime() {
		return this.creationTime;
	}

	public String description() {
		return this.description;
	}

	public String edition() {
		return this.edition;
	}

	public String identityDomain() {
		return this.identityDomain;
	}

	public String listenerPort() {
		return this.listenerPort;
	}

	public String location() {
		return this.location;
	}

	public int numNodes() {
		return this.numNodes;
	}

	public String pdbName() {
		return this.pdbName;
	}

	public String serviceLevel() {
		return this.serviceLevel;
	}

	public String serviceName() {
		return this.serviceName;
	}

	public String memory() {
		return this.memory;
	}

	public String sid() {
		return this.sid;
	}

	public String publicIP() {
		return this.publicIP;
	}

	public String status() {
		return this.status;
	}

	public String version() {
		return this.version;
	}

	/**
	 * Private, so instances come only from Builder.build(); every field is copied as is, with no
	 * validation or defaulting.
	 */
	private DatabaseProperties(final Builder builder) {
		this.backupDestination = builder.backupDestination;
		this.cloudStorageContainer = builder.cloudStorageContainer;
		this.billingFrequency = builder.billingFrequency;
		this.connectDescriptor = builder.connectDescriptor;
		this.createdBy = builder.createdBy;
		this.creationTime = builder.creationTime;
		this.description = builder.description;
		this.edition = builder.edition;
		this.identityDomain = builder.identityDomain;
		this.listenerPort = builder.listenerPort;
		this.location = builder.location;
		this.numNodes = builder.numNodes;
		this.pdbName = builder.pdbName;
		this.serviceLevel = builder.serviceLevel;
		this.serviceName = builder.serviceName;
		this.memory = builder.memory;
		this.sid = builder.sid;
		this.publicIP = builder.publicIP;
		this.status = builder.status;
		this.version = builder.version;
	}

	@Override
	public boolean equals(final Object another) {
		// Null or any other type gives false.
		if (!(another instanceof DatabaseProperties)) {
			return false;
		}

		final DatabaseProperties dbProps = (DatabaseProperties) another;
		// Only identity domain, public IP and status are compared: two snapshots differing only in
		// version, memory or node count count as equal, and sets or maps keyed by this class
		// collapse them.
		if (twoObjectsEqual(dbProps.identityDomain, this.identityDomain)
				&& twoObjectsEqual(dbProps.publicIP, this.publicIP)
				&& twoObjectsEqual(dbProps.status, this.status)) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, combined with the usual multiply-by-31 scheme,
		// with Objects.hashCode mapping null to 0. Example: with identityDomain and publicIP null
		// and status hashing to h, the result is 31*(31*0+0)+h = h.
		int result = Objects.hashCode(this.identityDomain);
		result = 31 * result + Objects.hashCode(this.publicIP);
		result = 31 * result + Objects.hashCode(this.status);
		return result;
	}

	/**
	 * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise equals
	 * decides; this behaves like Objects.equals.
	 */
	private boolean twoObjectsEqual(final Object obj1, final Object obj2) {
		if ((obj1 == null && obj2 != null) || (obj1 != null && obj2 == null)
				|| (obj1 != null && obj2 != null && !obj1.equals(obj2))) {
			return false;
		}

		return true;
	}
}
