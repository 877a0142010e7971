/*
 * Turns JSON arrays and objects from network responses into model objects. The post-card parsers
 * return a new list, while parsePictureBar and parseCategory also write into static collections in
 * DataStorage, so code that reads those collections depends on these methods having run first.
 * Missing optional keys fall back to defaults through optString and optInt (empty string and 0). A
 * JSONException is caught and printed and leaves a partial result rather than propagating to the
 * caller.
 */
package com.cydanix.postcard.model;

import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.storage.DataStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要是解析网络中访问的数据
 */
public class JsonParse {
    /**
     * 解析子分类中的数据.
     */
    public static ArrayList<PostCardModel> parseSubPostCard(JSONArray jsonArray) {
        Func.Sysout("JsonParse parsePostCard jsonArray:"
                + jsonArray.toString());

        ArrayList<PostCardModel> postCardModels = new ArrayList<PostCardModel>();

        // The try encloses the whole loop, so the first element that is not a JSON object ends
        // parsing, and the returned list holds only the elements before it; for example, for
        // [{...},{...},5] the result has two models.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PostCardModel model = new PostCardModel();
                // optString and optInt do not throw: a missing key gives an empty string or 0, so
                // every JSON object yields a model even if it has none of these keys.
                model.authorName = jsonObject.optString("author_name");
                model.categoryId = jsonObject.optInt("category_id");
                model.id = jsonObject.optInt("id");
                model.thumbUrl = jsonObject.optString("thumb");
                model.thumbUrlHD = jsonObject.optString("thumbhd");
                model.title = jsonObject.optString("title");
                model.time = jsonObject.optString("date_create");
                model.url = jsonObject.optString("url");
                model.otherText = jsonObject.optString("other_msg");
                model.shareText = jsonObject.optString("weibo_msg");
                // position is not read from the JSON; every parsed card gets 1.
                model.position = 1;

                Func.Sysout("authorName:" + model.authorName + "  categoryId:"
                        + model.categoryId + "  id:" + model.id + "  thumbUrl:"
                        + model.thumbUrl + "  thumbUrlHD:" + model.thumbUrlHD
                        + "  title:" + model.title + "  time:" + model.time
                        + "  url:" + model.url + "  otherText:"
                        + model.otherText + "  shareText:" + model.shareText
                        + "  position:" + model.position);

                postCardModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Never null; the list is empty when the input array is empty or its first element fails.
        return postCardModels;
    }

