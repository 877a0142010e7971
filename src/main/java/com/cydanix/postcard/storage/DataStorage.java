package com.cydanix.postcard.storage;

import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.model.ParentCatelogModel;
import com.cydanix.postcard.model.PictureBarModel;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.model.UserModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The data the screens share: the signed-in user, the home list, the favourites, the picture bar
 * and the categories. The lists are never null; adapters read them directly.
 */
public class DataStorage {
    /**
     * The signed-in user; null while logged out.
     */
    public static UserModel userModel;

    public static ArrayList<PostCardModel> postCardModels = new ArrayList<PostCardModel>();
    /**
     * Link of the next page of the home list; null before the first page, "" after the last.
     */
    public static String NextPage_PostCard;

    public static ArrayList<PostCardModel> favoritesModels = new ArrayList<PostCardModel>();
    public static String NextPage_favarite;

    public static ArrayList<PictureBarModel> pictureBarModels = new ArrayList<PictureBarModel>();
    public static HashMap<Integer, ParentCatelogModel> parentCatelogModelHashMap = new HashMap<Integer, ParentCatelogModel>();

    /**
     * Kept in the app's files dir, not under FuncFile's "cache" folder, which Settings clears.
     */
    private static final String CACHE_FILE = "datastorage.cache";

    public static void setUserModel(UserModel model) {
        userModel = model;
    }

    /**
     * Replaces the home list. PostCard_Activity redraws its list on what 11.
     */
    public static void setPostCardModels(ArrayList<PostCardModel> models, String nextPage) {
        postCardModels.clear();
        postCardModels.addAll(models);
        NextPage_PostCard = nextPage;
        AppController.setMessageToActivityByName("PostCard_Activity", 11);
    }

    public static void addPostCardModles(ArrayList<PostCardModel> models, String nextPage) {
        postCardModels.addAll(models);
        NextPage_PostCard = nextPage;
        AppController.setMessageToActivityByName("PostCard_Activity", 11);
    }

    /**
     * Replaces the favourites. FavariteActivity redraws its list on every code, and on any code
     * but 0, 1 and 4 it only redraws, so 11 keeps its list view in step with the data.
     */
    public static void setFavariteModels(ArrayList<PostCardModel> models, String nextPage) {
        favoritesModels.clear();
        favoritesModels.addAll(models);
        NextPage_favarite = nextPage;
        AppController.setMessageToActivityByName("FavariteActivity", 11);
    }

    public static void addFavariteModles(ArrayList<PostCardModel> models, String nextPage) {
        favoritesModels.addAll(models);
        NextPage_favarite = nextPage;
        AppController.setMessageToActivityByName("FavariteActivity", 11);
    }

    /**
     * A newly favoured card goes first, as the newest favourite.
     */
    public static void addToFavarite(PostCardModel model) {
        favoritesModels.add(0, model);
        AppController.setMessageToActivityByName("FavariteActivity", 11);
    }

    /**
     * Removes every favourite with this postcard id.
     */
    public static void removeFromFavarite(int id) {
        Iterator<PostCardModel> it = favoritesModels.iterator();
        while (it.hasNext()) {
            if (it.next().id == id) {
                it.remove();
            }
        }
        AppController.setMessageToActivityByName("FavariteActivity", 11);
    }

    /**
     * Saves the user, the home list with its next link, the picture bar and the categories.
     */
    public static void Write_Cache() {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(Base.context.getFilesDir(), CACHE_FILE)));
            out.writeObject(userModel);
            out.writeObject(new ArrayList<PostCardModel>(postCardModels));
            out.writeObject(NextPage_PostCard);
            out.writeObject(new ArrayList<PictureBarModel>(pictureBarModels));
            out.writeObject(new HashMap<Integer, ParentCatelogModel>(parentCatelogModelHashMap));
            Func.Sysout("DataStorage Write_Cache");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Restores what Write_Cache saved. A missing or unreadable file changes nothing.
     */
    @SuppressWarnings("unchecked")
    public static void Read_Cache() {
        File file = new File(Base.context.getFilesDir(), CACHE_FILE);
        if (!file.exists()) {
            return;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            UserModel user = (UserModel) in.readObject();
            ArrayList<PostCardModel> postcards = (ArrayList<PostCardModel>) in.readObject();
            String nextPage = (String) in.readObject();
            ArrayList<PictureBarModel> pictureBar = (ArrayList<PictureBarModel>) in.readObject();
            HashMap<Integer, ParentCatelogModel> categories = (HashMap<Integer, ParentCatelogModel>) in.readObject();

            setUserModel(user);
            setPostCardModels(postcards, nextPage);
            pictureBarModels.clear();
            pictureBarModels.addAll(pictureBar);
            parentCatelogModelHashMap.clear();
            parentCatelogModelHashMap.putAll(categories);
            Func.Sysout("DataStorage Read_Cache");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
