/*
 * Lets a user rate a scenic spot on a RatingBar and write a comment of up to maxNum characters,
 * then posts the star level, the comment text, the current user id and the scenic id to the
 * comment endpoint. initViews reads scenic_id from the launching intent. bindListener wires three
 * things: the back button, a text watcher that keeps the counter up to date and trims overlong
 * input, and a rating listener that swaps the submit and unsubmit images. submit() is reached only
 * through the submit image, which gets its click listener once the rating rises above zero. A zero
 * returnCode in the reply closes the screen; any other code shows the server's description.
 */
package com.caldanor.travel.activity.scenic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.caldanor.travel.R;
import com.caldanor.travel.TravelApplication;
import com.caldanor.travel.activity.BaseActivity;
import com.caldanor.travel.activity.login.LoginActivity;
import com.caldanor.travel.net.ServerUrl;
import com.caldanor.travel.net.http.QBStringDataModel;
import com.caldanor.travel.utils.ShowUtils;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.TitleBarLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景点印象Activity
 *
 */
public class ScenicCommentActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Length cap for the comment, also shown as the counter's denominator, as in "12/200".
	 */
	private int maxNum = 200;
	private RatingBar app_ratingbar;
	private EditText comment_words;
	private TextView words_count;
	private ImageView submit, unsubmit;
	private String scenic_id;
	/**
	 * Request code handed to the login screen when submit() finds no signed-in user.
	 */
	private int requestCode = 0x0099;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void initViews(Context context, View mContentView) {
		titleBar = (TitleBarLayout) findViewById(R.id.top_bar_view);
		titleBar.setTitle("景点印象");
		titleBar.setLeftAction(TitleBarLayout.LeftAction.BACK);
		app_ratingbar = (RatingBar) findViewById(R.id.app_ratingbar);
		comment_words = (EditText) findViewById(R.id.comment_words);
		words_count = (TextView) findViewById(R.id.words_count);

		submit = (ImageView) findViewById(R.id.submit);
		unsubmit = (ImageView) findViewById(R.id.unsubmit);

		// The launching intent must carry extras: when it has none, getExtras() returns null and
		// this call throws.
		scenic_id = getIntent().getExtras().getString("scenic_id");
	}

	@Override
	public void initData() {

	}

	@Override
	public void bindListener() {
		titleBar.setOnTitleBarLeftClickListener(new TitleBarLayout.OnTitleBarLeftClickListener() {
			@Override
			public void onLeftClickListener(View mLeftView) {
				onBackPressed();
			}
		});
		comment_words.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;   //监听前的文本 
		    private int selectionStart;   
		    private int selectionEnd;   
			
			@Override
			public void onTextChanged(CharSequence s, int st, int be, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int st, int c, int af) {
				temp = s;
			}

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable edt) {
				/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
	            int number = edt.length();
				// The counter is written before any trimming, so it can briefly read one past the
				// cap; the setText below re-runs this watcher and rewrites it with the trimmed
				// length.
				words_count.setText(number + "/" + maxNum);
				selectionStart = comment_words.getSelectionStart();   
				selectionEnd = comment_words.getSelectionEnd();
				// Over the cap, the one character before the cursor goes, which after a single
				// keystroke is the one just typed: with 200 characters and a character typed at
				// index 50, the cursor sits at 51 and delete(50, 51) brings the length back to
				// 200.
				if (temp.length() > maxNum) { 
					edt.delete(selectionStart - 1, selectionEnd);   
		            int tempSelection = selectionEnd;   
		            // Writing the text back fires this watcher again and moves the cursor, so the
		            // cursor is put back on the next line.
		            comment_words.setText(edt);   
		            comment_words.setSelection(tempSelection);//恢复光标位置   
	            }
			}
		});
		app_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// At zero stars only the unsubmit image shows and no submit can happen;
						// each positive change sets a fresh click listener, which replaces the one
						// before.
						if (ratingBar.getRating() > 0) {
							submit.setVisibility(View.VISIBLE);
							unsubmit.setVisibility(View.GONE);
							submit.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									submit();
								}
							});
						}else{
							unsubmit.setVisibility(View.VISIBLE);
							submit.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Without a user id nothing is sent: the user gets a toast and is sent to login with
	 * requestCode, and the comment stays on screen.
	 */
	private void submit() {
		String url = ServerUrl.ADDCOMMENT;
		HashMap<String, String> params = new HashMap<String, String>();
		String userId = TravelApplication.getInstance().getCurrUserId();
		if (TextUtils.isEmpty(userId)) {
			ShowUtils.showToast("用户未登陆，请登录后再添加评论");
			LoginActivity.skipToLoginActivity(ScenicCommentActivity.this,requestCode);
		} else {
			params.put("user_id", userId);
			params.put("scenic_id", scenic_id);
			// The float rating is truncated, so 3.5 stars is posted as "3".
			int rating = (int) app_ratingbar.getRating();
			params.put("star_level", String.valueOf(rating));

			// The text is trimmed but not checked, so an empty comment is posted as an empty
			// string.
			params.put("comment", comment_words.getText().toString().trim());
			getDataFromServer(Request.Method.POST, url, params,
					QBStringDataModel.class,
					new Response.Listener<QBStringDataModel>() {

						@Override
						public void onResponse(Request<?> request,
								QBStringDataModel response) {
							// The reply's data is a JSON string; optInt returns 0 when returnCode
							// is absent, so a reply without that key is treated as success.
							String content = response.getData();
							try {
								JSONObject jsonObjectRoot = new JSONObject(
										content);
								int resultCode = jsonObjectRoot
										.optInt("returnCode");
								if (resultCode == 0) {
									ShowUtils.showToast("评论成功");
									ScenicCommentActivity.this.finish();
								} else {
									ShowUtils.showToast(jsonObjectRoot
											.optString("description"));
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(Request<?> request,
								VolleyError error) {
							// Network and HTTP errors go to the shared error display, using the
							// context kept by BaseActivity.
							Utils.showError(mContext, error);
						}
					});
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.add_comment_activity;
	}
}
