/*
 * Runs one Validators.notBlank check on field name2 with an empty value.
 */
package io.gitee.gzcltech.mvp.errors.examples;

import io.gitee.gzcltech.mvp.errors.Validators;

public class DemoExample {
    public static void main(String[] args) {

        Validators.notBlank("name2", "");

    }
}
