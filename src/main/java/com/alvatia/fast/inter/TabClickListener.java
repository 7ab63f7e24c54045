/*
 * Single-method callback that receives an integer tab position.
 */
package com.alvatia.fast.inter;

public interface TabClickListener {

    void change(int pos);
}
