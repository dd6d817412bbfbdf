/*
 * Compound view for one city on a circuit route. The constructors inflate its layout into itself.
 * bindCity compares the city code with the current city code: a passed city gets an icon looked up
 * by name, the current city shows the user's avatar, and later cities show a locked icon. It also
 * sets the label. showCityTip builds a text bubble from a stats JSON, showing either the distance
 * left to the next city or how many runners arrived. It adds the bubble to the parent
 * RelativeLayout and positions it after layout. toggleTip and setTipVisible act on the bubble
 * created last.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircuitAvatar extends RelativeLayout {
    private static final String TAG = "Avatar";

    public CircuitAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a root given, inflate attaches the layout to this view and returns this view, so
        // lookups on rootView search this view.
        rootView = inflater.inflate(R.layout.view_circuit_avatar, this);
    }

    public CircuitAvatar(Context context) {
        super(context);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(R.layout.view_circuit_avatar, this);
    }

    View rootView;
    private LayoutInflater inflater;
    private CircuitCity city;
    /**
     * Stays 1 until bindCity supplies the real value.
     */
    private int currentCityCode = 1;

    /**
     * Prints at most two decimals with no trailing zeros: 3.456 gives "3.46" and 2.0 gives "2".
     */
    private String formatDistance(double k) {
        if (k == 0) {
            return "0";
        }

        DecimalFormat df = new DecimalFormat("0.##");
        return df.format(k);
    }

    /**
     * Null until showCityTip first runs, and in that case toggleTip and setTipVisible do nothing.
     */
    TextView tipView;

    public void toggleTip() {
        if (tipView != null) {
            if (tipView.getVisibility() == View.VISIBLE) {
                tipView.setVisibility(GONE);
            } else {
                tipView.setVisibility(VISIBLE);
            }
        }
    }

    public void bindCity(CircuitCity city, int currentCityCode) {
        this.city = city;
        this.currentCityCode = currentCityCode;

        ImageView cityIcon = (ImageView) rootView.findViewById(R.id.city_icon);
        Avatar avatar = (Avatar) rootView.findViewById(R.id.avatar);
        View avatarBg = rootView.findViewById(R.id.avatar_bg);
        View currentCityIcon = rootView.findViewById(R.id.city_icon_curr);

        TextView cityTip = (TextView) rootView.findViewById(R.id.city_tip);

        //城市图标
        int cityIconId = R.mipmap.circuit_city_beijing;

        // A passed city's icon resource name is built as "circuit_city_" plus the city's icon
        // field.
        if (city.cityCode < currentCityCode) {
            cityIconId = getContext().getResources().getIdentifier("circuit_city_" + city.icon, "mipmap", getContext().getPackageName());
            cityIcon.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.GONE);
            avatarBg.setVisibility(View.GONE);
            currentCityIcon.setVisibility(View.GONE);
        } else if (city.cityCode == currentCityCode) {
            // INVISIBLE keeps the icon's space in the layout while the avatar is shown over it.
            cityIcon.setVisibility(View.INVISIBLE);
            avatar.setVisibility(View.VISIBLE);
            avatarBg.setVisibility(View.VISIBLE);
            avatarBg.setBackgroundResource(AppSettings.getGender() == 2 ? R.mipmap.ic_run_postion_friend : R.mipmap.ic_run_postion_my);
            currentCityIcon.setVisibility(View.VISIBLE);
            avatar.setAvatarUrl(AppSettings.getAvatar());

            cityIconId = R.mipmap.circuit_city_current;
        } else if (city.cityCode > currentCityCode) {
            cityIconId = R.mipmap.circuit_city_locked;

            cityIcon.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.GONE);
            avatarBg.setVisibility(View.GONE);
            currentCityIcon.setVisibility(View.GONE);
        }

        cityIcon.setImageResource(cityIconId);

        TextView cityName = (TextView) rootView.findViewById(R.id.city_name);
        // When the country name differs from the city name the label reads "country·city",
        // otherwise just the city.
        if (!city.cityName.equals(city.countryName)) {
            cityName.setText(city.countryName + "·" + city.cityName);
        } else {
            cityName.setText(city.cityName);
        }
    }

    public void setTipVisible(boolean visible) {
        if (tipView != null) {
            tipView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requires a prior bindCity call, since city must be set, and a RelativeLayout as this view's
     * parent. left and top are the anchor position used to place the bubble.
     */
    public void showCityTip(final boolean isVisible, JSONObject statJSON, ArrayList<CircuitCity> circuitCityList, final int left, final int top) {
        if (city != null) {
            int location_city = statJSON.optInt("location_city");
            final int nextCity;
            // nextCity is capped at the list size. With 5 cities, location_city 5 gives nextCity
            // 5, which equals location_city and selects the "stay tuned" text. location_city 2
            // gives nextCity 3.
            if ((location_city + 1) > circuitCityList.size()) {
                nextCity = circuitCityList.size();
            } else {
                nextCity = location_city + 1;
            }

            int my_ranking = statJSON.optInt("my_ranking");

            StringBuilder cityTip = new StringBuilder();

            final RelativeLayout parent = (RelativeLayout) rootView.getParent();

            final LinearLayout cityParent = (LinearLayout) rootView.findViewById(R.id.city_parent);
            final ImageView cityIcon = (ImageView) rootView.findViewById(R.id.city_icon);

            // Inflated with no parent, so it has no layout params until addView gives it
            // RelativeLayout defaults, which the posted runnable then adjusts.
            tipView = (TextView) inflater.inflate(R.layout.view_circuit_tip, null);
            try {
                JSONArray worldCityJSON = statJSON.optJSONArray("wrold_city");
                // cityCode is used as a 1-based index into the "wrold_city" array. A JSONException
                // there skips setting the text, but the bubble is still added.
                int cityRunCount = worldCityJSON.getJSONObject(city.cityCode - 1).optInt("run_cnt");
                double my_metre = statJSON.optDouble("my_metre");//单位：米
                if (isVisible) {
                    if (nextCity == location_city) {//最后一点了
                        cityTip.append("敬请期待\n下一个城市");
                    } else {
                        // location_city is 1-based too. nextCityDistance of 5000 m with my_metre
                        // 1200 gives (5000-1200)/1000 = 3.8 km, printed as "3.8".
                        CircuitCity lastCity = circuitCityList.get(location_city - 1);
                        double distanceToNextCity = lastCity.nextCityDistance;//获取这段距离
                        double lengthToNextCity = (distanceToNextCity - my_metre) / 1000;//距离下一个城市的距离
                        cityTip.append("距离" + circuitCityList.get(nextCity - 1).cityName + "还有\n" + formatDistance(lengthToNextCity) + "公里");
                    }
                } else {
                    if (cityRunCount == 0) {
                        cityTip.append("无人抵达");
                    } else {
                        cityTip.append("已有" + cityRunCount + "人抵达");
                    }

                }
                tipView.setText(cityTip.toString());
            } catch (JSONException e) {
                Logger.logException(e);
            }

            // tipView now refers to this newest bubble, which toggleTip and setTipVisible act on.
            parent.addView(tipView);
            // Posting waits until after layout, so the measured widths below are known.
            cityIcon.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
                    // Moves the bubble's right edge to the anchor, then shifts it by half the gap
                    // between the city column and its icon, then by 2 dp more. For example, left
                    // 300, tip 120, column 80, icon 40, with 2 dp taken as 4 px, gives
                    // 300-120+20-4 = 196.
                    lp.leftMargin = left - tipView.getMeasuredWidth() + (cityParent.getMeasuredWidth() - cityIcon.getMeasuredWidth()) / 2 - CommonUtils.dp2px(2f);
                    lp.topMargin = top + CommonUtils.dp2px(6f);
                    tipView.setLayoutParams(lp);
                    tipView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
