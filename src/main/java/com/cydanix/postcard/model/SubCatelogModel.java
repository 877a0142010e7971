/*
 * Represents a subcategory under a parent category, parsed from JSON or passed as a Parcel,
 * including inside ParentCatelogModel's parcelled list.
 */
package com.cydanix.postcard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data
 */
public class SubCatelogModel implements Parcelable, Serializable {
    public String coverUrl;
    public int id;
    public String name;
    public int parentId;

    /**
     * cover_url, id and name are required and throw when missing; parent_id defaults to 0 when
     * absent.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        coverUrl = jsonObject.getString("cover_url");
        id = jsonObject.getInt("id");
        name = jsonObject.getString("name");
        parentId = jsonObject.optInt("parent_id");
    }

    public SubCatelogModel() {

    }

    /**
     * Reads the ints before the strings, matching writeToParcel: ints[0] is id, ints[1] is
     * parentId, strs[0] is coverUrl and strs[1] is name. Both arrays must have length 2.
     */
    public SubCatelogModel(Parcel in) {
        int[] ints = new int[2];
        String[] strs = new String[2];
        in.readIntArray(ints);
        in.readStringArray(strs);
        coverUrl = strs[0];
        id = ints[0];
        name = strs[1];
        parentId = ints[1];
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new SubCatelogModel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new SubCatelogModel[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here, ints first with id before parentId, is what the Parcel constructor
        // depends on.
        parcel.writeIntArray(new int[]{id, parentId});
        parcel.writeStringArray(new String[]{coverUrl, name});
    }
}
