/*
 * Grid of the six call-screen themes, one picture each. Tapping a theme opens its preview with
 * the theme's index in the extra "pos".
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid positions 0 to 5 follow the order of themes and images, so both arrays must keep the same
 * length and order; the tapped position goes to SKKT_preview as "pos".
 */
public class SKKT_caller_screen extends Activity {

	GridView grid;
	String[] themes = {"Theme 1", "Theme 2", "Theme 3", "Theme 4", "Theme 5", "Theme 6"};
	Integer[] images = {R.drawable.theme1, R.drawable.theme2, R.drawable.theme3,
			R.drawable.theme4, R.drawable.theme5, R.drawable.theme6};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skkt_caller_screen);
		// The flag holds only while this window is showing and keeps the display from dimming
		// while the user browses the themes.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		grid = findViewById(R.id.grid);
		grid.setAdapter(new SKKT_CustomListAdapter(this, themes, images));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(SKKT_caller_screen.this, SKKT_preview.class);
				in.putExtra("pos", position);
				startActivity(in);
			}
		});
	}
}
