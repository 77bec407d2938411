/*
 * Shows a full-screen connection notice that the user can leave only through its exit button.
 * Player opens it when MainActivity.Online is false and no saved copy exists.
 */
package com.prirazo.almoshaf_mo3lem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class Connection extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connection);
		ImageButton exit = (ImageButton) findViewById(R.id.exit_con);
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Connection.this, MainActivity.class);
			    // CLEAR_TOP removes the activities stacked above an existing MainActivity, so the
			    // intent carrying the Exit extra reaches that screen instead of adding another one
			    // on top.
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.putExtra("Exit", true);
			    startActivity(intent);
			    finish();
			}
		});
	
	}

	// Swallows all key-up events so the user must use the exit button
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	 
	
}
