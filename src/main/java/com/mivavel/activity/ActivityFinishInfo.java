/*
 * Profile-completion form: each picker or child screen writes its choice into one shared
 * FinishInfoBean, and the finish button validates that bean in a fixed order before sending it as
 * JSON in a PUT with the Authorization token. Industry, label and avatar choices come back through
 * onActivityResult under request codes 0, 1 and 2. The avatar is uploaded to cloud storage with a
 * separate upload token, and the resulting URL is stored in the bean. On a 5000 status the bean is
 * saved through UserInfoDAO and MainActivity is started, and a progress dialog covers validation,
 * upload and the request.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.FinishInfoBean;
import com.mivavel.beans.Industry;
import com.mivavel.beans.Label;
import com.mivavel.beans.Status;
import com.mivavel.beans.UserLabelBean;
import com.mivavel.db.AreaBean;
import com.mivavel.db.UserInfoDAO;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;
import com.mivavel.tools.XMLParser;
import com.mivavel.widgets.CircleImageView;
import com.mivavel.widgets.CustomProgressDialog;
import com.mivavel.widgets.JyDateWheel;
import com.mivavel.widgets.JyLocationWheel;
import com.mivavel.widgets.JyPopWindow;
import com.mivavel.widgets.ViewPagerLabel;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 完善用户信息的页面activity
 */
