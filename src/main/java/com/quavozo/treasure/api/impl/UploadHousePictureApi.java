/*
 * Uploads one house picture file over HTTP, not over the socket channel the other requests use.
 * request builds a multipart form from the four fields and posts it to the URL that getUrl
 * returns. parseResponse then wraps the reply text in a Picture and copies the request fields onto
 * it, so the result carries both the server's answer and what was sent. All setters must have run
 * before request, because it reads the fields directly.
 */
package com.quavozo.treasure.api.impl;

import com.quavozo.treasure.api.ApiRequestHttpUiCallback;
import com.quavozo.treasure.api.ApiResponseHttp;
import com.quavozo.treasure.api.http.HttpApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.FileKeyValuePair;
import support.vx.lang.KeyValuePair;
import support.vx.lang.ProgressInfo;
import support.vx.util.http.HttpPostUtil;
import support.vx.util.http.HttpResponseListener;

/**
 * 上传房源类图片（租房合同、服务照片）：multipart POST 到 HOUSE_PICTURE_UPLOAD_URL，字段 guid、maxnum、
 * pictureType 和图片文件 file。返回文本 "缩略图地址,图片id"、"error" 或 "exceedmaxnum"。
 */
public class UploadHousePictureApi extends ApiRequestHttpUiCallback<Picture> {
    private String guid;
    private int maxnum;
    private String pictureType;
    private String filePath;

    public UploadHousePictureApi(Available available) {
        super(available);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMaxnum(int maxnum) {
        this.maxnum = maxnum;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected void request(HttpResponseListener listener, ProgressInfo outProgressInfo, Available available) {
        // Parts are added in the order guid, maxnum, pictureType, file. maxnum is sent as decimal
        // text, so 9 becomes "9".
        List<KeyValuePair> params = new ArrayList<KeyValuePair>();
        params.add(new KeyValuePair("guid", guid));
        params.add(new KeyValuePair("maxnum", String.valueOf(maxnum)));
        params.add(new KeyValuePair("pictureType", pictureType));
        // The file part is always labelled image/jpeg. A null filePath makes the File constructor
        // throw NullPointerException before anything is posted.
        params.add(new FileKeyValuePair("file", new File(filePath), "image/jpeg"));
        HttpPostUtil.postMulti(getUrl(), null, params, listener, outProgressInfo, available);
    }

    @Override
    public ApiResponseHttp<Picture> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        // The body is decoded as UTF-8 and trimmed, so a trailing newline does not end up in the
        // text given to Picture.
        Picture picture = new Picture(new String(content, "UTF-8").trim(), pictureType);
        picture.guid = guid;
        picture.pictureType = pictureType;
        picture.maxnum = maxnum;
        picture.filePath = filePath;
        return new ApiResponseHttp<Picture>(statusCode, contentLength, picture);
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<Picture>> newHttpApiResponse() {
        return new HttpApiResponse<ApiResponseHttp<Picture>>();
    }

    @Override
    public String getUrl() {
        return Constant.HOUSE_PICTURE_UPLOAD_URL;
    }
}
