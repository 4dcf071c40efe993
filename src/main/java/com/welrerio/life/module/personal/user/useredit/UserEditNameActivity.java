/*
 * Edits the user's name. The OK button trims the input and shows an inline error when it is empty;
 * otherwise it returns the name to the caller as the etName extra with RESULT_OK. The back button
 * finishes without setting a result, so the caller sees RESULT_CANCELED. initView wires the views
 * once, from onCreate.
 */
package com.welrerio.life.module.personal.user.useredit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrerio.life.R;

/**
 * 修改姓名：确定时把输入的姓名以 etName 返回给个人中心；返回键不带结果结束
 */
public class UserEditNameActivity extends Activity implements View.OnClickListener {

	private Button btn_personal_userEditName_back;
	private Button btn_personal_userEditName_ok;
	private EditText edit_personal_userEditName_inputName;
	/**
	 * Made visible only on empty input; nothing here hides it again.
	 */
	private TextView txt_personal_userEditName_nameError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_user_edit_name);
		initView();
	}

	private void initView() {
		btn_personal_userEditName_back = (Button) findViewById(R.id.btn_personal_userEditName_back);
		btn_personal_userEditName_back.setOnClickListener(this);
		btn_personal_userEditName_ok = (Button) findViewById(R.id.btn_personal_userEditName_ok);
		btn_personal_userEditName_ok.setOnClickListener(this);
		edit_personal_userEditName_inputName = (EditText) findViewById(R.id.edit_personal_userEditName_inputName);
		txt_personal_userEditName_nameError = (TextView) findViewById(R.id.txt_personal_userEditName_nameError);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_personal_userEditName_back:
			finish();
			break;
		case R.id.btn_personal_userEditName_ok:
			// Because of the trim, a name made only of spaces counts as empty, and the returned
			// name has no outer spaces.
			String name = edit_personal_userEditName_inputName.getText().toString().trim();
			if ("".equals(name)) {
				txt_personal_userEditName_nameError.setVisibility(View.VISIBLE);
				txt_personal_userEditName_nameError.setText("请输入姓名");
			} else {
				Intent data = new Intent();
				data.putExtra("etName", name);
				// setResult has to come before finish for the caller to receive the data.
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
