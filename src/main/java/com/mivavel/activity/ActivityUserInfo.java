/*
 * Shows and edits the signed-in user's profile: nickname, signature, gender, location, birthday,
 * industry, labels and avatar. onCreate reads the cached profile from UserInfoDAO and falls back
 * to fetching it from the server when the cached record carries user ID 0, then showInfo fills the
 * views. Each edit goes through updateInfo, which PUTs one FinishInfoBean whose type number is
 * paired with the changed field and, on the success code, writes the same bean into the local DAO.
 * Industry, labels and avatar return through onActivityResult under request codes 0, 1 and 2,
 * while nickname and signature are sent only when back is called.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavel.Constant;
import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.FinishInfoBean;
import com.mivavel.beans.Industry;
import com.mivavel.beans.Label;
import com.mivavel.beans.PersonalInfo;
import com.mivavel.beans.PersonalInfoReturn;
import com.mivavel.beans.Status;
import com.mivavel.beans.UserLabelBean;
import com.mivavel.db.AreaBean;
import com.mivavel.db.AreaDAO;
import com.mivavel.db.UserInfoDAO;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;
import com.mivavel.tools.XMLParser;
import com.mivavel.widgets.CircleImageView;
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

public class ActivityUserInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Turns the profile's district ID into the location text shown by showInfo.
     */
    private AreaDAO areaDao;
    private UserInfoDAO infoDao;
    /**
     * Profile being shown; starts as the cached record and is replaced when getPersonalInfo
     * receives a successful reply.
     */
    private PersonalInfo info;
    private ViewPagerLabel vpl;

    private TextView gender, location, birthday, tv_industry;
    private EditText nick, sign;

    /**
     * Indices into allLabels returned by the label chooser; getSelectedLabels reads it, so
     * onActivityResult stores it before calling that method.
     */
    private ArrayList<Integer> labelPosition;

    /**
     * Full label catalogue parsed from the Label.xml asset; stays null if the asset cannot be
     * read.
     */
    private List<Label> allLabels;
    /**
     * Labels picked in the chooser, rebuilt from scratch on each call to getSelectedLabels and
     * handed to the label pager.
     */
    private ArrayList<Label> selectedLabels;

    private int lastX;
    private CircleImageView avatar;
    /**
     * Full URL of the last successfully uploaded avatar, passed to MainActivity in back; stays
     * null when no upload finished.
     */
    private String avatarKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before any call to showInfo because showInfo writes into the bound views,
        // and both DAOs are created before the cached profile is read.
        super.onCreate(savedInstanceState);
        JYApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_userinfo);
        initView();
        getAllLabels();
        infoDao = new UserInfoDAO(this);
        areaDao = new AreaDAO(this);
        // The user ID is kept as a string by the application object and parsed here; a returned
        // record with user ID 0 is treated as "nothing cached", so the server copy is fetched
        // instead of showing empty fields.
        info = infoDao.getUserInfo(Integer.parseInt(JYApplication.getInstance()
                .getUserID()));
        System.out.println("====info = " + info.toString());
        if (info.getUserID() == 0) {
            getPersonalInfo();
        } else
            showInfo(info);

        // Requests an upload token for the current session token; the avatar upload in
        // onActivityResult later reads it through getQnToken.
        Constant.requestQiniuToken(JYApplication.getInstance().getToken());

    }

    /**
     * GETs the profile with the session token as the Authorization header. Only a parsed reply
     * with status 5000 replaces info, is saved to the DAO and shown; any other reply leaves the
     * views as they are.
     */
    private void getPersonalInfo() {
        String uri = "http://203.0.113.10/mivavel/userInfo/personalInfo";
        RequestHeader header = new RequestHeader("Authorization",
                JYApplication.getInstance().getToken());
        HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {

            @Override
            public void callBack(String result) {
                PersonalInfoReturn pib = JsonTool
                        .jsonToObject(result, PersonalInfoReturn.class);
                if (pib != null && pib.getStatusCode() == 5000) {
                    info = pib.getPersonalInfo();
                    infoDao.saveUserInfo(info);
                    showInfo(info);
                }
            }
        });

    }

    /**
     * Binds every view and routes clicks on industry, avatar, gender, location and birthday to
     * onClick.
     */
    private void initView() {
        tv_industry = (TextView) findViewById(R.id.act_myinfo_industry);
        gender = (TextView) findViewById(R.id.act_myinfo_gender);
        location = (TextView) findViewById(R.id.act_myinfo_location);
        birthday = (TextView) findViewById(R.id.act_myinfo_birthday);
        nick = (EditText) findViewById(R.id.act_myinfo_nick);
        sign = (EditText) findViewById(R.id.act_myinfo_signature);
        vpl = (ViewPagerLabel) findViewById(R.id.act_myinfo_labels);
        avatar = (CircleImageView) findViewById(R.id.act_myinfo_avatar);

        tv_industry.setOnClickListener(this);
        avatar.setOnClickListener(this);
        gender.setOnClickListener(this);
        location.setOnClickListener(this);
        birthday.setOnClickListener(this);
        vpl.setActivity(this);
        vpl.setDispatch(true);
    }

    /**
     * Fills the views from a profile and does nothing for null. Gender 1 shows male and 2 shows
     * female; any other value leaves the gender text unchanged.
     */
    private void showInfo(PersonalInfo info) {

        if (null != info) {
            nick.setText(info.getNickname());
            if (info.getGender() == 1) {
                gender.setText(getResources().getString(R.string.male));
            } else if (info.getGender() == 2) {
                gender.setText(getResources().getString(R.string.female));
            }
            sign.setText(info.getSignature());

            location.setText(areaDao.getLocation(info.getDistrictID()));

            birthday.setText(info.getBirth());

            // The industry is shown as an icon rather than text. Its ID is looked up in the
            // industry.xml asset, the entry's icon name is resolved as a mipmap resource, and the
            // bitmap covers the four placeholder characters "icon" through an ImageSpan. If no
            // entry matches, the industry view keeps its old content.
            try {
                InputStream is = getResources().getAssets().open("industry.xml");
                Industry in = XMLParser.getIndustryById(is, info.getIndustry());
                is.close();
                if (in != null) {
                    int resid = getResources().getIdentifier(in.getIcon(),
                            "mipmap", getPackageName());
                    Bitmap b = BitmapFactory.decodeResource(getResources(),
                            resid);
                    ImageSpan imgSpan = new ImageSpan(this, b);
                    SpannableString spannableString = new SpannableString("icon");
                    spannableString
                            .setSpan(imgSpan, 0, "icon".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_industry.setText(spannableString);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Labels come from the profile itself, not from the Label.xml catalogue.
            vpl.setAdapter(getLabels(info));

            // The thumbnail loads asynchronously, and the default avatar shows until it arrives.
            Picasso.with(this).load(info.getUrlOfAvatarThumb())
                    .placeholder(R.mipmap.icon_default_boy).into(avatar);

        }
    }

    /**
     * Converts each server-side UserLabelBean into a Label for the pager and narrows the long ID
     * to int. The colour gets a "bg_" prefix, so "red" becomes "bg_red"; getSelectedLabels
     * reverses this by splitting on "_" and taking the second part, giving "red" again.
     */
    private ArrayList<Label> getLabels(PersonalInfo personalInfo) {

        List<UserLabelBean> ulbs = personalInfo.getUserLabels();
        ArrayList<Label> lbs = new ArrayList<Label>();
        for (UserLabelBean ulb : ulbs) {
            Label lb = new Label();
            lb.setId((int) ulb.getUserLabelID());
            lb.setIcon(ulb.getUserLabelIcon());
            lb.setName(ulb.getUserLabelName());
            lb.setColor("bg_" + ulb.getUserLabelColour());
            lbs.add(lb);
        }
        return lbs;

    }

    /**
     * Sends nickname (type 5) and signature (type 1) as two separate requests even if neither
     * changed. It then passes the nickname and avatarKey to MainActivity and calls finish right
     * after issuing them, so their results reach only the callbacks in updateInfo.
     */
    public void back(View view) {

        FinishInfoBean fibNick = new FinishInfoBean();
        FinishInfoBean fibSign = new FinishInfoBean();
        fibNick.setNickname(nick.getText().toString());
        fibSign.setSignature(sign.getText().toString());

        fibNick.setType(5);
        updateInfo(fibNick);

        fibSign.setType(1);
        updateInfo(fibSign);

        MainActivity.getInstance().updateNickAndAvatar(nick.getText().toString(), avatarKey);
        finish();
    }

    /**
     * Parses the Label.xml asset into allLabels; an IOException only prints its trace.
     */
    private void getAllLabels() {
        try {
            InputStream is = getResources().getAssets().open("Label.xml");
            allLabels = XMLParser.getLabels(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each index in labelPosition to allLabels. Each index yields a Label for the pager and a
     * UserLabelBean for the server, and the whole list goes out in one type 9 update. For example,
     * positions [0, 3] send entries 0 and 3 of the catalogue, and a colour of "bg_blue" is sent as
     * "blue". An empty position list sends an empty label list.
     */
    private void getSelectedLabels() {
        selectedLabels = new ArrayList<Label>();
        List<UserLabelBean> ulbs = new ArrayList<UserLabelBean>();

        for (int i = 0; i < labelPosition.size(); i++) {
            UserLabelBean ulb = new UserLabelBean();
            int position = labelPosition.get(i);
            Label label = allLabels.get(position);
            selectedLabels.add(label);

            ulb.setUserLabelColour(label.getColor().split("_")[1]);
            ulb.setUserLabelID(label.getId());
            ulb.setUserLabelIcon(label.getIcon());
            ulb.setUserLabelName(label.getName());
            ulbs.add(ulb);
        }

        FinishInfoBean fib = new FinishInfoBean();
        fib.setType(9);
        fib.setUserLabels(ulbs);
        updateInfo(fib);
    }

    /**
     * Avatar, industry and labels start activities whose request codes 2, 0 and 1 are matched in
     * onActivityResult. Gender, birthday and location use pop-ups that update the view and send
     * the change at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_myinfo_avatar:
                Intent avatarIntent = new Intent(this, ActivityLocalPhoto.class);
                avatarIntent.putExtra("isCrop", true);
                startActivityForResult(avatarIntent, 2);
                break;
            case R.id.act_myinfo_gender:
                // The positive button maps to gender 1 (male) and the negative to gender 2
                // (female); any other button id sends nothing.
                new JyPopWindow(this).setPopClickListener(new JyPopWindow.PopClickListener() {
                    @Override
                    public void popClick(int buttonId) {
                        FinishInfoBean fib = new FinishInfoBean();
                        switch (buttonId) {
                            case JyPopWindow.BUTTON_POSITIVE:
                                gender.setText(getResources().getString(
                                        R.string.male));
                                fib.setType(4);
                                fib.setGender(1);
                                updateInfo(fib);
                                break;

                            case JyPopWindow.BUTTON_NEGATIVE:
                                gender.setText(getResources().getString(
                                        R.string.female));
                                fib.setType(4);
                                fib.setGender(2);
                                updateInfo(fib);
                                break;
                        }
                    }
                }).show();
                break;
            case R.id.act_myinfo_birthday:
                JyDateWheel dateWheel = new JyDateWheel(this);
                dateWheel.setListener(new JyDateWheel.JyDateWheelClick() {
                    @Override
                    public void click(String year, String month, String day) {
                        // The view shows the date with Chinese year, month and day characters,
                        // while the server gets the same parts joined by hyphens. For example,
                        // 1990, 05 and 12 from the wheel become "1990-05-12".
                        birthday.setText(year + "年" + month + "月" + day + "日");

                        FinishInfoBean fib = new FinishInfoBean();
                        fib.setType(2);
                        fib.setBirth(year + "-" + month + "-" + day);
                        updateInfo(fib);
                    }
                });
                dateWheel.show();
                break;
            case R.id.act_myinfo_industry:
                Intent industryIntent = new Intent(this, ActivityIndustry.class);
                startActivityForResult(industryIntent, 0);
                break;
            case R.id.act_myinfo_location:
                JyLocationWheel wheel = new JyLocationWheel(this);
                wheel.setListener(new JyLocationWheel.JyLocationWheelClick() {

                    @Override
                    public void click(AreaBean province, AreaBean city,
                                      AreaBean area) {
                        // The three names are concatenated with no separator for display, while
                        // the three IDs go out together in a single type 7 update.
                        location.setText(province.getName() + city.getName()
                                + area.getName());

                        FinishInfoBean fib = new FinishInfoBean();
                        fib.setType(7);
                        fib.setProvinceID(province.getId());
                        fib.setCityID(city.getId());
                        fib.setDistrictID(area.getId());

                        updateInfo(fib);
                    }
                });
                wheel.show();
                break;
            case R.id.act_myinfo_labels:
                Intent labelIntent = new Intent(this, ActivityChooseLabel.class);
                startActivityForResult(labelIntent, 1);
                break;
        }

    }

    /**
     * Serialises the bean to JSON and PUTs it with the session token; if serialisation throws, the
     * empty string is sent. A reply with status 5000 shows a success toast and merges the same
     * bean into the local UserInfoDAO, keeping the cached profile in step. Any other reply,
     * including one that cannot be parsed, only shows the failure toast.
     */
    private void updateInfo(final FinishInfoBean fib) {
        String uri = "http://203.0.113.10/mivavel/userInfo/single";
        RequestHeader header = new RequestHeader("Authorization",
                JYApplication.getInstance().getToken());
        String data = "";
        try {
            data = JsonTool.objectToJson(fib);
        } catch (Exception e) {

            e.printStackTrace();
        }
        HttpConnection.getInstance().put(uri, data, header,
                new HttpConnection.CallbackListener() {

                    @Override
                    public void callBack(String result) {
                        Status status = JsonTool.jsonToObject(result,
                                Status.class);
                        if (status != null && status.getStatusCode() == 5000) {

                            Toast.makeText(getApplicationContext(), "修改资料成功",
                                    Toast.LENGTH_SHORT).show();
                            System.out.println("fib = " + fib.toString());
                            infoDao.updateUserInfo(fib);

                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "修改资料失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                });

    }

    /**
     * Chooses the branch by request code alone and acts whenever the returned intent is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FinishInfoBean fib = null;
        switch (requestCode) {
            case 0:
                // The industry arrives as a Serializable inside a bundle extra, both named
                // "industry". It is drawn with the same icon span as in showInfo and sent as a
                // type 8 update.
                if (data != null) {
                    Industry in = (Industry) data.getBundleExtra("industry")
                            .getSerializable("industry");
                    int resid = getResources().getIdentifier(in.getIcon(),
                            "mipmap", getPackageName());
                    Bitmap b = BitmapFactory.decodeResource(getResources(),
                            resid);
                    ImageSpan imgSpan = new ImageSpan(this, b);
                    SpannableString spannableString = new SpannableString("icon");
                    spannableString
                            .setSpan(imgSpan, 0, "icon".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_industry.setText(spannableString);

                    fib = new FinishInfoBean();
                    fib.setType(8);
                    fib.setIndustry(in.getId());
                    updateInfo(fib);
                }
                break;
            case 1:
                if (data != null) {
                    // Stored before getSelectedLabels, which reads this field rather than taking a
                    // parameter.
                    labelPosition = data
                            .getIntegerArrayListExtra("labelPosition");
                    getSelectedLabels();
                    vpl.setAdapter(selectedLabels);
                }
                break;
            case 2:
                if (data != null) {
                    // The cropped image is shown locally at once and then uploaded with its file
                    // name as the storage key. The avatar update is sent only after the upload
                    // completes without error.
                    String avatarPath = data.getStringExtra("imagePath");
                    Picasso.with(this).load(new File(avatarPath))
                            .error(R.mipmap.icon_default_boy).into(avatar);

                    File file = new File(avatarPath);
                    String name = file.getName();

                    System.out.print(name);
                    UploadManager manager = new UploadManager();
                    manager.put(file, name, JYApplication.getInstance()
                                    .getQnToken(),
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String s,
                                                     ResponseInfo responseInfo, JSONObject jsonObject) {
                                    if (responseInfo.error != null) {
                                        Toast.makeText(getApplicationContext(), "头像上传失败",
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The key reported by the upload is appended to a fixed base
                                    // address. The resulting URL is used as both thumbnail and
                                    // full avatar in a type 3 update and kept in avatarKey for
                                    // back.
                                    String key = "http://avatars.example/" + s;
                                    FinishInfoBean fib = new FinishInfoBean();
                                    fib.setType(3);
                                    fib.setUrlOfAvatarThumb(key);
                                    fib.setUrlOfAvatar(key);
                                    avatarKey = key;
                                    updateInfo(fib);
                                }
                            }, null);

                }
                break;
        }
    }

}
