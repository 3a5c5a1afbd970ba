/*
 * Static helpers for the group screens. They fill a "${orid}" placeholder in the Constant URL
 * templates, resolve images and audio between content URIs and files through MediaStore, and load
 * a downscaled bitmap that is rotated to match its EXIF orientation. They also classify the
 * logged-in account by the prefix of its user name and format view counts. None of the methods
 * keep state between calls.
 */
package com.qm.group.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.qm.bean.AccountInfo;
import com.qm.common.Manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GroupUtils {
    private static final String TAG = GroupUtils.class.getSimpleName();
    
    /**
     * 群组头像
     * @param oid 群组id
     * @return
     */
    public static String getUrl_GroupIcon(String oid){
        // String.replace substitutes every "${orid}" in the template, so oid "g1" puts "g1" in
        // each place the placeholder appears.
        return Constant.FILE_GROUP_ICON_URL.replace("${orid}", oid);
    }
    
    /**
     * 获取用户头像url地址
     * @param userName
     * @return
     */
    public static String getUrl_UserIcon(String userName){
        // A null userName returns the template unchanged, with the placeholder still in it.
        return userName==null ? Constant.FILE_USER_ICON_GROUP : Constant.FILE_USER_ICON_GROUP.replace("${orid}", userName);        
    }
    
    public static String getUrl_TopicContentImg(String fileId) {
        return Constant.FILE_TOPICDETAIL_IMG_URL.replace("${orid}", fileId);
    }

    /**
     * 获取图片地址
     * 
     * @param uri
     * @return
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context mContext) {
        Bitmap bitmap = null;
        try {
            // Any failure while reading or decoding is printed and turns into a null return.
            bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    /**
     * 获取文件
     * 
     * @param uri
     * @return
     */
    public static File getFileByUri(Uri uri, Context mContext) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // 好像是android多媒体数据库的封装接口，具体的看Android文档
        Cursor cursor = mContext.getContentResolver().query(uri, proj, null, null, null);
        String img_path;
        try {
            // 获得图片路径所在列的索引值
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // 将光标移至开头 ，这个很重要，不小心很容易引起越界
            cursor.moveToFirst();
            // 最后根据索引值获取图片路径
            img_path = cursor.getString(column_index);
        } finally {
            cursor.close();
        }

        return new File(img_path);
    }

    /**
     * 查找音乐文件对应的存储id
     * 
     * @param file
     * @return
     */
    public static Uri queryUriforAudio(File file, Context mContext) {
        Uri uri = null;
        String where = MediaStore.Audio.Media.DATA + "=?";
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where,
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            int id = -1;
            if (cursor != null) {
                cursor.moveToFirst();
                // The loop body breaks at once, so this only reads column 0 of the first row. With
                // no rows, isAfterLast is already true and id stays -1.
                while (!cursor.isAfterLast()) {
                    id = cursor.getInt(0);
                    break;
                }
                cursor.close();
            }
            // The id is appended as a path segment. For example, id 42 gives EXTERNAL_CONTENT_URI
            // followed by "/42"; with no matching row the method returns null.
            if (id != -1) {
                uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
            }
        }
        return uri;
    }

    /**
     * 查找图片文件对应的存储id
     * 
     * @param file
     * @return
     */
    public static Uri queryUriforImage(File file, Context mContext) {
        Uri uri = null;
        String where = MediaStore.Images.Media.DATA + "=?";
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where,
                new String[]{file.getAbsolutePath()}, null);
        if (cursor != null) {
            int id = -1;
            if (cursor != null) {
                cursor.moveToFirst();
                // Reads the first row just as the audio lookup does, here against the external
                // images table.
                while (!cursor.isAfterLast()) {
                    id = cursor.getInt(0);
                    break;
                }
                cursor.close();
            }
            if (id != -1) {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
            }
        }
        return uri;
    }
    
    /**
     * 操作位图
     * @param path 图片地址
     * @param size 宽度尺寸
     * @return
     */
    public static Bitmap loadBitmapFileThumb(String path, int size){
        Bitmap bm = null;
        int width = 0, height = 0;

        File file = new File(path);
        if (!file.exists()) { // 未找到指定文件
            return bm;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and returns no pixels.
        opts.inJustDecodeBounds = true; // 只解析图片边沿，获取宽高
        bm = BitmapFactory.decodeFile(path, opts);

        // 计算图片缩放比例
        if (opts.outHeight > opts.outWidth) {// 以size为标准，按比例缩放
            width = size;
            height = (size * opts.outHeight) / opts.outWidth;
        } else {
            height = size;
            width = (size * opts.outWidth) / opts.outHeight;
        }
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        // The sample factor comes from width alone: 3000/300 = 10, and the decoder rounds this
        // down to a power of two, which is 8. Images narrower than size give 0, which is raised to
        // 1 so the image decodes at full size.
        int sr = opts.outWidth / size;
        if (sr < 1) {
            sr = 1;
        }
        opts.inSampleSize = sr;
        opts.outWidth = width;
        opts.outHeight = height;

        // 探测图片方向角度
        int digree = getImgAdjustOritation(path);

        FileInputStream fis = null;
        try { // 开始解析图片
            fis = new FileInputStream(file);
            bm = BitmapFactory.decodeStream(fis, null, opts);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Method itemMediaStop throws FileNotFoundException!");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Rotation makes a new bitmap, so the unrotated one is recycled to free its pixels.
        if (bm != null && digree != 0) { // 调整图片方向
            Matrix matrix = new Matrix();
            matrix.postRotate(digree);
            Bitmap tmpBm = bm;
            bm = Bitmap.createBitmap(tmpBm, 0, 0, tmpBm.getWidth(), tmpBm.getHeight(), matrix, true);
            tmpBm.recycle();
        }
        return bm;
    }
    
    //探测图片方向
    public static int getImgAdjustOritation(String imgpath) {
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgpath);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three pure rotations are mapped. Undefined, normal and mirrored
            // orientations, like an unreadable file, give 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        }
        return digree;
    }

    //判断当前用户
    public static int checkUser() {
        //未登陆，游客，普通用户，qq，sina用户，微信
        int useType = 1;
        AccountInfo accountInfo = Manager.accountInfo;
        // Order matters: the "qq#", "sina#" and "weixin#" prefixes are checked before the general
        // '#' rule, so "qq#abc" gives 2, not 5.
        if (accountInfo == null ||accountInfo.userState == AccountInfo.USERSTATE_ANON) {
            useType = 1;// 游客
        } else if (accountInfo.userName.startsWith("qq#")) {
            useType = 2;// QQ登陆用户
        } else if (accountInfo.userName.startsWith("sina#")) {
            useType = 3;// sina登陆用户
        } else if(accountInfo.userName.startsWith("weixin#")){
            useType = 4;// weixin登陆用户
        } else if (accountInfo.userName.indexOf('#') > 0) {//usernName中含有#,且不在首部，则为手机号注册
            useType = 5; // 手机注册用户
        } else {
            useType = 0;// 普通注册用户
        }
        return useType;    
    }
    
    /**
     * 将浏览量变为字符串并处理单位
     * @param num
     * @return 
     */
    public static String getViewNumString(int num) {
        StringBuilder sb = new StringBuilder();
        // 9999 gives "9999". From 10000 up, the value is cut down to whole ten-thousands, so 23456
        // gives "20000+".
        if (num < 10000) {
            sb.append(num);
        } else {
            num = num/10000*10000;
            sb.append(num).append("+");
        }
        return sb.toString();
    }
}
