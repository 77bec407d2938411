/*
 * Shows a menu of six buttons. Each press stores a choice code from 1 to 6 in the static
 * AndroidBuildingMusicPlayerActivity.OptionBtnNum and closes the menu. The choice goes back only
 * through that shared static field, not through a result intent, so whatever reads it must do so
 * after this screen finishes.
 */
package com.prirazo.almoshaf_mo3lem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

@SuppressLint("SetJavaScriptEnabled") public class Options extends Activity{
	/**
	 * The fields are filled once in onCreate from the options layout and are used only to attach
	 * the click listeners.
	 */
	Button ReDownload,Rate,Soar,Reciters,Exit,Read;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.options);
		ReDownload=(Button)findViewById(R.id.Option_ReDownload);
		Rate=(Button)findViewById(R.id.Option_Rate);
		Soar=(Button)findViewById(R.id.Option_Soar);
		Reciters=(Button)findViewById(R.id.Option_reciters);
		Exit=(Button)findViewById(R.id.Option_exit);
		Read=(Button)findViewById(R.id.option_read);
		ReDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Codes follow the button ids: Option_ReDownload 1, Option_Rate 2, Option_Soar 3,
				// Option_reciters 4, Option_exit 5, option_read 6.
				AndroidBuildingMusicPlayerActivity.OptionBtnNum = 1;
				finish();
			}
		});
		Rate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidBuildingMusicPlayerActivity.OptionBtnNum = 2;
				finish();
				
			}
		});
		Soar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidBuildingMusicPlayerActivity.OptionBtnNum = 3;
				finish();
			}
		});
		Reciters.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)  {
				AndroidBuildingMusicPlayerActivity.OptionBtnNum = 4;
				finish();
			}
		});
		Exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidBuildingMusicPlayerActivity.OptionBtnNum = 5;
				// Like the other buttons, exit only records its code and closes the menu; this
				// class does nothing else for it.
				finish();
			}
		});
		
		Read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidBuildingMusicPlayerActivity.OptionBtnNum = 6;
				finish();
				
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(!AndroidBuildingMusicPlayerActivity.mp.isPlaying())AndroidBuildingMusicPlayerActivity.mp.pause();
	}
	
	
}
