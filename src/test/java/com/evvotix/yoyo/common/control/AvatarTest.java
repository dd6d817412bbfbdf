/*
 * Checks two views inside a plain activity that is built before each test. The avatar reads its
 * border attributes, falls back to a gender-based default for an empty URL and loads an image from
 * the server. The circuit marker shows the country and city name, shows its avatar only for the
 * matching city, and adds a tip to its parent with either the distance left or the number of
 * arrivals.
 */
package com.evvotix.yoyo.common.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.model.CircuitCity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import backend.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    private YoyoServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void avatarTakesItsBorderFallsBackByGenderAndLoadsTheServersImage() {
        // Gender 2 selects the female default picture below.
        AppSettings.setGender(2);
        final Avatar avatar = new Avatar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.border_width, "3px").addAttribute(R.attr.border_color, "#ff0000").build());
        // "3px" gives exactly 3 because px values are not scaled by density.
        assertEquals(3, avatar.getBorderWidth());
        assertEquals(Color.RED, avatar.getBorderColor());

        avatar.setAvatarUrl("");
        assertEquals(R.mipmap.avatar_default_female, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        avatar.setAvatarUrl(server.baseUrl() + "/static/avatar.png");
        // Volley's ImageLoader hands replies on in 100 ms batches; the server's avatar.png is 64 px wide, the default 96
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The bitmap width distinguishes the downloaded image from the default.
            return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64;
        });
    }

    @Test
    public void circuitMarkerShowsCityStateAndDistanceTip() throws Exception {
        CircuitAvatar marker = new CircuitAvatar(activity);
        RelativeLayout map = new RelativeLayout(activity);
        map.addView(marker);
        ArrayList<CircuitCity> cities = new ArrayList<>(Arrays.asList(city(1, "北京", 120000), city(2, "上海", 90000)));

        // Binding the second city, code 2, with 1 as the second argument shows "country·city" and
        // hides the avatar; binding city code 1 next makes it visible.
        marker.bindCity(cities.get(1), 1);
        assertEquals("中国·上海", ((TextView) marker.findViewById(R.id.city_name)).getText().toString());
        assertEquals(View.GONE, marker.findViewById(R.id.avatar).getVisibility());

        marker.bindCity(cities.get(0), 1);
        assertEquals(View.VISIBLE, marker.findViewById(R.id.avatar).getVisibility());
        // The stat puts the user in city 1 with 45500 m run; Beijing's next-city distance of
        // 120000 m leaves 120000 - 45500 = 74500 m, shown as 74.5 km to Shanghai.
        JSONObject stat = new JSONObject("{\"location_city\":1,\"my_metre\":45500,"
                + "\"wrold_city\":[{\"run_cnt\":3},{\"run_cnt\":0}]}");
        marker.showCityTip(true, stat, cities, 0, 0);
        assertEquals("距离上海还有\n74.5公里", tip(map));
        // With false, the tip shows the arrivals instead, taking run_cnt 3 from the first
        // wrold_city entry.
        marker.showCityTip(false, stat, cities, 0, 0);
        assertEquals("已有3人抵达", tip(map));
    }

    /**
     * The tip is the last child added to the map, after the marker.
     */
    private static String tip(RelativeLayout map) {
        return ((TextView) map.getChildAt(map.getChildCount() - 1)).getText().toString();
    }

    /**
     * Only the code, name and distance vary; the country and icon are the same for every city.
     */
    private static CircuitCity city(int code, String name, int nextCityDistance) {
        CircuitCity city = new CircuitCity();
        city.cityCode = code;
        city.cityName = name;
        city.countryName = "中国";
        city.icon = "beijing";
        city.nextCityDistance = nextCityDistance;
        return city;
    }
}
