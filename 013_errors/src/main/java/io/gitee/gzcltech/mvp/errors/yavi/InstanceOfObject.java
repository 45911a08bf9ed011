/*
 * Bundles a class and an object so a Yavi validator can test, through valid, whether the object is
 * an instance of that class.
 */
package io.gitee.gzcltech.mvp.errors.yavi;

public class InstanceOfObject {

    private Class<?> type;
    private Object object;

    public boolean valid(){
        // Class.isInstance returns false for a null object, so a null object fails, and a null
        // type also fails instead of throwing.
        return type!=null && type.isInstance(object);
    }

    public static InstanceOfObject create(Class<?> type,Object object){
        InstanceOfObject instanceOfObject = new InstanceOfObject();
        instanceOfObject.setObject(object);
        instanceOfObject.setType(type);
        return instanceOfObject;
    }

    public Class<?> getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
