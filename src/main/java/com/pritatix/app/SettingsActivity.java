/*
 * Settings screen whose buttons are dispatched by view id in onClickHandler to the profile,
 * password, feedback and about screens. Logout first asks for confirmation, then runs LogoutTask
 * and closes this screen once that task completes.
 */
package com.pritatix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.pritatix.LogoutTask;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;

public class SettingsActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_settings);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.settings);
	}

	public void onClickHandler(View v) {
		switch (v.getId()) {
		case R.id.btn_updateProfile:
			JUMPER.updateProfile(this);
			break;
		case R.id.btn_editpwd:
			EditPasswordActivity.show(this);
			break;
		case R.id.btn_feedback:
			JUMPER.feedback(this);
			break;
		case R.id.btn_about:
			JUMPER.aboutChannel(this);
			break;
		case R.id.btn_logout:
			// Only the positive button calls logout(); cancel passes a null listener, so the
			// dialog just closes.
			new AlertDialog.Builder(this).setTitle(R.string.logout)
					.setMessage(getString(R.string.ensure_logout))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		default:
			break;
		}
	}

	public void logout() {
		new LogoutTask(this) {
			@Override
			protected void onPostExecute(Void result) {
				// super.onPostExecute runs LogoutTask's own completion step before the logout
				// button is hidden and the activity finishes.
				super.onPostExecute(result);
				SettingsActivity.this.findViewById(R.id.btn_logout).setVisibility(View.GONE);
				SettingsActivity.this.finish();
			}
		}.execute();
	}
}
