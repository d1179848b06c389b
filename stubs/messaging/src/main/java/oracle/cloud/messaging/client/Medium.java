/* Stand-in for the messaging client SDK's oracle.cloud.messaging.client.Medium: a named queue or
   topic of a messaging service. */
package oracle.cloud.messaging.client;

public final class Medium {

    private final MediumType type;
    private final String name;

    private Medium(MediumType type, String name) {
        this.type = type;
        this.name = name;
    }

    public static Medium getMedium(MediumType type, String name) {
        return new Medium(type, name);
    }

    public MediumType getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
