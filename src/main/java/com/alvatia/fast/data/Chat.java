/*
 * Declares an empty Chat class with no fields or methods.
 */
package com.alvatia.fast.data;

public class Chat {
}
