/*
 * Represents one post card in lists; it is filled either by parse or by JsonParse's parsers and
 * passed between components as a Parcel or through Serializable. The Parcel form is an
 * eight-string array followed by a three-int array, and the Parcel constructor reads them back in
 * the same order and at the same index positions. Adding a field therefore means changing both
 * arrays on both sides together.
 */
package com.cydanix.postcard.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class
 * The class represents a post card model.
 */
public class PostCardModel implements Serializable, Parcelable {
    public String authorName;
    public int categoryId;
    public int id;
    /**
     * Every parser in this package sets this to 1; the value is kept through parcelling.
     */
    public int position;
    public String thumbUrl;
    public String thumbUrlHD;
    public String title;
    public String time;
    public String url;
    public String otherText;
    public String shareText;

    public PostCardModel() {

    }

    /**
     * Stricter than JsonParse.parsePostCard: every key except date_create is required, and a
     * missing one throws, leaving the fields read before it set.
     */
    public void parse(JSONObject jsonObject) throws JSONException {
        authorName = jsonObject.getString("author_name");
        categoryId = jsonObject.getInt("category_id");
        id = jsonObject.getInt("id");
        position = 1;
        thumbUrl = jsonObject.getString("thumb");
        thumbUrlHD = jsonObject.getString("thumbhd");
        title = jsonObject.getString("title");
        time = jsonObject.optString("date_create");
        url = jsonObject.getString("url");
        otherText = jsonObject.getString("other_msg");
        shareText = jsonObject.getString("weibo_msg");
    }

    public PostCardModel(Parcel in) {
        // The array sizes must match what writeToParcel wrote, 8 strings and then 3 ints; for
        // example, strs[3] is title and ints[2] is position.
        String[] strs = new String[8];
        in.readStringArray(strs);
        authorName = strs[0];
        thumbUrl = strs[1];
        thumbUrlHD = strs[2];
        title = strs[3];
        time = strs[4];
        url = strs[5];
        otherText = strs[6];
        shareText = strs[7];

        int[] ints = new int[3];
        in.readIntArray(ints);
        categoryId = ints[0];
        id = ints[1];
        position = ints[2];
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new PostCardModel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new PostCardModel[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same order as the Parcel constructor reads: strings first, then ints
        parcel.writeStringArray(new String[]{authorName, thumbUrl, thumbUrlHD,
                title, time, url, otherText, shareText});
        parcel.writeIntArray(new int[]{categoryId, id, position});
    }
}
