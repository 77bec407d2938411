package com.prirazo.almoshaf_mo3lem;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import java.util.Arrays;

/**
 * Shows the page of the sura named by the "Title" extra: drawable sora1 is the first sura of the
 * list, النبأ.
 */
public class Read extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.read);
		// Page is the list position plus 1: الفجر at position 11 loads sora12.png.
		int page = Arrays.asList(getResources().getStringArray(R.array.Soar_list))
				.indexOf(getIntent().getStringExtra("Title")) + 1;
		((WebView) findViewById(R.id.webView1)).loadUrl("file:///android_res/drawable/sora" + page + ".png");
	}
}
