/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.company.cuobuliao.adapter;

public class TempTestjava {}
