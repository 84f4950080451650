// Stand-in for Realm (the served Realm needs a Gradle bytecode plugin and Android-only native code):
// the base class of the objects kept in the in-memory store.
package io.realm;

public abstract class RealmObject {
}
