package com.quavozo.treasure.api.impl;

import com.quavozo.treasure.api.ApiRequestHttpUiCallback;
import com.quavozo.treasure.api.ApiResponseHttp;
import com.quavozo.treasure.api.http.HttpApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;

import support.vx.lang.Available;

/**
 * 删除已上传的房源类图片：GET HOUSE_PICTURE_DELET_URL?guid=..&id=..，成功时返回文本 "true"。
 */
public class DeleteHousePictureApi extends ApiRequestHttpUiCallback<Boolean> {
    private String guid;
    private String id;

    public DeleteHousePictureApi(Available available) {
        super(available);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public ApiResponseHttp<Boolean> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        boolean deleted = "true".equalsIgnoreCase(new String(content, "UTF-8").trim());
        return new ApiResponseHttp<Boolean>(statusCode, contentLength, deleted);
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<Boolean>> newHttpApiResponse() {
        return new HttpApiResponse<ApiResponseHttp<Boolean>>();
    }

    @Override
    public String getUrl() {
        return Constant.HOUSE_PICTURE_DELET_URL + "?guid=" + guid + "&id=" + id;
    }
}
