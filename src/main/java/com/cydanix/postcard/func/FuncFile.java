package com.cydanix.postcard.func;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作 ，sd卡 ，sp，File等 读取保存
 * 
 */
public class FuncFile {

	/**
	 * This relative folder is appended to the external storage root, or to the app files dir when
	 * no card is mounted.
	 */
	public static String CydaNixFolder = "/CydaNix/postCard/";

	/**
	 * The returned file always exists: missing parent folders and an empty file are created. It
	 * returns null on IOException. Without a mounted card, Base.context must be set.
	 */
	public static File getFile1(String FileNameWithoutPath) {
		File file;
		try {  
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				file = new File(Base.context.getFilesDir().getPath() + CydaNixFolder + FileNameWithoutPath);
				Func.Sysout("FuncFile getFile not SDcard file Path:" + Environment.getRootDirectory().getPath() + FileNameWithoutPath);

			} else {
				Func.Sysout("FuncFile getFile has SDcard");
				file = new File(Environment.getExternalStorageDirectory().getPath() + CydaNixFolder+ FileNameWithoutPath);
			}

			File father = file.getParentFile();
			if (!father.exists()) {
				father.mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			} 

			Func.Sysout("FuncFile getFile:return:" + file.getAbsolutePath());
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * 删除文件 依据文件名的文件路径
	 * @Func:
	 * @param FileNameWithoutPath
	 * @Return: void
	 */
	public static void deleteFile(String FileNameWithoutPath){
		// getFile1 creates the file when absent, so exists() is true whenever it returned a file;
		// it returns null on IOException, and then there is nothing to delete.
		File file = getFile1(FileNameWithoutPath);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * @Func:根据给定目录 获取文件目录
	 * @param fileWithFolderPath
	 *            CydaNixFolder下的文件夹百年均路径+/+名字
	 * @return
	 */
	public static String getFileAbsolutePathString1(String fileWithFolderPath) {
		// Unlike getFile1, this creates only the parent folders, never the file itself.
		String result = null;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			result = Base.context.getFilesDir().getPath() + CydaNixFolder + fileWithFolderPath;
		} else {
			result = Environment.getExternalStorageDirectory().getPath() + CydaNixFolder + fileWithFolderPath;
		}
		
		File file = new File(result);
		File father = file.getParentFile();
		if (!father.exists()) {
			father.mkdirs();
		}

		Func.Sysout("FuncFile getFileAbsolutePathString:return:" + result);
		return result;
	}

	/**
	 * @Func:指定文件名称 是否存在
	 * @return
	 */
	public static boolean isExistsFileWithString1(String FileNameWithoutPath) {
		// This resolves the same path as getFile1 but creates nothing.
		File file;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = new File(Base.context.getFilesDir().getPath()
					+ CydaNixFolder + FileNameWithoutPath);
			Func.Sysout("FuncFile getFile not SDcard file Path:"
					+ Environment.getRootDirectory().getPath() + "/Cydanix/postCard/" + FileNameWithoutPath);
		} else { 
			Func.Sysout("FuncFile getFile has SDcard");
			file = new File(Environment.getExternalStorageDirectory().getPath()
					+ CydaNixFolder + FileNameWithoutPath);
		}

		Func.Sysout("FuncFile getFile:return:" + file.getAbsolutePath());
		return file.exists();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * @Func:见sd卡指定的路径的imageView指定的image图像读出
	 * @param imgView
	 * @param fileName
	 * @param sampleSize
	 *            预览的是原来的多少倍 2 预览原来的1/2
	 */
	static Options options = new Options();

	/**
	 * options is static, so inSampleSize from the last call persists. sampleSize 2 decodes at half
	 * width and half height (a quarter of the pixels). A failed decode yields null, which clears
	 * the ImageView.
	 */
	public static void showPicutreInsdCard(ImageView imgView, String fileName, int sampleSize) {
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
		imgView.setImageBitmap(bitmap);
	}

	/**
	 * @Func:将uri转换成在sd卡中的绝对路径
	 * @param uri
	 * @return 失败返回null
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		// Returns null on a null cursor, an empty one or one without the data column.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		String str = null;
		try {
			cursor.moveToFirst();
			str = cursor.getString(cursor.getColumnIndex(proj[0]));
		} catch (Exception e) {
			return str;
		} finally {
			if (cursor != null) cursor.close();
		}
		return str;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

}
