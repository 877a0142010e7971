/*
 * Shows the signed-in user's nickname and avatar and sends edits to the server. Picking a new
 * avatar goes through GetPicActivity and returns through iActivityResult, which only stores the
 * local file path and shows a preview. Pressing finish first sends a changed nickname. Then, if a
 * path is stored, it chains getUptoken, uplodadAvatar and a request that saves the returned key,
 * and each step starts only when the one before reports success. The path and tocken fields carry
 * state between these steps. A blocking dialog from Func stays up until the upload returns or a
 * step fails.
 */
package com.cydanix.postcard.activity_more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.controller.IActivityResult;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncStr;
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.sdk.Qiniu;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息显示修改
 */
public class Fragment_UserInfo extends BaseFragment implements View.OnClickListener,IActivityResult
{
    Button btn_userinfo_finish;
    EditText et_userinfo_nickname;
    ImageView iv_userinfo_avatar;
    /**
     * Local file path of the avatar picked in GetPicActivity. It is null until a picture comes
     * back, and while it is null the finish button starts no upload.
     */
    private String path = null;
    /**
     * Upload token read from the "uptoken" field by getUptoken. uplodadAvatar passes it to
     * Qiniu.UploadTask, so it must be set before that call.
     */
    private String tocken = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return  inflater.inflate(R.layout.activity_userinfo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView because getView() returns the
        // inflated layout only after onCreateView has returned.
        btn_userinfo_finish = (Button)getView().findViewById(R.id.btn_userinfo_finish);
        et_userinfo_nickname = (EditText)getView().findViewById(R.id.et_userinfo_nickname);
        // Reads DataStorage.userModel without a null check. More_Activity opens this fragment only
        // while userModel is set.
        et_userinfo_nickname.setText(DataStorage.userModel.nickname);

        btn_userinfo_finish.setOnClickListener(this);

        iv_userinfo_avatar = (ImageView)getView().findViewById(R.id.iv_userinfo_avatar);
        // The rounded default avatar shows at once. The loader below replaces it only on success,
        // so on failure or cancel the default stays.
        iv_userinfo_avatar.setImageBitmap(Base.setRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar)));
        iv_userinfo_avatar.setOnClickListener(this);
        ImageLoader.getInstance().loadImage(DataStorage.userModel.avatar_url,new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String s, View view)
            {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap)
            {
                iv_userinfo_avatar.setImageBitmap(Base.setRoundBitmap(bitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View view)
            {

            }
        });

    }

    private void uplodadAvatar()
    {


        // The object key is "image/" followed by whatever FuncStr.GetFileNameFormURL returns for
        // the local path.
        String key = "image/"+ FuncStr.GetFileNameFormURL(path);
        // The reply text reaches onPostExecute; this code treats a null reply as a failed upload.
        Qiniu.UploadTask uploadTask = new Qiniu.UploadTask(getActivity(), key, tocken)
        {
            @Override
            protected void onProgressUpdate(Integer... values)
            {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s)
            {

                // With no reply, the user sees a retry message and the dialog is closed; nothing
                // is sent to the server.
                if(s == null)
                {
                    Func.toast(getActivity(),"网络不稳定，请稍后重试！");
                    Func.hideDialog();

                }else
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(s);
                        // The key from the upload response, not the locally built key, is
                        // what gets saved as the avatar URL. The field handler reads the reply.
                        String uploadKey = jsonObject.getString("key");
                        Func.Sysout("Fragment_UserInfo uploadkey:"+uploadKey);

                        // Only avatar_url is sent. The field handler then stores both avatar_url
                        // and nickname from the server's reply.
                        RequestParams params = new RequestParams();
                        params.put("avatar_url",uploadKey);
                        new NetUnit(false).putWithurlStringandParams(getActivity(), Conf.getURLString(13), handler, params);
                    } catch (JSONException e)
                    {
                        Func.toast(getActivity(),"网络不稳定，请稍后重试！");
                        e.printStackTrace();
                    } finally
                    {
                        // The dialog closes as soon as the save request is issued, before its
                        // reply reaches the field handler.
                        Func.hideDialog();
                    }

                }

                super.onPostExecute(s);
            }
        };

        // Uploads the file at path. path is non-null here because getUptoken is called only after
        // a null check on path.
        uploadTask.execute(new File(path));
    }

    /**
     * Receives the reply to the avatar save request. Success is read as arg1 equal to 1, with the
     * body as a String in obj.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.arg1 ==1)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject((String)msg.obj);
                    // optString returns an empty string for a missing field, so a reply without
                    // nickname leaves the stored nickname empty.
                    DataStorage.userModel.avatar_url = jsonObject.optString("avatar_url");
                    DataStorage.userModel.nickname = jsonObject.optString("nickname");
                    Func.showDialogWithInfo("修改成功","确定",getActivity(),null);
                } catch (JSONException e) {
                    Func.toast(getActivity(),"修改失败");
                    e.printStackTrace();
                }
            }else
            {
                Func.toast(getActivity(),"修改失败");
            }
        }
    };

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_userinfo_avatar://选择图像

                // Request code 1111 is passed along, but the result is read in iActivityResult,
                // which checks only resultCode.
                Intent intent  = new Intent();
                intent.setClass(getActivity(),GetPicActivity.class);
                startActivityForResult(intent,1111);

                break;
            case R.id.btn_userinfo_finish://完成

                final String nickname = et_userinfo_nickname.getText().toString().trim();
                // FuncStr.strLen of the trimmed name must exceed 3, which matches the prompt
                // asking for at least 4 characters.
                if(FuncStr.strLen(nickname)>3)
                {
                    // A changed nickname is sent first. The avatar, if any, is uploaded only after
                    // the server accepts the name.
                    if( !nickname.equals( DataStorage.userModel.nickname) )
                    {
                        Func.showDialog(getActivity());
                        // This local handler serves the nickname request and shadows the field
                        // handler, which serves only the avatar save.
                        Handler handler = new Handler()
                        {
                            @Override
                            public void handleMessage(Message msg)
                            {
                                super.handleMessage(msg);
                                if(msg.arg1 == 1)
                                {
                                    // Stores the text currently in the field, read again and
                                    // trimmed when the reply arrives.
                                    DataStorage.userModel.nickname = et_userinfo_nickname.getText().toString().trim();
                                    if(path !=null)
                                    {
                                        getUptoken();
                                    }else
                                    {
                                        Func.hideDialog();
                                        Func.showDialogWithInfo("修改成功","确定",getActivity(),null);
                                    }
                                }else if( msg.arg1 ==-3)
                                {
                                    Func.hideDialog();
                                    Func.toast(getActivity(),"昵称已被使用");

                                }else
                                {
                                    Func.hideDialog();
                                    Func.toast(getActivity(),"修改失败");
                                }

                            }
                        };

                        RequestParams params = new RequestParams();
                        params.put("nickname",nickname);
                        new NetUnit(false).putWithurlStringandParams(getActivity(), Conf.getURLString(14), handler, params);
                    }else // 名字没修改
                    {
                        // If the name is unchanged and no picture was picked, the button does
                        // nothing.
                        if(path !=null)
                        {
                            Func.showDialog(getActivity());
                            getUptoken();
                        }
                    }

                }else
                {
                    Func.toast(getActivity(),"请输入至少4个字符");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Fetches an upload token from Conf.getURLString(15). On success it stores the token in tocken
     * and starts uplodadAvatar; otherwise it closes the dialog the caller opened.
     */
    public void getUptoken()
    {
        Handler han = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if(msg.arg1 ==1)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject((String)msg.obj);
                        // getString throws if "uptoken" is missing. The catch then shows the
                        // upload failure and closes the dialog.
                        tocken = jsonObject.getString("uptoken");

                        uplodadAvatar();

                    } catch (JSONException e) {
                        Func.toast(getActivity(),"上传失败");
                        Func.hideDialog();
                        e.printStackTrace();
                    }

                }else
                {
                    Func.toast(getActivity(),"上传失败");
                    Func.hideDialog();
                }
            }
        };
        new NetUnit(false).getUrlWithUrlString(getActivity(), Conf.getURLString(15), han);
    }

    @Override
    public void iActivityResult(int requestCode, int resultCode, Intent data)
    {
        Func.Sysout(getClass().getName()+" iActivityReslut rCode"+requestCode +" rsultCode:"+resultCode);
       // Only GetPicActivity.RESULT_PICTURE is handled, and the "path" extra replaces any earlier
       // pick. requestCode is logged but not checked.
       if(resultCode==GetPicActivity.RESULT_PICTURE)
       {
           path = data.getStringExtra("path");
           Func.DebugShowInToast(getActivity(),"getPath:"+path);
           // This is a preview only; the file is not uploaded until finish is pressed.
           iv_userinfo_avatar.setImageBitmap(Base.setRoundBitmap(BitmapFactory.decodeFile(path)));
       }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Umeng page timing: onPageStart here pairs with onPageEnd in onPause under the same class
        // name.
        MobclickAgent.onPageStart(getClass().getName());
    }
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

}
