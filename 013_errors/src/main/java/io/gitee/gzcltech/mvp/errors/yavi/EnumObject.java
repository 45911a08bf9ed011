/*
 * Holds an enum class and a constant name so a Yavi validator can check, through valid, whether
 * the name matches one of that enum's constants.
 */
package io.gitee.gzcltech.mvp.errors.yavi;

import io.gitee.gzcltech.mvp.shaded.org.apache.commons.lang3.EnumUtils;

public class EnumObject<E extends Enum<E>> {

    private Class<E> enumClass;
    private String enumName;

    public boolean valid(){
        // Matching uses commons-lang3 EnumUtils on the exact constant name, so a name with
        // different letter case fails, and a null name gives false.
        return EnumUtils.isValidEnum(enumClass,enumName);
    }

    public static  <E extends Enum<E>> EnumObject<E> create(Class<E> enumClass,String enumName){
        EnumObject<E> object = new EnumObject<>();
        object.setEnumClass(enumClass);
        object.setEnumName(enumName);
        return object;
    }

    public Class<E> getEnumClass() {
        return enumClass;
    }

    public String getEnumName() {
        return enumName;
    }

    public void setEnumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
    }

    public void setEnumName(String enumName) {
        this.enumName = enumName;
    }
}
