/*
 * Holds a row's image view, kept as the row's tag for reuse.
 */
package com.dalvivia.dalvivia.adapter;

import android.widget.ImageView;

class ViewHolder {
	ImageView img;
}
