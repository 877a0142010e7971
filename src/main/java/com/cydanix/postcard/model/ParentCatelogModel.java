/*
 * Represents a top-level category with its list of subcategories, built from JSON by parse or
 * rebuilt from a Parcel. On an instance made with the no-argument constructor, subCatelogModels
 * stays null until parse runs, because only parse and the Parcel constructor create the list. The
 * Parcel form writes id, a three-string array and the list, and the Parcel constructor reads them
 * back in that same order.
 */
package com.cydanix.postcard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentCatelogModel implements Parcelable, Serializable {
    public String name;
    public int id;
    public String coverUrl;
    public String color;
    public ArrayList<SubCatelogModel> subCatelogModels;

    /**
     * Requires icon_url, icon_color, id, name and subcategories; a missing one throws, leaving the
     * fields read so far set and the list partly filled. Each call starts a new list, so parsing
     * again does not append to the old one.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        subCatelogModels = new ArrayList<SubCatelogModel>();

        // coverUrl comes from the icon_url key, not from a cover key.
        coverUrl = jsonObject.getString("icon_url");
        color = jsonObject.getString("icon_color");
        id = jsonObject.getInt("id");
        name = jsonObject.getString("name");
        JSONArray jsonArray = jsonObject.getJSONArray("subcategories");

        for (int i = 0; i < jsonArray.length(); i++) {
            SubCatelogModel model = new SubCatelogModel();
            model.parse(jsonArray.getJSONObject(i));
            subCatelogModels.add(model);
        }
    }

    public ParentCatelogModel() {
    }

    /**
     * Reads in the order writeToParcel writes: id, then the three-string array, then the list.
     */
    public ParentCatelogModel(Parcel in) {
        id = in.readInt();
        // readStringArray needs an array of exactly the written length, here 3.
        String[] strs = new String[3];
        in.readStringArray(strs);
        coverUrl = strs[0];
        name = strs[1];
        color = strs[2];
        subCatelogModels = in
                .readArrayList(SubCatelogModel.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new ParentCatelogModel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new ParentCatelogModel[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeStringArray(new String[]{coverUrl, name, color});
        parcel.writeList(subCatelogModels);
    }
}
