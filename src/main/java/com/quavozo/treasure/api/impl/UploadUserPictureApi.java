/*
 * Uploads one user picture file as an HTTP multipart POST to the user picture URL. Callers fill in
 * guid, maxnum, pictureType and filePath. request reads them back through the getters to build the
 * form and passes it to HttpPostUtil.postMulti, together with the listener, the progress holder
 * and the Available. parseResponse turns the raw reply bytes into a Picture tagged with the same
 * pictureType.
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
 * 上传用户图片（经纪人生活照、身份证等），该请求通过http multipart实现。
 * 表单字段 guid、maxnum、pictureType，文件字段 file；返回文本 "缩略图地址,id"、"error" 或 "exceedmaxnum"
 */
public class UploadUserPictureApi extends ApiRequestHttpUiCallback<Picture> {

    /**
     * Only maxnum has a usable default: it is 0 until set and is then sent as "0". The String
     * fields stay null until their setters run.
     */
    private String guid;
    private int maxnum;
    private String pictureType;
    private String filePath;

    public UploadUserPictureApi(Available available) {
        super(available);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getMaxnum() {
        return maxnum;
    }

    public void setMaxnum(int maxnum) {
        this.maxnum = maxnum;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected void request(HttpResponseListener listener, ProgressInfo outProgressInfo, Available available) {
        // The header argument of postMulti is passed as null. The file part always carries the
        // image/jpeg type, and a null filePath throws NullPointerException from the File
        // constructor.
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("guid", getGuid()));
        params.add(new KeyValuePair("maxnum", String.valueOf(getMaxnum())));
        params.add(new KeyValuePair("pictureType", getPictureType()));
        params.add(new FileKeyValuePair("file", new File(getFilePath()), "image/jpeg"));
        HttpPostUtil.postMulti(getUrl(), null, params, listener, outProgressInfo, available);
    }

    /**
     * The reply is decoded as UTF-8 and the whole text goes to Picture with no trimming.
     * statusCode and contentLength pass unchanged into the ApiResponseHttp.
     */
    @Override
    public ApiResponseHttp<Picture> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        String contentStr = new String(content, "UTF-8");
        return new ApiResponseHttp<>(statusCode, contentLength, new Picture(contentStr, getPictureType()));
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<Picture>> newHttpApiResponse() {
        return new HttpApiResponse<>();
    }

    @Override
    public String getUrl() {
        return Constant.PICTURE_TYPE_USER_URL;
    }
}
