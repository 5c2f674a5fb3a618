/*
 * Runs the first step of password recovery, with a phone field, an image-code field and an
 * SMS-code field. Requesting an SMS sends the Base64-encoded phone and the image code to
 * FanshiApi.app_user_sms. On success the button is disabled for a countdown driven by a Timer
 * whose ticks post back to the UI thread. Next checks all three fields, sends the phone and SMS
 * code to app_user_findPwdStep1, and on success opens SetNewPasswordActivity; an OK result from it
 * closes this screen. The success callback, CountdownTask and onDestroy share the timer and
 * countdown fields.
 */
package com.dradeza.fanshi.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.App.BackActivity;
import com.dradeza.fanshi.R;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 忘记密码
 */
@ContentView(R.layout.activity_findpassword)
public class FindPasswordActivity extends BackActivity implements TextWatcher {

	@ViewInject(R.id.u_edit)
	private EditText u_edit;//手机号

	@ViewInject(R.id.u_error_label)
	private TextView u_error_label;

	@ViewInject(R.id.imagecode_edit)
	private EditText imagecode_edit;//图片验证码

	@ViewInject(R.id.imagecode_error_label)
	private TextView imagecode_error_label;

	@ViewInject(R.id.imagecode_imageview)
	private ImageView imagecode_imageview;

	@ViewInject(R.id.phonecode_edit)
	private EditText phonecode_edit;//短信验证码

	@ViewInject(R.id.phonecode_error_label)
	private TextView phonecode_error_label;

	@ViewInject(R.id.phonecode_getbtn)
	private TextView phonecode_getbtn;//获取短信验证码

