/*
 * Holds one list row's child views; MyExpandableAdapter fills it once per inflated row and stores
 * it as the row's tag for later rebinding.
 */
package com.lanredor.blinkp2p.ui.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarDeterminate;

public class ViewHolder {
	public TextView current_progress;
	public ProgressBarDeterminate download_progressBar;
	public TextView file_size;
	public TextView file_state;
	public ImageView file_image;
	public TextView file_name;
	public TextView speed;
	public ImageView delete_btn;
	public Button stop_download_btn;
}
