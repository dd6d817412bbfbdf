/*
 * Carries a run's identity, timing, totals, paces and two lists of Position points, and is passed
 * between components as a Parcelable. Parcelling works by position, so the write order and the
 * read order must match field by field. Unlike the other scalars, tag travels after the two lists,
 * and both sides keep that placement. Defaults are empty strings, except endtime, step and metre,
 * which start at "0", and lap, which starts at "1".
 */
package com.evvotix.yoyo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑步记录类
 */
public class RunRecord implements Parcelable {
    public String id = "";// 跑步事件id
    public String uid = ""; // 用户id: uid

    // 每公里
    public long starttime = 0; // 开始记录的时间戳（秒）
    public String endtime = "0";//当前走到第几步的时间是几点
    // 完成
    public long totalTime = 0; // 跑步耗时（秒）

    // 告诉对方跑的状态        别人在跑
    public String status = "";

    public String mapid = "";// 路径id：mapid

    public String step = "0";// 总步数：step
    //地图  高德还是百度
    public String maptype = "";
    public int tag = 0; // 跑步类型
    public String cityId = "";// 城市：cityId
    // 卡里路     卡路里消耗
    public String cal = "";// 消耗卡路里：cal
    //百分比
    public String per = "";
    //完成          跑的公里数
    public String lap = "1";// 完成多少圈：lap
    //里程
    public String metre = "0";
    // 当前时间戳
    public double second = 0;//时间戳
    // 数据汇总
    public float totalDistance = 0;
    public String pace = ""; // 总平均配速 pace
    // 完成最快时间
    public String fastPace = "";
    public String averPace = ""; // 平均配速 aver
    //完成最慢时间
    public String slowPace = "";
    /**
     * Both lists start empty rather than null, so callers can add points without a null check.
     */
    public List<Position> kmPoints = new ArrayList<Position>();// 从服务器获取的每圈点
    public List<Position> pointsList = new ArrayList<Position>();// 从服务器获取的路线坐标

    public String rule = "";//圈距离
    public String course_cnt = "";//是否参加了赛事
    public String fk_course_id = "";
    public String course_title = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written once in exactly this order; createFromParcel reads the same
        // sequence, so moving a line on one side only pushes every later value into the wrong
        // field.
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeLong(starttime);
        dest.writeString(endtime);
        dest.writeLong(totalTime);
        dest.writeString(status);
        dest.writeString(mapid);
        dest.writeString(step);
        dest.writeString(maptype);
        dest.writeString(cal);
        dest.writeString(per);
        dest.writeString(lap);
        dest.writeString(metre);
        dest.writeDouble(second);
        dest.writeFloat(totalDistance);
        dest.writeString(pace);
        dest.writeString(fastPace);
        dest.writeString(averPace);
        dest.writeString(slowPace);
        // writeList stores each Position along with its class name, which is why the reader has to
        // supply a class loader that can resolve Position.
        dest.writeList(kmPoints);
        dest.writeList(pointsList);
        // tag is written after both lists, and createFromParcel reads it at the matching point;
        // moving it on either side misaligns the reads that follow.
        dest.writeInt(tag);
        dest.writeString(rule);
        dest.writeString(course_cnt);
        dest.writeString(fk_course_id);
        dest.writeString(course_title);
    }

    public static final Parcelable.Creator<RunRecord> CREATOR = new Parcelable.Creator<RunRecord>() {
        // Every field is overwritten from the parcel, so the field defaults matter only for
        // records created with new.
        public RunRecord createFromParcel(Parcel source) {
            RunRecord data = new RunRecord();
            data.id = source.readString();
            data.uid = source.readString();
            data.starttime = source.readLong();
            data.endtime = source.readString();
            data.totalTime = source.readLong();
            data.status = source.readString();
            data.mapid = source.readString();
            data.step = source.readString();
            data.maptype = source.readString();
            data.cal = source.readString();
            data.per = source.readString();
            data.lap = source.readString();
            data.metre = source.readString();
            data.second = source.readDouble();
            data.totalDistance = source.readFloat();
            data.pace = source.readString();
            data.fastPace = source.readString();
            data.averPace = source.readString();
            data.slowPace = source.readString();
            // A fresh list is made before each readList, which appends the parcelled Position
            // entries to it.
            data.kmPoints = new ArrayList<Position>();
            // getClass() here is the anonymous Creator, whose class loader is used to resolve the
            // Position entries.
            source.readList(data.kmPoints, getClass().getClassLoader());
            data.pointsList = new ArrayList<Position>();
            source.readList(data.pointsList, getClass().getClassLoader());
            data.tag = source.readInt();
            data.rule = source.readString();
            data.course_cnt = source.readString();
            data.fk_course_id = source.readString();
            data.course_title = source.readString();
            return data;
        }

        public RunRecord[] newArray(int size) {
            return new RunRecord[size];

        }
    };
}
