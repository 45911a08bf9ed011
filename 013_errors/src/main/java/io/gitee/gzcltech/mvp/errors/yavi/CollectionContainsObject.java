/*
 * Pairs a collection with a value so a Yavi validator can test membership through one object.
 * create fills both fields, and valid does the check.
 */
package io.gitee.gzcltech.mvp.errors.yavi;

import java.util.Collection;

public class CollectionContainsObject<T> {


    private Collection<T> collection;
    private T value;

    public boolean valid(){
        // A null value or a null collection yields false before contains runs, so a null value is
        // rejected even by a collection that holds null.
        return value!=null && collection != null && collection.contains(value);
    }

    public static <T> CollectionContainsObject<T> create(Collection<T> collection,T value){
        CollectionContainsObject<T> object = new CollectionContainsObject<>();
        object.setCollection(collection);
        object.setValue(value);
        return object;
    }

    public Collection<T> getCollection() {
        return collection;
    }

    public T getValue() {
        return value;
    }

    public void setCollection(Collection<T> collection) {
        this.collection = collection;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
