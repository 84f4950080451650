// Stand-in for Realm (the served Realm is another API and needs a Gradle bytecode plugin and
// Android-only native code): an in-memory object store, one for each application that calls init.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Realm {

    private static Realm defaultInstance;

    final List<RealmObject> objects = new ArrayList<>();

    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** The store lives as long as its application: an instance holds nothing to release. */
    public void close() {
    }

    public void clear(Class<? extends RealmObject> clazz) {
        objects.removeIf(clazz::isInstance);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        objects.add(object);
        return object;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Object key = primaryKey(object);
        objects.removeIf(stored -> stored.getClass() == object.getClass()
                && Objects.equals(primaryKey(stored), key));
        return copyToRealm(object);
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return RealmQuery.read(field, object);
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
    }
}
