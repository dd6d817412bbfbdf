/*
 * Parcelable record of the run's state, map position, steps, altitude, timestamp and metre.
 * writeToParcel and CREATOR handle these six fields in one fixed order, because the parcel is read
 * back by position. A new field has to be added at the same place on both sides.
 */
package com.evvotix.yoyo.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * 坐标类
 * 来记录每次跑到新km位置的数据
 */
public class Position implements Parcelable {

    //上报跑步状态
    public String state = "";
    //跑步的位置
    public LatLng _position = null;
    //步数
    public String step = "";
    //海拔高度
    public String altitude = "";
    //当前时间
    public double second = 0;//时间戳
    //里程
    public String metre = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeParcelable(_position, flags);
        dest.writeString(step);
        dest.writeString(altitude);
        dest.writeDouble(second);
        dest.writeString(metre);
    }

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        public Position createFromParcel(Parcel source) {
            Position data = new Position();
            data.state = source.readString();
            // LatLng is resolved with its own class loader; a null position is written and read
            // back as null.
            data._position = source.readParcelable(LatLng.class.getClassLoader());
            data.step = source.readString();
            data.altitude = source.readString();
            data.second = source.readDouble();
            data.metre = source.readString();

            return data;
        }

        public Position[] newArray(int size) {
            return new Position[size];

        }
    };
}
