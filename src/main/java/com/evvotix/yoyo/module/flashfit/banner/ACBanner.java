/*
 * Shows each banner from the cached API config as a full-width image in a vertical list. Tapping a
 * banner opens ACLuckGift with its name and url, and tapping either close or a banner ends this
 * screen. onCreate reads data.banner from Session.getApiConfig() and tags each ImageView with its
 * banner JSONObject, which onClick reads back.
 */
package com.evvotix.yoyo.module.flashfit.banner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运营活动: 显示缓存的 /Misc/ApiConfig 中的 banner, 点击打开活动页
 */
public class ACBanner extends BaseACCompat implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_banner);
        findViewById(R.id.iv_close).setOnClickListener(this);
        LinearLayout content = (LinearLayout) findViewById(R.id.ll_banner);
        // A missing or malformed config, such as one with no "data" or "banner", ends the screen
        // at once instead of showing an empty list.
        try {
            JSONArray banners = new JSONObject(Session.getApiConfig()).getJSONObject("data").getJSONArray("banner");
            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                // The banner_data tag is how onClick tells a banner tap apart from the close
                // button.
                image.setTag(R.id.banner_data, banner);
                image.setOnClickListener(this);
                content.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                Glide.with(this).load(banner.optString("img")).into(image);
            }
        } catch (Exception e) {
            Logger.logException(e);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button carries no tag, so it skips the launch and only finishes.
        if (v.getTag(R.id.banner_data) instanceof JSONObject) {
            JSONObject banner = (JSONObject) v.getTag(R.id.banner_data);
            startActivity(new Intent(this, ACLuckGift.class).putExtra("title", banner.optString("name"))
                    .putExtra("url", banner.optString("url")));
        }
        finish();
    }
}
