/*
 * Converts values to and from a stored form, reporting both the original class and the stored
 * class.
 */
package air.com.phrasepack.activeandroid.serializer;

public abstract class TypeSerializer {
    public abstract Object serialize(Object o);
    public abstract Object deserialize(Object o);

    public abstract Class<?> getDeserializedType();
    public abstract Class<?> getSerializedType();	
}
