/*
 * Wraps a supertype and a subtype so a Yavi validator can check the pair as one object. create
 * fills both fields, and valid reports whether subType can be assigned to superType.
 */
package io.gitee.gzcltech.mvp.errors.yavi;

public class AssignableObject {

    private Class<?> superType;
    private Class<?> subType;

    public boolean valid(){
        // A null class gives false instead of throwing. For example, Number with Integer passes,
        // and Integer with Number fails.
        return superType !=null && subType!=null && superType.isAssignableFrom(subType);
    }

    public static AssignableObject create(Class<?> superType,Class<?> subType){
        AssignableObject instanceOfObject = new AssignableObject();
        instanceOfObject.setSubType(subType);
        instanceOfObject.setSuperType(superType);
        return instanceOfObject;
    }

    public Class<?> getSuperType() {
        return superType;
    }

    public Class<?> getSubType() {
        return subType;
    }

    public void setSuperType(Class<?> superType) {
        this.superType = superType;
    }

    public void setSubType(Class<?> subType) {
        this.subType = subType;
    }
}
