/*
 * Callback that receives a rank number together with the clicked view.
 */
package com.alvatia.fast.inter;

import android.view.View;

public interface StarClickListener {
	void onClick(int rank, View view);
}
