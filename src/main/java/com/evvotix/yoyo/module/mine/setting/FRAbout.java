/*
 * About panel shown inside the settings activity's rl_setting_container. onCreateView binds the
 * title bar and version text. Each row click goes through about, which opens a web page, launches
 * an installed app, copies an account id to the clipboard when the Session flag says that app is
 * absent, or opens the bundled agreement page in ACWebview. The back button pops the panel and
 * hides the container, and onDestroy hides it too.
 */
package com.evvotix.yoyo.module.mine.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.ACWebview;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseFR;

import java.util.List;

public class FRAbout extends BaseFR {
    private static final String TAG = "FRAbout";
    @Bind({R.id.title_bar_left_tv, R.id.title_bar_center_tv, R.id.tv_version})
    List<TextView> textViews;

    /**
     * popBackStack only schedules the pop, so the container is hidden at once rather than after
     * the fragment is removed.
     */
    private void closeAboutPanel() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().findViewById(R.id.rl_setting_container).setVisibility(View.INVISIBLE);
    }

    /**
     * The text is trimmed before it is copied; context is used to reach the clipboard service, so
     * it must be non-null, as getActivity() is while attached.
     */
    public void copyToClipboard(String msg, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(msg.trim());
    }

    @OnClick({R.id.ll_protocol, R.id.ll_qq, R.id.ll_wechat, R.id.ll_yoyosport, R.id.ll_sinaweibo})
    public void about(View view) {
        switch (view.getId()) {
            case R.id.ll_yoyosport:
                openUrl("http://www.fitapp.example");
                break;
            case R.id.ll_sinaweibo:
                openUrl("http://weibo.com/fitapp");
                break;
            case R.id.ll_wechat:
                // The Session flag decides between launching the app and copying the account name
                // for the user to paste.
                if (Session.isWeixinInstalled)
                    startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
                else {
                    copyToClipboard("fitapp", getActivity());
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_qq:
                // With the app flag set, a deep-link VIEW intent opens the group card; otherwise
                // the group number is copied instead.
                if (Session.isQqInstalled)
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=123456789&card_type=group&source=qrcode")));
                else {
                    copyToClipboard("123456789", getActivity());
                    Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_protocol:
                Intent intent = new Intent();
                intent.setClass(getActivity(), ACWebview.class);
                // The agreement is a local asset page passed to ACWebview under the "url" extra.
                intent.putExtra("url", "file:///android_asset/agreement.html");
                startActivity(intent);
                break;
        }
    }

    public void openUrl(String url) {
        // Uses the same action string as Intent.ACTION_VIEW and lets the system pick a handler for
        // the URL.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @OnClick(R.id.btn_back)
    public void back() {
        closeAboutPanel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_about_yoyo, container, false);
        ButterKnife.bind(this, rootView);
        // Index 0 is the left title-bar view made visible, 1 the center title, 2 the version text.
        textViews.get(0).setVisibility(View.VISIBLE);
        textViews.get(1).setText(getResources().getString(R.string.about_yoyo));
        // The version is shown as "V" followed by AppSettings.getVersionName().
        textViews.get(2).setText(("V" + AppSettings.getVersionName()));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also hides the container on destroy, so the container is hidden however the fragment goes
        // away.
        getActivity().findViewById(R.id.rl_setting_container).setVisibility(View.INVISIBLE);
    }

}