public class ActivityFinishInfo extends BaseActivity implements
		View.OnClickListener {
	private CircleImageView avatar;
	private EditText nick, sign;
	private TextView industry, gender, location, birthday;
	private Button btn_finish;
	private ViewPagerLabel vpl;
	/**
	 * Zero or null fields mean "not chosen yet" to the finish checks, and doFinishInfo serializes
	 * the whole bean as it stands.
	 */
	private FinishInfoBean fib = new FinishInfoBean();
	/**
	 * Null means no dialog is showing; stopProgressDialog resets it, so the next start builds a
	 * fresh dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	private List<Label> allLabels;// 所有的标签
	private ArrayList<Label> selectedLabels;// 已经选中的标签
	/**
	 * Indexes into allLabels as returned by the label screen.
	 */
	private ArrayList<Integer> labelPosition;// 已经选中的标签的索引
	private String avatarPath;// 图片路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_finish_info);
		initView();
		// Labels load once here, because getSelectedLabels later looks up selected indexes in
		// allLabels.
		getAllLabels();

	}

	private void initView() {
		avatar = (CircleImageView) findViewById(R.id.act_finish_info_avatar);
		industry = (TextView) findViewById(R.id.act_finish_info_industry);
		btn_finish = (Button) findViewById(R.id.act_finish_info_btn_finish);
		gender = (TextView) findViewById(R.id.act_finish_info_gender);
		location = (TextView) findViewById(R.id.act_finish_info_location);
		birthday = (TextView) findViewById(R.id.act_finish_info_birthday);
		nick = (EditText) findViewById(R.id.act_finish_info_nick);
		sign = (EditText) findViewById(R.id.act_finish_info_signature);
		vpl = (ViewPagerLabel) findViewById(R.id.act_finish_info_labels);
		avatar.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		industry.setOnClickListener(this);
		gender.setOnClickListener(this);
		location.setOnClickListener(this);
		birthday.setOnClickListener(this);
		vpl.setActivity(this);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 从本地xml文件获取所有的个性标签
	 */
	private void getAllLabels() {
		try {
			InputStream is;
			is = getResources().getAssets().open("Label.xml");
			allLabels = XMLParser.getLabels(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取已经选中的标签
	 */
	private void getSelectedLabels() {
		// Rebuilt on every label result, so a new selection replaces the old one rather than
		// adding to it.
		selectedLabels = new ArrayList<>();
		List<UserLabelBean> ulbs = new ArrayList<UserLabelBean>();
		for (int i = 0; i < labelPosition.size(); i++) {
			UserLabelBean ulb = new UserLabelBean();// 用于提交信息的个性标签
			int position = labelPosition.get(i);
			Label l = allLabels.get(position);
			selectedLabels.add(l);

			// Keeps the text after the first underscore, e.g. "a_b" gives "b"; a colour with no
			// underscore makes index 1 out of range.
			ulb.setUserLabelColour(l.getColor().split("_")[1]);
			ulb.setUserLabelID(l.getId());
			ulb.setUserLabelIcon(l.getIcon());
			ulb.setUserLabelName(l.getName());
			ulbs.add(ulb);
		}
		// The bean's label list stays null until a label result has been handled, which the finish
		// check relies on.
		fib.setUserLabels(ulbs);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_finish_info_avatar:// 请求头像图片
			Intent avatarIntent = new Intent(this, ActivityLocalPhoto.class);
			avatarIntent.putExtra("isCrop", true);
			// Request code 2 sends the chosen image path to the avatar branch of onActivityResult.
			startActivityForResult(avatarIntent, 2);
			break;
		case R.id.act_finish_info_gender:// 性别选择
			new JyPopWindow(this).setPopClickListener(
					new JyPopWindow.PopClickListener() {

						@Override
						public void popClick(int buttonId) {
							switch (buttonId) {
							case JyPopWindow.BUTTON_POSITIVE:
								gender.setText(getResources().getString(
										R.string.male));
								// Gender 1 is male and 2 female; 0 stays unset and blocks
								// finishing.
								fib.setGender(1);
								break;
							case JyPopWindow.BUTTON_NEGATIVE:
								gender.setText(getResources().getString(
										R.string.female));
								fib.setGender(2);
								break;
							default:
								break;
							}

						}
					}).show();
			break;
		case R.id.act_finish_info_birthday:// 生日选择
			JyDateWheel dateWheel = new JyDateWheel(this);
			dateWheel
					.setListener(new JyDateWheel.JyDateWheelClick() {

						@Override
						public void click(String year, String month, String day) {
							birthday.setText(year + "年" + month + "月" + day + "日");
							// The display uses Chinese date units, while the bean gets
							// year-month-day joined by hyphens from the wheel's strings.
							fib.setBirth(year + "-" + month + "-" + day);
						}
					});
			dateWheel.show();
			break;
		case R.id.act_finish_info_industry:// 行业选择
			Intent industryIntent = new Intent(this, ActivityIndustry.class);
			startActivityForResult(industryIntent, 0);
			break;
		case R.id.act_finish_info_location:// 地址选择
			JyLocationWheel wheel = new JyLocationWheel(this);
			wheel.setListener(new JyLocationWheel.JyLocationWheelClick() {

				@Override
				public void click(AreaBean provinceBean, AreaBean cityBean,
						AreaBean areaBean) {
					System.out.println(provinceBean + " " + cityBean + " "
							+ areaBean);
					location.setText(provinceBean.getName()
							+ cityBean.getName() + areaBean.getName());
					// All three ids are set together, but only districtID is checked at finish.
					fib.setCityID(cityBean.getId());
					fib.setProvinceID(provinceBean.getId());
					fib.setDistrictID(areaBean.getId());
					Log.e("TAG", cityBean.getId() + " " + provinceBean.getId()
							+ " " + areaBean.getId());
				}
			});
			wheel.show();
			break;
		case R.id.act_finish_info_btn_finish:// 完成
			// The dialog opens before validation, so every failing branch below must stop it or it
			// stays on screen.
			startProgressDialog("请稍候...");
			fib.setNickname(nick.getText().toString());
			fib.setSignature(sign.getText().toString());
			if (fib.getBirth() == null) {
				Toast.makeText(this, "请填写生日信息", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			} else if (fib.getDistrictID() == 0) {
				Toast.makeText(this, "请填写地址信息", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			} else if (fib.getGender() == 0) {
				Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			} else if (TextUtils.isEmpty(fib.getNickname())) {
				Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			} else if (TextUtils.isEmpty(fib.getSignature())) {
				Toast.makeText(this, "请填写个性签名", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			} else if (fib.getUserLabels() == null) {
				Toast.makeText(this, "请选择个性标签", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}else if(fib.getUrlOfAvatarThumb()==null){
				Toast.makeText(this, "请设置头像", Toast.LENGTH_SHORT).show();
				stopProgressDialog();	
			} else
				doFinishInfo();
			break;
		default:
			break;
		}
	}

	private void doFinishInfo() {
		String uri = "http://203.0.113.10/app/userInfo";
		String mToken = JYApplication.getInstance().getToken();
		// Without a token nothing is sent; the dialog closes and the failure toast shows.
		if (mToken != null) {
			RequestHeader requestHeader = new RequestHeader("Authorization",
					mToken);
			String json = "";
			try {
				// If serialization throws, the empty string is still sent as the body.
				json = JsonTool.objectToJson(fib);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpConnection.getInstance().put(uri, json, requestHeader,
					new HttpConnection.CallbackListener() {

						@Override
						public void callBack(String result) {
							// Dismissed first so the dialog closes on both the failure and success
							// paths.
							stopProgressDialog();
							Status status = JsonTool.jsonToObject(result, Status.class);
							if (status == null || status.getStatusCode() != 5000) {
								Toast.makeText(ActivityFinishInfo.this, "修改资料失败", Toast.LENGTH_SHORT).show();
								return;
							}
							// 将完善用户信息存入数据库
							new UserInfoDAO(ActivityFinishInfo.this).saveUserInfo(fib);
							Intent intent = new Intent(ActivityFinishInfo.this,
									MainActivity.class);
							startActivity(intent);
						}
					});
		} else {
			stopProgressDialog();
			Toast.makeText(this, "修改资料失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void startProgressDialog(String msg) {
		// The message is applied only when a dialog is created; calling again while one is showing
		// keeps the old text.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:// 选择了行业
			// resultCode is not checked; only the presence of data decides whether a choice is
			// applied.
			if (data != null) {
				Bundle bundle = data.getBundleExtra("industry");
				Industry industry = (Industry) bundle.getSerializable("industry");
				fib.setIndustry(industry.getId());
				/**
				 * 第一个参数是资源名，第二个参数是资源类型，第三个是包名 因为icon是在mipmap中的，所以指定资源类型为mipmap
				 */
				int resid = getResources().getIdentifier(industry.getIcon(),
						"mipmap", getPackageName());
				Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
						resid);// 这里会根据上下文自动算出分辨率

				ImageSpan imgSpan = new ImageSpan(this, bmp);
				// The span covers the whole placeholder text, so the TextView shows only the icon
				// image.
				SpannableString spannableString = new SpannableString("icon");
				spannableString.setSpan(imgSpan, 0, "icon".length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.industry.setText(spannableString);
			}
			break;
		case 1:// 选择了个性标签
			if (data != null) {
				// Request code 1 is not issued from onClick; vpl was handed this activity through
				// setActivity in initView.
				labelPosition = data.getIntegerArrayListExtra("labelPosition");
				getSelectedLabels();
				vpl.setAdapter(selectedLabels);
			}
			break;
		case 2:// 头像
			if (data != null) {
				avatarPath = data.getStringExtra("imagePath");
				// The local file is previewed at once, before the upload ends, with the default
				// icon on load errors.
				Picasso.with(this).load(new File(avatarPath))
						.error(R.mipmap.icon_default_boy).into(avatar);
				startProgressDialog("头像上传中，请稍候...");
				final File file = new File(avatarPath);
				// The file name is the storage key, so two uploads with the same name share one
				// key and one URL.
				final String key = file.getName();
				System.out.print(key);
				String token = JYApplication.getInstance().getQnToken();
				// Without an upload token, both avatar fields are set to empty strings and break
				// leaves the switch without uploading.
				if(TextUtils.isEmpty(token)){
					fib.setUrlOfAvatar("");
					fib.setUrlOfAvatarThumb("");
					stopProgressDialog();
					Toast.makeText(this, "头像上传失败", Toast.LENGTH_SHORT).show();
					break;
				}
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(file, key, token,
						new UpCompletionHandler() {
							@Override
							public void complete(String key,
									ResponseInfo info, JSONObject response) {
								// A non-null error means the upload failed; the avatar fields keep
								// their earlier values.
								if (info.error != null) {
									stopProgressDialog();
									Toast.makeText(ActivityFinishInfo.this, "头像上传失败", Toast.LENGTH_SHORT).show();
									return;
								}
								// The same public URL, base plus key, is stored as both the full
								// avatar and the thumbnail.
								String url = "http://cdn.example/"
										+ key;
								fib.setUrlOfAvatar(url);
								fib.setUrlOfAvatarThumb(url);
								stopProgressDialog();
							}

						}, null);
			}
			break;

		default:
			break;
		}
	}
}
