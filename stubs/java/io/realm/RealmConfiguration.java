package io.realm;

/*
 * Stand-in for Realm (its served AAR holds only Android-device native code and needs its Gradle
 * transformer): keeps the objects of a configuration and writes them, by Java serialization, to the
 * file that the configuration names in the app's files dir at each commit.
 */
public class RealmConfiguration {

    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
