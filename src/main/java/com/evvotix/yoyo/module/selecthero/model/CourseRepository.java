/*
 * Builds a fixed list of seven course cards and submits a chosen course code to the server.
 * loadCourses joins entry i of the names, codes, descriptions, presenter names and images into one
 * CourseItem, so the tables must stay in the same order. submitCourse works like the activity's
 * own submission: on a success reply it posts a RefreshEvent and finishes the calling screen.
 */
package com.evvotix.yoyo.module.selecthero.model;

import android.app.Activity;
import android.content.Context;
import android.databinding.ObservableBoolean;

import com.android.volley.Response;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseRepository {
    /**
     * Returns a raw List whose elements are CourseItem objects, each starting unselected, with
     * codes chosen by AppSettings.testMode at the time of each call.
     */
    public static List loadCourses() {
        List<CourseItem> list = new ArrayList<>();
        List<String> courseNames = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        // The loop runs to courseNames.size(), so this array, presenterName and imageRes must have
        // at least as many entries as there are names; an eighth name would throw
        // ArrayIndexOutOfBoundsException here.
        String[] descriptions = new String[7];
        String[] presenterName = {"小雅", "熊大", "陈静", "刘慧敏", "彭彭", "张建国", "婷婷"};

        descriptions[0] = "林小雅，职业模特，27岁，双子座。作为职业模特，为了保持身材有自己独特的瘦身方案，7天即可塑形减脂3斤，适合希望短时间减脂、收腹和瘦腿的人士跟随。";
        descriptions[1] = "熊梓淇，2013年快乐男声，为了新剧《终极游侠》而狂瘦十斤。瘦身过程中保证每日均衡营养和有节奏的减脂训练，适合需要短时间快速减脂的人士跟随。";
        descriptions[2] = "陈静，知名运动品牌签约模特，26岁，为了备战四月广告拍摄工作，急需瘦腿收腰，14天的时间里迅速瘦身6斤，适合希望短时间收腰、瘦腿和减脂的人士跟随。";
        descriptions[3] = "刘慧敏，职场白领（三个宝宝的妈妈），36岁，双子座。14天的时间里实现了瘦身6斤的目标。适合有快速恢复身材需求的产后妈妈以及希望实现短期减脂、塑形的职场白领跟随。";
        descriptions[4] = "彭昱畅，当红小鲜肉艺人，闪瘦明星私教，教你在7天内通过合理饮食和瘦身训练，拥有八块腹肌。适合短时间快速减脂的人士跟随。";
        descriptions[5] = "张建国，一个有20年减肥经验的职场成功人士。教你科学地通过跑步和饮食的结合，30天达到快速瘦身和增强体质的目的。适合希望通过跑步瘦身和零基础参加半程马拉松的人士跟随。";
        descriptions[6] = "周婷婷，21岁，北京某知名大学大三在读。由于食堂餐食油脂过多、饮食固定，体重直线上升，为了保证完美的身材，5天内迅速瘦了3斤。适合希望在短时间内快速减肥的高中生和大学生跟随。";

        int[] imageRes = new int[7];
        imageRes[0] = R.mipmap.fangfang;
        imageRes[1] = R.mipmap.xiongda;
        imageRes[2] = R.mipmap.zuoqin;
        imageRes[3] = R.mipmap.yibin;
        imageRes[4] = R.mipmap.pengpeng;
        imageRes[5] = R.mipmap.yihe;
        imageRes[6] = R.mipmap.xiuxiu;

        courseNames.add("快速减脂");
        courseNames.add("男士瘦身");
        courseNames.add("美女塑形");
        courseNames.add("产后恢复");
        courseNames.add("型男增肌");
        courseNames.add("跑步瘦身");
        courseNames.add("学生减肥");

        // Test mode reuses a few codes, so several cards share one; cards 0 and 3 both get 20, for
        // example.
        if (AppSettings.testMode) {
            codes.add("20");
            codes.add("70");
            codes.add("71");
            codes.add("20");
            codes.add("70");
            codes.add("71");
            codes.add("71");
        } else {
            codes.add("91");
            codes.add("98");
            codes.add("97");
            codes.add("99");
            codes.add("90");
            codes.add("100");
            codes.add("102");
        }
        for (int i = 0; i < courseNames.size(); i++) {
            CourseItem item = new CourseItem();
            item.title = courseNames.get(i).toString();
            item.code = codes.get(i) + "";
            item.description = descriptions[i];
            item.presenterName = presenterName[i];
            item.selected = new ObservableBoolean(false);
            item.imageRes = imageRes[i];
            list.add(item);
        }
        return list;
    }

    /**
     * On success the context is cast to Activity, so a non-Activity context would throw
     * ClassCastException there.
     */
    public static void submitCourse(final Context context, String code, String type, String started, String finished) { // 提交课程，成功后关闭当前页面
        new YoyoApi(context, new Response.Listener() {
            public void handleResult(JSONObject jsonObject) {

                if (JsonUtil.isSuccess(jsonObject)) {
                    EventBus.getDefault().post(new RefreshEvent(true));// 通知刷新数据
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onResponse(Object response) {
                // The reply is assumed to be a JSONObject; any other type makes this cast throw.
                handleResult((JSONObject) response);
            }
        }).partCourse(code, type, started, finished);
    }
}