	@ViewInject(R.id.next_btn)
	private Button next_btn;
	/**
	 * Non-null only while a countdown runs; it is replaced on each successful SMS request and
	 * cleared at zero or in onDestroy.
	 */
	private Timer timer;
	/**
	 * Seconds left on the SMS button: set to 60 on success and lowered by one on each tick.
	 */
	private int countdown = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		setBarTitle(R.string.title_findpassword);
	}

	private void initView() {
		// One watcher serves all three fields; afterTextChanged styles whichever field has focus.
		u_edit.addTextChangedListener(this);
		imagecode_edit.addTextChangedListener(this);
		phonecode_edit.addTextChangedListener(this);
		// An image code is fetched as soon as the screen opens; tapping the image fetches a new
		// one.
		loadImageCode();
	}

	private void loadImageCode() {
		LogUtil.e("loadImageCode");
		FanshiApi.app_scode(imagecode_imageview);
	}

	@Event(value = R.id.next_btn)
	private void onNextBtnClick(View view ) {
		checkSubmit();
	}

	@Event(value = R.id.phonecode_getbtn)
	private void onGetPhoneCodeBtnClick(View view ) {
		getPhoneCode();
	}

	@Event(value = R.id.imagecode_imageview)
	private void onImageCodeClick(View v) {
		loadImageCode();
	}

	/**
	 * Leaving any of the three fields reruns the whole check, which stops at the first bad field;
	 * for example, a 10-character phone shows the phone error and leaves the other two labels as
	 * they were.
	 */
	@Event(value = {R.id.u_edit, R.id.imagecode_edit, R.id.phonecode_edit}, type = View.OnFocusChangeListener.class)
	private void onEditBlur(View v, boolean hasFocus) {

		if (!hasFocus) {
			checkInputEmpty();
		}

	}

	/**
	 * 验证手机号码、图片验证码和短信验证码
	 */
	private boolean checkInputEmpty() {

		// The order is phone, image code, then SMS code; each failure shows its label and returns
		// false at once, and each pass hides its label.
		boolean valid = false;

		// The keyboard is hidden on every call, so each blur and each Next tap closes it.
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(u_edit.getWindowToken(), 0);

		String phone = u_edit.getText().toString().trim();
		// Only the trimmed length is tested, so any 11 characters pass.
		if (phone == null || phone.length()==0 || phone.length() != 11 ) {
			u_error_label.setText(R.string.label_phone_error_note);
			u_error_label.setVisibility(View.VISIBLE);
			return valid;
		}
		u_error_label.setVisibility(View.INVISIBLE);

		String imagecode = imagecode_edit.getText().toString().trim();
		// The image code and SMS code must each be exactly 4 trimmed characters; their content is
		// not checked here.
		if (imagecode == null || imagecode.length()==0 || imagecode.length() != 4 ) {
			imagecode_error_label.setText(R.string.label_imagecode_error_note);
			imagecode_error_label.setVisibility(View.VISIBLE);
			return valid;
		}
		imagecode_error_label.setVisibility(View.INVISIBLE);

		String phonecode = phonecode_edit.getText().toString().trim();
		if (phonecode == null || phonecode.length()==0 || phonecode.length() != 4 ) {
			phonecode_error_label.setText(R.string.label_phonecode_error_note);
			phonecode_error_label.setVisibility(View.VISIBLE);
			return valid;
		}
		phonecode_error_label.setVisibility(View.INVISIBLE);

		valid = true;
		return valid;
	}

	/**
	 * 获取短信验证码
	 */
	private void getPhoneCode() {

		// Only the phone and image code are checked here, since the SMS code is what is being
		// requested; the SMS label is left unchanged.
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(u_edit.getWindowToken(), 0);

		String phone = u_edit.getText().toString().trim();
		if (phone == null || phone.length()==0 || phone.length() != 11 ) {
			u_error_label.setText(R.string.label_phone_error_note);
			u_error_label.setVisibility(View.VISIBLE);
			return;
		}
		u_error_label.setVisibility(View.INVISIBLE);
		byte[] data = phone.getBytes();
		// Base64.DEFAULT adds a trailing newline, so 11 bytes become 16 characters plus a
		// newline.
		String base64phone = Base64.encodeToString(data, Base64.DEFAULT);

		String imagecode = imagecode_edit.getText().toString().trim();
		if (imagecode == null || imagecode.length()==0 || imagecode.length() != 4 ) {
			imagecode_error_label.setText(R.string.label_imagecode_error_note);
			imagecode_error_label.setVisibility(View.VISIBLE);
			return;
		}
		imagecode_error_label.setVisibility(View.INVISIBLE);

		// hideLoading in onFinished pairs with this call.
		showLoading();

		FanshiApi.app_user_sms( base64phone, imagecode, new FanshiApi.FanshiCallback() {
			@Override
			public void onSuccess( JSONObject resp, JSONObject data ) {

				showButtomToast(R.string.toast_getphonecode_success);
				// A reply that comes after the screen has closed starts no countdown.
				if (isFinishing()) {
					return;
				}
				// The first tick runs at once (delay 0), so the button first shows 59秒 and reaches
				// 0 after about 59 more one-second ticks.
				countdown = 60;
				phonecode_getbtn.setEnabled(false);
				phonecode_getbtn.setTextColor(getResources().getColor(R.color.font_agreement_color));
				// Any earlier timer is cancelled so two tasks never decrement the same counter.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new CountdownTask(), 0, 1000);

			}

			@Override
			public void onError( JSONObject resp, int code, String desc ) {

				showButtomToast(desc);
			}

			@Override
			public void onFinished() {
				hideLoading();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops further ticks once the screen is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}


	/**
	 * next
     */
	private void checkSubmit() {
		// Submits only when all three fields pass; the image code is checked but is not sent in
		// this step.
		if (checkInputEmpty()) {
			showLoading();

			String phone = u_edit.getText().toString().trim();
			String validateCode = phonecode_edit.getText().toString().trim();

			byte[] data = phone.getBytes();
			String base64phone = Base64.encodeToString(data, Base64.DEFAULT);

			FanshiApi.app_user_findPwdStep1( base64phone, validateCode, new FanshiApi.FanshiCallback() {
				@Override public void onSuccess( JSONObject resp, JSONObject data ) {

					Intent intent = new Intent( ctx(), SetNewPasswordActivity.class );
					// onActivityResult does not test request code 889; any RESULT_OK return ends
					// this screen.
					startActivityForResult( intent, 889 );

				}

				@Override public void onError( JSONObject resp, int code, String desc ) {

					showButtomToast( desc );
					// Other errors hide the SMS label with GONE rather than the INVISIBLE used by
					// the checks, so its space in the layout collapses.
					if(code == 4004){//验证码无效
                        phonecode_error_label.setVisibility(View.VISIBLE);
                    }else {
                        phonecode_error_label.setVisibility(View.GONE);
                    }
				}

				@Override public void onFinished() {
					hideLoading();
				}
			} );
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			showButtomToast("找回密码成功");

			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {

	}

	@Override
	public void afterTextChanged( Editable s ) {

		// The styled field is the one with focus, which is normally the one being typed in; an
		// empty field gets appearance 0x00 and a non-empty one the bold style.
		View focusView = getCurrentFocus();
		if (focusView != null && focusView instanceof EditText) {
			EditText editText = (EditText) focusView;
			if (s.length() == 0) {
				editText.setTextAppearance(ctx(), 0x00);
			} else {
				editText.setTextAppearance(ctx(), R.style.EditText_BoldText);
			}
		}
	}

	/**
	 * Runs on the Timer thread once per second. Each run counts down by one and posts the new
	 * label to the UI thread, where zero restores the button text, colour and enabled state and
	 * stops the timer.
	 */
	public class CountdownTask extends TimerTask {
		@Override
		public void run() {
			// countdown is decremented on the Timer thread; the posted runnable shows the value of
			// its own tick, so a late runnable still sees its zero.
			final int count = --countdown;
			LogUtil.i("run " + count);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					phonecode_getbtn.setText(count + "秒");
					if (count == 0) {
						phonecode_getbtn.setText(R.string.label_phonecode_getbtn);
						phonecode_getbtn.setEnabled(true);
						phonecode_getbtn.setTextColor(getResources().getColor(R.color.button_blue_color));
						// Cancelling here ends the schedule of whichever timer the field holds at
						// that moment.
						timer.cancel();
						timer = null;
					}

				}
			});

		}
	};
}
