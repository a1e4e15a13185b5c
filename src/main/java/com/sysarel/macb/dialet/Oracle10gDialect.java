package com.sysarel.macb.dialet;

/**
 * Declares a dialect class with no fields or methods.
 */
public class Oracle10gDialect {

}
