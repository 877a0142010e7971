package com.cydanix.postcard.activity_more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydanix.postcard.R;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_getpic_dialog);
        // Shown as a sheet along the bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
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
                // No EXTRA_OUTPUT: a file:// link cannot be handed to the camera on newer
                // systems, so the camera returns its picture in the "data" extra instead.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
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
            if (requestCode == REQUEST_CAMERA && data != null && data.getExtras() != null)
            {
                path = savePhoto((Bitmap) data.getExtras().get("data"));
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

    /**
     * Writes the camera's picture to a new JPEG file and returns its path, or null.
     */
    private String savePhoto(Bitmap photo)
    {
        if (photo == null)
        {
            return null;
        }
        // A new name each time: the upload key is made from the file name.
        String path = FuncFile.getFileAbsolutePathString1(System.currentTimeMillis() + ".jpg");
        try
        {
            FileOutputStream out = new FileOutputStream(path);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return path;
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
