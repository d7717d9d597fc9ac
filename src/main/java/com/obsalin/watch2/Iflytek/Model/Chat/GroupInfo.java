/*
 * Describes a family group and its members. It is built from a server JSON object, deep-copied
 * from another group, or filled through setters. The JSON constructor reads the group fields and
 * turns each element of the members array into a GroupMemberInfo appended to groupMemberInfoList.
 * The copy constructor builds a fresh list of member copies, while the getter and setter hand out
 * and take the live list.
 */
package com.obsalin.watch2.Iflytek.Model.Chat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 家庭群组，来自 getGroups 的 groups；type 见 AppConstUI
 */
public class GroupInfo implements Serializable {

    private static final long serialVersionUID = 989650055550079033L;

    private String id;
    private String name;
    private int type;
    private String creator;
    private String creatorName;
    private String createTime;
    private String watchId;
    private String watchName;

    public GroupInfo() {
    }

    public GroupInfo(JSONObject json) {
        this.id = json.getString("groupid");
        this.name = json.getString("groupname");
        this.type = json.getIntValue("type");
        this.creator = json.getString("creator");
        this.creatorName = json.getString("creatorname");
        this.createTime = json.getString("createtime");
        this.watchId = json.getString("watchid");
        this.watchName = json.getString("watchname");
        // A missing members array leaves the list empty rather than null; adding here works
        // because groupMemberInfoList, though declared lower down, is initialized before any
        // constructor body runs.
        JSONArray members = json.getJSONArray("members");
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                groupMemberInfoList.add(new GroupMemberInfo(members.getJSONObject(i)));
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getWatchId() {
        return watchId;
    }

    public void setWatchId(String watchId) {
        this.watchId = watchId;
    }

    public String getWatchName() {
        return watchName;
    }

    /**
     * This initializer runs before every constructor body, so the list starts empty in all three
     * constructors; only setGroupMemberInfoList can replace it.
     */
    private List<GroupMemberInfo> groupMemberInfoList = new ArrayList<>();

    /**
     * The member list is copied, its members too.
     */
    public GroupInfo(GroupInfo other) {
        this.id = other.id;
        this.name = other.name;
        this.type = other.type;
        this.creator = other.creator;
        this.creatorName = other.creatorName;
        this.createTime = other.createTime;
        this.watchId = other.watchId;
        this.watchName = other.watchName;
        // Strings are shared between the two groups since they are immutable; only the list and
        // its members are new objects.
        for (GroupMemberInfo member : other.groupMemberInfoList) {
            groupMemberInfoList.add(new GroupMemberInfo(member));
        }
    }

    /**
     * Returns the list itself, so adding or removing members through it changes this group.
     */
    public List<GroupMemberInfo> getGroupMemberInfoList() {
        return groupMemberInfoList;
    }

    public void setGroupMemberInfoList(List<GroupMemberInfo> groupMemberInfoList) {
        // Keeps the caller's list as is, without copying; later changes to that list show up in
        // this group.
        this.groupMemberInfoList = groupMemberInfoList;
    }

}
