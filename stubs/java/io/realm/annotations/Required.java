package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Stand-in for Realm (its served AAR holds only Android-device native code and needs its Gradle
 * transformer): keeps the objects of a configuration and writes them, by Java serialization, to the
 * file that the configuration names in the app's files dir at each commit.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
