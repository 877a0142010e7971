package com.cydanix.postcard.activity_more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.cydanix.postcard.R;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncFile;

import java.io.File;

/**
 * Picture chooser shown as a dialog: take a photo or pick one from the gallery. It is started for
 * result (request 1111) and answers 1112 with the absolute path of the picture file in the extra
 * "path"; cancelling answers RESULT_CANCELED.
 */
public class GetPicActivity extends Activity implements View.OnClickListener
{
    public static final int RESULT_PICTURE = 1112;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * Where the camera is asked to write the photo.
     */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_getpic_dialog);
        ((Button) findViewById(R.id.btn_getpic_photo)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_getpic_selet)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_getpic_cancel)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_getpic_photo:
                // A new name each time: the upload key is made from the file name.
                cameraPath = FuncFile.getFileAbsolutePathString1(System.currentTimeMillis() + ".jpg");
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                startActivityForResult(camera, REQUEST_CAMERA);
                break;
            case R.id.btn_getpic_selet:
                Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gallery, REQUEST_GALLERY);
                break;
            case R.id.btn_getpic_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CAMERA)
            {
                path = cameraPath;
            } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null)
            {
                path = FuncFile.getPathFromUri(this, data.getData());
            }
        }

        if (path != null && new File(path).length() > 0)
        {
            Intent result = new Intent();
            result.putExtra("path", path);
            setResult(RESULT_PICTURE, result);
        } else
        {
            if (resultCode == RESULT_OK)
            {
                Func.toast(this, "获取图片失败");
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
