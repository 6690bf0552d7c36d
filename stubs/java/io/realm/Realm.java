package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/*
 * Stand-in for Realm (its served AAR holds only Android-device native code and needs its Gradle
 * transformer): keeps the objects of a configuration and writes them, by Java serialization, to the
 * file that the configuration names in the app's files dir at each commit. Not thread-safe: the app
 * uses it from the main thread only.
 */
public class Realm {

    private static File directory;
    private static final Map<File, Realm> instances = new HashMap<>();

    private final File file;
    final List<RealmObject> objects;
    private int openCount;

    private Realm(File file) {
        this.file = file;
        this.objects = read(file);
        for (RealmObject object : objects) {
            object.realm = this;
        }
    }

    /**
     * A new start: later instances read their files again.
     */
    public static void init(Context context) {
        directory = context.getFilesDir();
        instances.clear();
    }

    /**
     * The open instance of that file, or a new one with what the file holds. Instances of one file
     * share their objects until each has been closed.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (directory == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        Realm realm = instances.computeIfAbsent(new File(directory, configuration.getName()), Realm::new);
        realm.openCount++;
        return realm;
    }

    public void beginTransaction() {
        // Changes are made on the kept objects at once and written out at commit.
    }

    public void commitTransaction() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(objects));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /**
     * Replaces the kept object with the same primary key, or adds the object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        for (int i = 0; i < objects.size(); i++) {
            RealmObject kept = objects.get(i);
            if (kept.getClass() == object.getClass() && Objects.equals(value(key, kept), value(key, object))) {
                kept.realm = null;
                objects.set(i, object);
                object.realm = this;
                return object;
            }
        }
        objects.add(object);
        object.realm = this;
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void close() {
        if (--openCount == 0) {
            instances.remove(file);
        }
    }

    /**
     * Closed once each opening has been closed, or after a new start.
     */
    public boolean isClosed() {
        return instances.get(file) != this;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey");
    }

    static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<RealmObject> read(File file) {
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new AppObjectInputStream(new FileInputStream(file))) {
            return (List<RealmObject>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Resolves the model classes through the class loader that loaded the app.
     */
    private static class AppObjectInputStream extends ObjectInputStream {

        AppObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            return Class.forName(desc.getName(), false, Realm.class.getClassLoader());
        }
    }
}
