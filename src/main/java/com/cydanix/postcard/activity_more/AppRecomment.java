/*
 * A fragment that inflates its page in onCreateView and wires the download button in
 * onActivityCreated. By then getView returns the inflated view. It reports the page to the
 * analytics agent on resume and pause.
 */
package com.cydanix.postcard.activity_more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * "应用推荐": presents the app, and its download button opens the app's website in a browser.
 */
public class AppRecomment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_app_recomment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Button btn_app_recomment_download = (Button) getView().findViewById(R.id.btn_app_recomment_download);
        btn_app_recomment_download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ACTION_VIEW on a web address lets the system choose an app that can show it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://postcard.example")));
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // It is paired with onPageEnd in onPause, so each visit is counted once.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
