// Stand-in for Realm's query: filters the in-memory store by class and field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> results = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        for (RealmObject object : realm.objects) {
            if (clazz.isInstance(object)) {
                results.add(clazz.cast(object));
            }
        }
    }

    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        results.removeIf(object -> {
            try {
                return !Boolean.valueOf(value).equals(read(object.getClass().getDeclaredField(fieldName), object));
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException("no field " + fieldName, e);
            }
        });
        return this;
    }

    public E findFirst() {
        return results.isEmpty() ? null : results.get(0);
    }

    public List<E> findAll() {
        return results;
    }

    static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
