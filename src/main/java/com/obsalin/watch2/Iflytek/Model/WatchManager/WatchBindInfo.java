/*
 * Holds one binding entry for a watch: id, name, phone, relation, head-image address and a numeric
 * type, read once from JSON and exposed only through getters. It implements Parcelable so entries
 * can travel in Android Intents or Bundles. writeToParcel and CREATOR write and read the six
 * fields in the same fixed order.
 */
package com.obsalin.watch2.Iflytek.Model.WatchManager;

import android.os.Parcel;
import android.os.Parcelable;
import com.alibaba.fastjson.JSONObject;

/**
 * 手表的一个绑定者（App 用户或手表本身），来自 getwatchbind 的 list
 */
public class WatchBindInfo implements Parcelable {

    private String id;
    private String name;
    private String phone;
    private String relation;
    private String headImageUrl;
    private int type;

    public WatchBindInfo() {
    }

    /**
     * Only this constructor and CREATOR set the fields; there are no setters, so an entry is
     * read-only after creation.
     */
    public WatchBindInfo(JSONObject json) {
        this.id = json.getString("userid");
        this.name = json.getString("username");
        this.phone = json.getString("phone");
        this.relation = json.getString("relation");
        this.headImageUrl = json.getString("headimageurl");
        this.type = json.getIntValue("type");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRelation() {
        return relation;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the read order in createFromParcel exactly; a field added,
        // removed or moved in one place must change in the other at the same position.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(phone);
        parcel.writeString(relation);
        parcel.writeString(headImageUrl);
        parcel.writeInt(type);
    }

    public static final Creator<WatchBindInfo> CREATOR = new Creator<WatchBindInfo>() {
        @Override
        public WatchBindInfo createFromParcel(Parcel parcel) {
            WatchBindInfo info = new WatchBindInfo();
            info.id = parcel.readString();
            info.name = parcel.readString();
            info.phone = parcel.readString();
            info.relation = parcel.readString();
            info.headImageUrl = parcel.readString();
            info.type = parcel.readInt();
            return info;
        }

        @Override
        public WatchBindInfo[] newArray(int size) {
            return new WatchBindInfo[size];
        }
    };

}
