/*
 * Fragment for the slim-plan screen, which shows a header and a column of meal, sports and video
 * cells. onViewCreated picks a path: loadHeroInfo for a logged-in user, loadSlimInfo for a guest.
 * bindHeroData receives the plan JSON and either opens hero selection or fills the header and
 * builds presenters inside llMealContent. EventBus registration spans onAttach to onDetach, so
 * refresh events can reach the fragment while it is attached, and the gift banner reuses a
 * response cached in Session before it makes a new request.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.LoginCallback;
import com.evvotix.yoyo.common.control.CircleTransform;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.flashfit.banner.ACBanner;
import com.evvotix.yoyo.module.flashfit.events.PlainEvent;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedList;
import com.evvotix.yoyo.module.flashfit.presenter.SlimEndPresenter;
import com.evvotix.yoyo.module.flashfit.presenter.SlimMealPresenter;
import com.evvotix.yoyo.module.flashfit.presenter.SlimSportsPresenter;
import com.evvotix.yoyo.module.flashfit.presenter.SlimVideoPresenter;
import com.evvotix.yoyo.module.selecthero.model.CourseRepository;
import com.evvotix.yoyo.module.selecthero.view.ACHeroSelect;
import com.evvotix.yoyo.module.tutorial.cardType.ACCardType;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRSlimHero extends BaseFRSlimHero implements LoginCallback {

  /**
   * On login success this reloads through loadSlimInfo, and onFailure reloads through
   * loadHeroInfo.
   */
  @Override
  public void onSuccess() {
    loadSlimInfo();
  }

  public void showPopupMenu(View v) {
    PopupMenu popup = new PopupMenu(getActivity(), v);
    //将菜单资源加载到popup菜单中
    popup.getMenuInflater().inflate(R.menu.menu_newslim, popup.getMenu());
    // The tomorrow-plan item shows only while slimIndex differs from slimDay. For example, 5 of 21
    // shows it and 21 of 21 hides it. A guest sees none of the plan, diet or reset items.
    if (CommonUtils.isLoggedIn()) {
      if (slimDay == slimIndex) {
        popup.getMenu().findItem(R.id.action_plan).setVisible(false);
      } else {
        popup.getMenu().findItem(R.id.action_plan).setVisible(true);
      }
    } else {
      popup.getMenu().findItem(R.id.action_plan).setVisible(false);
      popup.getMenu().findItem(R.id.action_diet).setVisible(false);
      popup.getMenu().findItem(R.id.action_reset).setVisible(false);
    }

    //为菜单项单击事件设置监听器
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_diet) {
          startActivity(new Intent(getActivity(), ACDietWithPager.class));

          logClick("xia_yinshijilu");
        } else if (item.getItemId() == R.id.action_plan) {

          logClick("xia_jihua");

          startActivity(new Intent(getActivity(), ACTomorrowPlan.class));
        } else if (item.getItemId() == R.id.action_reset) {

          showRestartDialog("立即重新开始本瘦身计划?");
          logClick("xia_chongxinkaishi");

        } else if (item.getItemId() == R.id.action_chose_other) {

          startActivity(new Intent(getActivity(), ACCardType.class));
          logClick("xia_chakanqita");
        }
        // Returns true for every item, including ids not matched above, so the click is always
        // consumed.
        return true;
      }
    });

    //显示菜单
    popup.show();
  }

  @Override
  public void bindHeroData(JSONObject data) throws JSONException {
    // Data can arrive after the fragment has detached, when there is no activity to start screens
    // or build presenters with.
    if (getActivity() == null) {
      return;
    }

    // Clearing first keeps repeated binds from stacking cells on top of the ones already shown.
    llMealContent.removeAllViews();

    int join = JsonUtil.getInt(data, "join");

    // If the user has not joined, more than one course exists and the user is logged in, the
    // header is left unfilled and hero selection opens instead. SINGLE_TOP keeps a second copy
    // from stacking when that screen is already on top.
    if (join == 0 && CourseRepository.loadCourses().size() > 1 && CommonUtils.isLoggedIn()) {
      Intent intent = new Intent(getActivity(), ACHeroSelect.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
    } else {
      int reset = JsonUtil.getInt(data, "reset");

      heroId = JsonUtil.getString(data, "hero_id");
      slimDay = JsonUtil.getInt(data, "slim_cnt");
      slimIndex = JsonUtil.getInt(data, "slim_index");
      // Shows the index over the total, for example slim_index 3 and slim_cnt 21 give "3/21天".
      tvCurrentDay.setText(slimIndex + "/" + slimDay + "天");

      score = data.optInt("slim_score");
      String titleValue = data.optString("title");

      title.setText(titleValue);

      float incr_weight = JsonUtil.getFloat(data, "incr_weight", 0f);

      setScore(score);

      // A positive change uses the up icon, and zero or a loss uses the plain one. The text shows
      // the magnitude, so -1.5 shows "1.5". Zero is special-cased because Math.abs(0f) + "" would
      // read "0.0".
      if (incr_weight > 0) {
        ivWeight.setImageResource(R.drawable.ic_new_slime_weight_up);
      } else {
        ivWeight.setImageResource(R.drawable.ic_new_slime_weight);
      }

      if (incr_weight == 0) {
        tvSlimWeight.setText("0");
      } else {
        tvSlimWeight.setText(Math.abs(incr_weight) + "");
      }

      setPlanState(reset);

      if (reset == 1) {       // 计划已经结束

        // An ended plan gets only the end presenter, built from "finish_info", with no video,
        // sports or meal cells.
        SlimEndPresenter endPresenter = new SlimEndPresenter(getActivity(), llMealContent);
        endPresenter.addItem(data, "finish_info");
        endPresenter.setListener(createMealClickListener());
      } else {
        // getJSONObject throws if hero_info is missing. The exception leaves bindHeroData, and any
        // cells already added stay in place.
        JSONObject hero_info = data.getJSONObject("hero_info");
        if (data.has("video")) {
          // The video cell is optional, and a malformed video object is swallowed so that the
          // sports and meal cells are still built.
          try {
            JSONObject videoInfo = data.getJSONObject("video");
            SlimVideoPresenter videoPresenter = new SlimVideoPresenter(getActivity(), llMealContent);
            // put returns the same object, so videoInfo itself now carries hero_info when it is
            // passed on.
            videoPresenter.addVideoView(videoInfo.put("hero_info", hero_info), "video");
            videoPresenter.setListener(createMealClickListener());
          } catch (JSONException e) {
          }
        }

        SlimSportsPresenter sportPresenter = new SlimSportsPresenter(getActivity(), llMealContent);
        JSONObject sportJson = data.getJSONObject("sports");
        sportJson.put("hero_info", hero_info);
        sportPresenter.addSportsCell(sportJson);

        // Unlike the other presenters, the meal presenter is kept in a field after the bind.
        mealPresenter = new SlimMealPresenter(getActivity(), llMealContent);

        // Each put changes the meal object inside data in place and returns it, so every meal cell
        // receives the hero info.
        JSONObject breakfast = data.getJSONObject("breakfast").put("hero_info", hero_info);
        JSONObject lunch = data.getJSONObject("lunch").put("hero_info", hero_info);
        JSONObject dinner = data.getJSONObject("dinner").put("hero_info", hero_info);

        mealPresenter.addItem(breakfast, "breakfast");
        mealPresenter.addItem(lunch, "lunch");
        mealPresenter.addItem(dinner, "dinner");
        mealPresenter.setListener(createMealClickListener());

        sportPresenter.setListener(createMealClickListener());
      }
    }
  }

  @Override
  public void onFailure() {
    loadHeroInfo();
  }

  @Override
  public void loadHeroInfo() {
    // Logged-in path: scrolls to the top, clears the cells, refreshes the meals, then shows the
    // stored nickname and avatar.
    scrollView.scrollTo(0, 0);
    llMealContent.removeAllViews();
    refreshMeals();
    tvMyNickName.setText(AppSettings.getNickName());
    loadAvatar();
  }

  @Override
  public void loadSlimInfo() {
    scrollView.scrollTo(0, 0);
    // Guest path: loads content for the current heroId and shows the guest label with the default
    // avatar.
    loadMealContent(heroId);
    tvMyNickName.setText("未登录");
    ivMyAvatar.setImageResource(R.drawable.ic_default_slim_avtar);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Paired with the unregister in onDetach. By EventBus naming, the onEventMainThread methods
    // receive events on the main thread.
    EventBus.getDefault().register(this);
  }

  @OnClick({R.id.ivMyAvatar})
  public void onAvatarClick(View v) {
    if (v.getId() == R.id.ivMyAvatar) {
      checkLogin();
    }
  }

  @OnClick({R.id.iv_show_menu, R.id.iv_gift})
  public void onClickMenu(View v) {
    if (v.getId() == R.id.iv_show_menu) {
      showPopupMenu(v);
    } else {
      logClick("yunyingrukou");

      // The gift icon logs the click, then opens the banner only when a network connection is
      // present.
      if (CommonUtils.isNetworkConnected(getActivity())) {
        openOperationBanner();
      }

    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After unbinding, view fields can be cleared, which is why refreshProfile and the banner
    // callback check their views for null.
    ButterKnife.unbind(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    EventBus.getDefault().unregister(this);
  }

  @UiThread
  public void onEventMainThread(RefreshEvent event) {
    if (getActivity() == null) {
      return;
    }

    if (event.refresh) {
      refreshMeals();
      // The refresh always runs, but the view returns to the top only for the NEED_TOP action.
      if (event.action == RefreshEvent.RefreshAction.NEED_TOP) {
        scrollView.scrollTo(0, 0);
      }
    }
  }

  @UiThread
  public void onEventMainThread(PlainEvent event) {
    if (getActivity() == null || event == null) return;
    if (isLoggedIn()) {
      refreshMeals();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // INVISIBLE rather than GONE keeps the badge's space in the layout.
    if (shouldShowBadge()) {
      viewUnread.setVisibility(View.VISIBLE);
    } else {
      viewUnread.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (CommonUtils.isLoggedIn()) {
      loadHeroInfo();

    } else {
      loadSlimInfo();
    }

    // When shouldShowGiftAlert is true, the banner opens by itself once, alongside the initial
    // load.
    if (shouldShowGiftAlert()) {
      openOperationBanner();
    }
  }

  @OnClick({R.id.fr_feed_look})
  public void startfeed(View v) {
    // The feed needs a hero id, which bindHeroData sets, so taps before then do nothing. planState
    // is passed along as the reset extra.
    if (!TextUtils.isEmpty(heroId)) {
      Intent intent = new Intent(getActivity(), ACFeedList.class);
      intent.putExtra("hero_id", heroId);
      intent.putExtra("reset", planState);
      startActivity(intent);

      logClick("xia_diquan");
    }
  }

  public void refreshProfile() {
    if (tvMyNickName != null) {
      refreshMeals();
      tvMyNickName.setText(AppSettings.getNickName());
      loadAvatar();
    }

  }

  public void loadAvatar() {
    // A logged-in user with no avatar URL gets a gender-based default: gender 1 gets the male
    // image and any other value gets the female one. A URL loads with an error fallback, and a
    // guest gets the default drawable without Glide.
    if (CommonUtils.isLoggedIn()) {
      if (TextUtils.isEmpty(AppSettings.getAvatar())) {

        if (AppSettings.getGender() == 1) {
          //男
          Glide.with(this)
                  .load(R.mipmap.avatar_default_male)
                  .transform(new CircleTransform(getActivity())).into(ivMyAvatar);
        } else {
          Glide.with(this)
                  .load(R.mipmap.avatar_default_female)
                  .transform(new CircleTransform(getActivity())).into(ivMyAvatar);
        }

      } else {
        Glide.with(this).load(AppSettings.getAvatar()).error(R.drawable.ic_default_slim_avtar).transform(new CircleTransform(getActivity())).into(ivMyAvatar);
      }
    } else {
      ivMyAvatar.setImageResource(R.drawable.ic_default_slim_avtar);
    }
  }

  public void requestBanner() {
    new YoyoApi(getActivity(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {

        // The response can land after the fragment detaches or its views are unbound.
        if (getActivity() == null || ivGift == null) {
          return;
        }
        // A failed response changes nothing: no toast, the cache is untouched and the gift icon is
        // left as it is.
        if (JsonUtil.isSuccess(response)) {
          JSONObject dataObj = response.optJSONObject("data");
          JSONArray bannerArray = dataObj == null ? null : dataObj.optJSONArray("banner");
          if (bannerArray != null && bannerArray.length() > 0) {
            // Caching the whole response lets the next openOperationBanner skip the request. An
            // empty banner list clears the cache, so the next tap asks again.
            Session.setApiConfig(response.toString());
            startActivity(new Intent(getActivity(), ACBanner.class));

            markGiftAlertRead();
            ivGift.setVisibility(View.VISIBLE);
          } else {
            showToastIfAttached("暂无运营信息");
            Session.setApiConfig("");
            ivGift.setVisibility(View.GONE);
          }
        }
      }
    }).sendApiConfig((JSONObject) null);
  }

  public void openOperationBanner() {
    // An empty cached config triggers a fresh request, whose callback opens the banner. Otherwise
    // the banner opens at once.
    if (TextUtils.isEmpty(Session.getApiConfig())) {
      requestBanner();
    } else {
      startActivity(new Intent(getActivity(), ACBanner.class));
      markGiftAlertRead();
    }
  }
}
