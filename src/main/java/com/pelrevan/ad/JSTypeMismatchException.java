/*
 * Checked exception that carries a message plus the offending name and two integer type codes, the
 * actual one and the required one.
 */
package com.pelrevan.ad;

public class JSTypeMismatchException extends Exception {
    public Object name;
    public int actualType, requiredType;

    public JSTypeMismatchException(String name, int actualType, int requiredType, String msg) {
        super(msg);
        this.name = name;
        this.actualType = actualType;
        this.requiredType = requiredType;
    }
}