    /**
     * Rebuilds the shared DataStorage.pictureBarModels list instead of returning one; clearing it
     * first means a second call does not duplicate entries, and an empty array leaves the list
     * empty.
     */
    public static void parsePictureBar(JSONArray jsonArray) {
        DataStorage.pictureBarModels.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            PictureBarModel model = new PictureBarModel();
            // The try is per element, so an entry that is not a JSON object is skipped and the
            // remaining entries are still added.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                model.setCategory_id(jsonObject.optInt("category_id"));
                model.setCover_url(jsonObject.optString("cover_url"));
                model.setWording(jsonObject.optString("wording"));
                Func.Sysout("NetUnit parsePictureBar wording:"+model.getWording());

                DataStorage.pictureBarModels.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one ParentCatelogModel per array element and also indexes each one by id in
     * DataStorage.parentCatelogModelHashMap, which is not cleared here; entries from earlier calls
     * stay, and a repeated id replaces the earlier model.
     */
    public static ArrayList<ParentCatelogModel> parseCategory(JSONArray response) {
        Func.Sysout("JsonParse parseCategory:" + response.toString());
        ArrayList<ParentCatelogModel> parentCatelogs = new ArrayList<ParentCatelogModel>();

        for (int i = 0; i < response.length(); i++) {
            ParentCatelogModel model = new ParentCatelogModel();
            try {
                // parse uses getString, getInt and getJSONArray, so a parent missing any required
                // key or its subcategories array throws here. That parent is left out of both the
                // list and the map, while later parents are still processed.
                model.parse(response.getJSONObject(i));
                Func.Sysout("JsonParse parseCategory model.id:" + model.id);
                parentCatelogs.add(model);

                DataStorage.parentCatelogModelHashMap.put(model.id, model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parentCatelogs;
    }

    /**
     * 解析图片.
     */
    public static ArrayList<PostCardModel> parsePostCard(JSONArray jsonArray) {
        // Same field mapping and stop-at-first-bad-element behavior as parseSubPostCard; each card
        // again gets position 1.
        Func.Sysout("JsonParse parsePostCard jsonArray:"
                + jsonArray.toString());

        ArrayList<PostCardModel> postCardModels = new ArrayList<PostCardModel>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PostCardModel model = new PostCardModel();
                model.authorName = jsonObject.optString("author_name");
                model.categoryId = jsonObject.optInt("category_id");
                model.id = jsonObject.optInt("id");
                model.thumbUrl = jsonObject.optString("thumb");
                model.thumbUrlHD = jsonObject.optString("thumbhd");
                model.title = jsonObject.optString("title");
                model.time = jsonObject.optString("date_create");
                model.url = jsonObject.optString("url");
                model.otherText = jsonObject.optString("other_msg");
                model.shareText = jsonObject.optString("weibo_msg");
                model.position = 1;

                Func.Sysout("authorName:" + model.authorName + "  categoryId:"
                        + model.categoryId + "  id:" + model.id + "  thumbUrl:"
                        + model.thumbUrl + "  thumbUrlHD:" + model.thumbUrlHD
                        + "  title:" + model.title + "  time:" + model.time
                        + "  url:" + model.url + "  otherText:"
                        + model.otherText + "  shareText:" + model.shareText
                        + "  position:" + model.position);

                postCardModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postCardModels;
    }

    /**
     * Fills a CardInfoModel from a single card-detail object and never returns null. The reads run
     * top to bottom inside one try, so the first required key that is missing (any get* call)
     * stops all the reads after it. For example, with no "parent_category" object, author,
     * category and the fields up to other_msg are set, while the parent category, thumb, title,
     * url and the fields after them keep their defaults.
     */
    public static CardInfoModel parseCardInfo(JSONObject jsonObject) {
        CardInfoModel cardModel = new CardInfoModel();

        try {
            // author and category must be JSON objects; getJSONObject throws if either is absent,
            // and then every field keeps its default.
            JSONObject nested = jsonObject.getJSONObject("author");
            cardModel.author.avatar_url = nested.optString("avatar_url");
            cardModel.author.id = nested.optInt("id");
            cardModel.author.nickname = nested.optString("nickname");
            nested = jsonObject.getJSONObject("category");
            cardModel.category.cover_url = nested.optString("cover_url");
            cardModel.category.id = nested.optInt("id");
            cardModel.category.name = nested.optString("name");
            // Unlike the other category fields, parent_id is required.
            cardModel.category.parent_id = nested.getInt("parent_id");
            cardModel.category_id = jsonObject.optInt("category_id");
            cardModel.date_create = jsonObject.optString("date_create");
            cardModel.date_update = jsonObject.optString("date_update");
            cardModel.favor_count = jsonObject.getInt("favor_count");
            // favored falls back to false when the key is absent.
            cardModel.favored = jsonObject.optBoolean("favored", false);
            cardModel.id = jsonObject.optInt("id");
            cardModel.other_msg = jsonObject.optString("other_msg");
            nested = jsonObject.getJSONObject("parent_category");
            // Every parent_category field and each top-level field below is read with get*, so
            // each one is required.
            cardModel.parent_category.cover_url = nested.getString("cover_url");
            cardModel.parent_category.icon_color = nested.getString("icon_color");
            cardModel.parent_category.icon_url = nested.getString("icon_url");
            cardModel.parent_category.name = nested.getString("name");
            cardModel.parent_category.id = nested.getInt("id");
            cardModel.thumb = jsonObject.getString("thumb");
            cardModel.thumbhd = jsonObject.getString("thumbhd");
            cardModel.title = jsonObject.getString("title");
            cardModel.url = jsonObject.getString("url");
            cardModel.user_id = jsonObject.getInt("user_id");
            cardModel.weibo_msg = jsonObject.getString("weibo_msg");
            Func.Sysout("JsonParse parseCardInfo cardInfoModel:"
                    + cardModel.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cardModel;
    }
}
